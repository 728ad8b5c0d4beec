/*
 * JPA entity listener for SystemMessageEntity that converts between its Timestamp columns and
 * 'T'-separated date strings, and keeps an acknowledged-user map and a role map in step with the
 * entity's child lists. On load, loadEntity fills the string dates and builds ackUsers (user id to
 * clean marker) and roles ("roleId@applAppId" to role name) from the child lists, then clears all
 * three dirty flags. Before insert or update, storeEntity acts only on the parts whose flag is
 * set: dates are parsed back into Timestamps, users mapped to the dirty marker get a new
 * acknowledgement child, and the role children are rebuilt from the roles map. The flags and
 * markers live on the entity, so storeEntity does nothing for a part whose flag was not set.
 */
package com.ec.eccore.common.model.listeners;

import com.ec.eccore.common.model.entities.SystMessAcknowledgeEntity;
import com.ec.eccore.common.model.entities.SystMessRoleEntity;
import com.ec.eccore.common.model.entities.SystemMessageEntity;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.security.entities.BasisRoleEntity;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;
import javax.persistence.PostLoad;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.apache.log4j.Logger;

/**
 * will define which callback methods runs before and
 * after certain events.
 */
public class SystemMessageListener
{
    private static final  Logger log = Logger.getLogger(SystemMessageListener.class);

	/**
	 * The database SystemMessageEntity is added to the EJB w/ this
	 * method. This method contains the SystemMessageEntity PostLoad options
	 * that are needed after the EJB container is loaded with the entity
	 */
     @PostLoad
     public void loadEntity(SystemMessageEntity target) throws EJBException
     {
         if(log.isDebugEnabled())
         {
         	log.debug("About to load data for system message entity with PK:"+ target.getMessage_no());
         }
         // Each date string is filled only when its column is non-null; a null Timestamp leaves
         // the matching string as it was.
         Timestamp lastDate = target.getLast_updated_date();
         if(lastDate != null)
         {
     		// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f...", which setLastUpdatedDate turns
     		// into "yyyy-mm-ddThh:mm:ss.f...".
     		setLastUpdatedDate(lastDate.toString(), target);
         }
         // setExpireDate and setPostDate also overwrite the last-updated string with
         // DateHelper.SystemNow(), so the value set above is put back after they run.
         String loadedLastUpdatedDate = target.getLastUpdatedDate();
         Timestamp expiryDate = target.getExpire_date();
         if(expiryDate != null)
         {
     		setExpireDate(expiryDate.toString(), target);
         }
         Timestamp postDateTimeStamp = target.getPost_date();
         if(postDateTimeStamp != null)
         {
     		setPostDate(postDateTimeStamp.toString(), target);
         }
         target.setLastUpdatedDate( loadedLastUpdatedDate );
         // The date setters above mark the message dirty, so the flag is cleared here; otherwise a
         // freshly loaded entity would look changed and storeEntity would rewrite its dates.
         target.setMessageDirty(false);
         log.debug("Updating the ackUsers HashMap");
         List<SystMessAcknowledgeEntity> systMessAcknowledgeEntities = target.getSystMessAcknowledgeEntityList();
         log.debug("Query executed, and has returned the following users:");
         Map<String, String> ackUsers = new HashMap<String, String>();
         // An empty acknowledgement list leaves ackUsers empty.
         int size = systMessAcknowledgeEntities.size();
         String userId = null;
         if(size != 0)
         {
             for(int i = 0; i < size; i++)
             {
                 userId = systMessAcknowledgeEntities.get(i).getUser_id();
                 String currUser = new String( userId );
                 log.debug( currUser );
                 // Every loaded user maps to the clean marker, so the dirty scan in storeEntity
                 // skips users already stored; a user id listed twice ends up as one key.
                 ackUsers.put( currUser , target.getClean() );
             }
         }
         target.setAckUsers(ackUsers);
         target.setAckUserDirty(false);
         log.debug("Updating the roles HashMap");
         List<SystMessRoleEntity> systMessRoleEntities = target.getSystMessRoleEntityList();
         log.debug("Query executed, and has returned the following roles:");
         HashMap roles = new HashMap(); // <String,String>
         int resultSize = systMessRoleEntities.size();
         if(resultSize != 0)
         {
             for(int i = 0; i < resultSize; i++)
             {
                 SystMessRoleEntity entity = systMessRoleEntities.get(i);
                 BasisRoleEntity basisRoleEntities = entity.getBasisRoleEntity();
                 // A role row without a BasisRoleEntity is left out of the map, so when roles are
                 // dirty the rebuild in storeEntity does not recreate its row.
                 if(basisRoleEntities != null)
                 {
                     String currRoleId = entity.getRole_id();
                     Long appId = entity.getApp_id();
                     // The app id must be non-null here, since toString is called on it directly.
                     String currAppId = appId.toString();
                     String currRoleName = basisRoleEntities.getRole_name();
                     // For role id "ADMIN" and app id 7 the key is "ADMIN@appl7"; storeEntity
                     // splits it at "@appl" to get both ids back.
                     roles.put( (currRoleId.concat( "@appl" )).concat( currAppId ), currRoleName );
                 }
             }
         }
         target.setRoles(roles);
         target.setRolesDirty(false);
         if( log.isDebugEnabled() )
         {
         	log.debug("ejbLoad for message with id "+ target.getMessage_no() +" termitating..");
         }
     }

