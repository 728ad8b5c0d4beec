package com.ec.eccore.util.cluster;

/**
 * Thrown when a command could not be executed or submitted on the cluster. Checked, and not an
 * ExecutionException: callers catch it beside the ExecutionException of a command's response.
 */
public class ClusterException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The only constructor takes a cause, so every ClusterException wraps the failure that stopped
     * the command.
     */
    public ClusterException(String message, Throwable cause) {
        super(message, cause);
    }
}
