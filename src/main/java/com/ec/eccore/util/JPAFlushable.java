/*
 * Lets callers ask an implementor to flush its JPA cache.
 */
package com.ec.eccore.util;

public interface JPAFlushable {
    public void flushJPACache();
}
