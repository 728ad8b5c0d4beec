/*
 * Wraps one cached object under a name so a registry can list, size, flush wholly or flush one
 * entry of it; subclasses supply the storage-specific behaviour.
 */
package com.ec.eccore.util;

import java.util.List;

public abstract class Cacheable<T> {

	/**
	 * The base (cached) object
	 */
	private T theBaseObject = null;
    /**
     * The name of the cache
     */
	private String theName = null;
	
    public Cacheable(T baseObject){
        theBaseObject = baseObject;
        // With no name given, the base object's hash code becomes the name, e.g. a hash code of 42
        // gives "42"; a null object gives "null".
        theName = "" + (theBaseObject != null ? (""+theBaseObject.hashCode()) : "null");
    }
    
    public Cacheable(T baseObject, String name){
        theBaseObject = baseObject;
        theName = name;
    }
    
    public String getName(){ return theName; }
    
    public String getType(){
       return theBaseObject != null ? theBaseObject.getClass().getName() : "null";
    }
    
    public T getBaseObject(){ return theBaseObject; }
    
    public abstract List<?> getElementValues();
    public abstract List<?> getElementKeys();  
    public abstract void flushCache();
    /**
     * Here name is the key of one element to remove, not the cache's own name.
     */
    public abstract void flushCache(String name);
    public abstract String getCacheInfo();
    public abstract int getCacheSize();
}
