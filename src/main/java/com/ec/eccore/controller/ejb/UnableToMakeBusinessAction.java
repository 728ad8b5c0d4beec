/*
 * Checked exception carrying an optional message and, through the two-argument constructor, an
 * underlying cause.
 */
package com.ec.eccore.controller.ejb;

public class UnableToMakeBusinessAction extends Exception {
    public UnableToMakeBusinessAction() {
    }

    public UnableToMakeBusinessAction(String s) {
        super(s);
    }

  public UnableToMakeBusinessAction(String message, Throwable cause) {
    super(message, cause);
  }

}
