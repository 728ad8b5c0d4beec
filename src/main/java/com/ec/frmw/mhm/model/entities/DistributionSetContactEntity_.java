/*
 * Static JPA metamodel for DistributionSetContactEntity. The persistence provider fills each
 * static attribute when the persistence unit starts. Criteria queries then refer to entity fields
 * through them with checked types instead of string names, e.g.
 * cb.equal(root.get(DistributionSetContactEntity_.recipient_type), value).
 */
package com.ec.frmw.mhm.model.entities;

import com.ec.eccore.enums.FormatCode;
import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Each attribute's name and type argument must match a field of the entity; an attribute with no
 * matching field is not filled, stays null, and any query using it fails at runtime.
 */
@StaticMetamodel(DistributionSetContactEntity.class)
public abstract class DistributionSetContactEntity_
{

    public static volatile SingularAttribute<DistributionSetContactEntity, String>       rev_text;

    public static volatile SingularAttribute<DistributionSetContactEntity, LastUpdatedBy> last_updated_by;
    public static volatile SingularAttribute<DistributionSetContactEntity, String>       distribution_set_code;
    public static volatile SingularAttribute<DistributionSetContactEntity, String>       approval_by;
    public static volatile SingularAttribute<DistributionSetContactEntity, String>       edi_address_code;
    public static volatile SingularAttribute<DistributionSetContactEntity, String>       created_by;
    public static volatile SingularAttribute<DistributionSetContactEntity, FormatCode>   format_code;
    public static volatile SingularAttribute<DistributionSetContactEntity, String>       approval_state;
    public static volatile SingularAttribute<DistributionSetContactEntity, Timestamp>    approval_date;
    public static volatile SingularAttribute<DistributionSetContactEntity, Long>         rev_no;
    public static volatile SingularAttribute<DistributionSetContactEntity, String>       recipient_type;
    public static volatile SingularAttribute<DistributionSetContactEntity, String>       rec_id;
    public static volatile SingularAttribute<DistributionSetContactEntity, RecordStatus> record_status;
    public static volatile SingularAttribute<DistributionSetContactEntity, Timestamp>    last_updated_date;
    public static volatile SingularAttribute<DistributionSetContactEntity, String>       company_contact_id;
    public static volatile SingularAttribute<DistributionSetContactEntity, Timestamp>    created_date;
}
