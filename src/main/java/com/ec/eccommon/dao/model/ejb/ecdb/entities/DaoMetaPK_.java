/*
 * Static JPA metamodel for DaoMeta's embedded key, letting criteria queries refer to its className
 * and propertyName parts with checked types.
 */
package com.ec.eccommon.dao.model.ejb.ecdb.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DaoMetaPK.class)
public abstract class DaoMetaPK_ {
	public static volatile SingularAttribute<DaoMetaPK, String> propertyName;
	public static volatile SingularAttribute<DaoMetaPK, String> className;
}
