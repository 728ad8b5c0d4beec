/*
 * Carries one row of object access data: an application's id and name, plus one object's id, name,
 * type, description and parent object's name, read through JPA from GetObjectAccessDTO with the
 * object id as key. Because @Id sits on a field, the provider reads and writes the fields directly
 * and creates instances through the no-argument constructor. The seven-argument constructor fills
 * the same fields in one call, and the accessors only copy values in and out.
 */
package com.ec.eccore.util.security.dto;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Mapped as a cacheable read entity with OBJECT_ID as its key, so each object's row is its own
 * instance, also when several objects belong to one application.
 */
@Entity
@Table(name = "GetObjectAccessDTO")
@Cacheable(true)
public class GetObjectAccessDTO {

    /**
     * Not part of the key, so the same APP_ID value may repeat across many rows.
     */
    @Column(name = "APP_ID")
    private Long objectAppId;

    @Column(name = "APP_NAME")
    private String objectAppName;

    @Id
    @Column(name = "OBJECT_ID")
    private Long objectId;

    @Column(name = "OBJECT_NAME")
    private String objectName;

    @Column(name = "OBJECT_TYPE")
    private String objectType;

    @Column(name = "OBJECT_DESCR")
    private String objectDescr;

    @Column(name = "PARENT_OBJECT_NAME")
    private String parentObjectName;

    /**
     * JPA needs this constructor to build instances when it loads rows; it leaves every field
     * null.
     */
    public GetObjectAccessDTO() {

    }

    /**
     * Arguments follow the field order, with the application first and then the object. Both
     * objectAppId and objectId are Long, so passing them swapped still compiles and gives no
     * error.
     */
    public GetObjectAccessDTO(Long objectAppId, String objectAppName, Long objectId, String objectName, String objectType, String objectDescr, String parentObjectName) {
        this.objectAppId = objectAppId;
        this.objectAppName = objectAppName;
        this.objectId = objectId;
        this.objectName = objectName;
        this.objectType = objectType;
        this.objectDescr = objectDescr;
        this.parentObjectName = parentObjectName;
    }

    public Long getObjectAppId() {
        return objectAppId;
    }

    public void setObjectAppId(Long objectAppId) {
        this.objectAppId = objectAppId;
    }

    public String getObjectAppName() {
        return objectAppName;
    }

    public void setObjectAppName(String objectAppName) {
        this.objectAppName = objectAppName;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getObjectDescr() {
        return objectDescr;
    }

    public void setObjectDescr(String objectDescr) {
        this.objectDescr = objectDescr;
    }

    public String getParentObjectName() {
        return parentObjectName;
    }

    public void setParentObjectName(String parentObjectName) {
        this.parentObjectName = parentObjectName;
    }

}
