package com.ec.eccore.util.xml;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.CacheMgr;
import com.ec.eccore.util.ResourceHelper;
import com.ec.eccore.util.WebServerHelper;
import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;
import com.ec.eccore.util.unitconversion.UnitConversion;
import com.ec.eccore.util.unitconversion.UnitConversionException;
import com.ec.eccore.util.unitconversion.UnitOfMeasureHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.AbstractElement;
import org.dom4j.tree.DefaultText;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class holds an internal XML Document and provides some functionality to
 * create an XML document from querying object classes. A simple XML serializer
 * is also included and a merge function which reads XML documents from a URL
 * and merges them with the XML document being built.
 */
public class XMLFormatHelper
{
    private static class StaticInitializerHolder
    {
        public static final XPath DATA_CLASS_XPATH = DocumentHelper.createXPath("/data/class");

        public static final Map LAYOUT_OBJECTS_CACHE = CacheMgr
                .registerCacheableObject(new Hashtable(),"XMLFormatHelper::layoutObjectsCache");

        public static final Map READ_URLS_CACHE = CacheMgr
                .registerCacheableObject(new Hashtable(),"XMLFormatHelper::readUrlsCache");
    }

    private static Logger log = Logger.getLogger(XMLFormatHelper.class);
    private Document doc = null;
    private String sessionId = null;

    /**
     * Default constructor
     */
    public XMLFormatHelper()
    {
    }

    public XMLFormatHelper(Document doc)
    {
        this.doc = doc;
    }

    public XMLFormatHelper(String xml) throws DocumentException
    {
        doc = parseXmlText(xml);
    }

    public XMLFormatHelper(File file) throws DocumentException, MalformedURLException
    {
        SAXReader saxReader = createReader();

        doc = saxReader.read(file);
    }

