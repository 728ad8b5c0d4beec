/*
 * Checks values in a submitted data document against the validation type that the screen arguments
 * name for each attribute, and reports which attributes failed. init() keeps the event's document.
 * execute() reads the name and value of each arg element, gets every matching property datavalue
 * through getAttributeValues(), and applies an object-name, function-name or select-expression
 * check. Failures are collected by attribute name and become a status-code-2 response; when
 * nothing fails, the response is returned unchanged.
 */
package com.ec.eccore.util.security.validation;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.ejb.UnableToMakeBusinessAction;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Validates a value of an object attribute. A DataObjects input XML is prepared and this action
 * validates the values of all attributes in the object. A screen argument XML specifies the
 * attribute names and an arbitrary value to indicate the validation type.
 * <p>
 * Screen argument XML:<br>
 * <pre>
 * {@code
 * <args>
 *   <arg name="INSTANCE_KEY" value="OBJECT_NAME"/>
 *   <arg name="FUNCTION_NAME" value="FUNCTION_NAME"/>
 *   <arg name="TRANSFORMATION" value="SELECT_EXPRESSION"/>
 * </args>
 * }
 * </pre>
 *
 */
public class ValidateAttributeValueAction extends AbstractBusinessAction
{
    private static final Logger log = Logger.getLogger(ValidateAttributeValueAction.class);

    private static final String ACTION_ARG_ELEMENT = "arg";
    private static final String ACTION_ARG_ATTR_NAME = "name";
    private static final String ACTION_ARG_ATTR_VALUE = "value";

    private static final String XPATH_DATA_OBJECT_PROPERTY = "/data/object/property[@name='%s']";
    private static final String PROPERTY_ATTR_DATAVALUE = "datavalue";

    private static final String VALIDATION_TYPE_OBJECT_NAME = "OBJECT_NAME";
    private static final String VALIDATION_TYPE_FUNCTION_NAME = "FUNCTION_NAME";
    private static final String VALIDATION_TYPE_SELECT_EXPRESSION = "SELECT_EXPRESSION";

    /**
     * Set in init(), so execute() must run after init() on the same instance.
     */
    private Document dataDoc;

    @Override
    public void init(UserEvent userEvent) throws UnableToMakeBusinessAction
    {
        super.init(userEvent);
        // Use the data document
        this.dataDoc = userEvent.getDocument();
    }

    @Override
    public Object execute(Connection conn) throws BusinessActionExecuteException
    {
        UserEventResponse response = new UserEventResponse();
        // Only the direct arg children of the screen-argument element are read.
        List<Element> actionArgs = getScreenArgXML().elements(ACTION_ARG_ELEMENT);

        // A set, so an attribute with several bad values is reported once; a HashSet gives no
        // fixed order in the message.
        Set<String> invalidAttributes = new HashSet<>();
        for (Element actionArg : actionArgs)
        {
            String attrName = actionArg.attributeValue(ACTION_ARG_ATTR_NAME);
            String validationType = actionArg.attributeValue(ACTION_ARG_ATTR_VALUE);

            for (String attrValue : getAttributeValues(attrName))
            {
                // Empty or absent values are skipped rather than reported, so a property without a
                // datavalue attribute passes.
                if (attrValue == null || attrValue.isEmpty())
                {
                    continue;
                }

                // Unrecognised validation types fall to the default branch and are not checked at
                // all.
                switch (validationType)
                {
                case VALIDATION_TYPE_OBJECT_NAME:
                    if (!TextResourceHelper.isValidSqlObjectName(attrValue))
                    {
                        log.debug("Invalid attribute value: " + attrName + "=" +
                                TextResourceHelper.removeCRLF(attrValue));
                        invalidAttributes.add(attrName);
                    }
                    break;
                case VALIDATION_TYPE_FUNCTION_NAME:
                    if (!TextResourceHelper.isValidSqlFunctionName(attrValue))
                    {
                        log.debug("Invalid attribute value: " + attrName + "=" +
                                TextResourceHelper.removeCRLF(attrValue));
                        invalidAttributes.add(attrName);
                    }
                    break;
                case VALIDATION_TYPE_SELECT_EXPRESSION:
                    try
                    {
                        // The returned expression is thrown away; only whether a
                        // ValidationException is raised matters here.
                        ValidationHelper.getValidatedSelectExpression(attrValue);
                    }
                    catch (ValidationException e)
                    {
                        log.debug("Invalid attribute value: " + attrName + "=" +
                                TextResourceHelper.removeCRLF(attrValue));
                        invalidAttributes.add(attrName);
                    }
                    break;
                default:
                    break;
                }
            }
        }

        // Example: an arg with name="TABLE" and value="OBJECT_NAME", plus a TABLE property whose
        // value fails the object-name check, gives status 2 and the text "The following attributes
        // have invalid values: [TABLE]".
        if (invalidAttributes.size() > 0)
        {
            response.setStatusCode(2);
            response.setText("The following attributes have invalid values: " + invalidAttributes.toString());
        }

        return response;
    }

    /**
     * Get attribute values from the data document.
     * @param attributeName Attribute name
     * @return List of attribute values
     */
    private List<String> getAttributeValues(String attributeName)
    {
        List<String> attributeValues = new ArrayList<>();
        // The attribute name is placed into the XPath as a quoted literal, so every
        // /data/object/property element with that name matches, and each one adds a value, which
        // may be null.
        List<Element> attributes = dataDoc.selectNodes(String.format(XPATH_DATA_OBJECT_PROPERTY, attributeName));
        for (Element attribute : attributes)
        {
            attributeValues.add(attribute.attributeValue(PROPERTY_ATTR_DATAVALUE));
        }
        return attributeValues;
    }
}
