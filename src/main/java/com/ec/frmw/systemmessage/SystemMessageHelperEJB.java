/*
 * Wraps EntityManager work on system messages, their role links and their acknowledgement rows.
 * Each call runs in a new transaction and is limited to the WEB role. Several methods take the
 * JPQL text from the caller and bind a fixed parameter name. Selects bind messageNumber and
 * deletes bind messageNo, so the caller's query must declare that name. Most write methods turn
 * PersistenceException into EJBException, while the role delete only logs it. New message numbers
 * come from a stored procedure through getNewObjectId.
 */
package com.ec.frmw.systemmessage;

import com.ec.eccore.common.model.entities.SystMessAcknowledgeEntity;
import com.ec.eccore.common.model.entities.SystMessRoleEntity;
import com.ec.eccore.common.model.entities.SystMessRolePK;
import com.ec.eccore.common.model.entities.SystemMessageEntity;

import java.util.List;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.EJBException;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Persistence helper for system messages, their roles and acknowledgements.
 */
@Stateless
@LocalBean
@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
@RolesAllowed("WEB")
public class SystemMessageHelperEJB {
    public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + SystemMessageHelperEJB.class.getSimpleName();
    public static final String JNDI_APP_NAME = "java:app/frmw-core/" + SystemMessageHelperEJB.class.getSimpleName();
    public static final String JNDI_MODULE_NAME = "java:module/" + SystemMessageHelperEJB.class.getSimpleName();
    
    final private static Logger log = Logger.getLogger(SystemMessageHelperEJB.class);
    private static String hintName = "org.hibernate.cacheable";

    @PersistenceContext( unitName="frmw-core" )
    private EntityManager entityManager;
    
    @Resource
    private SessionContext ctx;
    /**
    *
    * Sets role for the message
    *
    */
    public void saveSystMessRoleEntity(SystMessRoleEntity entity) throws EJBException{
        // A persistence failure surfaces as EJBException with a fixed message, so callers do not
        // see the JPA exception type.
        try {
            entityManager.persist(entity);
        } catch(PersistenceException ex) {
            throw new EJBException("Failed to insert roles in db");
        }
    }
    /**
    * Removes roles corresponding to the message number 
    *
    */
    @Deprecated
    public void deleteSystMessRoleEntity(SystMessRoleEntity entity, Integer messageNo, String roleId)
    {
        // The entity argument is ignored, and the row is found again from messageNo and roleId.
        deleteSystMessRoleEntity(messageNo, roleId);
    }
    
    public void deleteSystMessRoleEntity(Integer messageNo, String roleId)
    {
        try{
             // The composite key is the message number widened to long plus the role id, matching
             // SystMessRolePK.
             SystMessRolePK pk = new SystMessRolePK();
             pk.setMessage_no(messageNo.longValue());
             pk.setRole_id(roleId);
             SystMessRoleEntity entity = entityManager.find(SystMessRoleEntity.class, pk);
            // A missing row is not an error, so the method simply does nothing.
            if (entity != null){
                // remove needs a managed instance, and merge returns one.
                entityManager.remove(entityManager.merge(entity));
            }
        }
        catch(PersistenceException ex) {
            // The failure is logged at debug level only, so the caller sees the delete as
            // successful.
            log.debug("No roles associated with message " + messageNo + "therefore no records are deleted");

        }
    }

    /**
    * Removes SystMessAcknowledge corresponding to the message id
    *
    *
    */
    public void removeSystMessAcknowledgeEntity(String sql,Long messageNo){
        // sql must be a bulk delete that uses :messageNo. Failures are rethrown as EJBException
        // that names the message.
        try {
            removeSystMessAcknowledge(sql, messageNo);
        } catch(PersistenceException ex) {
                throw new EJBException("Failed to remove ack users for message "+messageNo);
        }
    }
    
    /**
     *
     * Creates a new SystemMessageEntity
     *
     */

    public void saveSystemMessageEntity(SystemMessageEntity systemMessageEntity) {
        // Unlike the role and acknowledgement saves, persistence errors here are not caught or
        // rewrapped.
        entityManager.persist(systemMessageEntity);
    }
    
    /**
     * Removes the stored entity with the same message number as systemMessageEntity
     *
     *
     */

    public void removeSystemMessageEntity(final SystemMessageEntity systemMessageEntity, Long messageNo) throws EJBException{
        try {
             // The row is found by the entity's own message_no. messageNo is used only in the
             // error text.
             SystemMessageEntity toBeDeletedEntity = (SystemMessageEntity)entityManager.find(SystemMessageEntity.class, systemMessageEntity.getMessage_no());
             entityManager.remove(toBeDeletedEntity);
        } catch(PersistenceException ex) {
            throw new EJBException("Failed to remove message "+messageNo);
        }
    }

