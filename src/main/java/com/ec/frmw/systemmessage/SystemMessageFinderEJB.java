/*
 * Looks up system message numbers through JPA queries and returns them as SystemMessagePK keys
 * whose pool is ConnectionFactory.SYSTEM_NAME. Each call runs in its own new transaction and is
 * allowed only for callers in the WEB role. ejbFindByPrimaryKey only checks that the message
 * exists and hands back the key it was given. The three list finders run JPQL over
 * SystemMessageEntity, sort by descending message number and mark the query cacheable. The
 * unacknowledged finder also reads the caller principal from the injected SessionContext. It then
 * filters messages by that user's roles, acknowledgements and the current time.
 */
package com.ec.frmw.systemmessage;

import com.ec.eccore.common.model.entities.SystemMessageEntity;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.security.Principal;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Finds system message primary keys.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
@RolesAllowed("WEB")
public class SystemMessageFinderEJB {

    public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + SystemMessageFinderEJB.class.getSimpleName();
    public static final String JNDI_APP_NAME = "java:app/frmw-core/" + SystemMessageFinderEJB.class.getSimpleName();
    public static final String JNDI_MODULE_NAME = "java:module/" + SystemMessageFinderEJB.class.getSimpleName();
    
    final private static Logger log = Logger.getLogger(SystemMessageFinderEJB.class);
    
    @Resource
    private SessionContext ctx;
    
    @PersistenceContext( unitName="frmw-core" )
    private EntityManager entityManager;
    
    /**
     * The format keeps its own single quotes so it can be spliced straight into the query text as
     * a string literal. It means year-month-day, a literal T, then a 24-hour time. Every date
     * string bound next to it must follow this pattern, or TO_TIMESTAMP fails when the query runs.
     */
    private final static String DBDATEFORMAT = "'YYYY-MM-DD\"T\"HH24:MI:SS'";

    /**
     * Hint key passed to setHint with true on each query, so Hibernate may answer repeated queries
     * from its query cache.
     */
    private static String hintName = "org.hibernate.cacheable";

    /**
     *
     * Looks up an object primary key by object pk
     *
     */
    public SystemMessagePK ejbFindByPrimaryKey(SystemMessagePK pk) throws FinderException{
        // The guard skips building the message string when debug logging is off.
        if(log.isDebugEnabled())
            log.debug("Attempting to find message with id: " + pk.getMessageNo());
        // The key holds an Integer, but the entity is looked up with a long id, so the number is
        // widened first.
        SystemMessageEntity systemMessageEntity = entityManager.find(SystemMessageEntity.class, pk.getMessageNo().longValue());
        if(systemMessageEntity == null) {
            // ObjectNotFoundException is a FinderException, so it fits the declared throws clause.
            throw new ObjectNotFoundException();
        }
        // The caller's own key object is returned, so its pool is whatever the caller put in it.
        return pk;
    }

    /**
     *
     * Looks up the primary keys of all messages
     *
     */
    public Collection<SystemMessagePK> ejbFindMessages(){
        log.debug("Finding messages...");
        LinkedList<SystemMessagePK> queryMatches = new LinkedList<SystemMessagePK>();
        // Descending order puts the highest message numbers first in the returned list.
        String sql = "select message_no from SystemMessageEntity" +
                     " order by message_no desc";
        Query findMessagesQuery = entityManager.createQuery(sql);
        findMessagesQuery.setHint(hintName, true);
        log.debug("About to find all messages with the following query:\n\t" + sql);
        // Each row is a single message_no value read as Long, so the cast to List<Long> holds only
        // for this one-column select.
        List<Long> findMessagesResultList = (List<Long>)findMessagesQuery.getResultList();
        log.debug("Query executed...");
        for(Long messageNumber: findMessagesResultList) {
            // Keys here carry ConnectionFactory.SYSTEM_NAME as their pool, like the dated and
            // unacknowledged finders, so keys for the same message from different finders are equal.
            SystemMessagePK pk = new SystemMessagePK(messageNumber.intValue(), ConnectionFactory.SYSTEM_NAME);
            queryMatches.add(pk);
        }
        return queryMatches;
    }

