package com.ec.eccore.util.security;

import java.util.List;

/**
 * Read-only view of a user's access rights, by object name or by parent and object name.
 */
public interface ObjectAccessInfo {
  /**
   * The separator for parent and object name combination.
   */
  static final String  SEPARATOR             = ";";
  
  /* Access levels. */
  
  /** The user has no access to this object. */
  public static final int NO_ACCESS_FOUND =  999;
  /**
   * Access levels go up in steps of 10, so a numeric max selects the widest right. NO_ACCESS_FOUND
   * (999) is larger than all of them, so it must be tested for before any comparison of levels.
   */
  public static final int NO_ACCESS =  0;
  public static final int READ    =  10;
  public static final int CHANGE  =  20;
  public static final int NEW     =  30;
  public static final int DELETE  =  40;
  public static final int EDIT_VERIFIED  =  50;
  public static final int EDIT_APPROVED  =  60;

  /**
   * Returns the effective access level of the object named by 'objectName'. Access level definitions:
   * ObjectAccessInfo.NO_ACCESS_FOUND = The user has no access to this object.
   * ObjectAccessInfo.NO_ACCESS
   * ObjectAccessInfo.READ
   * ObjectAccessInfo.CHANGE
   * ObjectAccessInfo.NEW
   * ObjectAccessInfo.DELETE
   * ObjectAccessInfo.EDIT_VERIFIED
   * ObjectAccessInfo.EDIT_APPROVED
   *
   * @param objectName the object name for which to return the effective access level.
   *
   * @return the effective access level of the object named by 'objectName'.
   */
  public abstract int getAccessLevel(String objectName);


  /**
   * Get the partition for the object name that has been initialized. If a process app specific access is OK,
   * then the parentName and objectName should be passed in to get the specific.
   * @param pObjectName
   * @return the object access details
   */
  public abstract ObjectAccessDetails getPartition(String pObjectName);

  /**
   * Get a specific partition for a specific object given its parent. This allows clients that need to see 
   * detailed access to fetch the specific one.
   * @param parentName
   * @param pObjectName
   * @return the object access details
   */
  public abstract ObjectAccessDetails getPartition(String parentName, String pObjectName);

  /**
   * Return a list of objects each consisting of property names and
   * path lists for which the user has access for the func given by funcObjectName.
   * @param funcObjectName the object name for which access details should be returned.
   */
  public List<ObjectAccessDetails> getAllPartitionsByFunc(String funcObjectName);

  /**
   * Gets the application id.
   * @return the application id.
   */
  public long getApplicationId();

  /**
   * Gets the application name.
   * @return the application name.
   */
  public String getApplicationName();

  /**
   * Gets the default access level.
   * @return the default access level.
   */
  public int getDefaultAccessLevel();
  
  /**
   * Flush access configuration. All data will be reloaded from the database.
   */
  public void flush();
  
  /**
   * Flush access configuration for a specific user. All data will be reloaded from the database.
   */
  public boolean flush(String susr);

}
