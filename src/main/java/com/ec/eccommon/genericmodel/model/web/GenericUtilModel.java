/*
 * Prepares the query and result XML held in an XMLFormatHelper. Placeholders written as $name$ or
 * $name are filled from view event parameters in the serialized XML. Quoted placeholders in sql
 * where text and in IN property values become ? markers with bindvar elements, and a plain IN
 * placeholder is later split into one marker per list item. Bare placeholders can be checked
 * against their argument values, and the document can be run through an XSLT, a merge or a named
 * Java transformer class. The public instance methods change the helper's document, so later calls
 * see earlier results.
 */
package com.ec.eccommon.genericmodel.model.web;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.eccore.util.transform.TransformerHelper;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.util.xml.XSLTHelper;
import com.ec.eccore.util.xml.XSLTItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class GenericUtilModel{

    private static final Logger log = Logger.getLogger(GenericUtilModel.class);
    
    /**
     * A placeholder is $, zero or more word characters, then $, so $$ also matches, with an empty
     * name.
     */
    private static final String nameRegExp= "[\\w]*";
	private static final String placeHolderRegExp = "\\$" + nameRegExp + "\\$";
    private static final Pattern placeHolderPattern = Pattern.compile(placeHolderRegExp);
    /**
     * A quote, at most one character that is not a word character, $ or quote, a placeholder,
     * another such optional character, then a closing quote; '$id$' and '%$nm$%' match, 'x$id$'
     * does not.
     */
    private static final String enclosedRegExp= "'[^\\w\\$']?+\\$[\\w]*\\$[^\\w\\$']?+'";
    private static final Pattern enclosedPattern = Pattern.compile(enclosedRegExp);
    /**
     * Matches any string with no whitespace, the empty string included.
     */
    private static final String SINGLEVALUE_REGEXP =  "^\\S*$" ;
    private static final Pattern SINGLEVALUE_PATTERN = Pattern.compile(SINGLEVALUE_REGEXP);
    
    private final static String EXCLUDE_VALIDATION_XPATH = "//excluded-from-validation";
    
	/**
	 * The stylesheet is resolved from param itself. Each arg child becomes both an XSLT parameter
	 * and a view event attribute, and the view event is passed as the viewevent parameter. The
	 * output replaces the helper's document, and transform, parse and IO failures are rethrown as
	 * TransformerException.
	 */
	public void performeXsltTransformation(XMLFormatHelper helper, Element param, ViewEvent viewEvent) throws TransformerException {
		XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
        XSLTItem xsltItem = new XSLTItem((String) xmlResolveArgs.resolveArgumentValue(param, viewEvent));
        Element arg;
        for (Iterator argIterator = param.selectNodes("arg").iterator(); argIterator.hasNext();) {
            arg = (Element) argIterator.next();
            String name = arg.attributeValue("name");
            Object value = xmlResolveArgs.resolveArgumentValue(arg, viewEvent);
            if (log.isDebugEnabled()) {
                log.debug("Resolving param: [" + name + "], old value [" + arg.attributeValue("value") + "] with new value [" + value + "]");
            }
            xsltItem.setParameter(name, value);
            viewEvent.setAttribute(name, value);
        }
        xsltItem.setParameter("viewevent", viewEvent);
        XSLTHelper xsltHelper = new XSLTHelper();
        List xsltList = new ArrayList();
        xsltList.add(xsltItem);
        if (log.isDebugEnabled()) {
        	log.debug("Transforming DAO result with xslt: [" + param.attributeValue("value") + "]");
        }
        try {
			helper.setDocument(xsltHelper.transformAsDocument(xsltList, helper.getDocument()));
	        if (log.isDebugEnabled()) {
	        	log.debug("Result after transforming:\n" + helper.toXml());
	        }
		} catch (javax.xml.transform.TransformerException | DocumentException | IOException e) {
			throw new TransformerException(e.getMessage(), e);
		} 
    }

	public void performeXmlMerge(XMLFormatHelper helper, String url, Element param, ViewEvent viewEvent) throws TransformerException {
        if (log.isDebugEnabled()) {
        	log.debug("Merging [" + url + "] with DAO result.");
        }
        try {
			helper.merge(url, param, viewEvent);
	        if (log.isDebugEnabled()) {
	        	log.debug("Result after merging:\n" + helper.toXml());
	        }
		} catch (DocumentException | IOException e) {
			throw new TransformerException(e.getMessage(), e);
		}
    }

	/**
	 * Closed placeholders go first because the open pattern also matches the $name part of $name$
	 * and would leave its trailing $ behind.
	 */
	public void substituteAllArgs(XMLFormatHelper helper, String prefix, ViewEvent viewEvent) throws TransformerException {
    	try {
    		substituteAllClosedArgs(helper, prefix, viewEvent);
    		substituteAllOpenArgs(helper, prefix, viewEvent);
		} catch (IOException | DocumentException e) {
			throw new TransformerException(e.getMessage(), e);
		}
    }

    /**
     * Each sql element's where text has its quoted placeholders turned into bind markers, then IN
     * and NOT IN properties are handled.
     */
    public void moveVarsToBind(XMLFormatHelper helper) throws IOException {
    	if (log.isDebugEnabled()) {
			log.debug("\n\nRaw XML:\n\n" + helper.toXml());
		}
		Document queryDoc = helper.getDocument();

		List<Element> sqlElements = queryDoc.selectNodes("//sql");
		for (Element sql : sqlElements) {
			addWhereVars(helper, sql);
		}
		moveINVarsToBind(queryDoc);
		if (log.isDebugEnabled()) {
			log.debug("BindVar XML:\n\n" + helper.toXml());
		}
	}

	/**
	 * Bindvars are appended to the sql element, not to where, in the order of their ? markers; an
	 * sql element without where is left alone.
	 */
	private void addWhereVars(XMLFormatHelper helper, Element sql) {
		Element sqlWhere = (Element) sql.selectSingleNode("where");
		if (sqlWhere == null) {
			return;
		}
		String oldStr = sqlWhere.getText();
		StringBuilder newString = new StringBuilder();
		List<Element> bindVars = getBindVars(oldStr, newString);
		sqlWhere.setText(newString.toString());

		for (Element bindVar : bindVars) {
			sql.add(bindVar.detach());
		}
	}

	// Replaces quoted '$name$' placeholders with '?' and returns a bindvar element for each
	private List<Element> getBindVars(String oldStr, StringBuilder newString) {
		// Example: name like '%$nm$%' and id = '$id$' becomes name like ? and id = ?, with bindvar
		// nm holding %$nm$% and bindvar id holding $id$.
		List<Element> bindVars = new ArrayList<Element>();
		String newStr = oldStr;
		Matcher enclosedMatcher = enclosedPattern.matcher(oldStr);
		while (enclosedMatcher.find()) {
			String enclosedString = enclosedMatcher.group();
			Matcher placeHolderMatcher = placeHolderPattern.matcher(enclosedString);
			while (placeHolderMatcher.find()) {
				String placeHolder = placeHolderMatcher.group();

				String key = placeHolder.replaceAll("[\\$']", "");
				// Matches run left to right over the original text and replaceFirst hits the
				// leftmost remaining copy, so a repeated quoted placeholder yields one ? and one
				// bindvar per occurrence; Pattern.quote keeps its $ signs from acting as regex
				// anchors.
				newStr = newStr.replaceFirst(Pattern.quote(enclosedString), "?");

				Element bElement = DocumentHelper.createElement("bindvar");
				bElement.addAttribute("name", key);
				bElement.setText(enclosedString.substring(1, enclosedString.length() - 1));
				bindVars.add(bElement);
			}
		}
		newString.append(newStr);
		return bindVars;
	}

    
    /**
     * Names keep their $ signs, e.g. $x$, and are merged over every sql element.
     */
    public  static Set<String> findNonBindArgs(XMLFormatHelper helper) {
		Document doc = helper.getDocument();
		Set<String> allArgs = new HashSet<String>();
		List<Element> sqlElements = doc.selectNodes("//sql");
		for (Element sql : sqlElements) {
			String text = getSqlText(sql);
			allArgs.addAll(findNonBindArgs(text));
		}
		return allArgs;
	}

	/**
	 * Quoted placeholders are removed first, so for a = $x$ and b = '$y$' the result is {$x$}.
	 */
	protected static Set<String> findNonBindArgs(String text) {
		Set<String> args = new HashSet<String>();
		String newText = text.replaceAll(enclosedRegExp, "");
		Matcher matcher = placeHolderPattern.matcher(newText);
		while (matcher.find()) {
			args.add(matcher.group());
		}

		return args;
	}
    /**
     * An sql element without where contributes its own text only when its parent is the root
     * element, and nothing otherwise.
     */
    private static String getSqlText(Element sql) {
			
			Element where =  (Element)sql.selectSingleNode("where"); 
			if (where == null && sql.getParent().isRootElement()){
				return sql.getText();
			}
			if (where == null) {
				return "";
			}
			return where.getText();
			
	}
    
    /**
     * Arguments are looked up by the placeholder with its $ signs. A value fails only when it is a
     * String containing whitespace, so 1 OR 1=1 is rejected while 42, null, a List or any
     * non-String passes.
     */
    public static void validateNonBindVarArgs(XMLFormatHelper helper, HashMap<String, Object> arguments) {
    
		Set<String> excludedSet = getExcludedValidationArgs(helper);
		Set<String> nonBindArgs = findNonBindArgs(helper);
		if (log.isDebugEnabled()){
			if (nonBindArgs.size() > 0){
			log.debug("Non-bind args: " + nonBindArgs);
			log.debug("Excluded from validation: "+ excludedSet);
			}
		}
		for (String argName : nonBindArgs) {
			if ( excludedSet.contains(argName)){
				continue;
			}
			Object object = arguments.get(argName);
			if (object != null && !(object instanceof List) && !isSingularValue(object)) {
				throw new IllegalArgumentException("Argument value for [" + argName + "], ["+ object + "] is invalid.");
			}
		}
	}
    
    /**
     * Text is brought to the $name$ form findNonBindArgs produces: id becomes $id$, while text
     * already starting with $ is kept as written.
     */
    public static Set<String> getExcludedValidationArgs(XMLFormatHelper helper) {
		Set<String> excludedSet = new HashSet<String>();
		List<Element> excludedElements = helper.getDocument().selectNodes(EXCLUDE_VALIDATION_XPATH);
		for (Element elem : excludedElements){
			String value = elem.getText();
			if (!value.startsWith("$")){
				value = "$"+value+"$";
			}
			excludedSet.add(value);
		}
		return excludedSet;
	}

	private static boolean isSingularValue(Object object) {

		if (!(object instanceof String)) {
			return true;
		}
		String argValue = (String) object;
		if (SINGLEVALUE_PATTERN.matcher(argValue).matches()) {
			return true;
		}

		return false;
	}
    
    
    
    // Substitutes $name$ placeholders with view event parameters; quoted ones get their quotes escaped
    private void substituteAllClosedArgs(XMLFormatHelper helper, String prefix, ViewEvent viewEvent) throws IOException, DocumentException {
		// Works on the serialized XML, so text and attributes are both covered, and the result is
		// parsed back by setXml. With prefix filter, $id$ reads parameter filter.id.
		String oldStr = helper.toXml();
        String newStr = oldStr;
        if (prefix != null && prefix.length() > 0) {
            prefix = prefix + ".";
        } else {
            prefix = "";
        }
        Matcher enclosedMatcher = enclosedPattern.matcher(oldStr);
        Set<String> enclosedPlaceHolderSet = new HashSet<String>();
        while (enclosedMatcher.find()){
            String enclosedString = enclosedMatcher.group();
            Matcher placeHolderMatcher = placeHolderPattern.matcher(enclosedString);
            while (placeHolderMatcher.find()){
                String placeHolder = placeHolderMatcher.group();
                if (!enclosedPlaceHolderSet.contains(placeHolder)){
                    enclosedPlaceHolderSet.add(placeHolder);
                }
            }
        }
		Set<String> placeHolderSet = new HashSet<String>();
		Matcher placeHolderMatcher = placeHolderPattern.matcher(oldStr);
		while (placeHolderMatcher.find()) {
			String placeHolder = placeHolderMatcher.group();
			if (!placeHolderSet.contains(placeHolder)) {
				placeHolderSet.add(placeHolder);
				// Each distinct placeholder is resolved once, and String.replace substitutes every
				// occurrence; a missing parameter leaves it in place.
				String value = viewEvent.getParameter(prefix + placeHolder.replace("$", ""));
				if (value != null) {
                    // A placeholder seen quoted anywhere gets its quotes doubled at all its
                    // occurrences, e.g. O'Brien becomes O''Brien. An unquoted one is substituted
                    // only if its value has no --. Values are XML-escaped because the string is
                    // reparsed.
                    if (enclosedPlaceHolderSet.contains(placeHolder)){
                        newStr = newStr.replace(placeHolder, escapeXml(value.replace("'", "''")));
                    }else if (!value.contains("--")){
					    newStr = newStr.replace(placeHolder, escapeXml(value));
                    }
				}
			}
		}
		// Reference comparison: newStr is reassigned only when a value was substituted, so an
		// untouched document is not reparsed.
		if (newStr != oldStr) {
            if (log.isDebugEnabled()){
                log.debug("\n\nRaw XML:\n\n" + oldStr + "\n\nResolved XML:\n\n" + newStr);
            }
			helper.setXml(newStr);
		}
    }

    private static String escapeXml(String value) {
        // & goes first so the entities added afterwards are not escaped again.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // Same as substituteAllClosedArgs, but for placeholders without a closing '$'
    private void substituteAllOpenArgs(XMLFormatHelper helper, String prefix, ViewEvent viewEvent) throws IOException, DocumentException {
        // The local patterns shadow the static ones. A placeholder ends at the first non-word
        // character and has no closing $. Lookup, quoting and -- rules are those of the closed
        // pass.
        String oldStr = helper.toXml();
        String newStr = oldStr;
        if (prefix != null && prefix.length() > 0) {
            prefix = prefix + ".";
        } else {
            prefix = "";
        }
        String placeHolderRegExp = "\\$"+nameRegExp;
        Pattern placeHolderPattern = Pattern.compile(placeHolderRegExp);

        String enclosedRegExp = "'[^\\w\\$']?+"+placeHolderRegExp+"[^\\w\\$']?+'";
        Pattern enclosedPattern = Pattern.compile(enclosedRegExp);
        Matcher enclosedMatcher = enclosedPattern.matcher(oldStr);
        Set<String> enclosedPlaceHolderSet = new HashSet<String>();
        while (enclosedMatcher.find()){
            String enclosedString = enclosedMatcher.group();
            Matcher placeHolderMatcher = placeHolderPattern.matcher(enclosedString);
            while (placeHolderMatcher.find()){
                String placeHolder = placeHolderMatcher.group();
                if (!enclosedPlaceHolderSet.contains(placeHolder)){
                    enclosedPlaceHolderSet.add(placeHolder);
                }
            }
        }
        Set<String> placeHolderSet = new HashSet<String>();
        Matcher placeHolderMatcher = placeHolderPattern.matcher(oldStr);
        while (placeHolderMatcher.find()) {
            String placeHolder = placeHolderMatcher.group();
            if (!placeHolderSet.contains(placeHolder)) {
                placeHolderSet.add(placeHolder);
                String value = viewEvent.getParameter(prefix + placeHolder.replace("$", ""));
                if (value != null) {
                    if (enclosedPlaceHolderSet.contains(placeHolder)){
                        newStr = newStr.replace(placeHolder, escapeXml(value.replace("'", "''")));
                    }else if (!value.contains("--")){
                        newStr = newStr.replace(placeHolder, escapeXml(value));
                    }
                }
            }
        }
        if (newStr != oldStr) {
            if (log.isDebugEnabled()){
                log.debug("\n\nRaw XML:\n\n" + oldStr + "\n\nResolved XML:\n\n" + newStr);
            }
            helper.setXml(newStr);
        }
    }

    
    /**
     * The class name comes from param, and each arg child goes into the map and into the view
     * event attributes. The transformed document replaces the helper's document, and loading,
     * instantiation, access and transform failures become TransformerException.
     */
    public void doTransformation(XMLFormatHelper xmlHelper, Element param, ViewEvent viewEvent) throws TransformerException {
        long startTime = System.currentTimeMillis();
        HashMap<String, Object> args = new HashMap<String, Object>();
        
        XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
        String className = (String)xmlResolveArgs.resolveArgumentValue(param, viewEvent);
        if (log.isDebugEnabled()) {
			log.debug("Performing java transform with class " + className);
		}
        for (Iterator argIterator = param.elementIterator("arg"); argIterator.hasNext();) {
            Element arg = (Element) argIterator.next();
            String name = arg.attributeValue("name");
            Object value = xmlResolveArgs.resolveArgumentValue(arg, viewEvent);
            if (log.isDebugEnabled()) {
                log.debug("Resolving param: [" + name + "], old value [" + arg.attributeValue("value") + "] with new value [" + value + "]");
            }
            args.put(name, value);
            viewEvent.setAttribute(name, value);
        }
        TransformerHelper helper = new TransformerHelper();
        Document newDoc;
        try {
            newDoc = helper.transform(xmlHelper.getDocument(), args, viewEvent, className);
            xmlHelper.setDocument(newDoc);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | javax.xml.transform.TransformerException e) {
            throw new TransformerException(e.getMessage(), e);
        }
        if (log.isDebugEnabled()){
            log.debug("Transformation '" + className + "' completed [" + (System.currentTimeMillis() - startTime) + "ms].");
        }
    }

    // A plain $name$ IN value is marked for later expansion; expressions get their quoted placeholders bound
    private void moveINVarsToBind(Document queryDoc) {
		// Example: datavalue $ids$ gets expandinoperator=true and a bindvar named ids holding
		// $ids$ for expandINOperators to split; any other value goes through moveExpressionINVar.
		List<Element> propertyElements = queryDoc.selectNodes("/data/object//property[@operator='IN' or @operator='NOT IN']");
		for (Element propertyElement : propertyElements) {
			String dataValue = propertyElement.attributeValue("datavalue");
			if (dataValue.startsWith("$")&& dataValue.endsWith("$")) {
				propertyElement.addAttribute("expandinoperator", "true");
				Element bElement = propertyElement.addElement("bindvar");
				bElement.addAttribute("name", dataValue.replaceAll("[\\$']", ""));
				bElement.setText(dataValue);
			} else {
				moveExpressionINVar(propertyElement);
			}
		}
	}

	/**
	 * Acts only on properties marked by moveINVarsToBind, so moveVarsToBind must have run on this
	 * document.
	 */
	public void expandINOperators(XMLFormatHelper queryXml) {
		Document queryDoc = queryXml.getDocument();
		List<Element> propertyElements = queryDoc
				.selectNodes("/data/object//property[@expandinoperator='true']");
		for (Element propertyElement : propertyElements) {
			expandINoperator(propertyElement);
		}
	}

	private void expandINoperator(Element propertyElement) {

		// The first bindvar is removed and rebuilt as one per list item: ('a','b','c') gives
		// datavalue (?,?,?) and bindvars INVar_0 a, INVar_1 b, INVar_2 c. Only one outer
		// parenthesis and one quote at each end of a piece are stripped, without trimming.
		Element bindElement = (Element) propertyElement.element("bindvar").detach();
		String bindText = bindElement.getTextTrim();

		bindText = bindText.startsWith("(") ? bindText.substring(1) : bindText;
		bindText = bindText.endsWith(")") ? bindText.substring(0, bindText.length() - 1) : bindText;

		StringBuilder dataValue = new StringBuilder("(");
		String[] bindVars = bindText.split(",");

		int i = 0;
		for (String bindVar : bindVars) {
			bindVar = bindVar.startsWith("'") ? bindVar.substring(1) : bindVar;
			bindVar = bindVar.endsWith("'") ? bindVar.substring(0, bindVar.length() - 1) : bindVar;

			dataValue.append("?,");
			Element bElement = propertyElement.addElement("bindvar");
			bElement.addAttribute("name", "INVar_" + (i++));
			bElement.setText(bindVar);
		}
		// The last comma becomes the closing parenthesis, overwriting the old datavalue.
		if (i > 0) {
			int lenght = dataValue.length();
			propertyElement.addAttribute("datavalue", dataValue.replace(lenght - 1, lenght, ")").toString());
		}
	}

	/**
	 * Bindvars are appended to the property itself, in the order of their ? markers.
	 */
	private void moveExpressionINVar(Element propertyElement) {
		String dataValue = propertyElement.attributeValue("datavalue");
		StringBuilder newString = new StringBuilder();
		List<Element> bindVars = getBindVars(dataValue, newString);
		propertyElement.addAttribute("datavalue", newString.toString());
		for (Element bindVar : bindVars) {
			propertyElement.add(bindVar.detach());
		}
	}
}
