package com.ec.eccore.util.security.validation;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Validates user input for objects in order to avoid SQL/Script injection.
 *
 */
public class TextValidator
{
	private static final Logger log = Logger.getLogger(TextValidator.class);
	
	/* Schema object names, e.g. columns or tables.
	 */
	private static final String sqlObjectNameRegex = "[a-zA-Z]{1}[a-zA-Z0-9_$#]{0,29}";
    private static final Pattern sqlObjectNamePattern =
		Pattern.compile("^" + sqlObjectNameRegex + "$");
    
    /* Fully qualified function names, e.g. "SCHEMA.SQUARE_RANGE"
     */
    private static final Pattern sqlFunctionNamePattern =
            Pattern.compile("^(" + sqlObjectNameRegex + "[\\.])?(" + sqlObjectNameRegex + ")$");
        
    /* Hex string must consist of pairs of 00-FF hex digits: "5100F0"
     */
    private static final Pattern hexStringPattern =
    	Pattern.compile("^([0-9A-Fa-f]{2})+$");
        
    /* SQL operators.
     * The whole string must match, so input like "is null--" or "is nullz" is rejected.
     */
    private static final String sqlOperatorRegex =
	    "(and|or|in|is not null|is null|is|any|some|not in|all|not between|" +
	    		"between|exists|not exists|like|not like|is null" +
	    		"|<=|>=|<>|!=|=|<|>)";
    /**
     * Not anchored, but it is only used with matches(), which requires the whole string. Input is
     * trimmed and lowercased first. Inner spacing must be exactly one space, so "is  null" fails.
     */
    private static final Pattern sqlOperatorNamePattern =
    	Pattern.compile(sqlOperatorRegex);
    
    /* e.g. "2010-12-03T06:28:00"
     */
    private static final String dayTimeRegex = "[0-9]{1,4}[-][0-9]{2}[-][0-9]{2}[T][0-9]{2}[:][0-9]{1,2}[:][0-9]{1,2}"; 
    /**
     * Checks shape only, not calendar ranges: "2010-13-99T99:9:9" matches. The year may have 1 to
     * 4 digits.
     */
    private static final Pattern dayTimePattern =
    	Pattern.compile(dayTimeRegex);
    
    /**
     * String with oracle schema objects such as columns or tables.
     * @param text Text
     * @return true if the text is a valid sql schema object name, false otherwise.
     */
    public static boolean isValidSqlObjectName(String text)
    {
        return text != null && sqlObjectNamePattern.matcher(text).matches();
    }
    
    /**
     * Determine if a string with a DB function name is valid.
     * @param text The string to validate.
     * @return true if 'text' is valid, false otherwise.
     */
    public static boolean isValidSqlFunctionName(String text)
    {
        return text != null && sqlFunctionNamePattern.matcher(text).matches();
    }

    /**
     * Determine if string is a valid SQL operator.
     * @param text The string to validate.
     * @return true if valid, false otherwise.
     */
    public static boolean isValidSqlOperator(String text)
    {
        return text != null && sqlOperatorNamePattern.matcher(text.trim().toLowerCase()).matches();
    }
    
    /**
     * Determine if string is a valid Hex String.
     * @param text The string to validate.
     * @return true if valid, false otherwise.
     */
    public static boolean isValidHexString(String text)
    {
        return text != null && hexStringPattern.matcher(text.trim()).matches();
    }
    
    /**
     * Determine if string is a valid Day/Time String.
     * @param text The string to validate.
     * @return true if valid, false otherwise.
     */
    public static boolean isValidDayTime(String text)
    {
        return text != null && dayTimePattern.matcher(text.trim()).matches();
    }
}
