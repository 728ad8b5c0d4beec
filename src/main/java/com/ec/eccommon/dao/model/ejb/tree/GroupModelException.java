package com.ec.eccommon.dao.model.ejb.tree;

/**
 * Base class for model/dao exceptions
 * 
 */
public class GroupModelException extends Exception {

  /**
   * Checked exception, so callers must catch or declare it, unlike the unchecked EJBException that
   * GroupModelMeta throws.
   */
  public GroupModelException() {
    super();
  }

  /**
   * @param message message
   */
  public GroupModelException(final String message) {
    super(message);
  }

  /**
   * @param message message
   * @param cause root cause
   */
  public GroupModelException(final String message, final Throwable cause) {
    super(message, cause);
  }

}
