package com.ec.eccore.util.security;

/**
 * For internal use only!
 * Built by the JPQL constructor expressions of BasisObjectEntity (GetAccessDetails,
 * GetAccessDetailsByName): the object, its name and the name of its functional (parent) object.
 */
public class InternalObjectAccessDetails extends ObjectAccessDetails {

  private static final long serialVersionUID = 1L;
  private long objectId;

  /**
   * The argument order and types must stay as the JPQL constructor expressions in
   * BasisObjectEntity give them. Otherwise those queries no longer build this object.
   */
  public InternalObjectAccessDetails(long objectId, String objectName, String funcObjectName) {
    // No partitions yet; a null functional object name means the object has no parent.
    super(objectName, funcObjectName, null);
    this.objectId = objectId;
  }

  /**
   * @return the objectId
   */
  public long getObjectId() {
    return objectId;
  }

}
