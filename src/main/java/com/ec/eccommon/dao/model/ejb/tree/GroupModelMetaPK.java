/*
 * Serializable key made of a database pool name and a group type. Two keys are equal only when
 * both parts are equal. hashCode hashes the toString form, so equal keys hash alike.
 */
package com.ec.eccommon.dao.model.ejb.tree;

import java.io.Serializable;

public class GroupModelMetaPK implements Serializable {

  private String dbPool;
  private String groupType;

  public GroupModelMetaPK(final String dbPool, final String groupType) {
    this.dbPool = dbPool;
    this.groupType = groupType;
  }

  public String getDbPool() {
    return this.dbPool;
  }

  public String getGroupType() {
    return this.groupType;
  }

  @Override
  public int hashCode() {
    // For pool "p1" and group type "ops" this hashes the string "(p1) ops".
    return this.toString().hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj instanceof GroupModelMetaPK) {
      GroupModelMetaPK otherClass = (GroupModelMetaPK) obj;

      // equals is called on this key's own fields, so a key with a null group type or pool throws
      // NullPointerException here.
      boolean othergroup = this.groupType.equals(otherClass.getGroupType());
      boolean otherPool = this.dbPool.equals(otherClass.dbPool);

      if (othergroup && otherPool) {
        return true;
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
  }

  @Override
  public String toString() {
    return '(' + this.dbPool + ')' + ' ' + this.groupType;
  }

}