    /**
     * Each call returns a new reader with external DTD and entity loading turned off. If the
     * parser rejects a feature, only a warning is logged and parsing goes on.
     */
    private static SAXReader createReader()
    {
        SAXReader reader = new SAXReader();
        try
        {
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
                    false);
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException e)
        {
            log.warn("Unable to turn off loading of external DTDs",e);
        }
        return reader;
    }

    private static Document parseXmlText(String xml) throws DocumentException
    {
        return createReader().read(new InputSource(new StringReader(xml)));
    }

    /**
     * sets the document for the XML Format Helper
     * @param doc the document to set
     */
    public void setDocument(Document doc)
    {
        this.doc = doc;
    }

    /**
     * Take a xml String and parse it into a Document.
     * @param xml the String to parse into the document
     * @throws DocumentException
     */
    public void setXml(String xml) throws DocumentException
    {
        doc = parseXmlText(xml);
    }

    /**
     * Returns the dom4j document for this helper
     * @return the document to return.
     */
    public Document getDocument()
    {
        return doc;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
        log.debug("Session id " + (sessionId == null ? "set to <null>" : "set"));
    }

    /**
     * Returns a list of all class nodes in the document.
     * @return the list of class nodes.
     */
    public List getClasses()
    {
        if (doc == null)
        {
            throw new NullPointerException("class instance Document is null");
        }

        // Returns an empty list when the document has no /data/class nodes.
        return doc.selectNodes("/data/class");
    }

    /**
     * Returns a list of all object nodes with the specified name in the
     * document.
     * @param className the name of the object to return
     */
    public List getObjects(String className)
    {
        if (doc == null)
        {
            throw new NullPointerException("class instance Document is null");
        }

        ArrayList objects = new ArrayList();

        List all = doc.selectNodes("/data/object");

        for (Iterator it = all.iterator(); it.hasNext();)
        {
            Element element = (Element)it.next();

            // An object element with no name attribute makes this throw a NullPointerException.
            if (element.attributeValue("name").equalsIgnoreCase(className))
            {
                objects.add(element);
            }
        }

        return objects;
    }

    /**
     * Creates a new document object and returns it.
     * @return the newly created document object
     */
    public Document createDocument()
    {
        doc = DocumentHelper.createDocument();
        doc.addElement("data");

        return doc;
    }

    /**
     * Adds the given node to the document.
     * @param newNode the node to add
     */
    public void addNode(Node newNode)
    {
        doc.add(newNode);
    }

    /**
     * Add currentView as functional object to query
     * @param viewId The identity of the view
     */
    public void addFunctionalObject(String viewId)
    {
        Element query = null;

        if (doc == null)
        {
            throw new NullPointerException("class instance Document is null");
        }
        query = (Element)doc.selectSingleNode("/data/query");
        if (query == null)
        {
            Element root = doc.getRootElement();
            query = root.addElement("query");
        }
        // The /data/query element is created on first use and reused afterwards, so repeated calls
        // add more functionalobject entries under one query.
        query.addElement("functionalobject").addText(viewId);
    }

    /**
     * Get a XML structure from the given location and sets it to the Document
     * member for this class.
     * @param url the URL location to read the XML structure from.
     */
    public void getDocumentFromUrl(String url, boolean cloneDocument) throws DocumentException
    {
        // A cached Document is shared by all callers. If cloneDocument is false, this helper holds
        // that same instance, and any change to it also changes the cache.
        Document urlDoc = (Document)StaticInitializerHolder.READ_URLS_CACHE.get(url);

        if (urlDoc == null)
        {
            urlDoc = _getDocumentFromUrl(url);
            StaticInitializerHolder.READ_URLS_CACHE.put(url,urlDoc);
        }
        if (cloneDocument)
        {
            urlDoc = (Document)urlDoc.clone();
        }
        doc = urlDoc;
    }

    /**
     * This overload skips READ_URLS_CACHE and reads the URL again on every call.
     */
    public void getDocumentFromUrl(String url) throws DocumentException
    {
        doc = _getDocumentFromUrl(url);
    }

    private Document _getDocumentFromUrl(String url) throws DocumentException
    {
        SAXReader reader = new SAXReader();
        try
        {
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
                    false);
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException e)
        {
            log.warn("Unable to turn off loading of external DTDs",e);
        }
        // Adjacent text is merged and whitespace-only text is stripped, so that replaceArguments
        // sees each text placeholder as one node.
        reader.setMergeAdjacentText(true);
        reader.setStripWhitespaceText(true);

        String localUrl = url;
        // A URL on this web server is first cut to a relative path so it can be read as a local
        // resource, without HTTP. Only the first occurrence is replaced, and because replaceFirst
        // treats its first argument as a regex, metacharacters in the server URL are read as a
        // pattern.
        if (localUrl.startsWith(WebServerHelper.getWebServerURL()))
            localUrl = localUrl.replaceFirst(WebServerHelper.getWebServerURL(),"");

        try
        {
            try (InputStream instream = ResourceHelper.getInstance().getResourceAsStream(localUrl))
            {
                return reader.read(instream);
            }
        }
        catch (IOException e)
        {
            log.debug("//NO-OP next trying with http lookup");
            boolean useCookie = false;
            // The session cookie is only sent when a relative path was expanded with this server's
            // URL, so an absolute URL to another host never gets JSESSIONID. Any URL that contains
            // "http" anywhere counts as absolute.
            if (!url.toLowerCase().contains("http"))
            {
                // add the relative part of the url to the webserver url
                url = WebServerHelper.getWebServerURL() + url;
                if (sessionId != null && !sessionId.isEmpty())
                {
                    useCookie = true;
                }
            }

            if (log.isDebugEnabled())
            {
                log.debug("Reading document from url: " + url);
            }
            URL urlObject = null;
            try
            {
                urlObject = new URL(url);
            }
            catch (MalformedURLException e1)
            {
                throw new DocumentException(e1);
            }

            if (!useCookie)
            {
                log.debug("Not using cookie, using SAX reader directly.");
                return reader.read(urlObject);
            }
            else
            {
                try
                {
                    log.debug("Using cookie, opening connection manually.");
                    String cookie = "JSESSIONID=" + sessionId;
                    HttpURLConnection connection = (HttpURLConnection)urlObject.openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Cookie",cookie);

                    try (InputStream instream = connection.getInputStream())
                    {
                        return reader.read(instream);
                    }
                }
                catch (IOException exception)
                {
                    throw new DocumentException(exception);
                }
            }
        }
    }

    /**
     * Replaces a list of arguments (keys) within the Document with given values.
     * @param values the map containing key/value pairs
     */
    public void replaceArguments(Map values)
    {
        if (log.isDebugEnabled())
            log.debug("values: " + values);
        if (values != null && !values.isEmpty())
        {
            Element root = doc.getRootElement();

            replaceArguments(root, values);
        }
    }

    /**
     * Recursive method to replace the arguments (keys) within the provided element.
     * @param element The element which is search for arguments
     * @param values The Map containing key value pairs.
     */
    private void replaceArguments(Element element, Map values)
    {
        HashMap nodeRef = new HashMap();

        for (Iterator iterator = element.nodeIterator(); iterator.hasNext();)
        {
            Node node = (Node)iterator.next();

            if (node instanceof Element)
            {
                Element currentElement = (Element)node;

                for (Iterator attributeIterator = currentElement.attributes().iterator(); attributeIterator
                        .hasNext();)
                {
                    Attribute attribute = (Attribute)attributeIterator.next();
                    String text = attribute.getValue();

                    // Each attribute value gets plain string substitution only; List values are
                    // never used in attributes.
                    if (text != null && !text.equals(""))
                        attribute.setValue(replace(text, values));
                }
                // Recursion only goes into elements that have children. The order of entries in
                // values decides the result when one key is contained in another.
                if(currentElement.nodeCount() > 0)
                    replaceArguments(currentElement, values);
            }
            else if (node instanceof DefaultText)
            {
                DefaultText textNode = (DefaultText)node;
                String text = textNode.getText();
                Element parentElement = textNode.getParent();

                if ((text != null) && !text.equals("") && text.trim().length() > 0)
                {
                    textNode.setText(replace(text, values));
                    // A "$" left after plain substitution means a placeholder that only List
                    // values can fill. The whole text node is emptied, and the list elements are
                    // added to the parent after the loop, because changing the parent while
                    // nodeIterator runs over it is not allowed.
                    if (textNode.getText().indexOf("$") > -1)
                    {
                        for (Iterator it = values.keySet().iterator(); it.hasNext();)
                        {
                            String key = (String)it.next();
                            Object value = values.get(key);

                            // This matches the key against the text as it was before substitution.
                            // Several List keys that hit the same parent overwrite each other in
                            // nodeRef, so only the last one is added.
                            if (value instanceof List && text.indexOf(key) > -1)
                            {
                                nodeRef.put(parentElement, value);
                                textNode.setText("");
                            }
                        }
                    }
                }
            }
        }
        // nodeRef is a HashMap, so parents are handled in no fixed order. The keySet and values
        // iterators walk the same map in step, which keeps each parent paired with its list.
        if (!nodeRef.isEmpty())
        {
            Iterator it = nodeRef.keySet().iterator();
            Iterator it2 = nodeRef.values().iterator();

            while (it.hasNext() && it2.hasNext())
            {
                Element parent = (Element)it.next();
                List elements = (List)it2.next();

                for (Iterator it3 = elements.iterator(); it3.hasNext();)
                {
                    Element child = ((Element)it3.next());
                    // The elements from the list are added to this parent as they are, with no
                    // clone, so the caller's list elements move into this document.
                    parent.add(child);
                }
            }
        }
    }

    /**
     * Replaces a key by a value in the given string.
     * @param text the text in which the keys are to be replaced.
     * @param values the map containing key/value pairs to be replaced.
     * @return the string with replaced keys.
     */
    private String replace(String text, Map values)
    {
        if (text != null && !text.equals(""))
        {
            for (Iterator it = values.keySet().iterator(); it.hasNext();)
            {
                String key = (String)it.next();
                Object value = values.get(key);
                // List values are left for replaceArguments to insert as elements. Every other
                // value is cast to String, so any other value type throws ClassCastException.
                if (!(value instanceof List))
                {
                    text = XMLFormatHelper.replaceString(text, key, (String)value);
                }
            }
        }
        return text;
    }

    /**
     *
     * Merge this XML with the XML defined in the URL.
     * @param url the url to the XML
     * @throws DocumentException
     */
    public void merge(String url, Element param, ViewEvent viewEvent) throws DocumentException
    {
        Map presClassMap = null;
        Document mergeDoc = null;

        if (doc == null)
        {
            throw new NullPointerException("Document is null.");
        }

        long startTime = 0;
        if (log.isDebugEnabled())
            startTime = System.currentTimeMillis();
        SAXReader reader = new SAXReader();
        try
        {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException e)
        {
            log.warn("Unable to turn off external entities", e);
        }

        // add the relative part of the url to the webserver url
        if (url.toLowerCase().indexOf("http") == -1)
        {
            url = WebServerHelper.getWebServerURL() + url;
        }
        if (log.isDebugEnabled())
            log.debug("Reading URL: " + url);

        // The cache entry for a URL can hold either a parsed Document or a prepared
        // presentation-class Map. A Map is used as it is, and a Document is cloned and turned into
        // a Map.
        Object cachedObject = StaticInitializerHolder.LAYOUT_OBJECTS_CACHE.get(url);
        if (cachedObject instanceof Map)
        {
            presClassMap = (Map)cachedObject;
            if (log.isDebugEnabled())
                log.debug("Found Map cache: " + url);
        }
        else
        {
            if (cachedObject instanceof Document)
            {
                if (log.isDebugEnabled())
                    log.debug("Found document cache: " + url);
                mergeDoc = (Document)cachedObject;
            }
            else
            {
                mergeDoc = reader.read(url);
                StaticInitializerHolder.LAYOUT_OBJECTS_CACHE.put(url, mergeDoc);
                if (log.isDebugEnabled())
                    log.debug("Added Document to cache: " + url);
            }
            // The cached Document is shared by every caller, so it is cloned before
            // replaceArguments and getPresClassMap change it; without the clone, the argument
            // values of one request would stay in the cache for the next.
            mergeDoc = (Document)mergeDoc.clone();
            presClassMap = getPresClassMap(url, mergeDoc, param, viewEvent);
        }

        // Only /data/class elements whose name matches a class in the presentation document are
        // changed.
        List classes = StaticInitializerHolder.DATA_CLASS_XPATH.selectNodes(doc);

        for (Iterator it=classes.iterator();it.hasNext();)
        {
            Element elm = (Element) it.next();

            // find the identical presentation class
            Map rootMap = (Map)presClassMap.get(elm.attributeValue("name"));
            if (rootMap != null)
            {
                Iterator rootMapKeyIt = rootMap.keySet().iterator();

                while (rootMapKeyIt.hasNext())
                {
                    // merge keywords and other functional objects
                    String rootMapKey = (String)rootMapKeyIt.next();

                    if ("property".equals(rootMapKey))
                    {
                        // merge the properties
                        Map presPropMap = (Map)rootMap.get("property");
                        if (presPropMap != null)
                        {
                            Map labelMapViewhidden = new HashMap();
                            Iterator propIt = elm.elementIterator("property");

                            while (propIt.hasNext())
                            {
                                Element property = (Element)propIt.next();
                                String propName = property.attributeValue("name");
                                Element presProp = (Element)presPropMap.get(propName);

                                if (presProp != null)
                                {
                                    // Presentation attributes overwrite those of the data property
                                    // with the same name; the name attribute itself is kept.
                                    for (Iterator attrIt=presProp.attributeIterator();attrIt.hasNext();)
                                    {
                                        Attribute attr = (Attribute) attrIt.next();
                                        String attName = attr.getName();
                                        if (!attName.equals("name"))
                                        {
                                            property.addAttribute(attr.getName(), attr.getValue());

                                            // if view hidden is an attribute of
                                            // the property, save it for the
                                            // corresponding label object
                                            if (attName.equalsIgnoreCase("viewhidden"))
                                                labelMapViewhidden.put(propName, attr.getValue());
                                        }
                                    }
                                }
                            }

                            // add the attribute viewhidden to label objects referencing the property
                            Iterator labelIt = elm.elementIterator("label");

                            while (labelIt.hasNext())
                            {
                                Element property = (Element)labelIt.next();
                                String propName = property.attributeValue("name");

                                // add the attribute 'viewhidden' to the label object
                                if (labelMapViewhidden.containsKey(propName))
                                    property.addAttribute("viewhidden", labelMapViewhidden.get(propName).toString());
                            }
                        }
                    }
                    else
                    {
                        // Element groups other than property are added as clones, so the cached
                        // map entries are never attached to this document.
                        Collection coll = (Collection)rootMap.get(rootMapKey);

                        for (Iterator aCollit = coll.iterator(); aCollit.hasNext();)
                        {
                            elm.add((Element)((Element)aCollit.next()).clone());
                        }
                    }
                }
            }
        }

        if (log.isDebugEnabled())
            log.debug("XML-Merge fininshed [" + (System.currentTimeMillis() - startTime) + "ms]");
    }

    /**
     * Merge class nodes in the target document with those of the source document.
     * This is used to merge the data properties from the classes defined in the
     * data with the presentation classes of the any associated design. The merge
     * is based upon the name of the class node which must match.
     * @param targetDoc the document to merge into
     * @param sourceDoc the document to merge from
     * @throws DocumentException
     */
    public void mergeClassDoc(Document targetDoc, Document sourceDoc)
            throws DocumentException
    {
        if ((sourceDoc == null) || (targetDoc == null))
        {
            throw new NullPointerException(
                    "Source document or target document is null.");
        }

        long startTime = 0;
        if(log.isInfoEnabled())
            startTime = System.currentTimeMillis();

        SAXReader reader = new SAXReader();
        List targetClasses = StaticInitializerHolder.DATA_CLASS_XPATH.selectNodes(targetDoc);

        for (Iterator it = targetClasses.iterator(); it.hasNext();)
        {
            Element elm = (Element)it.next();
            String className = elm.attributeValue("name");
            Element sourceClass = null;

            // look up the source class by name without building an XPath expression from it
            for (Iterator sourceIt = StaticInitializerHolder.DATA_CLASS_XPATH.selectNodes(sourceDoc).iterator(); sourceClass == null
                    && sourceIt.hasNext();)
            {
                Element candidate = (Element)sourceIt.next();
                if (className != null && className.equals(candidate.attributeValue("name")))
                    sourceClass = candidate;
            }

            if (sourceClass != null)
            {
                // replace properties defined on the target document with those
                // of
                // the source document
                elm.clearContent();
                // The target class content is fully replaced by a copy of the source class
                // content.
                elm.appendContent(sourceClass);
            }
            else
                log.info("Class " + className + "not found in source doc");
        }

        if(log.isInfoEnabled())
            log.info("XML-Merge fininshed [" + (System.currentTimeMillis() - startTime) + "ms]");
    }

    /**
     * Method in charge of translating and performing unit conversions on the document.
     * @throws UnitConversionException
     */
    public void postProcess() throws UnitConversionException
    {
        TextResourceHelper trh = new TextResourceHelper();
        UnitOfMeasureHelper uomHelper = new UnitOfMeasureHelper();
        uomHelper.setHelper(trh);
        // Translation runs over the whole tree before unit conversion, and the converter works on
        // this helper after that step.
        Element elm = doc.getRootElement();
        postProcess(elm, trh, uomHelper);
        UnitConversion converter = new UnitConversion();

        try
        {
            converter.convert(this);
        }
        catch (ParseException e)
        {
            log.debug("Unable to turn off loading of external DTDs: " + e.getMessage()); //$NON-NLS-1$
        }
    }

    /**
     * Method in charge of recursively performing all the post process on the document.
     * @param elm the document to process.
     * @param trh object to perform translation.
     * @param uomHelper object to perform unit conversions
     */
    private void postProcess(Element elm, TextResourceHelper trh, UnitOfMeasureHelper uomHelper)
    {
        translate(elm, trh, uomHelper);
        for (Iterator childIt = elm.elementIterator(); childIt.hasNext();)
        {
            postProcess((Element) childIt.next(), trh, uomHelper);
        }
    }

    /**
     * Method which filters depending on attribute and translates the value
     * @param elm An element which is tested for label, property and object tags.
     * @param trh TextResourceHelper used for translation
     */
    private void translate(Element elm, TextResourceHelper trh, UnitOfMeasureHelper uomHelper)
    {
        String type = elm.getName();
        String txt = null;

        // Only label, property and object elements are translated; other elements are only walked
        // through.
        if (type.equals("label"))
        {
            txt = elm.attributeValue("name");
            if (txt != null)
            {
                elm.addAttribute("name", trh.doTranslation(txt));
            }
        }
        else if (type.equals("property"))
        {
            txt = elm.attributeValue("viewlabel");
            if (txt != null)
            {
                elm.addAttribute("viewlabel", trh.doTranslation(txt));
            }
            txt = elm.attributeValue("viewlabelhead");
            if (txt != null)
            {
                elm.addAttribute("viewlabelhead", trh.doTranslation(txt));
            }
            txt = elm.attributeValue("verificationText");
            if (txt != null)
            {
                elm.addAttribute("verificationText", trh.doTranslation(txt));
            }
            txt = elm.attributeValue("dataunit");
            if (txt != null && !txt.equals(""))
            {
                // Unit labels are only collected when the dataunit attribute is not empty.
                uomHelper.addLabel(elm, txt, elm.attributeValue("viewunit"), elm.attributeValue("viewlabeluom"));
            }
        }
        else if (type.equals("object"))
        {
            txt = elm.attributeValue("COMPONENT_LABEL");
            if (txt != null)
            {
                elm.addAttribute("COMPONENT_LABEL", trh.doTranslation(txt));
            }
            txt = elm.attributeValue("verificationText");
            if (txt != null)
            {
                elm.addAttribute("verificationText", trh.doTranslation(txt));
            }
        }
    }

    private Map getPresClassMap(String url, Document mergeDoc, Element param, ViewEvent viewEvent)
    {
        // canCache starts false and is only ever set to false, so the map built below is never put
        // into LAYOUT_OBJECTS_CACHE by this method; merge then always finds a Document there and
        // rebuilds the map.
        boolean canCache = false;

        XMLFormatHelper mergeHelper = new XMLFormatHelper(mergeDoc);

        if (log.isDebugEnabled())
        {
            try
            {
                log.debug("Xml from url: " + mergeHelper.toXml());
            }
            catch (IOException e)
            {
                log.debug("Debuging XML document", e);
            }
        }

        // Replace parameters in the merge document (views)
        XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
        if (param != null)
        {
            Iterator j = param.elementIterator("arg");
            Map<String, String> arguments = new HashMap<String, String>();
            while (j.hasNext())
            {
                // can not cache if at least one of the arguments may change
                canCache = false;
                Element arg = (Element)j.next();
                String name = arg.attributeValue("name");
                String value =
                               (String)xmlResolveArgs.resolveArgumentValue(arg,
                                                                           viewEvent);
                arguments.put(name, value);
                if (log.isDebugEnabled())
                    log.debug("Resolving param: [" + name
                                      + "], old value ["
                                      + arg.attributeValue("value")
                                      + "] with new value [" + value + "]");
            }
            mergeHelper.replaceArguments(arguments);
        }

        Map rc = new HashMap(); // the complete result
        List classes = StaticInitializerHolder.DATA_CLASS_XPATH.selectNodes(mergeHelper.getDocument());

        // Create a map of presentation classes (key/value) the key is the class
        // name, the value the class elements. Each contained property is also
        // put into a map with the name as key and the property element as value
        // for fast elimination of duplicates.
        for (Iterator it = classes.iterator(); it.hasNext();)
        {
            Element elm = (Element)it.next();
            Map elmMap = new HashMap(); // elements of the current class

            // The class name is the key, so a later class with the same name replaces an earlier
            // one.
            rc.put(elm.attributeValue("name"), elmMap);

            for (Iterator elmIt = elm.nodeIterator(); elmIt.hasNext();)
            {
                Node node = (Node)elmIt.next();

                if (node instanceof Element)
                {
                    Element tmpElm = (Element)node;
                    String elmName = tmpElm.getName();

                    if ("property".equals(elmName))
                    {
                        // put the property into a map
                        Map tmpMap = (Map)elmMap.get(elmName);

                        if (tmpMap == null)
                        {
                            tmpMap = new HashMap();
                            elmMap.put(elmName, tmpMap);
                        }

                        // Properties are keyed by name, so a duplicate property name keeps only
                        // the last element.
                        tmpMap.put(tmpElm.attributeValue("name"), tmpElm);
                    }
                    else
                    {
                        // add to list of elements by type
                        List tmpList = (List)elmMap.get(elmName);
                        if (tmpList == null)
                        {
                            tmpList = new LinkedList();
                            elmMap.put(elmName, tmpList);
                        }
                        tmpList.add(tmpElm);
                    }
                }
            }
        }

        if (canCache)
        {
            StaticInitializerHolder.LAYOUT_OBJECTS_CACHE.put(url,rc);
            if (log.isDebugEnabled())
                log.debug("Added Map to cache: " + url);
        }

        return rc;
    }

    /**
     * Add a xml structure to the internal document for the Merger
     * @throws DocumentException
     */
    public void addXml(String xml) throws DocumentException
    {
        if (doc == null)
        {
            throw new NullPointerException("Document is null.");
        }

        Document addDoc = parseXmlText(xml);

        addXml(addDoc);
    }

    /**
     * Parse the added document and add all child elements from the added document
     */
    public void addXml(Document addDoc)
    {
        // All child nodes of the added root are cloned, text included, and appended to this root;
        // the added root element itself is dropped.
        for (Iterator it = addDoc.getRootElement().nodeIterator(); it
                .hasNext();)
        {
            Node element = (Node)it.next();
            Node newNode = (Node)element.clone();

            doc.getRootElement().add(newNode);
        }
    }

    /**
     * Create an Object XML element
     * @param className - the class name
     * @param status - the object status or null
     * @return the created object element
     */
    public Element createObject(String className,String status)
    {
        Element root = doc.getRootElement();
        Element objectElement = DocumentHelper.createElement("object");

        objectElement.addAttribute("name", className);
        if (status != null)
            objectElement.addAttribute("status", status);
        root.add(objectElement);
        return objectElement;
    }

    /**
     * Create a Class XML element
     * @param className the class name
     * @return the created class element
     */
    public Element createClass(String className)
    {
        Element root = doc.getRootElement();
        Element classElement = DocumentHelper.createElement("class");

        classElement.addAttribute("name", className);
        root.add(classElement);
        return classElement;
    }

    /**
     * Search and replace a substring in a string.
     * @param str The string in which the replacement is to be done
     * @param oldSub The string which should be searched and replaced
     * @param newSub The string which should replace the old string
     * @return String with replacement
     */
    public static String replaceString(String str, String oldSub, String newSub)
    {
        // Non-overlapping replacement from left to right. For example,
        // replaceString("aaa","aa","b") gives "ba". An empty oldSub never moves iPrevPos forward,
        // so the loop never ends.
        StringBuilder newSB = new StringBuilder();
        int iPos = -1;
        int iPrevPos = 0;

        do
        {
            iPos = str.indexOf(oldSub, iPrevPos);
            if (iPos > -1)
            {
                newSB.append(str.substring(iPrevPos, iPos));
                newSB.append(newSub);
                iPrevPos = iPos + oldSub.length();
            }
        } while (iPos > -1);
        newSB.append(str.substring(iPrevPos));

        return newSB.toString();
    }

    /**
     * Format document to simple XML String.
     * @return the XML String representing the structure of this object.
     * @throws IOException
     */
    public String toXml() throws IOException
    {
        OutputFormat outputFormat;

        if (doc == null)
        {
            throw new NullPointerException("class instance Document is null");
        }
        // The output layout follows the log level: pretty-printed when debug logging is on,
        // compact otherwise.
        if (log.isDebugEnabled())
            outputFormat = OutputFormat.createPrettyPrint();
        else
            outputFormat = OutputFormat.createCompactFormat();
        outputFormat.setEncoding("UTF-8");
        StringWriter bufWriter = new StringWriter();
        XMLWriter writer = new XMLWriter(bufWriter,outputFormat);

        writer.write(doc);
        writer.close();

        return bufWriter.toString();
    }

    /**
     * Format document to simple XML String.
      * @param doc a XML Document which should be formated into a string
     * @param encoding the endcoding used to write the xml String
     * @return the XML String representing the structure of the given Document instance.
     * @throws IOException
     */
    public static String toXml(Document doc,String encoding) throws IOException
    {
        OutputFormat outputFormat;

        if (doc == null)
        {
            log.debug("Document is null");
            return null;
        }
        if (log.isDebugEnabled())
            outputFormat = OutputFormat.createPrettyPrint();
        else
            outputFormat = OutputFormat.createCompactFormat();
        // A null or empty encoding falls back to UTF-8.
        if (encoding != null && !"".equals(encoding))
        {
            outputFormat.setEncoding(encoding);
        }
        else
        {
            outputFormat.setEncoding("UTF-8");
        }
        StringWriter bufWriter = new StringWriter();
        XMLWriter writer = new XMLWriter(bufWriter,outputFormat);

        writer.write(doc);
        writer.close();

        return bufWriter.toString();
    }

    /**
     * Format document to simple XML String.
     * @param doc a XML Document which should be formated into a string
     * @return the XML String representing the structure of the given Document instance.
     * @throws IOException
     */
    public static String toXml(Document doc) throws IOException
    {
        return toXml(doc,null);
    }

    /**
     * Format document to simple XML String.
     * @param doc a XML Element which should be formated into a string
     * @param encoding the endcoding used to write the xml String
     * @return the XML String representing the structure of the given Element instance.
     * @throws IOException
     */
    public static String toXml(Element doc,String encoding) throws IOException
    {
        OutputFormat outputFormat;

        if (doc == null)
        {
            log.warn("Element is null");
            return null;
        }
        if (log.isDebugEnabled())
            outputFormat = OutputFormat.createPrettyPrint();
        else
            outputFormat = OutputFormat.createCompactFormat();
        if (encoding != null && !encoding.isEmpty())
        {
            outputFormat.setEncoding(encoding);
        }
        else {
            outputFormat.setEncoding("UTF-8");
        }
        StringWriter bufWriter = new StringWriter();
        XMLWriter writer = new XMLWriter(bufWriter,outputFormat);

        writer.write(doc);
        writer.close();

        return bufWriter.toString();
    }

    /**
     * Format document to simple XML String.
     * @param doc a XML Element which should be formated into a string
     * @return the XML String representing the structure of the given Element instance.
     * @throws IOException
     */
    public static String toXml(Element doc) throws IOException
    {
        return toXml(doc,null);
    }

    public void removeNameSpaces(String elementName) {
        // elementName goes straight into the XPath and is matched at any depth. Only the
        // descendants of matching elements lose their namespace, not the matching elements
        // themselves.
        for (Object node : getDocument().selectNodes(".//" + elementName + "//*")) {
            AbstractElement element = (AbstractElement) node;
            element.setNamespace(null);
        }
    }
}
