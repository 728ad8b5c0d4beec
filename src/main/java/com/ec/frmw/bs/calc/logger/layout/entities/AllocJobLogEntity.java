package com.ec.frmw.bs.calc.logger.layout.entities;

import com.ec.eccore.enums.AcceptStatus;
import com.ec.eccore.enums.ExitStatus;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Log row of one allocation (calculation) job run in ALLOC_JOB_LOG, keyed by the run number. The
 * summary and the detailed log are kept as binary large objects.
 */
@Entity
@Table(name = "ALLOC_JOB_LOG")
@Cacheable(true)
public class AllocJobLogEntity implements Serializable {

	/**
	 * Keep unchanged while serialized instances must stay readable by this class.
	 */
	private static final long serialVersionUID = -2261493087358318644L;

	/**
	 * No generated value is declared, so RUN_NO must be set before the row is persisted. The Long
	 * wrapper stays null until then.
	 */
	@Id
	@Column(name = "RUN_NO")
	private Long runNo;
	@Column(name = "JOB_NO")
	private Long jobNo;
	@Column(name = "JOB_ID")
	private String jobId;
	/**
	 * Integer, unlike the Long run and job numbers, so values above 2147483647 cannot be held.
	 */
	@Column(name = "BATCH_RUN_NO")
	private Integer batchRunNo;
	@Column(name = "CLASS_NAME")
	private String className;
	@Column(name = "CONTEXT")
	private String context;
	@Column(name = "DAYTIME")
	private Timestamp daytime;
	@Column(name = "END_DATE")
	private Timestamp endDate;
	/**
	 * The period number is kept as text, not as a number.
	 */
	@Column(name = "PERIOD_NO")
	private String periodNo;
	@Column(name = "TIME_SPAN")
	private String timeSpan;
	@Column(name = "FORECAST_ID")
	private String forecastId;
	@Column(name = "CALC_COLLECTION_ID")
	private String calcCollectionId;
	/**
	 * The ten reference ids are fixed columns. A further reference needs a new column, field and
	 * accessor pair.
	 */
	@Column(name = "CALC_REF_OBJECT_ID_1")
	private String calcRefObjectId1;
	@Column(name = "CALC_REF_OBJECT_ID_2")
	private String calcRefObjectId2;
	@Column(name = "CALC_REF_OBJECT_ID_3")
	private String calcRefObjectId3;
	@Column(name = "CALC_REF_OBJECT_ID_4")
	private String calcRefObjectId4;
	@Column(name = "CALC_REF_OBJECT_ID_5")
	private String calcRefObjectId5;
	@Column(name = "CALC_REF_OBJECT_ID_6")
	private String calcRefObjectId6;
	@Column(name = "CALC_REF_OBJECT_ID_7")
	private String calcRefObjectId7;
	@Column(name = "CALC_REF_OBJECT_ID_8")
	private String calcRefObjectId8;
	@Column(name = "CALC_REF_OBJECT_ID_9")
	private String calcRefObjectId9;
	@Column(name = "CALC_REF_OBJECT_ID_10")
	private String calcRefObjectId10;
	/**
	 * Free text rather than an enum, so any string is stored as it is.
	 */
	@Column(name = "LOG_LEVEL")
	private String logLevel;
	@Column(name = "TIMESTAMP")
	private Timestamp timestamp;
	/**
	 * Long wrapper, so an unset execution time stays null rather than 0.
	 */
	@Column(name = "EXECUTION_TIME")
	private Long executionTime;
	/**
	 * EnumType.STRING stores the constant name. Renaming an ExitStatus constant leaves existing
	 * rows unreadable, and a stored value with no matching constant fails on load.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "EXIT_STATUS")
	private ExitStatus exitStatus;
	@Column(name = "EXIT_MESSAGE")
	private String exitMessage;
	/**
	 * Stored by name like exitStatus, so the same rule holds for AcceptStatus constants.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "ACCEPT_STATUS")
	private AcceptStatus acceptStatus;
	@Column(name = "REF_TEXT")
	private String refText;
	@Column(name = "COMMENTS")
	private String comments;

	/**
	 * The three LOB columns are basic attributes with the default eager fetch. Loading a row reads
	 * all three into byte arrays.
	 */
	@Lob
	@Column(name = "LOG_SUMMARY")
	private byte[] logSummary;
	@Lob
	@Column(name = "DETAIL_BINARY_LOG")
	private byte[] detailBinaryLog;
	@Lob
	@Column(name = "DETAIL_LOG_BLOCK_INDEX")
	private byte[] detailLogBlockIndex;

