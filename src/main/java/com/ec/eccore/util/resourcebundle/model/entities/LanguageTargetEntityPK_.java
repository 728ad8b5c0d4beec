/*
 * Static JPA metamodel for LanguageTargetEntityPK, letting Criteria queries address the two
 * Integer key parts by typed attribute; the provider fills both fields at startup.
 */
package com.ec.eccore.util.resourcebundle.model.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(LanguageTargetEntityPK.class)
public abstract class LanguageTargetEntityPK_ {

	public static volatile SingularAttribute<LanguageTargetEntityPK, Integer> language_id;
	public static volatile SingularAttribute<LanguageTargetEntityPK, Integer> source_id;

}
