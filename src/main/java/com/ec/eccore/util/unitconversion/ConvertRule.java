package com.ec.eccore.util.unitconversion;

import com.ec.eccore.util.sql.ConnectionFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Convert rule. A simple data container
 */
public class ConvertRule implements Comparable<ConvertRule> {
    
    /**
     * The log for the convert rule.
     */
    private static Logger log = Logger.getLogger(ConvertRule.class);
    
    /**
     * Day and time when the rule will be applied.
     */
    private String daytime;
    
    /**
     * Multiplication factor.
     */
    private BigDecimal multFact;
    
    /**
     * Number to add.
     */
    private BigDecimal addNumb;
    
    /**
     * Precision used by the rounding
     */
    private BigDecimal precision;
    
    /**
     * the default precision in case precision field is null;
     */
    private int fallbackPrecision = 5;
    
    /**
     * The user exit that should be called .
     */
    private String userExit;
    
    /**
     * From unit
     */
    private String fromUnit;
    
    /**
     * To unit
     */
    private String toUnit;
    
    /**
     * Indicator if we should use the user exit or not.
     */
    private boolean useUserExit = false;
    
    /**
     * Flag indicating if the rule is inverted. 
     */
    private boolean invert = false;

    /**
     * Gets date time when the rule will be applied.
     * 
     * @return daytime
     */
    public String getDaytime() {
        return daytime;
    }

    /**
     * Set date time when the rule will be applied.
     * 
     * @param daytime
     */
    public void setDaytime(String daytime) {
        this.daytime = daytime;
    }

    /**
     * Gets multiplication factor.
     * 
     * @return multiplication factor
     */
    public BigDecimal getMultFact() {
        return multFact;
    }

    /**
     * Sets multiplication factor.
     * 
     * @param multFact
     */
    public void setMultFact(BigDecimal multFact) {
        this.multFact = multFact;
    }

    /**
     * Gets number to add.
     * 
     * @return number that will be added.
     */
    public BigDecimal getAddNumb() {
        return addNumb;
    }

    /**
     * Sets number to add.
     * 
     * @param addNumb
     */
    public void setAddNumb(BigDecimal addNumb) {
        this.addNumb = addNumb;
    }

    /**
     * Gets precision to use.
     * 
     * @return precision the rounding should use.
     */
    public BigDecimal getPrecision() {
        return precision;
    }
    
    /**
     * Sets precision to use.
     * 
     * @param precision
     */
    public void setPrecision(BigDecimal precision) {
        this.precision = precision;
    }
    
    /**
     * Gets the fallback precision.
     * 
     * @return precision
     */
    public int getFallbackPrecision() {
        return fallbackPrecision;
    }
    
    /**
     * Sets the fallback precision.
     * 
     * @param fallbackPrecision
     */
    public void setFallbackPrecision(int fallbackPrecision) {
        this.fallbackPrecision = fallbackPrecision;
    }

    /**
     * Gets user exit that should be used.
     * 
     * @return The name of the user exit.
     */
    public String getUserExit() {
        return userExit;
    }
    
    /**
     * Sets user exit that should be used.
     * 
     * @param userExit
     */
    public void setUserExit(String userExit) {
        this.userExit = userExit;
    }

    /**
     * Gets from unit.
     * 
     * @return From unit.
     */
    public String getFromUnit() {
        return fromUnit;
    }
    
    /**
     * Sets from unit
     * 
     * @param fromUnit
     */
    public void setFromUnit(String fromUnit) {
        this.fromUnit = fromUnit;
    }

    /**
     * Gets to unit.
     * 
     * @return To unit
     */
    public String getToUnit() {
        return toUnit;
    }
    
    /**
     * Sets to unit.
     * 
     * @param toUnit
     */
    public void setToUnit(String toUnit) {
        this.toUnit = toUnit;
    }

    /**
     * Indicator if we should use the user exit or not.
     * 
     * @return True if we should use the user exit otherwise false.
     */
    public boolean isUseUserExit() {
        return useUserExit;
    }

    /**
     * Sets the indicator if we should use the user exit or not.
     * 
     * @param useUserExit
     */
    public void setUseUserExit(boolean useUserExit) {
        this.useUserExit = useUserExit;
    }
    
    /**
     * Indicator if we should invert the calculation 
     * 
     * @return True if we should invert the calculation
     */
    public boolean isInvert() {
        return invert;
    }
    
    /**
     * Sets the indicator if we should invert the calculation
     * 
     * @param invert is true if we should invert the calculation
     */
    public void setInvert(boolean invert) {
        this.invert = invert;
    }
    
