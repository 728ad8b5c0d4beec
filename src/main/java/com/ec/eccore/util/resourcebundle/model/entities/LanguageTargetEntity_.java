/*
 * Static JPA metamodel for LanguageTargetEntity, populated by the provider when the persistence
 * unit starts and used for type-safe Criteria paths. Each attribute's name and type must match the
 * entity field, and Date here means java.sql.Date.
 */
package com.ec.eccore.util.resourcebundle.model.entities;

import java.sql.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(LanguageTargetEntity.class)
public abstract class LanguageTargetEntity_ {
	
 	public static volatile SingularAttribute<LanguageTargetEntity, String> rev_text;
    public static volatile SingularAttribute<LanguageTargetEntity, Date> approval_date;
    public static volatile SingularAttribute<LanguageTargetEntity, String> target_text;
    public static volatile SingularAttribute<LanguageTargetEntity, String> record_status;
    /**
     * Singular because basisLanguage is a many-to-one reference; paths can navigate through it to
     * BasisLanguageEntity_ attributes.
     */
    public static volatile SingularAttribute<LanguageTargetEntity, BasisLanguageEntity> basisLanguage;
    /**
     * Key attribute typed as the embeddable, so its parts are reached through
     * LanguageTargetEntityPK_.
     */
    public static volatile SingularAttribute<LanguageTargetEntity, LanguageTargetEntityPK> target_id;
    /**
     * Long, matching the read-only column mirror, while the key's language_id is Integer. Criteria
     * values must use the type of whichever path is chosen.
     */
    public static volatile SingularAttribute<LanguageTargetEntity, Long> language_id;
    public static volatile SingularAttribute<LanguageTargetEntity, String> approval_by;
    public static volatile SingularAttribute<LanguageTargetEntity, String> rec_id;
    public static volatile SingularAttribute<LanguageTargetEntity, String> created_by;
    public static volatile SingularAttribute<LanguageTargetEntity, String> last_updated_by;
    public static volatile SingularAttribute<LanguageTargetEntity, Long> rev_no;
    public static volatile SingularAttribute<LanguageTargetEntity, Long> source_id;
    public static volatile SingularAttribute<LanguageTargetEntity, Date> created_date;
    public static volatile SingularAttribute<LanguageTargetEntity, Date> last_updated_date;
    public static volatile SingularAttribute<LanguageTargetEntity, String> approval_state;
    public static volatile SingularAttribute<LanguageTargetEntity, LanguageSourceEntity> sourceLanguage;

}
