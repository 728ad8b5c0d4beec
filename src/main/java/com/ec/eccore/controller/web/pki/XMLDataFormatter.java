/*
 * Turns a dom4j change document into the plain text used as the PKI signing payload. Each
 * data/object element whose status is not 'unchanged' becomes a starred block naming the screen,
 * component and action. One line per property element follows each block. A footer with the
 * session user id and the current date closes the text. When there are no object elements at all,
 * the result is an empty string with no footer.
 */
package com.ec.eccore.controller.web.pki;

import com.ec.eccore.util.session.ECSessionContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class XMLDataFormatter implements PKIDataFormatter {
	
	private static final Logger log = Logger.getLogger(XMLDataFormatter.class.getName());

	
	@Override
	public String format(Document doc, String screenId, String componentId) {
		
		StringBuilder sb = new StringBuilder();
		
		if (log.isDebugEnabled()) {
			log.debug("Converting following xml to text document: "+doc.asXML());
		}
		
		// 1. get info
		String userId = ECSessionContext.getUserId();
		String currentTime = formatDateToISOText(new Date(System.currentTimeMillis()));
		// 2. update text doc with actions
		List nodeList = doc.selectNodes("data/object");
		if (!nodeList.isEmpty()) {
			Iterator it = nodeList.iterator();
			while (it.hasNext()) {
				Node node = (Node) it.next();
				String actionType = ((Element)node).attributeValue("status");
				
				// An object without a status attribute gives null, which is not 'unchanged', so it
				// is still written out with 'Action type: null'.
				if (!"unchanged".equalsIgnoreCase(actionType)) {
					sb.append("***************************************************************\n");
					sb.append("Screen: "+screenId+"\n");
					sb.append("Component: "+componentId+"\n");
					sb.append("Action type: "+actionType+"\n\n");
					sb.append("Parameters:\n");
					Iterator i = node.selectNodes("property").iterator();
					while (i.hasNext()) {
						Element node2 = (Element) i.next();
						// For a removed object every property is parenthesised. Otherwise only
						// properties marked modify or create are. For example, name qty with
						// datavalue 5 gives a tab then ' (qty): 5', while an untouched unit of kg
						// gives a tab then '  unit : kg'.
						if ("remove".equalsIgnoreCase(((Element)node).attributeValue("status"))) {
							sb.append("\t ("+node2.attributeValue("name")+"): "+node2.attributeValue("datavalue")+"\n");
						} else if ("modify".equalsIgnoreCase(node2.attributeValue("status")) 
									|| "create".equalsIgnoreCase(node2.attributeValue("status"))) {
							sb.append("\t ("+node2.attributeValue("name")+"): "+node2.attributeValue("datavalue")+"\n");
						} else {
							sb.append("\t  "+node2.attributeValue("name")+" : "+node2.attributeValue("datavalue")+"\n");
						}
					}
				}
			}
			// 3. end appendix with user and current time
			sb.append("***************************************************************\n");
			// The footer is written whenever object elements exist, even if every one was
			// unchanged and no block precedes it.
			sb.append("User: "+userId+"\n");
			sb.append("Document was created: "+currentTime+"\n\n");
		}
		
		if (log.isDebugEnabled()) {
			log.debug("Converted XML to: "+sb.toString());
		}
		
		return sb.toString();
	}
	
	
	private String formatDateToISOText(Date date) {
        // Only the calendar date in yyyy-MM-dd form is kept, in the default time zone. A new
        // formatter per call means no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(date);
		return dateString;
    }
	
}