    /*
  * Copies the message fields onto the stored entity and merges it
  */
    public void updateSystemMessageEntity(final SystemMessageEntity systemMessageEntity) throws EJBException{
        try {
                // Only these seven fields are copied onto the managed instance. Every other stored
                // column keeps its current value.
                SystemMessageEntity entity = entityManager.find(SystemMessageEntity.class, systemMessageEntity.getMessage_no());
                entity.setMessage(systemMessageEntity.getMessage());
                entity.setMessage_subject(systemMessageEntity.getMessage_subject());
                entity.setMessage_type(systemMessageEntity.getMessage_type());
                entity.setPriority(systemMessageEntity.getPriority());
                entity.setExpire_date(systemMessageEntity.getExpire_date());
                entity.setPost_date(systemMessageEntity.getPost_date());
                entity.setLast_updated_date(systemMessageEntity.getLast_updated_date());
                entityManager.merge(entity);
        } catch (PersistenceException ex) {
                throw new EJBException("Failed to save object state");
        }
    }
    
    /**
     *Sets the acknowledged message for the user 
     * 
     **/
    public void saveSystMessAcknowledgeEntity(SystMessAcknowledgeEntity entity)throws EJBException{
            try {
                entityManager.persist(entity);
            } catch(PersistenceException ex) {
                throw new EJBException("Failed to insert acknowledged users");
            }
    }
    
    /**
     *
     * Returns system message entity
     * 
     */

    public SystemMessageEntity selectSystemMessageEntity(Integer messageNo) throws EJBException {
        SystemMessageEntity entity = entityManager.find(SystemMessageEntity.class, messageNo.longValue());
                log.debug("Select statement executed");
        // A missing message becomes EJBException here, whereas getSystemMessageEntity returns null
        // instead.
        if(entity==null)
        {
                throw new EJBException("Object not found");
        }
        else
        {
                 return entity;
        }
    }
    
    /**
     * Returns list of userIds from SystemAckEntity
     * 
     */
    public List<String> selectUserIdFromSystMessAcknowledgeEntity(String sql, SystemMessagePK primaryKey, Integer messageNo){
       // The bound value comes from primaryKey. messageNo only appears in the debug log.
       Query query = entityManager.createQuery(sql);
       query.setParameter("messageNumber", primaryKey.getMessageNo().longValue());
       query.setHint(hintName, true);
       if(log.isDebugEnabled())
       {
               log.debug("Updating the ackUser hashMap, About to execute:\n\t" + sql +
                       "\nwith parameters:\n\t" + messageNo.toString());
       }
       return query.getResultList();
    }
    
    /**
     * Returns the role rows selected by the given query for the message
     * 
     */
    public List<Object> selectFromSystMessRoleAndBasisRoleEntities(String sql, SystemMessagePK primaryKey, Integer messageNo){
        // Works the same way as the acknowledgement select: the caller's query must declare
        // :messageNumber, and rows come back untyped as List<Object>.
        Query queryRoles = entityManager.createQuery(sql);
        queryRoles.setParameter("messageNumber", primaryKey.getMessageNo().longValue());
        queryRoles.setHint(hintName, true);
        if(log.isDebugEnabled())
        {
                log.debug("Updating the roles hashMap, About to execute:\n\t" + sql +
                        "\nwith parameters:\n\t" + messageNo.toString());
        }
        return queryRoles.getResultList();
     }
    
    
    /**
     * Removes systMessAcknowledge corresponding to the message id
     *
     *
     */
     public void removeSystMessAcknowledgeEntityIfExists(String sql,Long messageNo){
         try{
             // Zero deleted rows is normal here and only logged. Unlike
             // removeSystMessAcknowledgeEntity, a failure keeps the original exception as its
             // cause.
             int result = removeSystMessAcknowledge(sql, messageNo);
             if(result==0)
             {
                     if(log.isDebugEnabled())
                     {
                             log.debug("No users have acknowledged message " + messageNo.intValue() + "therefore no records are deleted");
                     }
             }
         }catch(PersistenceException ex) {
             throw new EJBException(ex);
         }
             
     }
     
     /**
      * Shared by both acknowledgement removals. executeUpdate returns the number of rows deleted
      * and needs the active transaction that REQUIRES_NEW provides.
      */
     private int removeSystMessAcknowledge(String sql, Long messageNo) throws PersistenceException {
         Query queryDelete = entityManager.createQuery(sql);
         queryDelete.setParameter("messageNo", messageNo);
         return queryDelete.executeUpdate();
     }
     
     /**
      * Generates a new message number for message objects.
      *
      */
     public int getNewObjectId() {
         // The procedure gets the key name through :name and returns the number through the
         // positional ? parameter.
         String sql = "{call EcDp_System_Key.assignNextNumber(:name, ?)}";
         Query query = entityManager.createNativeQuery(sql);
         query.setParameter("name", "SYSTEM_MESSAGE");
         // The callable hint makes Hibernate run the statement as a stored-procedure call. The
         // single result is cast to Integer.
         query.setHint("org.hibernate.callable", true);
         return (Integer) query.getSingleResult();
     }
     
     public SystemMessageEntity getSystemMessageEntity(Integer messageNo) {
         // Returns null when no row has this message number.
         return entityManager.find(SystemMessageEntity.class, messageNo.longValue());
     }
}
