/*
 * Static metamodel for ScheduleHistoryEntity, with one typed attribute handle per entity field for
 * building type-checked Criteria queries. The JPA provider assigns these static fields when the
 * persistence unit starts, so they are null before that and are not meant to be set by application
 * code.
 */
package com.ec.frmw.scheduler.entities;

import com.ec.eccore.enums.RecordStatus;
import com.ec.eccore.enums.RunStatus;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ScheduleHistoryEntity.class)
public abstract class ScheduleHistoryEntity_ {
	/**
	 * Names and types must match the entity fields exactly for the provider to fill them. The
	 * fields are volatile so that values written at startup are seen by the threads that later
	 * build queries.
	 */
	public static volatile SingularAttribute<ScheduleHistoryEntity, String>     rev_text;
	public static volatile SingularAttribute<ScheduleHistoryEntity, Timestamp>  approval_date;
	public static volatile SingularAttribute<ScheduleHistoryEntity, RecordStatus> record_status;
	public static volatile SingularAttribute<ScheduleHistoryEntity, String>     serialized_xml_config;
	public static volatile SingularAttribute<ScheduleHistoryEntity, Timestamp>  from_daytime;
	public static volatile SingularAttribute<ScheduleHistoryEntity, String>     approval_by;
	public static volatile SingularAttribute<ScheduleHistoryEntity, String>     rec_id;
	public static volatile SingularAttribute<ScheduleHistoryEntity, String>     detailed_log;
	public static volatile SingularAttribute<ScheduleHistoryEntity, String>     created_by;
	public static volatile SingularAttribute<ScheduleHistoryEntity, Timestamp>  to_daytime;
	public static volatile SingularAttribute<ScheduleHistoryEntity, String>     last_updated_by;
	public static volatile SingularAttribute<ScheduleHistoryEntity, Long>       rev_no;
	public static volatile SingularAttribute<ScheduleHistoryEntity, String>     cluster_node;
	/**
	 * The schedule number half of the composite key. To select one history row, a query must
	 * constrain it together with daytime.
	 */
	public static volatile SingularAttribute<ScheduleHistoryEntity, Long>       schedule_no;
	public static volatile SingularAttribute<ScheduleHistoryEntity, Timestamp>  created_date;
	public static volatile SingularAttribute<ScheduleHistoryEntity, RunStatus>  run_status;
	public static volatile SingularAttribute<ScheduleHistoryEntity, Timestamp>  last_updated_date;
	public static volatile SingularAttribute<ScheduleHistoryEntity, String>     approval_state;
	/**
	 * The timestamp half of the key, used to order or pick the history rows that belong to one
	 * schedule.
	 */
	public static volatile SingularAttribute<ScheduleHistoryEntity, Timestamp>  daytime;

}