	/**
	 * Defines comparing CovertRule
	 * 
	 * We only use the date time.
	 * 
	 */
	public int compareTo(ConvertRule aInstance) {
		// Ordering uses only daytime as a string, so daytime must be non-null and in a form where
		// text order matches time order, such as ISO 8601.
		return daytime.compareTo(aInstance.daytime);
	}
	
	/**
	 * Returns a string representation of this object.
	 * 
	 */
	public String toString() {
	    return "ConvertRule [addNumb=" + addNumb + ", daytime=" + daytime +  ", invert=" + invert + ", multFact=" + multFact + ", precision=" + precision +
	        ", fromUnit=" + fromUnit + ", toUnit=" + toUnit + "]"; 
	}

    /**
     * Convert the value. 
     * 
     * If the user exit should be used calls the user exit otherwise does it internally. 
     * 
     * @param value The value that should be converted.
     * @param objectId The object id.
     * @return The converted value.
     * @throws UnitConversionException
     */
	public BigDecimal convertValue(BigDecimal value, String objectId) throws UnitConversionException {
	    
	    // If we get a null return it directly
	    if (value == null) return value;
	    
	    // With the user exit both the value and the result come from the database function and the
	    // factor fields are not used.
	    BigDecimal convertedValue = null;
	    
	    // Use user exit or not
	    if (useUserExit) {
	        convertedValue = userExitConversion(value, objectId);
	    } else {
            // Precision is the decimal scale of the result; when unset it falls back to
            // fallbackPrecision, 5 by default.
            int precision = this.precision != null ? this.precision.intValue() : fallbackPrecision;
            // Inverted means add first then multiply: value 10, addNumb 2, multFact 3 gives 36,
            // against 32 for the normal order.
            if (invert) {
    	        // HALF_EVEN rounds ties to the even digit: 1.234565 at scale 5 becomes 1.23456.
    	        convertedValue = value.add(addNumb).multiply(multFact).setScale(precision,RoundingMode.HALF_EVEN);
            }
            else {
                // Normal order is multiply then add: value 10, multFact 1.8, addNumb 32 gives 50
                // at scale 5, 50.00000.
                convertedValue = value.multiply(multFact).add(addNumb).setScale(precision, RoundingMode.HALF_EVEN);
            }
	    }
	    
	    return convertedValue;
	}
	
	/**
	 * Do the conversion.
	 * 
	 * @param value The value that should be converted.
	 * @param objectId The object id.
	 * @return The converted value.
	 * @throws UnitConversionException
	 */
	private BigDecimal userExitConversion(BigDecimal value, String objectId) throws UnitConversionException {
	    BigDecimal convertedValue = null;
        PreparedStatement pstm = null;
        Connection conn = null;
        ResultSet rs = null;

        try {
            // A new connection is taken per value converted, so bulk conversion with the user exit
            // makes one query per value.
            conn = ConnectionFactory.getConnection();
            String sql = "SELECT UE_UOM.CONVERT(?,?,?,?,?,?) FROM DUAL";
            pstm = conn.prepareStatement(sql);
            pstm.setString(1, fromUnit);
            pstm.setString(2, toUnit);
            pstm.setBigDecimal(3, value);
            // The database function gets the same precision that the internal calculation would
            // use.
            pstm.setInt(4, precision != null ? precision.intValue() : fallbackPrecision);
            pstm.setString(5, objectId);
            pstm.setString(6, daytime);
            rs = pstm.executeQuery();
            // A row holding a null gives a null result, which is returned as is; only a missing
            // row raises the error.
            if (rs.next()) {
                convertedValue = rs.getBigDecimal(1);
            } else {
                throw new UnitConversionException("UOM UE function " + userExit + " did not return any values for value [" + value + "], daytime: [" + daytime + "]");
            }
        } catch (SQLException e) {
            log.debug("SQLException when trying to run UE package for UOM: ", e);
            throw new UnitConversionException("SQLException when trying to run UE UOM package for value [" + value + "], daytime: [" + daytime + "]", e);            
        } catch (NamingException e) {
            log.debug("NamingException when trying to run UE package for UOM: ", e);
            throw new UnitConversionException("NamingException when trying to run UE UOM package for value [" + value + "], daytime: [" + daytime + "]", e);            
        } finally {
            // Runs on success and on every error path so the connection is always given back.
            ConnectionFactory.cleanUp(conn, pstm, rs);
        }
        return convertedValue;
	}
}
