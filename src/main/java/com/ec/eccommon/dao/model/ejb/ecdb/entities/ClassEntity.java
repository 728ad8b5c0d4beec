/*
 * Maps one row of the CLASS table, keyed by CLASS_NAME, to a JPA entity whose fields are mostly
 * indicator and code strings behind plain accessors. Its daoMetas list holds the class's DAO_META
 * rows, ordered by sort order and then property name. DaoMetaClassEJB.getClassObject walks that
 * list to build a DAOClass. Two further values, sourceName and date_handeling, are computed by SQL
 * when the row loads rather than stored in columns, and they have getters only.
 */
package com.ec.eccommon.dao.model.ejb.ecdb.entities;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.Formula;

/**
 * The persistent class for the CLASS database table.
 */
@Entity
@Table(name = "CLASS")
public class ClassEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The class name is the primary key, and DaoMetaClassEJB passes it straight to
	 * EntityManager.find.
	 */
	@Id
	@Column(name = "CLASS_NAME")
	private String className;

	@Column(name = "ACCESS_CONTROL_IND")
	private String accessControlInd;

	@Column(name = "APP_SPACE_CODE")
	private String appSpaceCode;

	@Column(name = "APPROVAL_IND")
	private String approvalInd;

	@Column(name = "CALC_MAPPING_SYNTAX")
	private String calcMappingSyntax;

	@Column(name = "CLASS_SHORT_CODE")
	private String classShortCode;

	@Column(name = "CLASS_TYPE")
	private String classType;

	@Column(name = "CLASS_VERSION")
	private String classVersion;

	@Column(name = "CREATE_EV_IND")
	private String createEvInd;

	private String description;

	@Column(name = "ENSURE_REV_TEXT_ON_UPD")
	private String ensureRevTextOnUpd;

	@Column(name = "INCLUDE_IN_VALIDATION")
	private String includeInValidation;

	@Column(name = "INCLUDE_WEBSERVICE")
	private String includeWebservice;

	@Column(name = "JOURNAL_RULE_DB_SYNTAX")
	private String journalRuleDbSyntax;

	@Column(name = "LABEL")
	private String label;

	@Column(name = "LOCK_IND")
	private String lockInd;

	@Column(name = "LOCK_RULE")
	private String lockRule;

	@Column(name = "READ_ONLY_IND")
	private String readOnlyInd;

	@Column(name = "SKIP_TRG_CHECK_IND")
	private String skipTrgCheckInd;

	@Column(name = "TIME_SCOPE_CODE")
	private String timeScopeCode;

	// bi-directional one-to-many association to DaoMeta
	@OneToMany(mappedBy = "clazz")
	@Cache(usage = CacheConcurrencyStrategy.READ_ONLY)
	@OrderBy("SORT_ORDER,PROPERTY_NAME")
	private List<DaoMeta> daoMetas;

	/**
	 * JPA needs this no-argument constructor; on an instance made with it, daoMetas stays null
	 * until setDaoMetas supplies a list.
	 */
	public ClassEntity() {
	}

	public String getClassName() {
		return this.className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getAccessControlInd() {
		return this.accessControlInd;
	}

	public void setAccessControlInd(String accessControlInd) {
		this.accessControlInd = accessControlInd;
	}

	public String getAppSpaceCode() {
		return this.appSpaceCode;
	}

	public void setAppSpaceCode(String appSpaceCode) {
		this.appSpaceCode = appSpaceCode;
	}

	public String getApprovalInd() {
		return this.approvalInd;
	}

	public void setApprovalInd(String approvalInd) {
		this.approvalInd = approvalInd;
	}

	public String getCalcMappingSyntax() {
		return this.calcMappingSyntax;
	}

	public void setCalcMappingSyntax(String calcMappingSyntax) {
		this.calcMappingSyntax = calcMappingSyntax;
	}

	public String getClassShortCode() {
		return this.classShortCode;
	}

	public void setClassShortCode(String classShortCode) {
		this.classShortCode = classShortCode;
	}

	public String getClassType() {
		return this.classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getClassVersion() {
		return this.classVersion;
	}

	public void setClassVersion(String classVersion) {
		this.classVersion = classVersion;
	}

	public String getCreateEvInd() {
		return this.createEvInd;
	}

	public void setCreateEvInd(String createEvInd) {
		this.createEvInd = createEvInd;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEnsureRevTextOnUpd() {
		return this.ensureRevTextOnUpd;
	}

	public void setEnsureRevTextOnUpd(String ensureRevTextOnUpd) {
		this.ensureRevTextOnUpd = ensureRevTextOnUpd;
	}

	public String getIncludeInValidation() {
		return this.includeInValidation;
	}

	public void setIncludeInValidation(String includeInValidation) {
		this.includeInValidation = includeInValidation;
	}

	public String getIncludeWebservice() {
		return this.includeWebservice;
	}

	public void setIncludeWebservice(String includeWebservice) {
		this.includeWebservice = includeWebservice;
	}

	public String getJournalRuleDbSyntax() {
		return this.journalRuleDbSyntax;
	}

	public void setJournalRuleDbSyntax(String journalRuleDbSyntax) {
		this.journalRuleDbSyntax = journalRuleDbSyntax;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLockInd() {
		return this.lockInd;
	}

	public void setLockInd(String lockInd) {
		this.lockInd = lockInd;
	}

	public String getLockRule() {
		return this.lockRule;
	}

	public void setLockRule(String lockRule) {
		this.lockRule = lockRule;
	}

	public String getReadOnlyInd() {
		return this.readOnlyInd;
	}

	public void setReadOnlyInd(String readOnlyInd) {
		this.readOnlyInd = readOnlyInd;
	}

	public String getSkipTrgCheckInd() {
		return this.skipTrgCheckInd;
	}

	public void setSkipTrgCheckInd(String skipTrgCheckInd) {
		this.skipTrgCheckInd = skipTrgCheckInd;
	}

	public String getTimeScopeCode() {
		return this.timeScopeCode;
	}

	public void setTimeScopeCode(String timeScopeCode) {
		this.timeScopeCode = timeScopeCode;
	}

	/**
	 * Returns the mapped list itself, not a copy. DaoMeta owns the association through its clazz
	 * field. The list is ordered by SORT_ORDER then PROPERTY_NAME and sits in a read-only
	 * collection cache that flushJPACache evicts.
	 */
	public List<DaoMeta> getDaoMetas() {
		return this.daoMetas;
	}

	public void setDaoMetas(List<DaoMeta> daoMetas) {
		this.daoMetas = daoMetas;
	}

	/**
	 * Keeps both sides of the association in step by adding to this list and setting the
	 * back-reference on the row. The list must already be non-null, or getDaoMetas().add throws
	 * NullPointerException.
	 */
	public DaoMeta addDaoMeta(DaoMeta daoMeta) {
		getDaoMetas().add(daoMeta);
		daoMeta.setClazz(this);

		return daoMeta;
	}

	/**
	 * Mirrors addDaoMeta: it removes the row from the list and clears its back-reference, even
	 * when the row was not in the list.
	 */
	public DaoMeta removeDaoMeta(DaoMeta daoMeta) {
		getDaoMetas().remove(daoMeta);
		daoMeta.setClazz(null);

		return daoMeta;
	}

	/**
	 * Computed by the database on load with Oracle's decode: CLASS_TYPE picks a prefix, with "OV_"
	 * for any type not listed, and CLASS_NAME is appended. For example, type "DATA" with name
	 * "ABC" yields "DV_ABC".
	 */
	@Formula("decode(CLASS_TYPE,'INTERFACE','IV_','DATA','DV_','TABLE','TV_','REPORT','RV_','SUB_CLASS','OSV_','OV_') || CLASS_NAME")
	private String sourceName;
	
	/**
	 * Also computed on load, by the database function named in the formula, from CLASS_NAME and
	 * CLASS_TYPE; it has no setter and is never written back.
	 */
	@Formula("ecdp_classMeta.getClassDateHandeling(CLASS_NAME, CLASS_TYPE)")
	private String date_handeling;

	/**
	 * getClassObject copies this computed value into the DAOClass source name.
	 */
	public String getSourceName() {
		return this.sourceName;
	}
	
	/**
	 * Returns the formula value, not a stored column; DaoMeta has its own separate DATE_HANDELING
	 * column.
	 */
	public String getDateHandeling() {
		return date_handeling;
	}
}
