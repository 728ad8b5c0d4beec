/*
 * Defines how customise properties are looked up, listed, exported as XML, validated and created,
 * with each single property returned as a CustomiseProperty addressed by its key.
 */
package com.ec.eccore.util.customise.model.ejb;

import java.net.URL;
import java.sql.Date;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.naming.NamingException;

public interface CustomiseView {
      
	public CustomiseProperty getProperty(String key) throws FinderException, NamingException; 
    
    /**
     * Children and descendants both take a root key; the implementation shown returns the same
     * list for both.
     */
    public List<CustomiseProperty> getChildren(String rootKey);
    
    public List<CustomiseProperty> getProperties(String category,String type);
    
    public List<CustomiseProperty> getDecendants(String rootKey);
    
    public String getHistoryXml(String key);
    
	public String getCurrentXml(String key,Date daytime);
	
	public boolean validate(URL propertyFile);
	
	public boolean validate(String module);
	
	public CustomiseProperty createProperty(	String key, 
										String label,
										String versionType,
										String datatype,
										String category,
										String listOfValues,
										Object defaultValue,
										String description) throws CreateException;
	
}
