/*
 * Resolves the value described by an XML arg element, choosing the case from its valuetype
 * attribute: a request parameter, the event itself, a customise property, the result of a method
 * called by reflection, an XPath selection or concatenation, or a constant converted by its
 * datatype attribute. The three-argument entry point adds two cases that read a request-object
 * element and sends every other valuetype to the single-argument path. The event field is set by
 * the overloads that take an event and is read later by the single-argument path, including by
 * nested arg elements resolved during the same call. Only the single-argument path can translate
 * its result.
 */
package com.ec.eccore.util.xml;

import com.ec.eccore.controller.event.Event;
import com.ec.eccore.util.customise.model.ejb.CustomiseMgr;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.Node;

public class XMLResolveArgs {

  private static final Logger log = Logger.getLogger(XMLResolveArgs.class);

  private Event event = null;

  /**
   * Handles the two valuetypes that need objectElement, plus a function variant whose method args
   * may also use them; any other valuetype goes to the single-argument overload, which reads the
   * event stored just below.
   */
  public Object resolveArgumentValue(Element arg, Event event, Element objectElement) {
    boolean isDebug = log.isDebugEnabled();
    this.event = event;

    Object value = null;

    // scenario: Get value from Java code using Reflection
    if ("function".equalsIgnoreCase(arg.attributeValue("valuetype"))) {
      Object retValue = null;

      String argValue = arg.attributeValue("value");
      // The value must contain a dot: "com.x.Util.format" splits into class "com.x.Util" and
      // method "format"; with no dot, lastIndexOf gives -1 and substring throws
      // StringIndexOutOfBoundsException.
      String className = argValue.substring(0, argValue.lastIndexOf("."));
      String methodName = argValue.substring(argValue.lastIndexOf(".") + 1);

      // Constructor args come from a child constructor element, while the direct arg children are
      // the method args.
      List<Element> constArgList = findConstructorArgs(arg);

      List argList = arg.selectNodes("arg");

      if (isDebug) {
        log.debug("Trying to run [" + className + "::" + methodName + "()] by reflection.");
      }

      try {

        Class cls = Class.forName(className);
        Class[] constructorTypes = getFormalMethodArguments(constArgList);
        // getConstructor finds only a public constructor with exactly these parameter types, so
        // with no constructor element the class needs a public no-arg constructor.
        Constructor ct = cls.getConstructor(constructorTypes);
        // Constructor args go through the single-argument path, so unlike the method args below
        // they cannot use the request-object valuetypes.
        Object[] constructorArgList = getActualMethodArguments(constArgList);
        Object object = ct.newInstance(constructorArgList);

        Class[] methodTypes = getFormalMethodArguments(argList);
        Object[] methodArgs = getActualMethodArguments(argList, event, objectElement);

        Method method = cls.getMethod(methodName, methodTypes);

        // Reflection failures, including an exception thrown inside the invoked method, are logged
        // and leave retValue null; the result is returned without the translation step.
        retValue = method.invoke(object, methodArgs);

      } catch (ReflectiveOperationException e) {
        log.error("Got an exception: " + e.getMessage(), e);
      }

      if (isDebug) {
        log.debug("Resolved function: [" + argValue + "] [" + retValue + "]");
      }

      return retValue;
    }

    // scenario: Get a property value from a Request Object
    else if ("requestObjectValue".equalsIgnoreCase(arg.attributeValue("valuetype"))) {
      String propertyName = arg.attributeValue("value");

      // Looks for a property child whose name attribute equals the value; if none matches, value
      // stays null.
      Element propertyElement = (Element) objectElement.selectSingleNode("property[@name='" + propertyName + "']");

      if (propertyElement != null) {
        value = propertyElement.attributeValue("datavalue");
      }
    }

    // scenario: Get status from a Request Object
    else if ("requestObjectStatus".equalsIgnoreCase(arg.attributeValue("valuetype"))) {
      value = objectElement.attributeValue("status");
    }

    else {
      // Only this branch can translate its result; the two request-object branches return raw
      // attribute values.
      value = this.resolveArgumentValue(arg);
    }

    return value;
  }

