package com.ec.eccore.controller.event;

import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * <p>
 * This Event is the event used for describing the presentation of the
 * ApplicationFramework framework. The view can be it's implementation of the
 * ApplicationFramework framework by the Model tables. But.. The View can also
 * contain the following steuring elements for the application framework:
 * </p>
 * <ul>
 * <li>ViewEventActionState elements (stating what kind of event in what state we are)</li>       
 * <li>The selected workflow from the WorkFlowState</li>        
 * <li>The PresentationState</li>
 * <li>The listed and preferred options at the combobox at this workflow step</li>
 * <li>The functioncodes related to the current data (same as the ones from actions but dynamically retrieved) </li>
 * </ul>
 */
public interface ViewEvent extends Event {

  /**
   * The ViewID
   */
  public String getViewID();

  /**
   * Set the ViewID within this element
   */
  public void setViewID(String viewID);

  /**
   * Session related to this event
   */
  public HttpSession getSession();

  /**
   * Set the session related to this event
   */
  public void setSession(HttpSession session);

  /**
   * An Extendable list of Data Value Objects associated with this Event
   * ViewEventDAO objects are stored here using the REQUEST_PROPERTIES key
   */
  @Deprecated
  public Map getDataValueObjects();

  /**
   * Set the list of DataObjects which are related to this event
   */
  @Deprecated
  public void setDataValueObjects(Map dataValueObjects);

  /**
   * An extensible list of arguments which are deemed appropiate
   * for the renderers of this viewEvent.
   * 
   * We reccomend putting an XML element here
   * named CLIENT_VERSION which will contain
   * two new attributes:
   * - major_version : integer value
   * - minor_version : integer value
   */
  @Deprecated
  public void setAttribute(String key, Object object); 

  /**
   * Obtain one of the extensible list of arguments which are deemed appropiate
   * for the renderers of this viewEvent.
   */
  @Deprecated
  public Object getAttribute(String key);
  
  /**
   * This is the error attached to the view, or null when none is set.
   */
  ErrorObject getErrorObject();
  
  void setErrorObject(ErrorObject errorObject);

}
