/*
 * Pairs a message number with a pool name as a serializable key. Equality, hashing and the text
 * form all use both fields, so keys match only when both parts are equal.
 */
package com.ec.frmw.systemmessage;

import java.io.Serializable;

import org.apache.log4j.Logger;

/* 
 * Primary key for the system message entity bean.
 *
 */
public class SystemMessagePK implements Serializable{
    
    private static final Logger log = Logger.getLogger(SystemMessagePK.class);
    
    private Integer messageNo;
    private String dbPool;

    public SystemMessagePK(Integer id, String dbPool) {
        if(id == null) {
            log.fatal("The messageNo is null");
        }
        if(dbPool == null) {
            log.fatal("The dbPool is null");
        }
        log.debug("Constructing SystemMessagePK with messageNo: " + String.valueOf(id.intValue()));
        messageNo = id;
        this.dbPool = dbPool;
    }
    
    public Integer getMessageNo() {
        return messageNo;
    }
    
    public String getDbPool() {
        return dbPool;
    }
    
    @Override
    public int hashCode() {
        // The hash is that of the pool name followed by the number's digits. For example, pool P
        // with number 7 hashes the string P7. Equal keys always build the same string, so hashCode
        // stays consistent with equals.
        StringBuffer buffer = new StringBuffer();
        buffer.append(dbPool);
        buffer.append(messageNo.toString());
        String s = buffer.toString();
        return s.hashCode();
    }
    
    @Override
    public boolean equals(Object other) {
        
        if(other == null || !(other instanceof SystemMessagePK)) {
            return false;
        }
        
        SystemMessagePK otherPK = (SystemMessagePK) other;
        
        // Both fields are compared by value. Integer.equals gives the right answer even for
        // numbers outside the Integer cache.
        return ((messageNo.equals(otherPK.messageNo)) && 
        		(dbPool.equals(otherPK.dbPool)));
        		
    }
    
    @Override
    public String toString() {
        return "(" + messageNo.toString() + ") " + dbPool;
    }
}
