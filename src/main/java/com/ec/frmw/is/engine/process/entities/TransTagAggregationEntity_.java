/*
 * JPA static metamodel for TransTagAggregationEntity, giving Criteria queries typed handles to its
 * key fields, file payload, status and audit attributes. The provider assigns these fields when
 * the persistence unit starts.
 */
package com.ec.frmw.is.engine.process.entities;

import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(TransTagAggregationEntity.class)
public abstract class TransTagAggregationEntity_ {

	public static volatile SingularAttribute<TransTagAggregationEntity, String> rev_text;
	public static volatile SingularAttribute<TransTagAggregationEntity, LastUpdatedBy> last_updated_by;
	public static volatile SingularAttribute<TransTagAggregationEntity, Timestamp> approval_date;
	public static volatile SingularAttribute<TransTagAggregationEntity, Long> rev_no;
	/**
	 * config_id and system_id together form the key, so a Criteria lookup by key needs predicates
	 * on both.
	 */
	public static volatile SingularAttribute<TransTagAggregationEntity, String> config_id;
	public static volatile SingularAttribute<TransTagAggregationEntity, RecordStatus> record_status;
	public static volatile SingularAttribute<TransTagAggregationEntity, String> system_id;
	/**
	 * Typed as byte[] to match the large-object file field.
	 */
	public static volatile SingularAttribute<TransTagAggregationEntity, byte[]> agg_file;
	public static volatile SingularAttribute<TransTagAggregationEntity, String> approval_by;
	public static volatile SingularAttribute<TransTagAggregationEntity, Timestamp> last_updated_date;
	public static volatile SingularAttribute<TransTagAggregationEntity, String> approval_state;
	public static volatile SingularAttribute<TransTagAggregationEntity, String> rec_id;

}
