/*
 * Checked exception for this date package, with constructors for no detail, a message, or a
 * message and cause.
 */
package com.ec.eccore.util.date;

public class DaytimeException extends Exception{

    private static final long serialVersionUID = 1L;

    public DaytimeException() {     super(); }
        public DaytimeException(String message) {   super(message); }
        public DaytimeException(String message,Exception e) {   super(message,e); }
    }
