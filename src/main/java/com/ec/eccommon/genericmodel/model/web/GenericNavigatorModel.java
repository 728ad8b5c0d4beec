package com.ec.eccommon.genericmodel.model.web;

import com.ec.eccommon.dao.model.ejb.navigator.NavigatorModel;
import com.ec.eccommon.dao.model.ejb.navigator.NavigatorModelException;
import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.model.DocumentModel;
import com.ec.eccore.model.SessionNavValueHelper;
import com.ec.eccore.model.WebModelInitException;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.view.web.ViewEventException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Model that will get the navmodel callflow xml.
 */
public class GenericNavigatorModel extends AbstractWebModel implements DocumentModel {
	private static final Logger log = Logger.getLogger(GenericNavigatorModel.class);

	/**
	 * get the Xml from a model
	 *
	 * @return Xml
	 */
	@Override
	public String toXml() throws ViewEventException {
		try {
			// Just convert the document
			return XMLFormatHelper.toXml(toDocument());
		} catch (IOException e) {
			throw new ViewEventException("Error parsing document", e);
		}
	}

	/**
	 * get the document with the full model
	 *
	 * @return Document
	 */
	@Override
	public Document toDocument() throws ViewEventException {
		// Settings whose arg is absent stay null and reach getNavModel as null.
		String navModel = null;
		String navModelKey = null;
		String target = null;
		String targetType = null;
		String date = null;
		String format = null;
		String popups = null;
		String others = null;
		String targetcondition = null;
		String targetMandatory = null;
		String showUserDefault = null;
		String objectIdList = null;
		String bfprofile = null;
		String forceNavClass = null;

		HashMap<String,Object> args = new HashMap<>();
		XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
		Element param;

		// Reading arguments
		for (Object o : getConfiguration().selectNodes("arg")) {
			param = (Element) o;

			if ("navmodel".equalsIgnoreCase(param.attributeValue("name"))) {
				navModel = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
				// If we couldnt resolve it, get it from the parameters
				if (navModel == null) {
					// The raw value is cut to the segment after the last "model/" up to the next
					// "/", e.g. "a/model/Orders/x" gives "Orders".
					navModel = param.attributeValue("value");
					log.debug("Couldnt resolve navModel from viewEvent, use navmodel directly from " + navModel);
					//Strip everything before model/ and after the next /
					int start =navModel.lastIndexOf("model/") + "model/".length(); //possible index problem
					navModel = navModel.substring(start, navModel.indexOf("/", start)); //possible index problem
				}
				// Build navModelKey
				if ("function".equalsIgnoreCase(param.attributeValue("valuetype"))){
					// For valuetype "function" the key is derived, e.g. "navmodel/Orders";
					// otherwise the raw value attribute is used as the key.
					navModelKey = "navmodel/" + navModel;
				} else {
					navModelKey = param.attributeValue("value");
				}
			} else if ("target".equalsIgnoreCase(param.attributeValue("name"))) {
				target = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
			} else if ("targettype".equalsIgnoreCase(param.attributeValue("name"))) {
				targetType = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
			} else if ("date".equalsIgnoreCase(param.attributeValue("name"))) {
				date = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
			} else if ("format".equalsIgnoreCase(param.attributeValue("name"))) {
				format = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
			} else if (param.attributeValue("name").startsWith("$")) {
				// Values are stored uncast, keyed by the full name including the "$".
				args.put(param.attributeValue("name"), xmlResolveArgs.resolveArgumentValue(param, getViewEvent()));
			} else if ("popupClasses".equalsIgnoreCase(param.attributeValue("name"))) {
				popups = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
			} else if ("otherFields".equalsIgnoreCase(param.attributeValue("name"))) {
				others = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
			} else if ("targetcondition".equalsIgnoreCase(param.attributeValue("name"))) {
				targetcondition = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
			} else if ("bfprofile".equalsIgnoreCase(param.attributeValue("name"))) {
				bfprofile = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
			} else if ("targetMandatory".equalsIgnoreCase(param.attributeValue("name"))) {
				targetMandatory = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
			} else if ("forceNavClass".equalsIgnoreCase(param.attributeValue("name"))) {
				forceNavClass = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
			} else if ("showUserDefault".equalsIgnoreCase(param.attributeValue("name"))) {
				showUserDefault = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
			} else if ("objectIdList".equalsIgnoreCase(param.attributeValue("name"))) {
				objectIdList = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
			}else {
				//Not used attribute
				if (log.isDebugEnabled()) {
					log.debug("Argument not used: " + param.attributeValue("name"));
				}
			}
		} //end for

		XMLFormatHelper result = new XMLFormatHelper();
		try {
			if (log.isDebugEnabled()) {
				log.debug("params: navModel: " + navModel +
					", navModelKey: " + navModelKey +
					", targettype: " + targetType +
					", target: " + target +
					", date: " + date +
					", format: " + format +
					", targetCondition:" + targetcondition +
					", targetMandatory: " + targetMandatory +
					", url: " + getViewEvent().getViewID() +
					", showUserDefault: " + showUserDefault +
					", bfprofile: " + bfprofile +
					", forceNavClass: " + forceNavClass
				);
				log.debug("params: popups: " + popups +
					", others: " + others +
					", date: " + date
				);
			}
			// NamingException and NavigatorModelException from here are wrapped as
			// ViewEventException below.
			NavigatorModel model = new NavigatorModel(navModel, getViewEvent().getViewID(), navModelKey);
			Document navDoc = model.getNavModel(targetType, target, date, format, targetcondition, targetMandatory, showUserDefault, objectIdList, bfprofile, forceNavClass);
			result.setDocument(navDoc);
			// Additions are made only when at least one list is non-empty; the same test guards
			// addPosition later.
			if (((popups != null) && !popups.equals("")) || ((others != null) && !others.equals(""))) {
				addAdditional(result, popups, others, date);
			}
		} catch (NamingException | NavigatorModelException e) {
			log.error("Got an exception: " + e.getMessage(), e);
			throw new ViewEventException(e.getMessage(), e);
		}

        GenericUtilModel genericUtilModel = new GenericUtilModel();
		// Transform the input
		try {
			// Runs over the args in document order after the additions, so each step sees the
			// appended fields and the output of the step before it.
			for (Object o1 : getConfiguration().selectNodes("arg")) {
				param = (Element) o1;

				if ("xmlMerge".equalsIgnoreCase(param.attributeValue("name"))) {
					String url = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
					genericUtilModel.performeXmlMerge(result, url, param, getViewEvent());
				} else if ("xslt".equalsIgnoreCase(param.attributeValue("name"))) {
					genericUtilModel.performeXsltTransformation(result, param, getViewEvent());
				} else if ("transform".equalsIgnoreCase(param.attributeValue("name"))) {
					genericUtilModel.doTransformation(result, param, getViewEvent());
				}
			}
		} catch (TransformerException e) {
			log.error("Got an exception: " + e.getMessage(), e);
			throw new ViewEventException(e.getMessage(), e);
		}
		if (((popups != null) && !popups.equals("")) || ((others != null) && !others.equals(""))) {
			// Runs after the transforms, so the label positions are reset on the transformed
			// document.
			addPosition(result, popups, others);
		}

		//Add current values, if necessary, check with parameter DISABLE_NAVIGATOR_CACHE
		String disableNavigatorCache = getViewEvent().getParameter("RetrieveArgs.DISABLE_NAVIGATOR_CACHE");
		// Only "TRUE" or "Y", in any case, skip the session values; "y" skips them, "yes" or a
		// missing parameter does not.
		if ((disableNavigatorCache == null) ||
			(!disableNavigatorCache.equalsIgnoreCase("TRUE") && !disableNavigatorCache.equalsIgnoreCase("Y"))) {
			SessionNavValueHelper sessionValues = new SessionNavValueHelper();
			Document navDoc = result.getDocument();
			navDoc = sessionValues.getSessionNavValues(getViewEvent(), navDoc, date, targetcondition, format);
			result.setDocument(navDoc);
		}
		// Applied last so the defaults land on the final document.
		super.addDefaultsFromURL(result, getViewEvent());
		return result.getDocument();
	}

