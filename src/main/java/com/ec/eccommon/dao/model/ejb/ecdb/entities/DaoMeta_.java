/*
 * Static JPA metamodel for the DaoMeta entity: the persistence provider fills each public static
 * SingularAttribute when the persistence unit starts, and Criteria queries use these fields to
 * refer to DaoMeta's persistent attributes with checked types. Most attributes hold String values;
 * sortOrder is a BigDecimal, id is typed by DaoMetaPK and clazz refers to a ClassEntity.
 */
package com.ec.eccommon.dao.model.ejb.ecdb.entities;

import java.math.BigDecimal;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The class is abstract and is never instantiated; its fields stay null until the provider has
 * started and assigned them, so Criteria code must not read them earlier.
 */
@StaticMetamodel(DaoMeta.class)
public abstract class DaoMeta_ { 

	public static volatile SingularAttribute<DaoMeta, String> dateHandeling;
	public static volatile SingularAttribute<DaoMeta, String> groupType;
	public static volatile SingularAttribute<DaoMeta, String> isPopup;
	public static volatile SingularAttribute<DaoMeta, String> dataType;
	public static volatile SingularAttribute<DaoMeta, String> relClassName;
	public static volatile SingularAttribute<DaoMeta, String> isKey;
	public static volatile SingularAttribute<DaoMeta, String> accessControlInd;
	public static volatile SingularAttribute<DaoMeta, String> isRelation;
	public static volatile SingularAttribute<DaoMeta, String> isReportOnly;
	public static volatile SingularAttribute<DaoMeta, String> presentation;
	public static volatile SingularAttribute<DaoMeta, String> dbMappingType;
	public static volatile SingularAttribute<DaoMeta, String> isReadOnly;
	public static volatile SingularAttribute<DaoMeta, String> accessControlMethod;
	public static volatile SingularAttribute<DaoMeta, BigDecimal> sortOrder;
	public static volatile SingularAttribute<DaoMeta, String> roleName;
	public static volatile SingularAttribute<DaoMeta, String> attributes;
	/**
	 * Key paths go through id, whose type is DaoMetaPK rather than a single column value.
	 */
	public static volatile SingularAttribute<DaoMeta, DaoMetaPK> id;
	public static volatile SingularAttribute<DaoMeta, String> aliasProperty;
	public static volatile SingularAttribute<DaoMeta, String> dbSqlSyntax;
	public static volatile SingularAttribute<DaoMeta, String> sourceName;
	/**
	 * clazz is a single-valued reference to ClassEntity, so Criteria queries can join or navigate
	 * from DaoMeta through it.
	 */
	public static volatile SingularAttribute<DaoMeta, ClassEntity> clazz;
	public static volatile SingularAttribute<DaoMeta, String> isMandatory;
	public static volatile SingularAttribute<DaoMeta, String> isRelationCode;

}
