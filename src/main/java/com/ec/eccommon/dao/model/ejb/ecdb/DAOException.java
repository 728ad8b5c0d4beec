package com.ec.eccommon.dao.model.ejb.ecdb;

/**
 * The Exception thrown if the class/xml can't be handled right.
 */

public class DAOException extends Exception {
  /**
   * Fixed serial id so serialized instances stay compatible while the fields stay as they are.
   */
  private static final long serialVersionUID = 1172903507814280416L;

  /**
   * Constructs a new DAOException with null as its detail message.
   */
  public DAOException() {
    super();
  }

  /**
   * Constructs a DAOException with the specified detail message. The error message string s can later be retrieved by
   * the Throwable.getMessage() method of class java.lang.Throwable.
   *
   * @param s
   *          the detail message
   */
  public DAOException(String s) {
    super(s);
  }

  /**
   * Constructs a DAOException with the specified detail message and cause. The cause is saved for later retrieval by
   * the Throwable.getCause() method.
   *
   * @param message
   *          the detail message
   * @param cause
   *          the cause
   */
  public DAOException(String message, Exception cause) {
    // The cause is typed Exception, so an Error cannot be wrapped through this constructor.
    super(message, cause);
  }
}
