package com.ec.eccore.util.transform;

import com.ec.eccore.util.io.IOHelper;
import com.ec.eccore.util.xml.XSLTHelper;
import com.ec.eccore.util.xml.XSLTItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Helper class for transformation actions
 */
public class TransformerHelper {
	
	private Logger log = Logger.getLogger(TransformerHelper.class.getName());

    /**
     * Transform the given document to a String.
     *
     * @param d         Document to transform.
     * @param map       Parameters for the transformer.
     * @param viewEvent The view event
     * @param className Classname of the transformer.
     * @return String with result data.
     */
    public String transformToString(org.dom4j.Document d,
            java.util.Map map,
            com.ec.eccore.controller.event.ViewEvent viewEvent,
            String className)
            throws ClassNotFoundException,
            javax.xml.transform.TransformerException,
            InstantiationException, IllegalAccessException, TransformerException {

        // The class must have a public no-argument constructor, or newInstance fails with
        // InstantiationException or IllegalAccessException.
        Class c = Class.forName(className);
        if (log.isDebugEnabled())
            log.debug("Got class, trying to instanciate new object.");
        Object o = c.newInstance();
        if (log.isDebugEnabled())
            log.debug("Casting to IDocumentToStringTransformer.");
        String result = null;
        // Any other type is rejected with the javax.xml TransformerException rather than this
        // package's TransformerException.
        if (o instanceof IDocumentToStringTransformer) {
            // startTime stays 0 unless info logging is on, and the elapsed time is only computed
            // under the same check.
            long startTime = 0;
            if (log.isInfoEnabled()) {
                startTime = System.currentTimeMillis();
            }
            
            IDocumentToStringTransformer trans = (IDocumentToStringTransformer) o;
            result = trans.transformToString(d, map, viewEvent);
            
            if (log.isInfoEnabled()) {
                long totalTime = System.currentTimeMillis() - startTime;
                log.info("Transforming finished: " + className + " [" + totalTime + "ms]");
            }
            return result;
        } 
        else {
            throw new javax.xml.transform.TransformerException("Class does not implement IDocumentToStringTransformer");
        }
    }

    /**
     * Method to transform a document. Returns a new document whereas the class
     * transforms the given document instance.
     *
     * @param d         Document to transform.
     * @param map       Parameters for the transformer.
     * @param viewEvent The view event
     * @param className Classname of the transformer.
     * @return The newly created and transformed document.
     */
    public org.dom4j.Document transform(org.dom4j.Document d,
            java.util.Map map,
            com.ec.eccore.controller.event.ViewEvent viewEvent,
            String className)
            throws ClassNotFoundException,
            javax.xml.transform.TransformerException,
            InstantiationException, IllegalAccessException, TransformerException {

    	// Without an output stream a binary transformer cannot be used, so such a class falls
    	// through to the document checks.
    	return transform(d, map, viewEvent, className, null);
    	
    }

    /**
     * Method to transform a document. Returns a new document whereas the class
     * transforms the given document instance.
     * 
     * If the transformer class is an IBinaryTransformer, and an OutputStream has also been provided in outputStream, 
     * the data from the binary transformer will be copied into the outputStream. 
     *
     * @param d              Document to transform.
     * @param map            Parameters for the transformer.
     * @param viewEvent      The view event
     * @param className      Classname of the transformer.
     * @param outputStream   OutputStream for the response.
     * @return The newly created and transformed document or null if the transformer is an IBinaryTransformer.
     */
    public org.dom4j.Document transform(org.dom4j.Document d,
            java.util.Map map,
            com.ec.eccore.controller.event.ViewEvent viewEvent,
            String className, java.io.OutputStream outputstream)
            throws ClassNotFoundException,
            javax.xml.transform.TransformerException,
            InstantiationException, IllegalAccessException, TransformerException {

        Class c = Class.forName(className);
        long startTime = 0;
        if (log.isDebugEnabled())
            log.debug("Got class [" + className + "], trying to instanciate new object.");
        Object o = c.newInstance();
        // Timing only starts when debug is on, matching the debug check that reads it at the end.
        if (log.isDebugEnabled())
        	startTime = System.currentTimeMillis();
        
        org.dom4j.Document result = null;
        // The binary branch is taken first, so a class implementing several interfaces is run as
        // binary whenever a stream is given; result then stays null.
        if (outputstream != null && o instanceof IBinaryTransformer) {
        	IBinaryTransformer trans = (IBinaryTransformer) o;
        	try {
        		InputStream transformedStream = trans.transformBinary(d, map, viewEvent);
        		// Closes the transformer's stream after copying; the caller's output stream is
        		// left open.
        		try(InputStream is = transformedStream ) {
        			IOHelper.InputToOutputStreamCopy(transformedStream, outputstream); 
        		}
        	} catch (IOException e) {
        		log.error("Error copying streams ",e);
        		throw new javax.xml.transform.TransformerException("Error in BinaryTransformer [" + className + "]" + e.toString(), e);
        	}
        }
        else if (o instanceof IDocumentTransformer) {
            IDocumentTransformer trans = (IDocumentTransformer) o;
             result = trans.transform(d, map, viewEvent);
        }
        else if (o instanceof IRequestTransformer) {
            IRequestTransformer trans = (IRequestTransformer) o;
            result = trans.transform(d, map);
        } 
        else {
            throw new javax.xml.transform.TransformerException("Class ["+className+"] does not implement IDocumentTransformer or IRequestTransformer");
        }

        if (log.isDebugEnabled()) {
            long totalTime = System.currentTimeMillis() - startTime;
            log.debug("Transformer " + className + " took [" + totalTime + "ms]" );
        }
        return result;
    }

