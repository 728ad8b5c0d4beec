package com.ec.eccore.model;

import com.ec.eccommon.genericmodel.model.web.GenericUtilModel;
import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.DefaultValueHelper;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.view.web.ViewEventException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Holds the view event, configuration element, named parameters and DAO mappings shared by web
 * models; the name falls back to the configuration's name attribute.
 */
public abstract class AbstractWebModel implements IWebModel {

	private static final Logger log = Logger.getLogger(AbstractWebModel.class.getName());
	private String name;
	private String type;
	private String module;
	private String tag;
	private Map<String, Object> parameter = new HashMap<String, Object>();
	private Map<String, String> daoMap = new HashMap<String, String>();
	private ViewEvent viewEvent;
	private Element configuration;

	/**
	 * @see com.ec.eccore.model.IWebModel#init(com.ec.eccore.controller.event.ViewEvent)
	 */
	public void init(ViewEvent viewEvent) throws WebModelInitException {
		if (log.isDebugEnabled()) {
			log.debug("Initializing " + this.getClass().getSimpleName());
		}
		// Until init runs, getViewEvent returns null, so subclasses must not read it earlier.
		this.setViewEvent(viewEvent);
	}

	/**
	 * @return the viewEvent
	 */
	protected ViewEvent getViewEvent() {
		return this.viewEvent;
	}

	/**
	 * @param viewEvent
	 *            the viewEvent to set
	 */
	protected void setViewEvent(ViewEvent viewEvent) {
		this.viewEvent = viewEvent;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		// The name is read from configuration only while still null; an explicit setName wins, and
		// a missing attribute leaves it null, so the lookup repeats on the next call.
		if (this.name == null && this.configuration != null) {
			this.name = this.configuration.attributeValue("name");
		}
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the member module of self
	 */
	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * @param tag
	 *            the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @return the parameter
	 */
	public Object getParameter(String name) {
		return this.parameter.get(name);
	}

	/**
	 * @param parameter
	 *            the parameter to set
	 */
	public void setParameter(String name, Object value) {
		this.parameter.put(name, value);
	}

	/**
	 * @return the daoMapping
	 */
	public String getDaoMapping(String name) {
		return this.daoMap.get(name);
	}

	/**
	 * @return a copy of the dao mappings
	 */
	public Map<String, String> getDaoMap() {
		return new HashMap<String, String>(this.daoMap);
	}

	/**
	 * @param daoMapping
	 *            the daoMapping to set
	 */
	public void setDaoMapping(String name, String value) {
		this.daoMap.put(name, value);
	}

	/* (non-Javadoc)
	 * @see com.ec.eccore.model.IWebModel#setConfiguration(org.dom4j.Element)
	 */
	public void setConfiguration(Element modelconfig) {
		this.configuration = modelconfig;
	}

	public Element getConfiguration() {
		return this.configuration;
	}

	/**
	 * Adds the default values from the url to the document
	 * 
	 * @param result
	 *            XMLHelper containing the doc to add the values to
	 * 
	 * @throws ViewEventException
	 */
	public void addDefaultsFromURL(XMLFormatHelper result, ViewEvent viewEvent) throws ViewEventException {

		Map<String, Object> args = new HashMap<String, Object>();
		// Add default arguments from requests coming from the url
		Properties props = (Properties) viewEvent.getDataValueObjects().get("REQUEST_PROPERTIES");

		// Requires REQUEST_PROPERTIES to be present among the data value objects; the loop
		// iterates it directly.
		for (Map.Entry<Object, Object> propEntry : props.entrySet()) {
			// Every occurrence is replaced: "xRetrieveArgs.id" becomes "xDefaultValues.id"; keys
			// without the substring keep their name.
			String name = propEntry.getKey().toString().replace("RetrieveArgs", "DefaultValues");
			Object value = propEntry.getValue();
			args.put(name, value);
			// Each value also becomes a view event attribute under the renamed key, not the
			// original one.
			viewEvent.setAttribute(name, value);
		}
		DefaultValueHelper.addDefaultValues(result.getDocument(), args);
	}

	/**
	 * Builds the query to the database, using an XML.
	 * 
	 * @param param
	 * @param viewEvent
	 * @return
	 * @throws DocumentException
	 * @throws IOException
	 * @throws TransformerException
	 */
	protected XMLFormatHelper resolveQueryXml(Element param,
			ViewEvent viewEvent)
					throws DocumentException, IOException, TransformerException {

		XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
		XMLFormatHelper queryXml = new XMLFormatHelper();
		queryXml.setSessionId(viewEvent.getSession().getId());

		// Get the queryXml for the Dao, either a string with the queryXml, or the queryXml itself.
		// If the attribute with the querry is an XML then this is wrapped in a
		// List<Element>
		Object daoQueryXml = xmlResolveArgs.resolveArgumentValue(param, viewEvent);
		// Only the first element of the list is used; an empty list leaves queryXml without a
		// document.
		if (daoQueryXml instanceof List) {
			@SuppressWarnings("unchecked")
			List<Element> elemList = (List<Element>) daoQueryXml;
			Iterator iterator = elemList.iterator();
			if (iterator.hasNext()) {
				Element el = (Element) iterator.next();
				// detach removes the element from its parent, which dom4j requires before it can
				// become a new document's root.
				queryXml.setDocument(DocumentHelper.createDocument((Element) el.detach()));
				// Arguments are substituted only after the document is set, since they are
				// resolved against it.
				new GenericUtilModel().substituteAllArgs(queryXml, "", viewEvent);
			}
		} else {
			// Any non-list value is read as a location string via toString().
			queryXml.getDocumentFromUrl(daoQueryXml.toString(), true);
		}
		return queryXml;
	}
}
