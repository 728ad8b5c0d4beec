package com.ec.eccore.util.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A class partition. Represents a class partition that has an owning class an access level, a process
 * level and a list of property partitions for the property class.
 * If originating from the database, all property partitions belong to the same t_basis_access_id.
 */
public class ClassPartition implements Serializable {

  private static final long serialVersionUID = 1L;
  
  /** The name of the class owning this partition. */
  private String owningClass;
  
  /** The name of the class for which this partition defines property value partitions. */
  private String propertyClass;
  
  /**
   * Never null; it holds a copy made in the constructor, but the getter returns this list itself,
   * so callers can change it.
   */
  private final List<PartitionProperty> partitionProperties = new ArrayList<>();
  
  /** The access level. */
  private int accessLevel;
  
  /** The process level. */
  private String processLevel;
  
  private String roleId;
  
  /**
   * Creates a class partition from the passed in arguments.
   * @param roleId the role Id of the originating role.
   * @param owningClass the name of the class owning this partition.
   * @param propertyClass the name of the class for which this partition defines property value partitions
   * @param accessLevel the access level.
   * @param processLevel the process level. May be 'null'.
   * @param partitionProperties the list of partition properties. May be 'null'.
   */
  public ClassPartition(String roleId, String owningClass, String propertyClass, 
      int accessLevel, String processLevel, List<? extends PartitionProperty> partitionProperties) {
    this.roleId = roleId;
    this.owningClass = owningClass;
    this.propertyClass = propertyClass;
    this.accessLevel = accessLevel;
    this.processLevel = processLevel;
    // A null list gives a partition with no properties.
    if (partitionProperties != null) {
      this.partitionProperties.addAll(partitionProperties);
    }
  }
  
  /**
   * @return the owningClass
   */
  public String getOwningClass() {
    return owningClass;
  }

  /**
   * @return the propertyClass
   */
  public String getPropertyClass() {
    return propertyClass;
  }

  /**
   * @return the partitionProperties
   */
  public List<PartitionProperty> getPartionProperties() {
    return partitionProperties;
  }


  /**
   * @return the accessLevel
   */
  public int getAccessLevel() {
    return accessLevel;
  }


  /**
   * @return the processLevel
   */
  public String getProcessLevel() {
    return processLevel;
  }

  /**
   * @return the roleId
   */
  public String getRoleId() {
    return roleId;
  }

  
  /**
   * @return this class partition in XML format.
   */
  public String toXML() {
    StringBuilder sb = new StringBuilder();
    toXML(sb);
    return sb.toString();
  }

  /**
   * Null names and a null process level are written as empty attributes. Values are not
   * XML-escaped. The attribute name "accecclevel" is written as it stands.
   */
  public void toXML(StringBuilder sb) {
    sb.append("<classpartition owningclass=\"");
    if (owningClass != null) {
      sb.append(owningClass);
    }
    sb.append("\" propertyclass=\"");
    if (propertyClass != null) {
      sb.append(propertyClass);
    }
    sb.append("\" accecclevel=\"").append(accessLevel).append("\" processlevel=\"");
    if (processLevel != null) {
      sb.append(processLevel);
    }
    sb.append("\">\n");
    for (PartitionProperty pp : partitionProperties) {
      sb.append(pp.toXML());
      sb.append("\n");
    }
    sb.append("</classpartition>\n");
  }

}