	/**
	 * Calculated values are kept as text, so numeric use needs parsing.
	 */
	@Column(name = "CALC_VALUE_1")
	private String calcValue1;
	@Column(name = "CALC_VALUE_2")
	private String calcValue2;
	@Column(name = "CALC_VALUE_3")
	private String calcValue3;
	@Column(name = "CALC_VALUE_4")
	private String calcValue4;
	@Column(name = "CALC_VALUE_5")
	private String calcValue5;
	@Column(name = "CALC_TEXT_1")
	private String calcText1;
	@Column(name = "CALC_TEXT_2")
	private String calcText2;
	@Column(name = "CALC_TEXT_3")
	private String calcText3;
	@Column(name = "CALC_TEXT_4")
	private String calcText4;
	@Column(name = "CALC_TEXT_5")
	private String calcText5;
	@Column(name = "CALC_DATE_1")
	private Timestamp calcDate1;
	@Column(name = "CALC_DATE_2")
	private Timestamp calcDate2;
	@Column(name = "CALC_DATE_3")
	private Timestamp calcDate3;
	@Column(name = "CALC_DATE_4")
	private Timestamp calcDate4;
	@Column(name = "CALC_DATE_5")
	private Timestamp calcDate5;
	/**
	 * The generic VALUE_, TEXT_ and DATE_ columns are separate from the CALC_ ones above, and
	 * setting one group never fills the other.
	 */
	@Column(name = "VALUE_1")
	private String value1;
	@Column(name = "VALUE_2")
	private String value2;
	@Column(name = "VALUE_3")
	private String value3;
	@Column(name = "VALUE_4")
	private String value4;
	@Column(name = "VALUE_5")
	private String value5;
	@Column(name = "TEXT_1")
	private String text1;
	@Column(name = "TEXT_2")
	private String text2;
	@Column(name = "TEXT_3")
	private String text3;
	@Column(name = "TEXT_4")
	private String text4;
	@Column(name = "TEXT_5")
	private String text5;
	@Column(name = "DATE_1")
	private Timestamp date1;
	@Column(name = "DATE_2")
	private Timestamp date2;
	@Column(name = "DATE_3")
	private Timestamp date3;
	@Column(name = "DATE_4")
	private Timestamp date4;
	@Column(name = "DATE_5")
	private Timestamp date5;

	@Column(name = "APPROVAL_STATE")
	private String approvalState;
	@Column(name = "APPROVAL_BY")
	private String approvalBy;
	@Column(name = "APPROVAL_DATE")
	private Timestamp approvalDate;

	public Long getRunNo() {
		return runNo;
	}

	public void setRunNo(Long runNo) {
		this.runNo = runNo;
	}

	public Long getJobNo() {
		return jobNo;
	}

