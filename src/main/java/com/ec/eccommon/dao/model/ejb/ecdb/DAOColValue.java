package com.ec.eccommon.dao.model.ejb.ecdb;

/**
 * SQL data for column value Row for setting columns in DAO
 *
 *
 */
public class DAOColValue {
    /**
     * The value is kept as a string; datatype tells the consumer which java.sql.Types code to bind
     * it with.
     */
    private final String value;
    private final String property;
    private final int datatype;
    /**
     * Carries the view unit string alongside the value unchanged; this class does not interpret
     * it.
     */
    private final String objectViewUnit;

    public DAOColValue(String property, String value, int datatype, String objectViewUnit) {
        this.value = value;
        this.property = property;
        this.datatype = datatype;
        this.objectViewUnit = objectViewUnit;
    }

    /**
     * Returns the name of the associated database column
     *
     * @return database column
     */
    public String getProperty() {
        return property;
    }

    /**
     * The value of the column value row
     *
     * @return column value
     */
    public String getValue() {
        return value;
    }

    /**
     * The datatype of the column value row ( use java.sql.types)
     *
     * @return database type
     */
    public int getDatatype() {
        return datatype;
    }

    /**
     * Returns this values communication units
     *
     * @return value object view translation string
     */
    public String getObjectViewUnit() {
        return objectViewUnit;
    }
}
