/*
 * Provides the JPA static metamodel for MessageDistributionEntity. All of its attributes are
 * single-valued, so Criteria queries reach them only through root.get, with checked types. The
 * provider sets each volatile field by name when the persistence unit starts, and the fields are
 * null before that. The declaration order has no meaning and does not follow the column order.
 */
package com.ec.frmw.mhm.model.entities;

import com.ec.eccore.enums.FormatCode;
import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MessageDistributionEntity.class)
public abstract class MessageDistributionEntity_ {

	/**
	 * ref_object_1 to ref_object_5 are five separate String attributes, and the metamodel offers
	 * no indexed access, so a query over all five must name each one.
	 */
	public static volatile SingularAttribute<MessageDistributionEntity, String> ref_object_5;
	public static volatile SingularAttribute<MessageDistributionEntity, String> ref_object_4;
	/**
	 * Typed to the RecordStatus enum, so criteria comparisons take a RecordStatus constant rather
	 * than a String.
	 */
	public static volatile SingularAttribute<MessageDistributionEntity, RecordStatus> record_status;
	public static volatile SingularAttribute<MessageDistributionEntity, String> description;
	/**
	 * text_1 to text_10 are ten separate String attributes spread through the listing, and each
	 * one has to be referenced by its own field.
	 */
	public static volatile SingularAttribute<MessageDistributionEntity, String> text_10;
	public static volatile SingularAttribute<MessageDistributionEntity, String> distribution_set_code;
	/**
	 * date_1 to date_5 are java.sql.Timestamp attributes, so comparisons such as cb.between(path,
	 * from, to) compare instants, whereas value_1 to value_5 are Strings and compare lexically.
	 */
	public static volatile SingularAttribute<MessageDistributionEntity, Timestamp> date_2;
	public static volatile SingularAttribute<MessageDistributionEntity, Timestamp> date_1;
	public static volatile SingularAttribute<MessageDistributionEntity, Timestamp> date_4;
	public static volatile SingularAttribute<MessageDistributionEntity, LastUpdatedBy> last_updated_by;
	public static volatile SingularAttribute<MessageDistributionEntity, Timestamp> date_3;
	public static volatile SingularAttribute<MessageDistributionEntity, Long> rev_no;
	public static volatile SingularAttribute<MessageDistributionEntity, Timestamp> date_5;
	public static volatile SingularAttribute<MessageDistributionEntity, String> text_3;
	public static volatile SingularAttribute<MessageDistributionEntity, String> text_2;
	public static volatile SingularAttribute<MessageDistributionEntity, String> text_5;
	public static volatile SingularAttribute<MessageDistributionEntity, String> text_4;
	public static volatile SingularAttribute<MessageDistributionEntity, String> text_7;
	public static volatile SingularAttribute<MessageDistributionEntity, Timestamp> last_updated_date;
	/**
	 * Uses the same FormatCode enum as MessageDistrConnEntity_ and MessageFormatEntity_, so a
	 * single FormatCode value can be used in predicates on any of them.
	 */
	public static volatile SingularAttribute<MessageDistributionEntity, FormatCode> format_code;
	public static volatile SingularAttribute<MessageDistributionEntity, String> text_6;
	public static volatile SingularAttribute<MessageDistributionEntity, String> text_9;
	public static volatile SingularAttribute<MessageDistributionEntity, String> text_8;
	public static volatile SingularAttribute<MessageDistributionEntity, String> rev_text;
	public static volatile SingularAttribute<MessageDistributionEntity, Timestamp> approval_date;
	public static volatile SingularAttribute<MessageDistributionEntity, String> text_1;
	public static volatile SingularAttribute<MessageDistributionEntity, String> value_4;
	public static volatile SingularAttribute<MessageDistributionEntity, String> value_5;
	public static volatile SingularAttribute<MessageDistributionEntity, String> value_2;
	public static volatile SingularAttribute<MessageDistributionEntity, String> value_3;
	public static volatile SingularAttribute<MessageDistributionEntity, String> approval_by;
	public static volatile SingularAttribute<MessageDistributionEntity, String> rec_id;
	public static volatile SingularAttribute<MessageDistributionEntity, String> object_id;
	public static volatile SingularAttribute<MessageDistributionEntity, String> value_1;
	public static volatile SingularAttribute<MessageDistributionEntity, String> created_by;
	/**
	 * role_name is a plain String attribute, and among these metamodels it appears only here.
	 */
	public static volatile SingularAttribute<MessageDistributionEntity, String> role_name;
	public static volatile SingularAttribute<MessageDistributionEntity, Timestamp> created_date;
	public static volatile SingularAttribute<MessageDistributionEntity, String> ref_object_3;
	public static volatile SingularAttribute<MessageDistributionEntity, String> approval_state;
	public static volatile SingularAttribute<MessageDistributionEntity, String> ref_object_2;
	public static volatile SingularAttribute<MessageDistributionEntity, String> ref_object_1;
	/**
	 * Has the same name and Long type as the key attribute in MessageDistrConnEntity_, but here it
	 * is an ordinary singular attribute.
	 */
	public static volatile SingularAttribute<MessageDistributionEntity, Long> message_distribution_no;


}
