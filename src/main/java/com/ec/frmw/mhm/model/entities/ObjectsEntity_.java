/*
 * JPA static metamodel for ObjectsEntity. The persistence provider fills in each static attribute
 * when the persistence unit starts. Criteria API queries then refer to these fields instead of
 * property-name strings, so renaming an entity property causes a compile error rather than a
 * runtime one.
 */
package com.ec.frmw.mhm.model.entities;

import com.ec.eccore.enums.RecordStatus;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ObjectsEntity.class)
public abstract class ObjectsEntity_ {

	/**
	 * The fields stay null until the provider initialises the metamodel, so they can only be used
	 * after JPA has started. The volatile modifier makes the provider's writes visible to other
	 * threads.
	 */
	public static volatile SingularAttribute<ObjectsEntity, Timestamp> end_date;
	public static volatile SingularAttribute<ObjectsEntity, String> rev_text;
	public static volatile SingularAttribute<ObjectsEntity, String> last_updated_by;
	public static volatile SingularAttribute<ObjectsEntity, String> code;
	public static volatile SingularAttribute<ObjectsEntity, Integer> rev_no;
	public static volatile SingularAttribute<ObjectsEntity, RecordStatus> record_status;
	public static volatile SingularAttribute<ObjectsEntity, Timestamp> created_date;
	public static volatile SingularAttribute<ObjectsEntity, Timestamp> last_updated_date;
	public static volatile SingularAttribute<ObjectsEntity, String> object_id;
	public static volatile SingularAttribute<ObjectsEntity, String> class_name;
	public static volatile SingularAttribute<ObjectsEntity, String> created_by;
	public static volatile SingularAttribute<ObjectsEntity, Timestamp> start_date;

}
