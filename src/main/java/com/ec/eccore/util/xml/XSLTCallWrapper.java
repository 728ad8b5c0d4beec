/*
 * Turns an arg element into a string for use during an XSLT transformation: the value is resolved
 * against the view event, null becomes "null", and the text is Unicode-encoded and then
 * URL-encoded. A single XMLResolveArgs per wrapper keeps the event of the latest call.
 * makeDocument copies a W3C DOM node tree into dom4j elements.
 */
package com.ec.eccore.util.xml;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.URLEncoder;
import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wrapper class to be used in XSLT transformation to resolve dynamic arguments at runtime.
 */
public class XSLTCallWrapper {

  private XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();

  public String getValue(Element elem, ViewEvent viewEvent) {

    Object resolvedValue = xmlResolveArgs.resolveArgumentValue(elem, viewEvent);

    // A null result becomes the literal text "null", so the encoders below always get a string.
    String val = (resolvedValue == null) ? "null" : resolvedValue.toString();

    val = TextResourceHelper.encodeUnicode(val);

    return URLEncoder.encode(val);

  }


  /**
   * Recursively copies the node's name, attributes and child elements; text nodes return null and
   * are skipped, so character content is dropped.
   */
  private Element makeDocument(Node node) {

    if (node.getNodeType() == Node.TEXT_NODE) {
      // don't process any text nodes
      return null;
    }

    Element elem = DocumentHelper.createElement(node.getNodeName());

    NamedNodeMap att = node.getAttributes();
    if (att != null) {
      for (int i = 0; i < att.getLength(); i++) {
        Node attr = att.item(i);
        elem.addAttribute(attr.getNodeName(), attr.getNodeValue());
      }
    }

    NodeList childs = node.getChildNodes();
    if (childs != null) {
      for (int i = 0; i < childs.getLength(); i++) {
        Element child = makeDocument(childs.item(i));
        if (child != null) {
          elem.add(child);
        }
      }
    }
    return elem;
  }
}
