package com.ec.frmw.systemmessage;

import com.ec.eccore.common.model.entities.SystemMessageEntity;

import java.util.HashMap;

import javax.ejb.EJBException;
import javax.ejb.Local;

/**
 * Local business interface for SystemMessage.
 */
@Local
public interface SystemMessageLocal {
    
    /**
     * Returns the entity for the given message number.
     */
    public SystemMessageEntity findByPrimaryKey(Integer messageNo);

    /**
     * Deletes the object
     *
     */
    public void deleteSystemMessage()
    throws EJBException;

    /**
     * Save object state
     *
     */
    public void updateSystemMessage()
    throws EJBException;
 
   /**
     * Set message string
     *
     */
    public void setMessage(String message)
    throws EJBException;

    /**
     * Set message subject string
     *
     */
    public void setSubject(String subject)
    throws EJBException;

    /**
     * Set message type
     *
     */
    public void setMsgType(String msgType)
    throws EJBException;

    /**
     * Set message priority
     *
     */
    public void setPriority(String priority)
    throws EJBException;

    /**
     * Set expire date
     *
     */
    public void setExpireDate(String expireDate)
    throws EJBException;

    /**
     * Set post date
     *
     */
    public void setPostDate(String postDate)
    throws EJBException;

    /**
     * Get message subject
     *
     */
    public String getSubject()
    throws EJBException;

    /**
     * Get message
     *
     */
    public String getMessage()
    throws EJBException;

    /**
     * Get message number
     *
     */
    public String getMessageNo()
    throws EJBException;

    /**
     * Get last updated date
     *
     */
    public String getLastUpdatedDate()
    throws EJBException;

    /**
     * Get expire date
     *
     */
    public String getExpireDate()
    throws EJBException;

    /**
     * Get post date
     *
     */
    public String getPostDate()
    throws EJBException;

    /**
     * Get number of user acknowledgments
     *
     */
    public String getAckCount()
    throws EJBException;

    /**
     * Get message type
     *
     */
    public String getMsgType()
    throws EJBException;

    /**
     * Get message priority
     *
     */
    public String getPriority()
    throws EJBException;

    /**
     * Get roles
     *
     */
    public HashMap getRoles()
    throws EJBException;

   /**
	 * Records that the calling user has acknowledged the message.
	 *
	 */
    public void acknowledge()
    throws EJBException;


    /**
     * Creates a new System Message Role Object
     *
     */
    public void addRole(String roleId, String roleName)
    throws EJBException;


    /**
     * Deletes System Message Role Object
     *
     */

    public void removeRole(String roleId)
    throws EJBException;


    /**
     * Update System Message Role Object
     *
     */
    public void updateRole(String oldRoleId,String roleId, String roleName)
    throws EJBException;

}
