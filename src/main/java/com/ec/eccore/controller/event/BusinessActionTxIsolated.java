/*
 * Marker interface that extends BusinessAction and adds no methods.
 */
package com.ec.eccore.controller.event;

public interface BusinessActionTxIsolated extends BusinessAction {
}
