package com.ec.eccore.util.security;

/**
 * For internal use only!
 */
public class InternalClassPartition extends ClassPartition {

  private static final long serialVersionUID = 1L;
  private long basisAccessId;
  private long objectId;
  
  public InternalClassPartition(long objectId, long basisAccessId, String roleId, String owningClass, String propertyClass, long accessLevel,
      String processLevel) {
        // Narrowed to int; a value beyond the int range would wrap around.
        super(roleId, owningClass, propertyClass, Long.valueOf(accessLevel).intValue(), processLevel, null);
        this.basisAccessId = basisAccessId;
        this.objectId = objectId;
      }

  /**
   * @return the basisAccessId
   */
  public long getBasisAccessId() {
    return basisAccessId;
  }

  /**
   * @param basisAccessId the basisAccessId to set
   */
  public void setBasisAccessId(long basisAccessId) {
    this.basisAccessId = basisAccessId;
  }

  /**
   * @return the objectId
   */
  public long getObjectId() {
    return objectId;
  }

  /**
   * @param objectId the objectId to set
   */
  public void setObjectId(long objectId) {
    this.objectId = objectId;
  }

}
