/*
 * Static metamodel for ActionInstanceEntity, holding one typed attribute handle per entity field
 * so Criteria queries can name fields in a way the compiler checks instead of by string. The JPA
 * provider assigns these static fields when the persistence unit starts. They are null before that
 * and are not meant to be assigned by application code.
 */
package com.ec.frmw.scheduler.entities;

import com.ec.eccore.enums.IsolatedTxInd;
import com.ec.eccore.enums.RecordStatus;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ActionInstanceEntity.class)
public abstract class ActionInstanceEntity_
{
	/**
	 * Each handle's name and types must match the entity field exactly for the provider to
	 * populate it. The fields are volatile so that values written during startup are visible to
	 * the threads that later build queries. Declaration order carries no meaning.
	 */
	public static volatile SingularAttribute<ActionInstanceEntity, String>         rev_text;
	public static volatile SingularAttribute<ActionInstanceEntity, Timestamp>      approval_date;
	public static volatile SingularAttribute<ActionInstanceEntity, IsolatedTxInd>  isolated_tx_ind;
	public static volatile SingularAttribute<ActionInstanceEntity, RecordStatus>   record_status;
	public static volatile SingularAttribute<ActionInstanceEntity, String>         description;
	public static volatile SingularAttribute<ActionInstanceEntity, Long>           action_instance_no;
	public static volatile SingularAttribute<ActionInstanceEntity, String>         approval_by;
	public static volatile SingularAttribute<ActionInstanceEntity, String>         rec_id;
	public static volatile SingularAttribute<ActionInstanceEntity, String>         created_by;
	public static volatile SingularAttribute<ActionInstanceEntity, Long>           business_action_no;
	public static volatile SingularAttribute<ActionInstanceEntity, String>         last_updated_by;
	public static volatile SingularAttribute<ActionInstanceEntity, Long>           rev_no;
	public static volatile SingularAttribute<ActionInstanceEntity, Long>           schedule_no;
	public static volatile SingularAttribute<ActionInstanceEntity, Long>           exec_order;
	public static volatile SingularAttribute<ActionInstanceEntity, Timestamp>      created_date;
	public static volatile SingularAttribute<ActionInstanceEntity, Timestamp>      last_updated_date;
	public static volatile SingularAttribute<ActionInstanceEntity, String>         approval_state;
}
