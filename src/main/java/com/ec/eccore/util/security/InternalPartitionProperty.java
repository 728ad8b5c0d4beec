/*
 * Extends PartitionProperty with a basis access id and builds the property's single value from
 * whichever of the text, numeric or date inputs is set first.
 */
package com.ec.eccore.util.security;

import java.util.Date;

/**
 * For internal use only!
 */
public class InternalPartitionProperty extends PartitionProperty {

  private static final long serialVersionUID = 1L;
  private long basisAccessId;

  public InternalPartitionProperty(long basisAccessId, String attribute, String operator, String textValue, String numericValue, Date dateValue) {
    super(attribute, getFirstNonNull(textValue, numericValue, dateValue), operator);
    this.basisAccessId = basisAccessId;
  }

  /**
   * Tries text first, then numeric, then the date's toString(). For example, a null text and a
   * numeric of "5" give "5", and all three null give null.
   */
  private static String getFirstNonNull(String textValue, String numericValue, Date dateValue) {
    String attrValue = textValue;
    if (attrValue == null) {
      attrValue = numericValue;
    }
    if (attrValue == null) {
      attrValue = (dateValue == null ? null : dateValue.toString());
    }
    return attrValue;
  }

  /**
   * @return the basisAccessId
   */
  public long getBasisAccessId() {
    return basisAccessId;
  }

  /**
   * @param basisAccessId
   *          the basisAccessId to set
   */
  public void setBasisAccessId(long basisAccessId) {
    this.basisAccessId = basisAccessId;
  }


}
