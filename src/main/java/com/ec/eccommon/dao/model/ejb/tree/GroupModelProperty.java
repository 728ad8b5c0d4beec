package com.ec.eccommon.dao.model.ejb.tree;

import java.io.Serializable;

/**
 * <p>
 * <pre>
 * About
 * 
 * DTO Object for GroupModelMetas
 * 
 * </pre>
 * </p>
 * 
 */
public class GroupModelProperty implements Serializable {

  private static final long serialVersionUID = 529400680385536057L;

  /** name of object class */
  private String objectName = null;

  /** name of object class for parent */
  private String parentObjectName = null;

  /** human readable name */
  private String label = null;

  /** num level in group model tree */
  private int level = -1;

  public String getLabel() {
    return label;
  }

  public String getObjectName() {
    return objectName;
  }

  public String getParentObjectName() {
    return parentObjectName;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setObjectName(String objectName) {
    this.objectName = objectName;
  }

  public void setParentObjectName(String parentObjectName) {
    this.parentObjectName = parentObjectName;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int i) {
    level = i;
  }

  /**
   * Shows only object and parent names, e.g. "Well:Field"; a top-level entry prints "Well:null".
   */
  @Override
  public String toString() {

    return this.objectName + ":" + this.parentObjectName;
  }

}
