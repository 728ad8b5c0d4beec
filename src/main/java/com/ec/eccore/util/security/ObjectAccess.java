package com.ec.eccore.util.security;

import java.rmi.RemoteException;

import javax.annotation.security.RolesAllowed;
import javax.ejb.EJBException;
import javax.ejb.Stateless;
import javax.naming.NamingException;

/**
 * Stateless EJB that provides the object access information of the current user.
 */
@Stateless
@RolesAllowed("WEB")
public class ObjectAccess {
  
  /**
   * JNDI name in the global namespace.
   */
  public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + ObjectAccess.class.getSimpleName();
  
  /**
   * JNDI name in the application namespace.
   */
  public static final String JNDI_APP_NAME = "java:app/frmw-core/ObjectAccess";
  
  /**
   * JNDI name in the module namespace.
   */
  public static final String JNDI_MODULE_NAME = "java:module/" + ObjectAccess.class.getSimpleName();

  /**
   * Get the objectAccess
   *
   * @return the object access info
   */
  public ObjectAccessInfo getObjectAccess() throws EJBException {
    try {
      return ObjectAccessMgr.getObjectAccessInfo();
    }
    catch (NamingException e) {
      throw new EJBException(e);
    }
  }
  
  /**
   * Flushes the cached role and access configuration of the given user, so that
   * these data are reloaded from the database.
   * @param userId the user ID.
   * @throws RemoteException
   */
  public void setAccessConfigDirty(String userId) throws RemoteException {
    // The flush itself, including the meaning of the true flag, is handled by ObjectAccessMgr.
    ObjectAccessMgr.flushRoleCacheForUser(userId, true);
  }
}
