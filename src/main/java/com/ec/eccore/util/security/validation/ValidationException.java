package com.ec.eccore.util.security.validation;

/**
 * Thrown by ValidationHelper when a value fails validation.
 */
public class ValidationException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Both constructors require a cause, so every instance wraps the failure that triggered it.
     */
    public ValidationException(Throwable cause)
    {
        super(cause);
    }

    public ValidationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
