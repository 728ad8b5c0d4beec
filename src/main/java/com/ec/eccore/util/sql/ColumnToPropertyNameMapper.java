/*
 * Two-way translation between database column names and property names.
 */
package com.ec.eccore.util.sql;

public interface ColumnToPropertyNameMapper
{
  String getPropertyName(String columnName);

  String getDBColumnName(String propertyName);
}
