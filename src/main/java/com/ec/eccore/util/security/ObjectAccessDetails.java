package com.ec.eccore.util.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The object access details for one specific class (func) object.
 */
public class ObjectAccessDetails implements Serializable {

  private static final long serialVersionUID = 1L;
  
  private final List<ClassPartition> classPartitionList = new ArrayList<>();
  
  private final String mObjectName;
  private final String mParentObjectName;
  
  /**
   * Both constructors copy the given partitions; a null list gives an empty list.
   */
  public ObjectAccessDetails(String objectName, List<? extends ClassPartition> classPartitions) {
    this(objectName, null, classPartitions);
  }
  
  public ObjectAccessDetails(String objectName, String parentObjectName, List<? extends ClassPartition> classPartitions) {
    this.mObjectName = objectName;
    this.mParentObjectName = parentObjectName;
    if (classPartitions != null) {
      classPartitionList.addAll(classPartitions);
    }
  }
  
  /**
   * @return the parentName.
   */
  public String getParentObjectName() {
    return this.mParentObjectName;
  }
  public String getObjectName() {
    return mObjectName;
  }
  
  /**
   * @return the classPartitionList
   */
  public List<ClassPartition> getClassPartitionList() {
    return classPartitionList;
  }
  
  /**
   * @return the derived max access level.
   */
  public int getMaxAccessLevel(String processLevel) {
    // Starts at NO_ACCESS (0), so the result is 0 when no partitions match. A null processLevel
    // matches only partitions with no process level. Other values compare ignoring case, e.g.
    // "draft" matches "DRAFT".
    int maxLevel = ObjectAccessInfo.NO_ACCESS;
    int tmp;
    for(ClassPartition classPartition : classPartitionList) {
      if ((processLevel == null) && (classPartition.getProcessLevel() == null)) {
    	  tmp = classPartition.getAccessLevel();
    	  if (tmp > maxLevel) {
    		  maxLevel = tmp;
    	  }
      }
      else if ((processLevel != null) && processLevel.equalsIgnoreCase(classPartition.getProcessLevel())) {
    	  tmp = classPartition.getAccessLevel();
    	  if (tmp > maxLevel) {
    		  maxLevel = tmp;
    	  }
      }
    }
    return maxLevel;
  }
  
  /**
   * @return the derived max access level.
   */
  public int getMaxAccessLevel() {
    // Looks at every partition whatever its process level. Returns 0 when the list is empty.
    int maxLevel = ObjectAccessInfo.NO_ACCESS;
    int tmp = maxLevel;
    for(ClassPartition classPartition : classPartitionList) {
  	  tmp = classPartition.getAccessLevel();
      if (tmp > maxLevel) {
    	  maxLevel = tmp;
      }
    }
  	return maxLevel;
  }

  /**
   * @return the classPartition
   */
  public List<? extends ClassPartition> getClassPartition() {
    // Returns the internal list itself, not a copy.
    return classPartitionList;
  }

  /**
   * @param processLevel the process level.
   * @return a list of matching ClassPartition-s for the given process level.
   */
  public List<ClassPartition> getClassPartition(String processLevel) {
    List<ClassPartition> tmp = new LinkedList<>();
    for(ClassPartition classPartition : classPartitionList) {
      if (processLevel == null) {
        if (classPartition.getProcessLevel() == null) {
          tmp.add(classPartition);
        }
      }
      else if (processLevel.equalsIgnoreCase(classPartition.getProcessLevel())) {
        tmp.add(classPartition);
      }
    }
    
    return tmp;
  }

  /**
   * @param accessLevel one of the access level constants.
   * @return a list of matching ClassPartition-s for the given access level.
   */
  public List<ClassPartition> getClassPartition(int accessLevel) {
    List<ClassPartition> tmp = new LinkedList<>();
    for(ClassPartition classPartition : classPartitionList) {
      if (classPartition.getAccessLevel() == accessLevel) {
        tmp.add(classPartition);
      }
    }
    
    return tmp;
  }

  /**
   * @param accessLevel one of the access level constants.
   * @return a grouped map of matching ClassPartition-s for the given access 
   *         level. The grouping criterion is the role id.
   */
  public Map<String, List<ClassPartition>> getGroupedClassPartition(int accessLevel) {
    // Partitions with a null role id are grouped under the null key, which HashMap allows.
    Map<String, List<ClassPartition>> tmp = new HashMap<>();
    for(ClassPartition classPartition : classPartitionList) {
      if (classPartition.getAccessLevel() == accessLevel) {
        String roleId = classPartition.getRoleId();
        List<ClassPartition> tmpList = tmp.get(roleId);
        if (tmpList == null) {
          tmpList = new ArrayList<>();
          tmp.put(roleId, tmpList);
        }
        tmpList.add(classPartition);
      }
    }
    
    return tmp;
  }

  /**
   * @param processLevel the process level.
   * @param accessLevel one of the access level constants.
   * @return the first ClassPartition for the given process and access levels, or null.
   */
  public ClassPartition getClassPartition(String processLevel, int accessLevel) {
    // Checks in list order, so the first match wins when several share both levels.
    for(ClassPartition classPartition : classPartitionList) {
      if ((classPartition.getAccessLevel() == accessLevel)
          && (processLevel == null ? classPartition.getProcessLevel() == null
              : processLevel.equalsIgnoreCase(classPartition.getProcessLevel()))) {
        return classPartition;
      }
    }

    return null;
  }
  /**
   * @return these object access details in XML format.
   */
  public String toXML() {
    StringBuilder sb = new StringBuilder();
    toXML(sb);
    return sb.toString();
  }

  /**
   * Appends the ObjectAccessDetails in XML format to the supplied buffer.
   * @param buffer the buffer to append to.
   */
  public void toXML(StringBuilder buffer) {
    buffer.append("<objectaccessdetails objectname=\"");
    // The parent name is not written, and a null object name is written as the text "null".
    buffer.append(mObjectName);
    buffer.append("\">\n");
    for (ClassPartition cp : classPartitionList) {
      cp.toXML(buffer);
      buffer.append("\n");
    }
    buffer.append("</objectaccessdetails>\n");
  }

}
