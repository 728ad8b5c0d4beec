package com.ec.frmw.scheduler;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

import org.jboss.logmanager.ExtLogRecord;

/**
 * java.util.logging filter that drops records carrying an MDC value for the given key.
 */
public class IgnoreMdcFilter implements Filter {

    private String ignoreMDCKey = null;

    public IgnoreMdcFilter(String ignoreMDCKey) {
        this.ignoreMDCKey = ignoreMDCKey;
    }

    /**
     * Returns true if the record has no MDC value for the ignored key. Otherwise false.
     */
    @Override
    public boolean isLoggable(LogRecord record) {
        // The cast requires records to be ExtLogRecord; any other LogRecord throws
        // ClassCastException.
        return ((ExtLogRecord) record).getMdc(ignoreMDCKey) == null;

    }
}
