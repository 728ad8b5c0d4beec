package com.ec.eccore.util;

/**
 * Thrown when an operation, such as a management operation or reading object access info, fails.
 */
public class OperationFailedException extends Exception {
  private static final long serialVersionUID = 1L;

  public OperationFailedException(String message) {
    super(message);
  }

  /**
   * Keeping the cause keeps the underlying failure in the stack trace.
   */
  public OperationFailedException(String message, Throwable cause) {
    super(message, cause);
  }
}
