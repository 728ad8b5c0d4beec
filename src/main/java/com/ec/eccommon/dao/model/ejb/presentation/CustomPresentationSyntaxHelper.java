/*
 * Adds presentation attributes to the property elements of a result XML document.
 * applyPresentationSyntax first gathers the navigator object IDs from the view event's document
 * and the user's default profile. For each class element it then looks up that class's Config. It
 * copies every matching syntax name and value onto the property element and onto any sibling
 * property whose name ends in _POPUP.
 */
package com.ec.eccommon.dao.model.ejb.presentation;

import com.ec.eccore.controller.event.ViewEvent;
import com.ec.eccore.util.customise.model.ejb.CustomiseMgr;
import com.ec.eccore.util.security.ObjectAccessInfo;
import com.ec.eccore.util.security.ObjectAccessMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class CustomPresentationSyntaxHelper {
    private static Logger log = Logger.getLogger(CustomPresentationSyntaxHelper.class);

    /**
     * Collects the trimmed text of the OBJECT_ID1, OBJECT_ID2, ... children and stops at the first
     * missing number. If OBJECT_ID1 and OBJECT_ID2 exist but OBJECT_ID3 does not, the list holds
     * two IDs. If neither model element is found, the list is empty.
     */
    private static List<String> getNavigatorObjects(ViewEvent viewEvent) {
        List<String> objectList = new ArrayList<String>();

        Document doc = viewEvent.getDocument();
        // The XPath ".." selects the parent of the first NAV_MODEL element, which holds the
        // OBJECT_ID children; GROUP_MODEL's parent is tried only when no NAV_MODEL exists.
        Element navigatorElement = (Element) doc.selectSingleNode("//NAV_MODEL/..");
        if (navigatorElement == null) {
            navigatorElement = (Element) doc.selectSingleNode("//GROUP_MODEL/..");
        }
        if (navigatorElement != null) {
            if (log.isDebugEnabled()) {
                log.debug("Nav element: " + navigatorElement.asXML());
            }
            boolean search = true;
            for (int i = 1; search; i++) {
                final Element objectElement = (Element) navigatorElement.selectSingleNode("OBJECT_ID" + i);
                if (objectElement != null) {
                    objectList.add(objectElement.getTextTrim());
                } else {
                    search = false;
                }
            }
        }
        log.debug("Navigator objects: " + objectList);
        return objectList;
    }

    public static void applyPresentationSyntax(Document resultDoc, ViewEvent viewEvent) {
        final List<String> navObjectList = CustomPresentationSyntaxHelper.getNavigatorObjects(viewEvent);

        // Unless rules were stored under an empty profile, an empty profile falls back to the
        // DEFAULT profile on lookup; it stays empty when the setting is null or access is denied.
        String profile = "";
        try {
            profile = CustomiseMgr.getCustomiseView().getProperty("/com/ec/eccore/util/personalisation/defaultProfile").getValueString();
            if (profile == null) {
                profile = "";
            } else {
                final ObjectAccessInfo oai = ObjectAccessMgr.getObjectAccessInfo();
                final int accessLevel = oai.getAccessLevel(profile);
                // An access level of zero or below means the profile may not be used, so clearing
                // it makes the DEFAULT profile rules apply instead.
                if (accessLevel <= 0) {
                    log.warn("You dont have access to use profile: " + profile + " Setting profile = \"\"");
                    profile = "";
                }
            }
            log.debug("CustomPresentationSyntax. Profile : " + profile);
        }
        catch (EJBException e) {
            log.error("Caught exception while getting profile: ", e);
        }
        catch (FinderException e) {
            log.error("Caught exception while getting profile: ", e);
        }
        catch (NamingException e) {
            log.error("Caught exception while getting profile: ", e);
        }

        // Each class element's name attribute selects the Config; with the database provider,
        // getConfig may run a query the first time a class is seen.
        for (Element classElement : (List<Element>) (resultDoc.selectNodes("/data/class"))) {
            String className = classElement.attributeValue("name");
            Config config = ConfigProviderService.getConfigProvider().getConfig(className);
            for (Element propertyElement : (List<Element>) (classElement.selectNodes("property"))) {
                String propertyName = propertyElement.attributeValue("name");
                Set<PresentationSyntax> presentationSyntaxSet =
                        config.getPresentationSyntaxSet(propertyName, viewEvent.getViewID(), profile, navObjectList);
                for (PresentationSyntax syntax : presentationSyntaxSet) {
                    // Each syntax is also copied onto a property named after this one plus _POPUP,
                    // for example CODE_POPUP for CODE.
                    for (Element popupElement : (List<Element>) (classElement.selectNodes("property"))) {
                        if (popupElement.attributeValue("name").equals(propertyName+"_POPUP"))
                            popupElement.addAttribute(syntax.getName(), syntax.getValue());
                    }
                    // In dom4j, addAttribute replaces the value of an attribute that already has
                    // that name, so a configured syntax can overwrite an existing attribute.
                    propertyElement.addAttribute(syntax.getName(), syntax.getValue());
                }
            }
        }
    }
}