  /**
   * Finds the constructor arguments used to instantiate the class before the actual method is searched for by
   * reflection.
   */
  private List<Element> findConstructorArgs(Element arg) {
    // An empty list makes the caller select the public no-arg constructor.
    List<Element> constArgList = Collections.emptyList();

    Node constructorNode = arg.selectSingleNode("constructor");

    if (constructorNode != null) {
      List constructorArgs = constructorNode.selectNodes("arg");
      if (constructorArgs != null) {
        constArgList = constructorArgs;
      }
    }
    return constArgList;
  }

  /**
   * Stores the event in the field so the single-argument path and its nested args can read it.
   */
  public Object resolveArgumentValue(Element arg, Event event) {
    this.event = event;

    return this.resolveArgumentValue(arg);
  }

  /**
   * Translates when the name is one of the two button names or when a translate attribute says yes
   * or true; an explicit attribute wins, so buttonCaption with translate="no" is returned as is. A
   * null result returns before any of these checks.
   */
  public Object resolveArgumentValue(Element arg) {

    Object obj = _resolveArgumentValue(arg);
    if (obj == null) {
      return null;
    }

    boolean translate = false;

    String name = arg.attributeValue("name");

    if (name != null && name.equals("RetrieveArgs.buttonCaption"))
      translate = true;

    if (name != null && name.equals("RetrieveArgs.buttonTooltip"))
      translate = true;

    String trans = arg.attributeValue("translate");
    if (trans != null)
      translate = trans.equalsIgnoreCase("yes") || trans.equalsIgnoreCase("true");

    if (translate) {
      TextResourceHelper trh = new TextResourceHelper();
      return trh.doTranslation(obj.toString());
    }

    return obj;
  }