    /**
     * Transform a document to a document with named transformers.
     *
     * @param transList List with transformers to run.
     * @param d         Document to transform.
     * @return Transformed document.
     */
    public org.dom4j.Document transformToDocument(List transList, org.dom4j.Document d)
            throws org.dom4j.DocumentException,
            ClassNotFoundException,
            javax.xml.transform.TransformerException,
            InstantiationException, IllegalAccessException, TransformerException {

        Iterator iter = null;
        org.dom4j.Document newD = null;
        if (!transList.isEmpty()) {


            if (log.isDebugEnabled()) {
                log.debug("About to run transformers, using " + transList.size() + " transformers");
            }
            iter = transList.iterator();
            while (iter.hasNext()) {
                Object o = iter.next();
                // Each step feeds on the previous step's output; the first step starts from the
                // input document.
                org.dom4j.Document currentDoc = (newD == null ? d : newD);
                if (o instanceof XSLTItem) {
                    // XSLTHelper takes a list, so each item is wrapped alone to keep the per-step
                    // order.
                    ArrayList xsltTemp = new ArrayList();
                    xsltTemp.add(o);
                    XSLTHelper XSLTHelper = new XSLTHelper();
                    newD = XSLTHelper.transformAsDocument(xsltTemp, currentDoc);

                } else if (o instanceof DocumentTransformerData) {
                    java.util.Map map = ((DocumentTransformerData) o).getParameter();
                    String javaName = ((DocumentTransformerData) o).getJavaClassName();
                    com.ec.eccore.controller.event.ViewEvent viewEvent =
                            ((DocumentTransformerData) o).getViewEvent();
                    newD = transform(currentDoc, map, viewEvent, javaName);
                } else {
                    // An unknown item is skipped and the current document passes through
                    // unchanged.
                    log.info("Transformer not recognised " + o.getClass().getName());
                    newD = currentDoc;
                }
            }
        } else {
            // An empty list returns the input document itself, not a copy.
            newD = d;
        }
        return newD;
    }

    /**
     * Transform a String to a String with named transformers.
     *
     * @param transList List with transformers to run.
     * @param s         String to transform.
     * @return Transformed string.
     */
    public String transformToString(List transList, String s)
            throws org.dom4j.DocumentException, IOException,
            ClassNotFoundException, javax.xml.transform.TransformerException,
            InstantiationException, IllegalAccessException, TransformerException {

        // An empty list returns the string unparsed, so it need not be well-formed XML.
        if (transList.isEmpty()) {
            return s;
        } else {
        	return transformToString(transList, org.dom4j.DocumentHelper.parseText(s));
        }
    }

    /**
     * Transform a document to a String with named transformers.
     *
     * @param transList List with transformers to run.
     * @param d         Document to transform.
     * @return Transformed string.
     */
    public String transformToString(List transList, org.dom4j.Document d)
            throws org.dom4j.DocumentException, IOException,
            ClassNotFoundException, javax.xml.transform.TransformerException,
            InstantiationException, IllegalAccessException, TransformerException {

        Iterator iter = null;
        String result = null;
        if (!transList.isEmpty()) {

            if (log.isDebugEnabled()) {
                log.debug("About to run transformers, using " + transList.size() + " transformers");
            }
            iter = transList.iterator();

            // Each step works on the original document and overwrites result, so only the last
            // item's output is returned; with items A, B the result is B applied to d.
            while (iter.hasNext()) {
                Object o = iter.next();
                if (o instanceof XSLTItem) {
                    ArrayList xsltTemp = new ArrayList();
                    xsltTemp.add(o);
                    XSLTHelper XSLTHelper = new XSLTHelper();
                    result = XSLTHelper.transformAsString(xsltTemp, d);
                } else if (o instanceof DocumentTransformerData) {
                    java.util.Map map = ((DocumentTransformerData) o).getParameter();
                    String javaName = ((DocumentTransformerData) o).getJavaClassName();
                    com.ec.eccore.controller.event.ViewEvent viewEvent =
                            ((DocumentTransformerData) o).getViewEvent();
                    result = transformToString(d, map, viewEvent, javaName);
                } else {
                    log.info("Transformer not recognised " + o.getClass().getName());
                    // An unknown item sets result to the plain XML of the input.
                    result = d.asXML();
                }
            }
        } else {
            result = d.asXML();
        }
        return result;
    }
}
