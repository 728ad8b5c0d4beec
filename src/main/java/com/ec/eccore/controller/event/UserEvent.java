package com.ec.eccore.controller.event;

import com.ec.eccore.controller.model.Action;

import java.util.Map;

import org.dom4j.Node;

/**
 * <p>
 * The UserEvent contains all UserInteractions such as "View request", data load
 * request, data update request.
 * </p>
 * <p>
 * The view for this ECUserEvent is the javascript at the client
 * </p>
 * <p>
 * The state for this ECUserEvent obtains data from any state related dataobjects
 * instantiated in the SharedState. The same holds for data or calculations which
 * apply to the method parameters present in all ECEvents.
 * </p>
 */
public class UserEvent extends AbstractEvent {

	/**
	 * The action within the UserEvent which should be called from an EJB/Handler invocation.
	 */
	private Action action;

	/**
	 * Gets the action within the UserEvent which should be called from an EJB/Handler invocation.
	 * @return action <Action>
	 */
	public Action getAction() {
		return action;
	}

	/**
	 * Sets the action
	 * @param action
	 */
	public void setAction(Action action) {
		this.action = action;
	}
	
	/**
	 * The misspelled name is kept as a delegate to getParameters.
	 */
	@Deprecated
	public Map getParmeters(){
		return super.getParameters();
	}
	
	@Deprecated
	public void setParmeters(Map params) {   
		super.addParameters(params);
	}
	
	/**
	 * Returns the parameter if it is a String; when no parameter is set, the key
	 * (with dots read as path separators) is looked up in the event document.
	 */
	public String getParameter(String key) {
		Object object = super.getParameter(key);
		if (object == null) {			
			if (this.getDocument() != null) {
				// Dots in the key become path separators and the leading "//" matches the element
				// anywhere in the document, so "search.REFERENCE" becomes "//search/REFERENCE".
				// The text of the first match is returned.
				String EventString = "//"+key.replace('.', '/');
				Node node =this.getDocument().selectSingleNode(EventString);				
				return node !=null?node.getText():null;    
			}
		} else {
			// A parameter that is set but is not a String yields null, and the document is not
			// consulted as a fallback.
			if (object instanceof String) {
				return (String) object;
			}
		}
		return null;
	}
	
	public void setStateID(String StateID) {
		super.setId(StateID);
	}
	
	public String getStateID() {
		return super.getId();
	}
	
}