	/**
	 * Add additional information
	 *
	 * @param helper XmlHelper
	 * @param popups popup classes
	 * @param others colon separated list of fields
	 */
	private void addAdditional(XMLFormatHelper helper, String popups, String others, String date) throws ViewEventException {
		int addCols;
		int currentLabelCol;
		int currentDataCol;
		int currentLabelRow;
		int currentDataRow;

		if (log.isDebugEnabled()) {
			log.debug("Read Nav Model xml and locate last property");
		}
		// With no labels both stay -1: the second query then asks for viewrow=-1 and finds
		// nothing, so new fields start at column 0, label row -1, data row 0.
		int maxCol = -1;
		int maxRow = -1;
		Document doc = helper.getDocument();

		List labels = doc.selectNodes("/data/class/label/@viewrow");

		for (Object label : labels) {
			Attribute attribute = (Attribute) label;
			// A viewrow that is not an integer throws NumberFormatException here.
			int value = new Integer(attribute.getStringValue());

			if (value > maxRow) {
				maxRow = value;
			}
		}

		// The column is taken only from labels in the last row, so new fields continue that row.
		labels = doc.selectNodes("/data/class/label[@viewrow=" + maxRow + "]/@viewcol");

		for (Object label : labels) {
			Attribute attribute = (Attribute) label;
			int value = new Integer(attribute.getStringValue());

			if (value > maxCol) {
				maxCol = value;
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("maxCol: " + maxCol + ", maxRow: " + maxRow);
		}
		// Labels continue on the last row and data go one row below, e.g. maxRow 3 and maxCol 2
		// give labels at row 3, column 3 and data at row 4, column 3.
		currentLabelCol = maxCol + 1;
		currentDataCol = maxCol + 1;
		currentLabelRow = maxRow;
		currentDataRow = maxRow + 1;

		GenericStaticNavigatorModel staticModel = new GenericStaticNavigatorModel();

		try {
			// The static model needs the view event before its add methods are used.
			staticModel.init(getViewEvent());
		} catch (WebModelInitException e) {
			log.error("Got an exception: " + e.getMessage(), e);
			throw new ViewEventException(e.getMessage(), e);
		}

		// handle the popups
		if ((popups != null) && !popups.equals("")) {
			// addPopups returns the number of columns it used, and the other fields start after
			// them.
			addCols = staticModel.addPopups(helper, popups, currentLabelCol, currentDataCol, currentLabelRow, currentDataRow, date);

			currentLabelCol = currentLabelCol + addCols;
			currentDataCol = currentDataCol + addCols;
		}

		// handle the fields
		if ((others != null) && !others.equals("")) {
			staticModel.addOtherFields(helper, others, currentLabelCol, currentDataCol, currentLabelRow, currentDataRow);
		}
	}

	/**
	 * force the position of fields
	 *
	 * @param helper XmlHelper
	 * @param popups popup classes
	 * @param others colon separated list of fields
	 */
	private void addPosition(XMLFormatHelper helper, String popups, String others) {
		Document doc = helper.getDocument();

		// handle the fields
		if ((others != null) && !others.equals("")) {
			// Field names are split on ":", e.g. "city:zip" gives "city" and "zip"; popup classes
			// are not re-positioned here.
			StringTokenizer token = new StringTokenizer(others, ":");

			while (token.hasMoreTokens()) {
				String name = token.nextToken();
				// The name is inserted into the XPath inside single quotes.
				Element label = (Element) doc.selectSingleNode("/data/class/label[@name='" + name + "']");

				if (label != null) {
					Element property = (Element) doc.selectSingleNode("/data/class/property[@name='" + name + "']");
					label.addAttribute("viewcol", property.attributeValue("viewcol"));
					// The label takes the property's column and the row just above it, e.g.
					// property viewrow 4 gives label viewrow 3.
					label.addAttribute("viewrow", "" + (new Integer(property.attributeValue("viewrow")).intValue() - 1));
				}
			}
		}
	}
}