    /**
     * Looks up messages last updated between the given dates
     *
     */
    public Collection<SystemMessagePK> ejbFindMessages(String startDate, String endDate){
        LinkedList<SystemMessagePK> queryMatches = new LinkedList<SystemMessagePK>();
        // Both bounds are inclusive, so a message updated exactly at startDate or endDate is
        // included.
        String sql =  "select message_no from SystemMessageEntity" +
                     " where last_updated_date" +
                     " >= TO_TIMESTAMP(:startDate, " + DBDATEFORMAT + ")" +
                     " and last_updated_date" +
                     " <= TO_TIMESTAMP(:endDate, " + DBDATEFORMAT + ")" +
                     " order by message_no desc";
        Query findQuery = entityManager.createQuery(sql);
        findQuery.setParameter("startDate", startDate);
        findQuery.setParameter("endDate", endDate);
        findQuery.setHint(hintName, true);
        if(log.isDebugEnabled()) {
            log.debug("About to find messages last modified between " + startDate + " and " + endDate +
                    "with the following query\n\t" + sql + "with parameters\n\t" + startDate + "\n\t" + endDate);
        }
        // Each Long is narrowed to an Integer to build the key, the same as in the unfiltered
        // finder.
        List<Long> findResusltList = findQuery.getResultList();
        log.debug("Query executed");
        for(Long messageNumber: findResusltList) {
            Integer result = messageNumber.intValue(); 
            SystemMessagePK pk = new SystemMessagePK(result, ConnectionFactory.SYSTEM_NAME);
            queryMatches.add(pk);
        }
        return queryMatches;
    }

    /**
     *
     * Looks up messages not yet acknowledged by the calling user
     *
     */
    public Collection<SystemMessagePK> ejbFindUnAckMessages() throws FinderException{
        log.debug("ejbFindUnAckMessages starting...");
        // user stays null when there is no caller principal, and that null is then bound into both
        // LIKE parameters.
        String user = null;
        Principal principal = ctx.getCallerPrincipal();
        if(principal!=null) {
            user = new String(ECSessionContext.getUserId(principal.getName()));
            log.debug("About to find unacknowledged messages for user " + user);
        }
        String now = null;
        LinkedList<SystemMessagePK> queryMatches = new LinkedList<SystemMessagePK>();
        now = DateHelper.SystemNow();
        // A message qualifies when a role linked to it belongs to the user and the user has no
        // acknowledgement row for it. Its post date must be no later than now and its expiry date
        // no earlier than now. A null expiry date is replaced by now and so never excludes a
        // message. A null post date does the same, so the message counts as already posted. A null
        // message_type counts as SYSTEM_MESSAGE. User ids are matched with LIKE, so any % or _ in
        // the id acts as a wildcard.
        String sql = "select message_no from SystemMessageEntity sm where sm.message_no" +
            " in (select message_no from SystMessRoleEntity a where role_id" +
            " in (select role_id from BasisUserRoleEntity t" +
            " where t.user_id " +
            " like :tUserId" +
            ") and a.message_no not in(select message_no from SystMessAcknowledgeEntity u where u.user_id" +
            " like :uUserId" +
            ")) and nvl(sm.expire_date,TO_TIMESTAMP(:now1, " + DBDATEFORMAT + "))" +
            " >= TO_TIMESTAMP(:now2, " + DBDATEFORMAT +
            ")" +
            " and nvl(sm.post_date,TO_TIMESTAMP(:now3, " + DBDATEFORMAT + "))" +
            " <= TO_TIMESTAMP(:now4, " + DBDATEFORMAT +
            ") and NVL(sm.message_type,'SYSTEM_MESSAGE')='SYSTEM_MESSAGE'" +
            " order by message_no desc";
        Query selectQuery = entityManager.createQuery(sql);
        selectQuery.setParameter("tUserId", user);
        selectQuery.setParameter("uUserId", user);
        selectQuery.setParameter("now1", now);
        selectQuery.setParameter("now2", now);
        selectQuery.setParameter("now3", now);
        selectQuery.setParameter("now4", now);
        if(log.isDebugEnabled()) {
            log.debug("About to execute:" +
                    "\n\t" + sql +
                    "\nwith parameters:" +
                    "\n\t" + user +
                    "\n\t" + user +
                    "\n\t" + now +
                    "\n\t" + now);
        }
        selectQuery.setHint(hintName, true);
        List<Long> resultList = (List<Long>)selectQuery.getResultList();
        log.debug("Query executed...");

        // Rows become keys with the shared system pool, in the order the query returned them.
        for(Long messageNumber: resultList) {
            Integer result = messageNumber.intValue(); 
            SystemMessagePK pk = new SystemMessagePK(result, ConnectionFactory.SYSTEM_NAME);
            queryMatches.add(pk);
        }
        log.debug("ejbFindUnAckMessages finishing...");
        return queryMatches;
    }
}
