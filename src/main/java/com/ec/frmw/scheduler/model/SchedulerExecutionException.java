/*
 * Checked exception that the scheduler model code throws, often wrapping a lower-level cause; its
 * constructors mirror those of `Exception`.
 */
package com.ec.frmw.scheduler.model;

public class SchedulerExecutionException extends Exception
{
  public SchedulerExecutionException()
  {
  }

  public SchedulerExecutionException(String message)
  {
    super(message);
  }

  public SchedulerExecutionException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public SchedulerExecutionException(Throwable cause)
  {
    super(cause);
  }
}