	public void setJobNo(Long jobNo) {
		this.jobNo = jobNo;
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public Integer getBatchRunNo() {
		return batchRunNo;
	}

	public void setBatchRunNo(Integer batchRunNo) {
		this.batchRunNo = batchRunNo;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public Timestamp getDaytime() {
		return daytime;
	}

	public void setDaytime(Timestamp daytime) {
		this.daytime = daytime;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

	public String getPeriodNo() {
		return periodNo;
	}

	public void setPeriodNo(String periodNo) {
		this.periodNo = periodNo;
	}

	public String getTimeSpan() {
		return timeSpan;
	}

	public void setTimeSpan(String timeSpan) {
		this.timeSpan = timeSpan;
	}

	public String getForecastId() {
		return forecastId;
	}

	public void setForecastId(String forecastId) {
		this.forecastId = forecastId;
	}

	public String getCalcCollectionId() {
		return calcCollectionId;
	}

	public void setCalcCollectionId(String calcCollectionId) {
		this.calcCollectionId = calcCollectionId;
	}

	public String getCalcRefObjectId1() {
		return calcRefObjectId1;
	}

	public void setCalcRefObjectId1(String calcRefObjectId1) {
		this.calcRefObjectId1 = calcRefObjectId1;
	}

	public String getCalcRefObjectId2() {
		return calcRefObjectId2;
	}

	public void setCalcRefObjectId2(String calcRefObjectId2) {
		this.calcRefObjectId2 = calcRefObjectId2;
	}

	public String getCalcRefObjectId3() {
		return calcRefObjectId3;
	}

	public void setCalcRefObjectId3(String calcRefObjectId3) {
		this.calcRefObjectId3 = calcRefObjectId3;
	}

	public String getCalcRefObjectId4() {
		return calcRefObjectId4;
	}

	public void setCalcRefObjectId4(String calcRefObjectId4) {
		this.calcRefObjectId4 = calcRefObjectId4;
	}

	public String getCalcRefObjectId5() {
		return calcRefObjectId5;
	}

	public void setCalcRefObjectId5(String calcRefObjectId5) {
		this.calcRefObjectId5 = calcRefObjectId5;
	}

	public String getCalcRefObjectId6() {
		return calcRefObjectId6;
	}

	public void setCalcRefObjectId6(String calcRefObjectId6) {
		this.calcRefObjectId6 = calcRefObjectId6;
	}

	public String getCalcRefObjectId7() {
		return calcRefObjectId7;
	}

	public void setCalcRefObjectId7(String calcRefObjectId7) {
		this.calcRefObjectId7 = calcRefObjectId7;
	}

	public String getCalcRefObjectId8() {
		return calcRefObjectId8;
	}

	public void setCalcRefObjectId8(String calcRefObjectId8) {
		this.calcRefObjectId8 = calcRefObjectId8;
	}

	public String getCalcRefObjectId9() {
		return calcRefObjectId9;
	}

	public void setCalcRefObjectId9(String calcRefObjectId9) {
		this.calcRefObjectId9 = calcRefObjectId9;
	}

	public String getCalcRefObjectId10() {
		return calcRefObjectId10;
	}

	public void setCalcRefObjectId10(String calcRefObjectId10) {
		this.calcRefObjectId10 = calcRefObjectId10;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public Long getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(Long executionTime) {
		this.executionTime = executionTime;
	}

	public ExitStatus getExitStatus() {
		return exitStatus;
	}

	public void setExitStatus(ExitStatus exitStatus) {
		this.exitStatus = exitStatus;
	}

	public String getExitMessage() {
		return exitMessage;
	}

	public void setExitMessage(String exitMessage) {
		this.exitMessage = exitMessage;
	}

	public AcceptStatus getAcceptStatus() {
		return acceptStatus;
	}

	public void setAcceptStatus(AcceptStatus acceptStatus) {
		this.acceptStatus = acceptStatus;
	}

	public String getRefText() {
		return refText;
	}

	public void setRefText(String refText) {
		this.refText = refText;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * Returns the stored array itself, so changing its bytes changes this entity's state without a
	 * setter call.
	 */
	public byte[] getLogSummary() {
		return logSummary;
	}

	/**
	 * Keeps the caller's array, so later changes by the caller show in this entity.
	 */
	public void setLogSummary(byte[] logSummary) {
		this.logSummary = logSummary;
	}

	/**
	 * The stored array is shared here too, not copied.
	 */
	public byte[] getDetailBinaryLog() {
		return detailBinaryLog;
	}

	public void setDetailBinaryLog(byte[] detailBinaryLog) {
		this.detailBinaryLog = detailBinaryLog;
	}

	/**
	 * The stored array is shared here too, not copied.
	 */
	public byte[] getDetailLogBlockIndex() {
		return detailLogBlockIndex;
	}

	public void setDetailLogBlockIndex(byte[] detailLogBlockIndex) {
		this.detailLogBlockIndex = detailLogBlockIndex;
	}

	public String getCalcValue1() {
		return calcValue1;
	}

	public void setCalcValue1(String calcValue1) {
		this.calcValue1 = calcValue1;
	}

	public String getCalcValue2() {
		return calcValue2;
	}

	public void setCalcValue2(String calcValue2) {
		this.calcValue2 = calcValue2;
	}

	public String getCalcValue3() {
		return calcValue3;
	}

	public void setCalcValue3(String calcValue3) {
		this.calcValue3 = calcValue3;
	}

	public String getCalcValue4() {
		return calcValue4;
	}

	public void setCalcValue4(String calcValue4) {
		this.calcValue4 = calcValue4;
	}

	public String getCalcValue5() {
		return calcValue5;
	}

	public void setCalcValue5(String calcValue5) {
		this.calcValue5 = calcValue5;
	}

	public String getCalcText1() {
		return calcText1;
	}

	public void setCalcText1(String calcText1) {
		this.calcText1 = calcText1;
	}

	public String getCalcText2() {
		return calcText2;
	}

	public void setCalcText2(String calcText2) {
		this.calcText2 = calcText2;
	}

	public String getCalcText3() {
		return calcText3;
	}

	public void setCalcText3(String calcText3) {
		this.calcText3 = calcText3;
	}

	public String getCalcText4() {
		return calcText4;
	}

	public void setCalcText4(String calcText4) {
		this.calcText4 = calcText4;
	}

	public String getCalcText5() {
		return calcText5;
	}

	public void setCalcText5(String calcText5) {
		this.calcText5 = calcText5;
	}

	public Timestamp getCalcDate1() {
		return calcDate1;
	}

	public void setCalcDate1(Timestamp calcDate1) {
		this.calcDate1 = calcDate1;
	}

	public Timestamp getCalcDate2() {
		return calcDate2;
	}

	public void setCalcDate2(Timestamp calcDate2) {
		this.calcDate2 = calcDate2;
	}

	public Timestamp getCalcDate3() {
		return calcDate3;
	}

	public void setCalcDate3(Timestamp calcDate3) {
		this.calcDate3 = calcDate3;
	}

	public Timestamp getCalcDate4() {
		return calcDate4;
	}

	public void setCalcDate4(Timestamp calcDate4) {
		this.calcDate4 = calcDate4;
	}

	public Timestamp getCalcDate5() {
		return calcDate5;
	}

	public void setCalcDate5(Timestamp calcDate5) {
		this.calcDate5 = calcDate5;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getValue3() {
		return value3;
	}

	public void setValue3(String value3) {
		this.value3 = value3;
	}

	public String getValue4() {
		return value4;
	}

	public void setValue4(String value4) {
		this.value4 = value4;
	}

	public String getValue5() {
		return value5;
	}

	public void setValue5(String value5) {
		this.value5 = value5;
	}

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}

	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}

	public String getText3() {
		return text3;
	}

	public void setText3(String text3) {
		this.text3 = text3;
	}

	public String getText4() {
		return text4;
	}

	public void setText4(String text4) {
		this.text4 = text4;
	}

	public String getText5() {
		return text5;
	}

	public void setText5(String text5) {
		this.text5 = text5;
	}

	public Timestamp getDate1() {
		return date1;
	}

	public void setDate1(Timestamp date1) {
		this.date1 = date1;
	}

	public Timestamp getDate2() {
		return date2;
	}

	public void setDate2(Timestamp date2) {
		this.date2 = date2;
	}

	public Timestamp getDate3() {
		return date3;
	}

	public void setDate3(Timestamp date3) {
		this.date3 = date3;
	}

	public Timestamp getDate4() {
		return date4;
	}

	public void setDate4(Timestamp date4) {
		this.date4 = date4;
	}

	public Timestamp getDate5() {
		return date5;
	}

	public void setDate5(Timestamp date5) {
		this.date5 = date5;
	}

	public String getApprovalState() {
		return approvalState;
	}

	public void setApprovalState(String approvalState) {
		this.approvalState = approvalState;
	}

	public String getApprovalBy() {
		return approvalBy;
	}

	public void setApprovalBy(String approvalBy) {
		this.approvalBy = approvalBy;
	}

	public Timestamp getApprovalDate() {
		return approvalDate;
	}

	public void setApprovalDate(Timestamp approvalDate) {
		this.approvalDate = approvalDate;
	}

}
