/*
 * Holds one Java step of a transformer chain: the transformer class name, its parameters and a
 * view event. When TransformerHelper meets an instance in its list, it loads that class by name
 * and passes it these values.
 */
package com.ec.eccore.util.transform;

import com.ec.eccore.controller.event.ViewEvent;

import java.util.HashMap;

import org.apache.log4j.Category;

public class DocumentTransformerData {
    private static Category cat = Category.getInstance(DocumentTransformerData.class.getName());
    private HashMap parameter = new HashMap();
    private ViewEvent viewEvent = null;
    private String javaClassName = null;
    
    
    /**
     * Returns the live map rather than a copy, so changes made through it show up in later reads.
     */
    public HashMap getParameter(){
        return this.parameter;
    }
    
    public String getJavaClassName(){
        return this.javaClassName;
    }
    
    public ViewEvent getViewEvent(){
        return viewEvent;
    }
    
    /**
     * Uses HashMap.put, so a repeated key replaces the earlier value.
     */
    public void setParameter(String key, Object value){
        if(cat.isDebugEnabled()){
            cat.debug("Adding parameter " + key + " to the Transfomer data");
        }
        parameter.put(key, value);
    }
    
    public void setJavaClassName(String name){
        this.javaClassName = name;
    }
    
    public void setViewEvent(ViewEvent pViewEvent){
        this.viewEvent = pViewEvent;
    }
}