	/**
	 * setLastUpdatedDate
	 * <p/>
	 * Sometimes correct formed dateTimes are not always produced.
	 * This method will reformat dates that do not have their date
	 * and time parts separated by 'T'.
	 *
	 * @param mD
	 */
	public void setLastUpdatedDate(String mD, SystemMessageEntity target)
	{
		// Stores the string, replaces every space with 'T', and marks the message dirty.
		target.setLastUpdatedDate( mD );
		if( target.getLastUpdatedDate() != "" )
		{
			String lastUpdatedDate = target.getLastUpdatedDate().replace( ' ','T' );
			target.setLastUpdatedDate( lastUpdatedDate );
		}
		target.setMessageDirty( true );
	}

	/**
	 * setExpireDate
	 * <p/>
	 * Sometimes correct formed dateTimes are not always produced.
	 * This method will reformat dates that do not have their date
	 * and time parts separated by 'T'.
	 *
	 * @param eD
	 */
	public void setExpireDate(String eD, SystemMessageEntity target)
	{
		// Stamps last-updated with the current system time before storing the expiry; this is why
		// loadEntity saves and restores the last-updated string around this call.
		String lastUpdatedDate = DateHelper.SystemNow();
		target.setLastUpdatedDate( lastUpdatedDate );
		target.setExpireDate( eD );
		// The replacement is skipped when eD is null.
		if( eD != "" && eD != null )
		{
			String expireDate = target.getExpireDate().replace( ' ','T' );
			target.setExpireDate( expireDate );
		}
	}

	/**
	 * setPostDate
	 * <p/>
	 * Sometimes correct formed dateTimes are not always produced.
	 * This method will reformat dates that do not have their date
	 * and time parts separated by 'T'.
	 *
	 * @param pD
	 */
	public void setPostDate(String pD, SystemMessageEntity target)
	{
		// Like setExpireDate, also overwrites last-updated with the current time, and in addition
		// marks the message dirty.
		String lastUpdatedDate = DateHelper.SystemNow();
		target.setLastUpdatedDate( lastUpdatedDate );
		target.setPostDate( pD );
		if( pD != "" && pD != null )
		{
			String postDate = target.getPostDate().replace( ' ','T' );
			target.setPostDate( postDate );
		}
		target.setMessageDirty( true );
	}

