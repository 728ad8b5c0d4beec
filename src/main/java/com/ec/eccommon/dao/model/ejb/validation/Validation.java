package com.ec.eccommon.dao.model.ejb.validation;

/**
 * Severity labels used as plain strings; callers compare them by value.
 */
public interface Validation {
	/** A warning is about values which does not comply with the normal input data plausibility */
	public final static String WARNING = "warning";
	
	/** A showstopper is about values which will results in immediate failure of some calculation */
	public final static String SHOWSTOPPER = "showstopper";
	
	/** An error is about values which cannot practically occur, but which can be accepted by the system. They may cause
	 * a problem at a later stage */
	public final static String ERROR = "error";
	
	/** An info is purely anecdotic information, nothing to do about */
	public final static String INFO = "information";
	
	/** An advice is a more important information, ask the attention of the user */
	public final static String ADVICE = "advice";
	
	/** OK to be used for forms */
	public final static String OK = "ok";
}
