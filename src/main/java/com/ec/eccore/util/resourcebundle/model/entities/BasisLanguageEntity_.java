/*
 * Static JPA metamodel for BasisLanguageEntity. The persistence provider fills these static
 * attributes when the persistence unit starts, and Criteria queries use them to name fields with
 * checked types, for example BasisLanguageEntity_.language as a String path. Each field's name and
 * type must match the entity's field, and Date here is java.sql.Date from the import. Until
 * initialization the attributes are null.
 */
package com.ec.eccore.util.resourcebundle.model.entities;

import java.sql.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(BasisLanguageEntity.class)
public abstract class BasisLanguageEntity_ {

	public static volatile SingularAttribute<BasisLanguageEntity, String> rev_text;
	public static volatile SingularAttribute<BasisLanguageEntity, Date> approval_date;
	public static volatile SingularAttribute<BasisLanguageEntity, String> record_status;
	public static volatile SingularAttribute<BasisLanguageEntity, String> language;
	public static volatile SingularAttribute<BasisLanguageEntity, Integer> language_id;
	public static volatile SingularAttribute<BasisLanguageEntity, String> approval_by;
	public static volatile SingularAttribute<BasisLanguageEntity, String> rec_id;
	public static volatile SingularAttribute<BasisLanguageEntity, String> created_by;
	public static volatile SingularAttribute<BasisLanguageEntity, String> last_updated_by;
	public static volatile SingularAttribute<BasisLanguageEntity, Long> rev_no;
	/**
	 * A ListAttribute because basicTarget is a List-valued one-to-many collection.
	 */
	public static volatile ListAttribute<BasisLanguageEntity, LanguageTargetEntity> basicTarget;
	public static volatile SingularAttribute<BasisLanguageEntity, Date> created_date;
	public static volatile SingularAttribute<BasisLanguageEntity, Date> last_updated_date;
	public static volatile SingularAttribute<BasisLanguageEntity, String> approval_state;
	
}
