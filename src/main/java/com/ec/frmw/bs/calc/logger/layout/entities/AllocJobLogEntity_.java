/*
 * Static JPA metamodel for AllocJobLogEntity. Each public static field is a typed handle for one
 * persistent attribute, used to build type-checked Criteria API paths such as
 * root.get(AllocJobLogEntity_.jobNo) instead of string names. The persistence provider assigns
 * these fields when the persistence unit starts, so they are null before then and must not be read
 * during static initialization of other classes. Field names must equal the entity's attribute
 * names and the generic types must equal its Java types, otherwise the provider cannot bind them.
 */
package com.ec.frmw.bs.calc.logger.layout.entities;

import com.ec.eccore.enums.AcceptStatus;
import com.ec.eccore.enums.ExitStatus;

import java.sql.Timestamp;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Abstract and never instantiated; the annotation is what lets the provider find this class and
 * bind it to AllocJobLogEntity.
 */
@StaticMetamodel(AllocJobLogEntity.class)
public abstract class AllocJobLogEntity_ {

	/**
	 * Declaration order carries no meaning: value1 to value5 and the other numbered groups are
	 * scattered, and the provider matches every field by name.
	 */
	public static volatile SingularAttribute<AllocJobLogEntity, String> value5;
	/**
	 * Binary attribute typed as byte[], so a path built from it is an Expression<byte[]>; the same
	 * holds for detailBinaryLog and detailLogBlockIndex.
	 */
	public static volatile SingularAttribute<AllocJobLogEntity, byte[]> logSummary;
	public static volatile SingularAttribute<AllocJobLogEntity, String> value2;
	/**
	 * Timestamp-typed handle, like the other date, calcDate, daytime, timestamp and approvalDate
	 * handles, so criteria expressions built from them are typed as java.sql.Timestamp.
	 */
	public static volatile SingularAttribute<AllocJobLogEntity, Timestamp> endDate;
	public static volatile SingularAttribute<AllocJobLogEntity, String> value1;
	public static volatile SingularAttribute<AllocJobLogEntity, String> value4;
	public static volatile SingularAttribute<AllocJobLogEntity, String> value3;
	/**
	 * Each of the ten calcRefObjectId handles is String-typed, so
	 * cb.in(root.get(calcRefObjectId1)).value(...) takes String values.
	 */
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcRefObjectId5;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcRefObjectId4;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcRefObjectId7;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcRefObjectId6;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcRefObjectId1;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcRefObjectId3;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcRefObjectId2;
	public static volatile SingularAttribute<AllocJobLogEntity, String> context;
	public static volatile SingularAttribute<AllocJobLogEntity, String> timeSpan;
	public static volatile SingularAttribute<AllocJobLogEntity, String> approvalBy;
	/**
	 * Enum-typed handle: predicates compare against AcceptStatus constants, and the entity's own
	 * mapping decides how those constants are stored.
	 */
	public static volatile SingularAttribute<AllocJobLogEntity, AcceptStatus> acceptStatus;
	public static volatile SingularAttribute<AllocJobLogEntity, Timestamp> calcDate2;
	public static volatile SingularAttribute<AllocJobLogEntity, Timestamp> calcDate1;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcRefObjectId10;
	public static volatile SingularAttribute<AllocJobLogEntity, byte[]> detailBinaryLog;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcValue3;
	public static volatile SingularAttribute<AllocJobLogEntity, String> jobId;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcValue2;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcValue1;
	public static volatile SingularAttribute<AllocJobLogEntity, Timestamp> calcDate4;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcRefObjectId9;
	public static volatile SingularAttribute<AllocJobLogEntity, String> text3;
	public static volatile SingularAttribute<AllocJobLogEntity, Timestamp> calcDate3;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcRefObjectId8;
	public static volatile SingularAttribute<AllocJobLogEntity, String> text4;
	public static volatile SingularAttribute<AllocJobLogEntity, String> text1;
	public static volatile SingularAttribute<AllocJobLogEntity, Timestamp> calcDate5;
	public static volatile SingularAttribute<AllocJobLogEntity, String> text2;
	public static volatile SingularAttribute<AllocJobLogEntity, String> text5;
	public static volatile SingularAttribute<AllocJobLogEntity, Timestamp> daytime;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcValue5;
	public static volatile SingularAttribute<AllocJobLogEntity, String> periodNo;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcValue4;
	public static volatile SingularAttribute<AllocJobLogEntity, Timestamp> approvalDate;
	public static volatile SingularAttribute<AllocJobLogEntity, String> refText;
	public static volatile SingularAttribute<AllocJobLogEntity, String> className;
	/**
	 * runNo, jobNo and executionTime are Long while batchRunNo is Integer, so expressions from
	 * them are Expression<Long> and Expression<Integer> respectively, which matters for cb.sum,
	 * cb.max and similar calls whose result type follows the argument.
	 */
	public static volatile SingularAttribute<AllocJobLogEntity, Long> runNo;
	public static volatile SingularAttribute<AllocJobLogEntity, String> logLevel;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcCollectionId;
	public static volatile SingularAttribute<AllocJobLogEntity, Long> jobNo;
	public static volatile SingularAttribute<AllocJobLogEntity, Integer> batchRunNo;
	public static volatile SingularAttribute<AllocJobLogEntity, ExitStatus> exitStatus;
	public static volatile SingularAttribute<AllocJobLogEntity, Timestamp> timestamp;
	public static volatile SingularAttribute<AllocJobLogEntity, String> comments;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcText1;
	public static volatile SingularAttribute<AllocJobLogEntity, Timestamp> date5;
	public static volatile SingularAttribute<AllocJobLogEntity, String> approvalState;
	public static volatile SingularAttribute<AllocJobLogEntity, Timestamp> date4;
	public static volatile SingularAttribute<AllocJobLogEntity, Timestamp> date3;
	public static volatile SingularAttribute<AllocJobLogEntity, Timestamp> date2;
	public static volatile SingularAttribute<AllocJobLogEntity, String> exitMessage;
	public static volatile SingularAttribute<AllocJobLogEntity, Timestamp> date1;
	public static volatile SingularAttribute<AllocJobLogEntity, Long> executionTime;
	public static volatile SingularAttribute<AllocJobLogEntity, String> forecastId;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcText3;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcText2;
	public static volatile SingularAttribute<AllocJobLogEntity, byte[]> detailLogBlockIndex;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcText5;
	public static volatile SingularAttribute<AllocJobLogEntity, String> calcText4;

}