	/**
	 * The application SystemMessageEntity is updated and added
	 * to the database with this method. This method contains the
	 * SystemMessageEntity PreUpdate options that are needed after
	 * the EJB container is loaded with the entity.
	 *
	 * @see com.ec.eccore.common.model.entities.SystemMessageEntity#getSystMessAcknowledgeEntityList()
	 * @see com.ec.eccore.common.model.entities.SystemMessageEntity#getSystMessRoleEntityList()
	 */
	@PrePersist
	@PreUpdate
    public void storeEntity(SystemMessageEntity target) throws EJBException
    {

     if(log.isDebugEnabled())
     {
     	log.debug("About to store data for SystemMessage entity with message_no: "+ target.getMessage_no());
     }
     // This check only logs; each block below tests its own flag, so nothing is changed when all
     // three are false.
     if( target.isMessageDirty() == false && target.isAckUserDirty() == false
		 && target.isRolesDirty() == false )
     {
         log.debug("No dirty data, no need to store");
     }
     if( target.isMessageDirty() == true )
     {
         // replaceFirst undoes the 'T' added on load, e.g. "yyyy-mm-ddThh:mm:ss.0" becomes
         // "yyyy-mm-dd hh:mm:ss.0", the form Timestamp.valueOf accepts; any other form makes
         // valueOf throw IllegalArgumentException.
         String expiryDate = target.getExpireDate();
		 if (expiryDate != null) {
			String newExpireDate = expiryDate.replaceFirst( "T"," " );
			Timestamp date = Timestamp.valueOf( newExpireDate );
			 target.setExpire_date( date );
		 }
         String postDate = target.getPostDate();
		 if (postDate != null) {
			String newpostDate = postDate.replaceFirst( "T"," " );
			Timestamp date = Timestamp.valueOf( newpostDate );
			 target.setPost_date( date );
		 }
         String lastUpdateDate = target.getLastUpdatedDate();
		 if (lastUpdateDate != null) {
			 String newlastUpdateDate = lastUpdateDate.replaceFirst( "T"," " );
			 Timestamp date = Timestamp.valueOf( newlastUpdateDate );
			 target.setLast_updated_date( date );
		 }

         if(log.isDebugEnabled())
         {
            log.debug("Message is dirty. SystemMessageEntity about to update with the following values:\n\t\nwith parameters:"+
		             	"\n\t"+ target.getMessage()+
		             	"\n\t"+ target.getMessage_subject() + "\n\t"+ target.getMessage_type() +
		                "\n\t"+ target.getPriority()+ "\n\t"+ target.getExpireDate() + "\n\t"+ target.getPostDate()+
		                "\n\t"+ target.getLastUpdatedDate()+"\n\t"+target.getMessage_no());

         }
         log.debug("Clearing the ackusers ejb buffer");
         // The entity's lists never write MESSAGE_NO (part of the children's not-null key), so
         // emptying the list below leaves the stored acknowledgements, and the acknowledged-user
         // map is kept in step with them.
         log.debug("Statement executed...have to delete all acknowledged users for message");
         log.debug("About to delete SystMessAcknowledgeEntity with the following\n\t\n parameters:" +
                 "\n\t"+target.getMessage_no());
         List<SystMessAcknowledgeEntity> systMessAcknowledgeEntities = target.getSystMessAcknowledgeEntityList();

         target.getSystMessAcknowledgeEntityList().removeAll( systMessAcknowledgeEntities );

         if (systMessAcknowledgeEntities == null){
            if(log.isDebugEnabled())
            {
              log.debug("No users have acknowledged message "+target.getMessage_no()+"therefore no records are deleted" );
            }
         }
         else if(systMessAcknowledgeEntities.isEmpty())
         {
           if(log.isDebugEnabled())
           {
             log.debug("No users have acknowledged message "+target.getMessage_no()+"therefore no records are deleted" );
           }
         }
         if(log.isDebugEnabled())
         {
            log.debug("Statement executed...");
         }
         // Cleared only after all three dates have parsed; an exception from valueOf leaves the
         // flag set.
         target.setMessageDirty( false );
     }
     if( target.isAckUserDirty() == true )
     {
         log.debug("Ackusers is dirty, have to iterate through ackUsers hashMap and insert record in syst_mess_acknowledge for all users that have have mapped value = dirty" );
         // Only users whose value equals the entity's dirty marker are new acknowledgements; clean
         // users were already stored.
         Iterator iter = target.getAckUsers().keySet().iterator();
         while(iter.hasNext() )
         {
             String key = new String((String)iter.next());
             String value = new String((String) target.getAckUsers().get(key));
             if(value.equals(target.getDirty()))
             {
                 SystMessAcknowledgeEntity entity = new SystMessAcknowledgeEntity();
                 entity.setMessage_no(target.getMessage_no());
                 entity.setUser_id(key.toString());
                 if(log.isDebugEnabled())
                 {
                     log.debug("User "+ key.toString()+" has acknowledged but is "+ value.toString()+" the following insert statement will be executed:" );
                     log.debug("\n\t\nwith parameters:\n\t"+target.getMessage_no()+
                            "\n\t"+key.toString() );
                 }
                 target.getSystMessAcknowledgeEntityList().add( entity );
                 // Replacing the value of a key that is already present is not a structural change
                 // for a HashMap such as the one loadEntity builds, so the key iterator stays
                 // valid.
                 target.getAckUsers().put(key,target.getClean() );
                 log.debug("Insert statement executed..." );
             }
         }
         // The flag is cleared only when no user still carries the dirty marker; otherwise it
         // stays set.
         if(!target.getAckUsers().containsValue( target.getDirty() ))
         {
             target.setAckUserDirty( false );
         }
         else
          log.debug("Error ackuser hashmap should not contain dirty users after db store");
     }
     if( target.isRolesDirty() == true )
     {
         SystMessRoleEntity entity = null;
         if(log.isDebugEnabled())
         {
            log.debug("Roles is dirty have to delete all roles for message with the following:" +
                    "\n\t parameters:"+
                    "\n\t"+target.getMessage_no());
         }
         // All role rows are dropped, also those of roles taken out of the map, before the rows
         // are rebuilt from the map below.
         if( target.getSystMessRoleEntityList() != null )
         {
             target.getSystMessRoleEntityList().clear();
         }
         if(log.isDebugEnabled())
         {
           log.debug("Statement successfully executed");
         }
         // One new role child is created per map entry, so after the clear above the list matches
         // the map exactly.
         for(Map.Entry<String, String> roleEntry : target.getRoles().entrySet())
         {
             String roleAppId = roleEntry.getKey();
             if( log.isDebugEnabled() )
             {
                 log.debug( "Traversing roles hashmap, current roleId is "+ roleAppId );
             }
             // The key is split at the first "@appl", 5 characters long: "ADMIN@appl7" gives role
             // "ADMIN" and app "7"; a key without the marker makes indexOf return -1 and substring
             // throw StringIndexOutOfBoundsException.
             String roleId = roleAppId.substring(0,roleAppId.indexOf("@appl") );
             String appId = roleAppId.substring( roleAppId.indexOf( "@appl" ) + 5 );
             String roleName = roleEntry.getValue();
             SystMessRoleEntity systMessRoleEntity = new SystMessRoleEntity();
             systMessRoleEntity.setMessage_no(target.getMessage_no());
			 systMessRoleEntity.setRole_id(roleId);
			 // The app part must be numeric, or new Long throws NumberFormatException.
			 systMessRoleEntity.setApp_id(new Long(appId));
             if(log.isDebugEnabled())
             {
                 log.debug( "Inserting role with the following" +
		                		"\n\t" +
		                			"\n\t parameters:" +
			                    	"\n\t"+target.getMessage_no() +
			                        "\n\t"+roleId +
			                        "\n\t"+appId );

             }
             target.getSystMessRoleEntityList().add( systMessRoleEntity );
             roleEntry.setValue( roleName );
             log.debug( "Insert statement executed" );
         }
         target.setRolesDirty( false );
     }
     if( log.isDebugEnabled() )
     {
      	log.debug("ejbStore for message with id "+target.getMessage_no()+" termitating..");
     }
    }
}
