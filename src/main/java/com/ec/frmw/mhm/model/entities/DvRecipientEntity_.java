/*
 * Static JPA metamodel for DvRecipientEntity, with one SingularAttribute per persistent field. The
 * provider fills these when the persistence unit is initialised, and Criteria queries read them as
 * typed references such as DvRecipientEntity_.message_no.
 */
package com.ec.frmw.mhm.model.entities;

import com.ec.eccore.enums.FormatCode;
import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The attributes are null until the provider has initialised the metamodel, so a criteria query
 * built before that point fails with a NullPointerException.
 */
@StaticMetamodel(DvRecipientEntity.class)
public abstract class DvRecipientEntity_
{

    public static volatile SingularAttribute<DvRecipientEntity, Long>         message_no;
    public static volatile SingularAttribute<DvRecipientEntity, String>       rev_text;
    public static volatile SingularAttribute<DvRecipientEntity, String>       delivery_address;
    public static volatile SingularAttribute<DvRecipientEntity, Timestamp>    approval_date;
    public static volatile SingularAttribute<DvRecipientEntity, String>       company_id;
    public static volatile SingularAttribute<DvRecipientEntity, String>       edi_sub_address;
    /**
     * The enum-typed attributes (record_status, last_updated_by, format_code) take enum constants
     * in predicates, and the provider converts them to the stored names.
     */
    public static volatile SingularAttribute<DvRecipientEntity, RecordStatus> record_status;
    public static volatile SingularAttribute<DvRecipientEntity, String>       approval_by;
    public static volatile SingularAttribute<DvRecipientEntity, String>       delivery_method_2;
    public static volatile SingularAttribute<DvRecipientEntity, String>       rec_id;
    public static volatile SingularAttribute<DvRecipientEntity, String>       object_id;
    public static volatile SingularAttribute<DvRecipientEntity, String>       created_by;
    public static volatile SingularAttribute<DvRecipientEntity, String>       recipient_type;
    public static volatile SingularAttribute<DvRecipientEntity, LastUpdatedBy> last_updated_by;
    public static volatile SingularAttribute<DvRecipientEntity, Long>         rev_no;
    public static volatile SingularAttribute<DvRecipientEntity, String>       delivery_method;
    public static volatile SingularAttribute<DvRecipientEntity, String>       delivery_address_2;
    public static volatile SingularAttribute<DvRecipientEntity, String>       object_code;
    public static volatile SingularAttribute<DvRecipientEntity, Timestamp>    created_date;
    public static volatile SingularAttribute<DvRecipientEntity, String>       edi_address;
    public static volatile SingularAttribute<DvRecipientEntity, Timestamp>    last_updated_date;
    public static volatile SingularAttribute<DvRecipientEntity, String>       approval_state;
    public static volatile SingularAttribute<DvRecipientEntity, String>       class_name;
    /**
     * The order of these declarations carries no meaning because the provider matches each by
     * name, so a new entity field needs a same-named entry here.
     */
    public static volatile SingularAttribute<DvRecipientEntity, FormatCode>   format_code;
}
