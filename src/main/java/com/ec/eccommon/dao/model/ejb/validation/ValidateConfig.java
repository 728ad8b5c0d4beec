/*
 * Holds the merged rules for one attribute as of one daytime: optional warning and error limits, a
 * warning percentage, and indicator flags. The short constructor gives an entry with only the
 * not-editable flag meaningful. The long one converts the text values handed over by the database
 * reader.
 */
package com.ec.eccommon.dao.model.ejb.validation;

import java.math.BigDecimal;

/**
 * Merged configuration for class/attribute/validation
 *
 */
public class ValidateConfig {

	private String attribute = null;
	private String daytime = null;
	private BigDecimal warnMin = null;
	private BigDecimal warnMax = null;
	private BigDecimal errorMin = null;
	private BigDecimal errorMax = null;
	private BigDecimal warnPct = null;
	private boolean errorMandInd = false;
	private boolean notEditable = false;
	private boolean errorCondInd = false;
	/**
	 * A primitive with no initializer, so it starts false, like the other indicators.
	 */
	private boolean eventRequired;
	
	/**
	 * All limits stay null and all indicators false; the DAO uses this for rows that carry only
	 * editability.
	 */
	public ValidateConfig(String attribute, String daytime) {
		this.attribute = attribute;
		this.daytime = daytime;
	}
	
	/**
	 * Use this constructor if you want to have the numeric values.
	 * Numeric values are given as strings, indicators are true when "Y".
	 */
	public ValidateConfig(String attribute, String daytime, String warnMin, String warnMax, String errorMin, String errorMax,
			String warnPct, String errorMandInd, String errorCondInd, String eventRequired) {
		this.attribute = attribute;
		this.daytime = daytime;
		// A null string stays null, but non-numeric text makes the BigDecimal constructor throw
		// NumberFormatException, aborting the whole entry.
		this.warnMin = warnMin == null? null : new BigDecimal(warnMin);
		this.warnMax = warnMax == null? null : new BigDecimal(warnMax);
		this.errorMin = errorMin == null? null : new BigDecimal(errorMin);
		this.errorMax = errorMax == null? null : new BigDecimal(errorMax);
		this.warnPct = warnPct == null? null : new BigDecimal(warnPct);
		// Case-sensitive: "Y" gives true, while "y", "N" or null give false.
		this.errorMandInd = "Y".equals(errorMandInd);
		this.errorCondInd = "Y".equals(errorCondInd);
		this.eventRequired = "Y".equals(eventRequired);
	}
	public boolean getErrorMandInd() {
		return errorMandInd;
	}
	public void setErrorMandInd(boolean errorMandInd) {
		this.errorMandInd = errorMandInd;
	}
	public BigDecimal getErrorMax() {
		return errorMax;
	}
	public void setErrorMax(BigDecimal errorMax) {
		this.errorMax = errorMax;
	}
	public BigDecimal getErrorMin() {
		return errorMin;
	}
	public void setErrorMin(BigDecimal errorMin) {
		this.errorMin = errorMin;
	}
	public boolean isNotEditable() {
		return notEditable;
	}
	public void setNotEditable(boolean notEditable) {
		this.notEditable = notEditable;
	}
	public BigDecimal getWarnMax() {
		return warnMax;
	}
	public void setWarnMax(BigDecimal warnMax) {
		this.warnMax = warnMax;
	}
	public BigDecimal getWarnMin() {
		return warnMin;
	}
	public void setWarnMin(BigDecimal warnMin) {
		this.warnMin = warnMin;
	}
	public BigDecimal getWarnPct() {
		return warnPct;
	}
	public void setWarnPct(BigDecimal warnPct) {
		this.warnPct = warnPct;
	}	
	public String getDaytime() {
		return daytime;
	}

	/**
	 * The daytime is plain text. Callers that look up the latest rule compare it as a string, so
	 * it should keep the fixed-width layout the DAO produces.
	 */
	public void setDaytime(String daytime) {
		this.daytime = daytime;
	}
	@Override
	public String toString() {
		// Only a subset of fields is printed; the value labelled editable is the notEditable flag.
		return "attr: " + attribute + ", date: " + daytime + ", editable: " + notEditable + ", warnPct: " + warnPct + ", warnMin: " + warnMin + ", errorMax: " + errorMax + ", errorMandInd: " + errorMandInd; 
	}
	public boolean getErrorCondInd() {
		return errorCondInd;
	}
	public void setErrorCondInd(boolean errorCondInd) {
		this.errorCondInd = errorCondInd;
	}
	public String getAttribute() {
		return attribute;
	}
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}
	public void setEventRequired(boolean eventRequired) {
			this.eventRequired = eventRequired;
	}
	public boolean getEventRequired() {
		return eventRequired;
	}	
}
