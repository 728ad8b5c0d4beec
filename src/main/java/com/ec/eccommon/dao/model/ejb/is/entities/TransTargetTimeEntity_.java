/*
 * Static JPA metamodel for TransTargetTimeEntity, used to refer to its attributes in Criteria
 * queries with type checks instead of string names. The persistence provider fills these static
 * fields when the persistence unit starts, so they are null before that. Each field name and type
 * must match the entity field of the same name, or the provider will not bind it.
 */
package com.ec.eccommon.dao.model.ejb.is.entities;

import java.sql.Date;
import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The annotation names the entity this metamodel describes.
 */
@StaticMetamodel(TransTargetTimeEntity.class)
public abstract class TransTargetTimeEntity_ {
    public static volatile SingularAttribute<TransTargetTimeEntity, String> rev_text;
    public static volatile SingularAttribute<TransTargetTimeEntity, Date> approval_date;
    public static volatile SingularAttribute<TransTargetTimeEntity, Timestamp> last_transfer;
    public static volatile SingularAttribute<TransTargetTimeEntity, String> record_status;
    public static volatile SingularAttribute<TransTargetTimeEntity, String> description;
    public static volatile SingularAttribute<TransTargetTimeEntity, String> approval_by;
    public static volatile SingularAttribute<TransTargetTimeEntity, Long> rec_id;
    public static volatile SingularAttribute<TransTargetTimeEntity, String> force_read;
    public static volatile SingularAttribute<TransTargetTimeEntity, String> created_by;
    public static volatile SingularAttribute<TransTargetTimeEntity, String> last_transfer_write;
    public static volatile SingularAttribute<TransTargetTimeEntity, String> last_updated_by;
    public static volatile SingularAttribute<TransTargetTimeEntity, Long> rev_no;
    public static volatile SingularAttribute<TransTargetTimeEntity, Date> created_date;
    public static volatile SingularAttribute<TransTargetTimeEntity, Date> last_updated_date;
    public static volatile SingularAttribute<TransTargetTimeEntity, String> approval_state;
    public static volatile SingularAttribute<TransTargetTimeEntity, Long> target_tagID;

}