  /**
   * Dispatches on valuetype; any valuetype not matched here is treated as a constant.
   */
  private Object _resolveArgumentValue(Element arg) {
    boolean isDebug = log.isDebugEnabled();

    // scenario: Get an attribute from Request
    if ("requestParam".equalsIgnoreCase(arg.attributeValue("valuetype"))) {
      if (event != null) {
        // Tries the plain name first, then the prefixed one: value "id" checks "id" and then
        // "RetrieveArgs.id", returning null when neither is set.
        String theValue = event.getParameter(arg.attributeValue("value"));
        // try with "RetrieveArgs." prefix
        if (theValue == null) {
          theValue = event.getParameter("RetrieveArgs." + arg.attributeValue("value"));
        }
        if (isDebug) {
          log.debug("Resolving requestParam: [" + arg.attributeValue("value") + "] [" + theValue + "]");
        }
        return theValue;
      } else {
        // With no event the caller receives this error text as the value, not null.
        return "Error: ViewEvent is null, can't resolve value.";
      }
    }

    // scenario: pass the event itself
    else if ("viewevent".equalsIgnoreCase(arg.attributeValue("valuetype"))) {
      if (event != null) {
        return event;
      } else {
        return "Error: ViewEvent is null, can't resolve value.";
      }
    }

    // scenario: get Customise Property
    else if ("customiseProperty".equalsIgnoreCase(arg.attributeValue("valuetype"))) {
      String key = arg.attributeValue("value");
      // Defaults to the current day as a java.sql.Date when no date arg is given or it cannot be
      // parsed.
      Date date = new Date((new java.util.Date()).getTime());

      Element dateArg = (Element) arg.selectSingleNode("arg");
      if (dateArg != null) {
        // The optional first nested arg supplies the date and must resolve to a String or the cast
        // throws ClassCastException; a ParseException keeps the default date.
        String value = (String) resolveArgumentValue(dateArg, event);
        if (value != null) {
          try {
            date = DateHelper.toDate(value);
          } catch (ParseException e) {
            log.error("Got an exception: " + e.getMessage(), e);
          }
        }
      }

      if (isDebug) {
        log.debug("Get customise property [" + key + "] for date [" + date.toString() + "]");
      }

      Object value = null;
      try {
        // A NamingException or FinderException is logged and the property resolves to null.
        value = CustomiseMgr.getCustomiseView().getProperty(key).getValue(date);
      } catch (NamingException e) {
        log.error("Got an exception: " + e.getMessage(), e);
      } catch (FinderException e) {
        log.warn("Customise property [" + key + "] for date [" + date.toString() + "] not found. " + e.getMessage());
      }

      return value;
    }

    // scenario: Get value from Java code using Reflection
    else if ("function".equalsIgnoreCase(arg.attributeValue("valuetype"))) {
      Object retValue = null;

      String argValue = arg.attributeValue("value");
      String className = argValue.substring(0, argValue.lastIndexOf("."));
      String methodName = argValue.substring(argValue.lastIndexOf(".") + 1);

      List<Element> constArgList = findConstructorArgs(arg);
      List argList = arg.selectNodes("arg");

      if (isDebug) {
        log.debug("Trying to run [" + className + "::" + methodName + "()] by reflection.");
      }

      try {

        Class cls = Class.forName(className);
        Class[] constructorTypes = getFormalMethodArguments(constArgList);
        Constructor ct = cls.getConstructor(constructorTypes);
        Object[] constructorArgList = getActualMethodArguments(constArgList);
        Object object = ct.newInstance(constructorArgList);

        Class[] methodTypes = getFormalMethodArguments(argList);
        Object[] methodArgs = getActualMethodArguments(argList);

        Method method = cls.getMethod(methodName, methodTypes);

        retValue = method.invoke(object, methodArgs);

      } catch (ReflectiveOperationException e) {
        log.error("Got an exception: " + e.getMessage(), e);
      }

      if (isDebug) {
        log.debug("Resolved function: [" + argValue + "] [" + retValue + "]");
      }

      return retValue;
    }

    // scenario: valuetype 'class' is not resolved
    else if ("class".equals(arg.attributeValue("valuetype"))) {
      return null;
    }

    // scenario: select the nodes matched by an XPath expression
    else if ("subXml".equalsIgnoreCase(arg.attributeValue("valuetype"))) {
      log.debug("Resolving subXml with XPath : " + arg.attributeValue("value"));
      // The XPath in value is evaluated with this arg element as the context, giving the list of
      // matched nodes.
      return arg.selectNodes(arg.attributeValue("value"));
    }

    // scenario: Xpath could point to a list of XML items and they will be concatenated
    else if ("XPath".equalsIgnoreCase(arg.attributeValue("valuetype"))) {
      String retValue = "";
      String argValue = arg.attributeValue("value");

      log.debug("Resolving XPath expression: [" + argValue + "]");

      if (argValue != null) {
        // Strips an outer concat( ), e.g. "concat('a','b')" becomes "'a','b'", which the loop
        // below splits on commas and evaluates piece by piece to give "ab".
        argValue = argValue.replaceFirst("concat\\((.*)\\)", "$1");
      }

      log.debug("XPath list [" + argValue + "].");

      // 'concat' function is used just as a method to describe a list of Xpaths
      // that are to be resolved sequentially, so the formal XPath list is
      // passed as argument of this 'concat'
      if (argValue != null) {
        for (String xpathExp : argValue.split(",")) {
          Object result = arg.selectObject(xpathExp);

          // A node contributes its text and any other result its string form; a null value
          // attribute returns "".
          retValue += result instanceof org.dom4j.Node ? ((org.dom4j.Node) result).getText() : "" + result;

          log.debug("XPath [" + xpathExp + "] resolved into: [" + retValue + "]");

        }
      }

      return retValue;

    }

    // scenario: 'constant valuetype'
    else {
      Object value = null;
      String datatype = arg.attributeValue("datatype");
      String strValue = arg.attributeValue("value");

      // A missing datatype makes the value a plain String.
      if (datatype == null) {
        log.debug("Datatype attribute missing for: [" + strValue + "] using it as java.lang.String.");
        datatype = "string";
      }

      if ("string".equalsIgnoreCase(datatype) || "java.lang.String".equals(datatype)) {
        value = strValue;
      } else if ("byte".equalsIgnoreCase(datatype)) {
        // The numeric parses throw NumberFormatException on bad text, which is not caught here;
        // "char" takes the first character and throws on an empty value.
        value = Byte.valueOf(strValue);
      } else if ("short".equalsIgnoreCase(datatype)) {
        value = Short.valueOf(strValue);
      } else if ("int".equalsIgnoreCase(datatype)) {
        value = Integer.valueOf(strValue);
      } else if ("long".equalsIgnoreCase(datatype)) {
        value = Long.valueOf(strValue);
      } else if ("float".equalsIgnoreCase(datatype)) {
        value = Float.valueOf(strValue);
      } else if ("double".equalsIgnoreCase(datatype)) {
        value = Double.valueOf(strValue);
      } else if ("char".equalsIgnoreCase(datatype)) {
        value = strValue.charAt(0);
      } else if ("boolean".equalsIgnoreCase(datatype)) {
        value = Boolean.valueOf(strValue);
      } else if ("object".equalsIgnoreCase(datatype)) {
        value = strValue;
      } else {
        try {

          // Any other datatype is a class name that needs a public String constructor, e.g.
          // "java.math.BigDecimal" with value "1.5"; failures are logged and give null.
          Class constrClass = Class.forName(datatype);
          Class[] constructorTypes = { String.class };
          Constructor ct = constrClass.getConstructor(constructorTypes);
          Object[] constructorArgs = { strValue };

          value = ct.newInstance(constructorArgs);

        } catch (ReflectiveOperationException e) {
          log.error("Got an exception: " + e.getMessage(), e);
        }
      }
      if (isDebug) {
        log.debug("Resolved constant: [" + datatype + "] [" + strValue + "]");
      }
      return value;
    }
  }

