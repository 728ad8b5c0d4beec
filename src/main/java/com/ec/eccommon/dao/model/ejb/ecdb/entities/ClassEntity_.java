/*
 * Static JPA metamodel for ClassEntity. The persistence provider fills each field at startup with
 * the entity attribute of the same name, so criteria queries can name ClassEntity attributes with
 * checked types instead of strings.
 */
package com.ec.eccommon.dao.model.ejb.ecdb.entities;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The field names here must match ClassEntity's field names one for one.
 */
@StaticMetamodel(ClassEntity.class)
public abstract class ClassEntity_ {
	public static volatile SingularAttribute<ClassEntity, String> journalRuleDbSyntax;
	public static volatile SingularAttribute<ClassEntity, String> approvalInd;
	public static volatile SingularAttribute<ClassEntity, String> accessControlInd;
	public static volatile SingularAttribute<ClassEntity, String> description;
	public static volatile SingularAttribute<ClassEntity, String> className;
	public static volatile SingularAttribute<ClassEntity, String> lockRule;
	public static volatile SingularAttribute<ClassEntity, String> includeInValidation;
	public static volatile SingularAttribute<ClassEntity, String> label;
	/**
	 * Formula-backed fields such as date_handeling and sourceName appear here too and can be used
	 * in queries, though the entity has no setters for them.
	 */
	public static volatile SingularAttribute<ClassEntity, String> date_handeling;
	public static volatile SingularAttribute<ClassEntity, String> classShortCode;
	public static volatile SingularAttribute<ClassEntity, String> timeScopeCode;
	public static volatile SingularAttribute<ClassEntity, String> classVersion;
	public static volatile SingularAttribute<ClassEntity, String> createEvInd;
	/**
	 * This is a ListAttribute because the association is a List of DaoMeta, which allows joins
	 * from a class to its metadata rows.
	 */
	public static volatile ListAttribute<ClassEntity, DaoMeta> daoMetas;
	public static volatile SingularAttribute<ClassEntity, String> skipTrgCheckInd;
	public static volatile SingularAttribute<ClassEntity, String> ensureRevTextOnUpd;
	public static volatile SingularAttribute<ClassEntity, String> includeWebservice;
	public static volatile SingularAttribute<ClassEntity, String> calcMappingSyntax;
	public static volatile SingularAttribute<ClassEntity, String> lockInd;
	public static volatile SingularAttribute<ClassEntity, String> sourceName;
	public static volatile SingularAttribute<ClassEntity, String> appSpaceCode;
	public static volatile SingularAttribute<ClassEntity, String> readOnlyInd;
	public static volatile SingularAttribute<ClassEntity, String> classType;
}
