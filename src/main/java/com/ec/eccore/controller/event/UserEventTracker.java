package com.ec.eccore.controller.event;

import com.ec.eccore.util.Cloner;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * This is a small class in charge of tracking
 * <ul>
 *  <li>When the event was started.</li>
 *  <li>When the envent was ended.</li>
 *  <li>What the originating query was. The XML Part of the screen.args xml document.</li>
 *  <li>What the resulting response object or exception from the event was.</li>
 * </ul>
 * This helps adding Logging and Auditing information.
 */
public class UserEventTracker {

	public static final int UNKNOWN=-1;
	
	
	
    /** The response object UserEventResponse storing the response so it can be referenced back to*/
	private UserEventResponse response;
	
	/** The datetime representation when the event was started */
	private Date started;
	
	/** The datetime representation when the event was ended */
	private Date ended;
	
	/** The event XML DOM so we know what we were trying to do */
	private Element screenArgsXml;
	
	/** the action instance identifier so in error cases it can be mapped back*/
	private int instanceNo;
	
	private static final Logger log = Logger.getLogger(UserEventTracker.class);
	
	/**
	 * Creates an event tracker for a certain User event and attempts to grab the XML partial which was attached
	 * earlier to the action according to:
	 * 
	 *   <request_body_xml>
   *    <request>
   *       <method value="retrieve">
   *           <arg name="action" value="dordetails_enquiry"/>
   *           ... more arguments...   
   *           <arg name="search.REFERENCE" value="09043407*"/>
   *       </method>
   *       <metadata>
   *           <client_version value="3.1.0"/>
   *           <transaction_id value="001.001.002.001"/>
   *       </metadata>
   *   </request>
   * </request_body_xml>
	 *
	 * This allows in a later state to perform more specific searches on a certain type of request 
	 * for validation or further auditing such as:
	 * <br>
	 * String auditId = eventTracker.getArg("audit_id")<br>
	 * logger.info("Just performed a succesful update of AUDIT ID="+auditId);
	 * 
	 * 
	 * @param event
	 */
	public UserEventTracker(UserEvent event) {
		// The event must carry a document, or this call throws before the tracker exists.
		this(event.getDocument().getRootElement());
	}
	
	/**
	 * Alternative Constructor
	 * @param argXML
	 */
	public UserEventTracker(org.dom4j.Element argXML) {
		if (null == argXML) {
			log.debug("ARGXML IS NULL!");
		}
		// A null argXML is only logged, and this line then throws a NullPointerException.
		log.debug("XML:"+argXML.asXML());
		started = new Date();
		
		Cloner cloner= new Cloner();		
		// A detached deep copy is kept so that later changes to the event document do not alter
		// what the tracker records.
		screenArgsXml = (Element) cloner.clone(argXML.clone());
	}
	
    /**
     * This is a small helper function which allows to grab insight on
     * what the query was which we were executing when a certain error occurred.
     * 
     * @param varName
     * @return the value of the XML attribute if it was found. 
     *         If not found this method returns null so proper error handling can be put in place.
     */
    public String getArg(String varName) {
    	// The first arg element below the root with the given name supplies its value attribute.
    	Element arg = (Element) screenArgsXml.selectSingleNode(".//arg[@name='"+varName+"']");
    	return arg == null ? null : arg.attributeValue("value");
    }
	
    /**
     * @param response The response to set.
     */
    public void setResponse(UserEventResponse response) {
    	this.ended = new Date();
        this.response = response;
    }

    public boolean shouldTrack() {
    	// Only an explicit track="false" on the root element, in any letter case, turns tracking
    	// off. A missing attribute means the event is tracked.
    	if ("false".equalsIgnoreCase(screenArgsXml.attributeValue("track"))) {
    		return false;
    	}
    	return true;
    }
    
	/**
	 * Returns a copy of the document as it used to be and will not get invalidated on committs
	 */
	public Element getScreenArgXml() {		
		Cloner cloner= new Cloner();		
		// A new copy is handed out on every call, so callers cannot change the stored XML.
		return (Element) cloner.clone(screenArgsXml.clone());
	}
	
	/**
	 * Gets the response of the call.
	 * @return
	 */
	public UserEventResponse getReponse() {
		return response;
	}
	
	/**
	 * get The datetime representation when the event was started
	 * @return
	 */
	public Date getStart() {
		return started;
	}
	
	/**
	 * get The datetime representation when the event was ended
	 * @return
	 */
	public Date getEnd() {
		return ended;
	}

	/**
	 * Get the underlying ACtion instance original action completed
	 * @return
	 */
	public int getActionInstanceNo() {
		String instanceStr= screenArgsXml.attributeValue("action_instance_no");
		// This throws NumberFormatException when action_instance_no is missing or not an integer.
		// The add method in the collector calls it on every tracked event.
		instanceNo = Integer.parseInt(instanceStr);
		return instanceNo;
	}


	/**
	 * Gets the Event name which identifies a certain screen Action assiciated with this event.
	 * @return
	 */
	public String getActionName() {
		return screenArgsXml.attributeValue("name");
	}

	/**
	 * Gets a common overview of all the values from action which was previously executed
	 * so the outside framework receiving this request can b-store it or forward it to the audit trail mechanism.
	 * @return
	 */
	public Map<String, String> getArgs() {
		Map<String, String> retur = new LinkedHashMap<String, String>();
		
		if (screenArgsXml != null) {			
			// Only the direct children of the root are read, so arg elements nested under method
			// are not reached unless the root is that method element.
			for (Iterator elementIterator = screenArgsXml.elementIterator(); elementIterator.hasNext();) {
				Element e = (Element) elementIterator.next();
				Attribute name = e.attribute("name");
				Attribute value = e.attribute("value");
				// Children without both a name and a value attribute are skipped. A repeated name
				// keeps its first position but takes the last value.
				if (name != null && value != null) {
					retur.put(name.getStringValue(), value.getStringValue());
				}				
			}
		}
		
		return retur;
	}
    
}