  /**
   * If a class is compared with the type retrieved from method.getParameterTypes() it should fulfill: type.equals(int.class), for the rest
   * Class.forName(type) should be fine!
   */
  private Class[] getFormalMethodArguments(List<Element> args) {
    Class[] methodTypes = new Class[args.size()];
    int pos = 0;
    try {
      for (Element subArg : args) {
        String datatype = subArg.attributeValue("datatype");
        if (datatype == null || datatype.isEmpty()) {
          datatype = "string";
        }
        if ("byte".equalsIgnoreCase(datatype)) {
          methodTypes[pos] = Byte.TYPE;
        } else if ("short".equalsIgnoreCase(datatype)) {
          methodTypes[pos] = Short.TYPE;
        } else if ("int".equalsIgnoreCase(datatype)) {
          methodTypes[pos] = Integer.TYPE;
        } else if ("long".equalsIgnoreCase(datatype)) {
          methodTypes[pos] = Long.TYPE;
        } else if ("float".equalsIgnoreCase(datatype)) {
          methodTypes[pos] = Float.TYPE;
        } else if ("double".equalsIgnoreCase(datatype)) {
          methodTypes[pos] = Double.TYPE;
        } else if ("char".equalsIgnoreCase(datatype)) {
          methodTypes[pos] = Character.TYPE;
        } else if ("boolean".equalsIgnoreCase(datatype)) {
          methodTypes[pos] = Boolean.TYPE;
        } else if ("string".equalsIgnoreCase(datatype)) {
          methodTypes[pos] = String.class;
        } else if ("object".equalsIgnoreCase(datatype)) {
          methodTypes[pos] = Object.class;
        } else {
          methodTypes[pos] = Class.forName(datatype);
        }
        if (log.isDebugEnabled()) {
          log.debug("Formal method arg: [" + methodTypes[pos] + "]");
        }
        pos++;
      }
    } catch (ClassNotFoundException e) {
      log.error("Got an exception: " + e.getMessage(), e);
    }
    return methodTypes;
  }

  /**
   * Resolves each arg in order through the single-argument path, so positions line up with the
   * types from getFormalMethodArguments; invoke unboxes the boxed values for primitive parameters.
   */
  private Object[] getActualMethodArguments(List<Element> args) {
    Object[] methodArgs = new Object[args.size()];
    int pos = 0;
    for (Element subArg : args) {
      methodArgs[pos] = this.resolveArgumentValue(subArg);
      pos++;
    }
    return methodArgs;
  }

  /**
   * Resolves each arg through the three-argument path so nested args can read the request-object
   * element.
   */
  private Object[] getActualMethodArguments(List<Element> args, Event ev, Element el) {
    Object[] methodArgs = new Object[args.size()];
    int pos = 0;
    for (Element subArg : args) {
      methodArgs[pos] = this.resolveArgumentValue(subArg, ev, el);
      pos++;
    }
    return methodArgs;
  }

}
