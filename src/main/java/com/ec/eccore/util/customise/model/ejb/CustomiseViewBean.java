/*
 * Implements CustomiseView on top of the CustomisePropertyBean found through JNDI. Single-property
 * lookup and creation return CustomisePropertyPOJO proxies that hold only a key, and the listing
 * calls pass the bean's lists straight back. The two XML exports wrap each descendant property's
 * own XML in a CustomiseProperties root element. Validation fetches a module's
 * CustomiseProperties.xml from the web server, parses it with external entities turned off, and
 * reports only whether parsing succeeded. The class keeps no instance state, so the new instance
 * CustomiseMgr makes per call behaves like a shared one.
 */
package com.ec.eccore.util.customise.model.ejb;

import com.ec.eccore.util.WebServerHelper;

import java.io.IOException;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class CustomiseViewBean implements CustomiseView{

	private static Logger log = Logger.getLogger(CustomiseViewBean.class);
	
	/**
	 * The pattern letters become date fields in the JVM default time zone; the trailing "+00.00"
	 * has no pattern letters and is copied as literal text.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS+00.00";

	 /**
     * The element name which contains the property info.
     */
    private static final String ELEMENT_NAME = "propertyMeta";


    /**
     * The attribute name for key.
     */
    private static final String KEY = "key";

	/**
     * The attribute name for version_type.
     */
    private static final String VERSION_TYPE = "versionType";

    /**
     * The attribute name for default_value_string.
     */
    private static final String DEFAULT_VALUE = "defaultValue";

    /**
     * The attribute name for datatype.
     */
    private static final String DATA_TYPE = "dataType";

    /**
     * The attribute name for label.
     */
    private static final String LABEL = "label";
    
    /**
     * The attribute name for description.
     */
    private static final String DESCRIPTION = "description";
	
	
	/**
	 * Builds the proxy, then has it confirm that the key exists, so a FinderException reaches the
	 * caller instead of a proxy for a missing key. A null key fails earlier with
	 * NullPointerException.
	 */
	public CustomiseProperty getProperty(String key) throws FinderException, NamingException{
		
		if (key == null) {
            throw new NullPointerException("Missing Parameter: key");
        }
		
		CustomiseProperty pojoProperty = new CustomisePropertyPOJO(key);
		
		pojoProperty.initialize(key);
		 
		return pojoProperty;
	}
	
	/**
	 * Returns the bean's list for rootKey without change.
	 */
	public List<CustomiseProperty> getChildren(String rootKey){
		
		CustomisePropertyBean prop = getCtrlPropertyBean();
		return prop.getChildren(rootKey);
		
	}
	
	
	/**
	 * Looks up the property bean via JNDI.
	 * 
	 * @return CustomisePropertyBean, or null if the lookup fails
	 */
	private CustomisePropertyBean getCtrlPropertyBean() {

		CustomisePropertyBean bean = null;
		
		try {
			InitialContext init = new InitialContext();
			bean = (CustomisePropertyBean) init
					.lookup(CustomisePropertyBean.JNDI_GLOBAL_NAME);
		} catch (NamingException e) {
			// Unlike the lookup in CustomisePropertyPOJO, a failure here is logged at error level
			// with the JNDI name before null is returned.
			log.error("NamingException: "+CustomisePropertyBean.JNDI_GLOBAL_NAME, e);
		}

		return bean;
	}

	/**
	 * Descendants and children are the same list here, because the call goes straight to
	 * getChildren.
	 */
	public List<CustomiseProperty> getDecendants(String rootKey){
		return getChildren(rootKey);
	}


	public List<CustomiseProperty> getProperties(String category,String type){
		
		CustomisePropertyBean prop = getCtrlPropertyBean();
		return prop.getProperties(category,type);
		
	}
	
	/**
	 * Get xml with the full history of all properties below the given key.
	 */
	public String getHistoryXml(String key) {
        if (key == null) {
            throw new NullPointerException("Missing parameter: Key");
        }
        if (log.isDebugEnabled()) {
        	log.debug("Building XML document, stating with key [" + key + "]");
        }
        StringBuilder sb = new StringBuilder();
        // The root element carries the key as an attribute, and each property's getXml() output is
        // appended in list order between the opening and closing tags.
        sb.append("<CustomiseProperties rootKey=\"").append(key).append("\">\n");
        for(CustomiseProperty prop : getDecendants(key)) {
        	sb.append(prop.getXml());
        }
        sb.append("</CustomiseProperties>\n");
        return sb.toString();
    }
	
	/**
	 * Get xml with the values valid at the given daytime for all properties below the given key.
	 */
	public String getCurrentXml(String key,Date daytime) {
        if (key == null) {
            throw new NullPointerException("Missing parameter: Key");
        }
        if (log.isDebugEnabled()) {
        	log.debug("Building XML document, stating with key [" + key + "]");
        }
        StringBuilder sb = new StringBuilder();
        // A new SimpleDateFormat is made per call, so no formatter state is shared across threads,
        // which SimpleDateFormat does not support.
        SimpleDateFormat myDateFormat = new SimpleDateFormat(DATE_FORMAT);
        // The same daytime is formatted into the root attribute and passed to every property's
        // getXml, so all entries reflect that one moment.
        sb.append("<CustomiseProperties rootKey=\"").append(key).append("\" daytime=\"").append( myDateFormat.format(daytime)).append("\">\n");
        for(CustomiseProperty prop : getDecendants(key)) {
        	sb.append(prop.getXml(daytime));
        }
        sb.append("</CustomiseProperties>\n");
        return sb.toString();
    }
	
	/**
     * Validate the current module.
     */
    public boolean validate(final String module) {
        try {
            // A MalformedURLException from building the URL is an IOException and ends here as
            // false. A null module still throws NullPointerException, which is not caught.
            return this.validate(this.getUrl(module));
        } catch (IOException e) {
        	log.fatal("Validation failed: [" + e.getMessage() + "]");
            return false;
        }
    }


    /**
     * Parses the property definition file at the given URL; returns false if
     * it cannot be read.
     */
    public boolean validate(URL propertyFile) {
        if (propertyFile == null) {
            throw new NullPointerException("Missing argument 'propertyFile'.");
        }
        try {
            SAXReader reader = new SAXReader();
            // Do not resolve external entities or DTDs
            try {
                // The three features are set inside one try, so if the parser rejects the first,
                // the other two are not attempted; parsing then continues after a warning.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException e) {
                log.warn("Could not disable external entities: [" + e.getMessage() + "]");
            }
            Document doc = reader.read(propertyFile);
            log.debug("Validating CustomiseProperties against definition in file [" + propertyFile + "]" );
            // The loop over propertyMeta elements runs only when debug logging is on. It only logs
            // each key, version type, data type and default value, and never changes the result.
            if (log.isDebugEnabled())
            {
	            List children = doc.getRootElement().selectNodes(ELEMENT_NAME);
	            for (Iterator childIterator = children.iterator(); childIterator.hasNext();) {
	                Element childElement = (Element) childIterator.next();
	                String key = childElement.attributeValue(KEY);
	                String versionType = childElement.attributeValue(VERSION_TYPE);
	                String dataType = childElement.attributeValue(DATA_TYPE);
	                String defaultValue = childElement.attributeValue(DEFAULT_VALUE);
	                log.debug("Validate CustomiseProperty ["+ key + ", " + versionType + ", "  + dataType + ", "  + defaultValue + "]");
	            }
            }
            
            // Any document that parses is reported valid, whatever its elements contain.
            return true;
        } catch (DocumentException e) {
        	log.fatal("Validation failed: [" + e.getMessage() + "]", e);
            return false;
        }
    }


    /**
     * Get the URL for the requested module.
     */
    private URL getUrl( final String module) throws IOException {
        if (module == null) {
            throw new NullPointerException("Missing argument 'module'.");
        }
        // For example, module "abc" gives the web server URL followed by
        // "/abc/CustomiseProperties.xml".
        return new URL(WebServerHelper.getWebServerURL() + "/" + module + "/CustomiseProperties.xml");
    }


	/**
	 * Create a property construct
	 */
	public CustomiseProperty createProperty(String key, 
										String label,
										String versionType,
										String datatype,
										String category,
										String listOfValues,
										Object defaultValue,
										String description) throws CreateException{

		if (key == null) {
            throw new NullPointerException("Missing Parameter: key");
        }
		
		CustomisePropertyBean prop = getCtrlPropertyBean();
		
		// The bean creates the stored property. The returned proxy carries only the key and,
		// unlike getProperty, skips initialize.
		prop.createProperty( key, 
				 label, 
				 versionType, 
				 datatype, 
				 category, 
				 listOfValues, 
				 defaultValue,
				 description);
		
		CustomiseProperty newProp = new CustomisePropertyPOJO(key);
		
		return newProp;
	}
    
}
