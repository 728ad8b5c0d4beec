/*
 * Static metamodel for ActionInstanceHistoryEntity, with one typed attribute handle per entity
 * field for building type-checked Criteria queries. The JPA provider fills these static fields
 * when the persistence unit starts, so they are null before that.
 */
package com.ec.frmw.scheduler.entities;

import com.ec.eccore.enums.RecordStatus;
import com.ec.eccore.enums.RunStatus;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ActionInstanceHistoryEntity.class)
public abstract class ActionInstanceHistoryEntity_ {
	/**
	 * Names and types must match the entity fields exactly for the provider to fill them. The
	 * fields are volatile so that values set at startup are visible to threads that build queries
	 * later.
	 */
	public static volatile SingularAttribute<ActionInstanceHistoryEntity, String>     rev_text;
	public static volatile SingularAttribute<ActionInstanceHistoryEntity, Timestamp>  approval_date;
	public static volatile SingularAttribute<ActionInstanceHistoryEntity, RecordStatus> record_status;
	public static volatile SingularAttribute<ActionInstanceHistoryEntity, Long>       action_instance_no;
	public static volatile SingularAttribute<ActionInstanceHistoryEntity, Timestamp>  from_daytime;
	public static volatile SingularAttribute<ActionInstanceHistoryEntity, String>     approval_by;
	public static volatile SingularAttribute<ActionInstanceHistoryEntity, String>     rec_id;
	public static volatile SingularAttribute<ActionInstanceHistoryEntity, String>     created_by;
	public static volatile SingularAttribute<ActionInstanceHistoryEntity, Timestamp>  to_daytime;
	public static volatile SingularAttribute<ActionInstanceHistoryEntity, String>     last_updated_by;
	public static volatile SingularAttribute<ActionInstanceHistoryEntity, Long>       rev_no;
	public static volatile SingularAttribute<ActionInstanceHistoryEntity, Timestamp>  created_date;
	public static volatile SingularAttribute<ActionInstanceHistoryEntity, RunStatus>  run_status;
	public static volatile SingularAttribute<ActionInstanceHistoryEntity, Timestamp>  last_updated_date;
	public static volatile SingularAttribute<ActionInstanceHistoryEntity, String>     approval_state;
	/**
	 * The timestamp half of the composite key, used to order or select the history rows that
	 * belong to one action instance.
	 */
	public static volatile SingularAttribute<ActionInstanceHistoryEntity, Timestamp>  daytime;
	public static volatile SingularAttribute<ActionInstanceHistoryEntity, String>     message_detail;
}
