/*
 * Composite key class for ClassRelationEntity. It holds the three fields marked @Id there, with
 * the same names and types. It has a public no-argument constructor and is Serializable. equals
 * and hashCode cover all three fields, so keys work in maps and in the persistence context.
 */
package com.ec.eccommon.dao.model.ejb.tree.entities;

import java.io.Serializable;

public class ClassRelationEntityPK implements Serializable {

  private static final long serialVersionUID = -7341912073408009347L;

  private String from_class_name;
  private String to_class_name;
  private String role_name;

  /**
   * Used by the JPA provider, which creates the key and then sets its fields.
   */
  public ClassRelationEntityPK() {
  }

  public ClassRelationEntityPK(String from_class_name, String to_class_name, String role_name) {
    this.from_class_name = from_class_name;
    this.to_class_name = to_class_name;
    this.role_name = role_name;
  }

  public String getFrom_class_name() {
    return from_class_name;
  }

  public void setFrom_class_name(String from_class_name) {
    this.from_class_name = from_class_name;
  }

  public String getTo_class_name() {
    return to_class_name;
  }

  public void setTo_class_name(String to_class_name) {
    this.to_class_name = to_class_name;
  }

  public String getRole_name() {
    return role_name;
  }

  public void setRole_name(String role_name) {
    this.role_name = role_name;
  }

  @Override
  public int hashCode() {
    // Combines the fields in the order from, role, to, with null counting as 0; with all three
    // null the result is 31*31*31 = 29791.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((from_class_name == null) ? 0 : from_class_name.hashCode());
    result = prime * result + ((role_name == null) ? 0 : role_name.hashCode());
    result = prime * result + ((to_class_name == null) ? 0 : to_class_name.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Compares exact classes, so an instance of a subclass never equals an instance of this class.
    if (getClass() != obj.getClass())
      return false;
    ClassRelationEntityPK other = (ClassRelationEntityPK) obj;
    // Each field is compared null-safely: two nulls match, and a null never matches a non-null
    // value.
    if (from_class_name == null) {
      if (other.from_class_name != null)
        return false;
    }
    else if (!from_class_name.equals(other.from_class_name))
      return false;
    if (role_name == null) {
      if (other.role_name != null)
        return false;
    }
    else if (!role_name.equals(other.role_name))
      return false;
    if (to_class_name == null) {
      if (other.to_class_name != null)
        return false;
    }
    else if (!to_class_name.equals(other.to_class_name))
      return false;
    return true;
  }

}
