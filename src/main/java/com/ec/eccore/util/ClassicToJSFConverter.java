package com.ec.eccore.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.tree.AbstractElement;

/**
 *  This class is responsible for converting the classic Energyx screen XML for JSF.
 *  Two steps are involved:
 *  	1) Modify classic screen XML tree structure for JSF convenience, prior to its conversion into screenlet tags.
 *  	2) Convert screen XML elements into screenlet JSF facelets using Dom4J.
 *  Name convention: {@code Facelets} refers to JSF (XHTML) files. {@code Faclets/JSF DOM} refers to
 *  	DOM representation of Faclets/JSF pages.
 *  	Other than generating JSF pages, this class also provides access to JSF properties file.
 */
public class ClassicToJSFConverter {
	public static final String ECT_SCREENLETCONFIG = "ect:screenletConfig";
	public static final String ECT_GRIDCONTAINER = "ect:gridContainer";
	public static final String ECT_GRIDROW = "ect:gridRow";
	public static final String ECT_GRIDCELL = "ect:gridCell";
	
	private static final Logger log = Logger.getLogger(ClassicToJSFConverter.class);

	private static volatile boolean propertiesLoaded = false;
	private static final Properties jsfProperties = new Properties();
	private static final List<String> nativePopupScreenList = new ArrayList<>();

	/**
	 * Load properties from the classpath on first use.
	 */
	private static void lazyLoadProperties() {
		// Double-checked locking relies on propertiesLoaded being volatile, so the fully loaded
		// properties and list are visible to threads that skip the lock. On IOException the flag
		// stays false and every later call retries the load.
		if (!propertiesLoaded) {
			synchronized (ClassicToJSFConverter.class) {			
				if (!propertiesLoaded) {	// double-checked locking
					log.debug("JSF Configuration file has been modified, about to reload file...");

					try {
						// Properties.load throws NullPointerException, not IOException, when the
						// resource is missing, so that case escapes the catch below.
						jsfProperties.load(ClassicToJSFConverter.class.getResourceAsStream("/energyx_jsf.properties"));
						// Entries are not trimmed here, unlike getList, so "a, b" stores " b" and
						// isNativePopupScreen must match the raw text. An empty property yields a
						// single "" entry.
						nativePopupScreenList.addAll(Arrays.asList(jsfProperties.getProperty("nativePopupScreens", "").split(",")));
						log.debug("Reloaded JSF Configuration, " + jsfProperties.size() + " properties in file [/energyx_jsf.properties]");
						// Set last so that a load that fails partway is not marked as done.
						propertiesLoaded = true;

					} catch (IOException e) {
						log.error("Can't load JSF Configuration from file [/energyx_jsf.properties], Error: " + e.getMessage(), e);
					}
				}
			}
		}
	}
	
	/**
	 * Exact, case-sensitive match against the untrimmed nativePopupScreens entries.
	 */
	public static boolean isNativePopupScreen(String urlPath) {
		lazyLoadProperties();
		return nativePopupScreenList.contains(urlPath);
	}

	public static String get(String name) {
		lazyLoadProperties();
		if (log.isDebugEnabled()) {
			log.debug("JSFproperty: [" + name + "]=[" + jsfProperties.getProperty(name) + "]");
		}
		return jsfProperties.getProperty(name);
	}

	public static String get(String name, String defaultValue) {
		lazyLoadProperties();
		if (log.isDebugEnabled()) {
			log.debug("JSFproperty: [" + name + "]=[" + jsfProperties.getProperty(name) + "]");
		}
		return jsfProperties.getProperty(name, defaultValue);
	}
	
	/**
	 * Splits on commas, trims each entry and drops empty ones. For example "a, ,b," gives [a, b],
	 * and a missing key gives an empty list.
	 */
	public static List<String> getList(String name) {
		List<String> sList = new ArrayList<String>();
		String[] tmpStr = get(name, "").split(",");
		for (String element : tmpStr) {
			element = element.trim();
			if (element.length() > 0)
				sList.add(element);
		}
		return sList;
	}
	/**
	 * Modifies the classic screen XML in place so that it can be used by JSF.
	 * <p>
	 * Warning: the order of steps in this method must be carefully organized, otherwise it cannot run properly.
	 * 
	 * @param document Screen XML
	 */
	public static void convertToJSF(final Document document) {
		lazyLoadProperties();

		log.debug("Converting screen XML from Classic to JSF...");
		
		// origUri is null if the document has no /screen root. For a component
		// document origUri is unused.
		Element screenRoot = (Element) document.selectSingleNode("/screen");
		String origUri = screenRoot != null ? screenRoot.attributeValue("id") : null;
		
		// change jsp name to jsf for us to load classic screens
		Iterator<Element> it;
		Element jspElement;
		for (it = document.selectNodes("/screen/jsp").iterator(); it.hasNext(); ) {
			jspElement = it.next();
			jspElement.addAttribute("module", get("com.ec.frmw.jsf.module"));
			
			// For example, screen id "/x/y" gives "/jsf/x/y.jsf".
			String jsfFileName = "/jsf" + origUri + ".jsf";
			jspElement.addAttribute("name", jsfFileName);
		}
		for (it = document.selectNodes("/component/jsp").iterator(); it.hasNext(); ) {
			jspElement = it.next();
			jspElement.addAttribute("module", "com.ec.frmw.jsf");
			// getText() throws NullPointerException if a component jsp element has no name
			// attribute.
			if("/screenlet.jsp".equalsIgnoreCase(jspElement.selectSingleNode("@name").getText()))
				jspElement.addAttribute("name", "/screenlet.jsf");
		}
        
		Element component;
		// component of class screenlet.textview
		log.debug("looking for treeview.xslt");
		for (Element e : (List<Element>) document.selectNodes("//transformer[@url='/com.ec.frmw.pf.screenlet.textfileviewer/textview.xslt']")) {
			// The component is the transformer's grandparent (transformer, renderer, component).
			// Like the checks below, this one tests class.
			component = ((Element) e.selectSingleNode("../.."));
			if (component.attributeValue("class") == null) {
				component.addAttribute("class", get("com.ec.frmw.jsf.screenlet.textview"));
			}
			e.detach();
		}
		
		//component containing xslt instead of jstl
		for (it = document.selectNodes("//transformer[@url='/com.ec.pf.screenlet.treeview/treeview.xslt']").iterator(); it.hasNext(); ) {
			Element treeViewTrans = it.next();
			treeViewTrans.detach();
			log.debug("treeview.xslt removed from Screen XML.");
		}
		
		for (it = document.selectNodes("/screen/renderer/transformer[@class='com.ec.pf.screenlet.common.model.web.ScreenTransformer']").iterator(); it.hasNext(); ) {
			Element transElement = it.next();
			transElement.addAttribute("class", "com.ec.frmw.jsf.ScreenTransformer");
		}
		
		// Component classes must be assigned before transformers are detached. A component that
		// still has no class when it reaches the catch-all loop below gets the "undefined"
		// screenlet.
		for (Element e : (List<Element>) document.selectNodes("//transformer[@class='com.ec.pf.screenlet.form.model.web.FormTransformer' "
				+ "or @url='/com.ec.pf.screenlet.form/form.xslt']")) {
			component = (Element) e.selectSingleNode("../..");
			if (component.attributeValue("class") == null) {
				component.addAttribute("class", get("com.ec.frmw.jsf.screenlet.form"));
			}
			e.detach();
		}
		//jstl transformers
		for (Element e : (List<Element>) document.selectNodes("//transformer[@class='com.ec.pf.screenlet.common.model.web.ContextMenuTransformer']")) {
			e.detach();
		}
		for (Element e : (List<Element>) document.selectNodes("//transformer[@class='com.ec.pf.screenlet.form.model.web.FormNavigatorTransformer']")) {
			component = (Element) e.selectSingleNode("../..");
			if (component.attributeValue("class") == null) {
				component.addAttribute("class", get("com.ec.frmw.jsf.screenlet.form"));
			}
			// transformer
			Element formNavTransformer = DocumentHelper.createElement("transformer");
			formNavTransformer.addAttribute("class", "com.ec.pf.screenlet.common.model.web.JSFFormNavigatorTransformer");
			Element renderer = (Element) e.selectSingleNode("..");
			renderer.add(formNavTransformer);
			e.detach();
		}
		for (Element e : (List<Element>) document.selectNodes("//transformer[@class='com.ec.pf.screenlet.table.model.web.TableTransformer']")) {
			component = (Element) e.selectSingleNode("../..");
			if (component.attributeValue("class") == null) {
				component.addAttribute("class", get("com.ec.frmw.jsf.screenlet.table"));
			}
			e.detach();
		}
		for (Element e : (List<Element>) document.selectNodes("//transformer[@class='com.ec.frmw.pf.screenlet.graph.model.web.GraphImage']")) {
			component = (Element) e.selectSingleNode("../..");
			if (component.attributeValue("class") == null) {
				component.addAttribute("class", get("com.ec.frmw.jsf.screenlet.graph.classic"));
			}
			e.detach();

			// This runs on the component after the transformer is removed. Renaming name to class
			// here keeps these services out of the generic name-to-class mapping loop below, which
			// only touches services without a class.
			for (Element serv : (List<Element>) component.selectNodes("service[@name='/com.ec.pf.screenlet.common/retrieve_service.js']")) {
				serv.addAttribute("class", "com.ec.frmw.jsf.service.ClassicGraphService");
				serv.remove(serv.attribute("name"));
			}
		}
        // set the class for button components
        for (Element component2 : (List<Element>) document.selectNodes("//component[service/@name='/com.ec.pf.screenlet.button/button_retrieve_service.js']")) {
            if (component2.attributeValue("class") == null) {
                component2.addAttribute("class", get("com.ec.frmw.jsf.screenlet.button"));
            }
        }
		// set the class to tab control components
        for (Element tabControlComponent : (List<Element>) document.selectNodes("//component[service/@name='/com.ec.pf.screenlet.tab/tab_control_service.js']")) {
        	String alignment;
        	if (tabControlComponent.attributeValue("class") == null) {
        		tabControlComponent.addAttribute("class", get("com.ec.frmw.jsf.screenlet.tab.tabControl"));
        	}

        	// normalize the alignment, only top and bottom are accepted
        	alignment = "top";	// default
        	Element alignmentArg = (Element) tabControlComponent.selectSingleNode("service[@name='/com.ec.pf.screenlet.tab/tab_control_service.js']/arg[@name='alignment']");
        	if (alignmentArg != null) {
        		String preAl = alignmentArg.attributeValue("value");
        		// preAl is null when the arg lacks a value attribute, and equals then throws
        		// NullPointerException.
        		if (preAl.equals("top") || preAl.equals("bottom")) {	// don't trust that it's a valid value
        			alignment = preAl;
        		}
        	}
        	tabControlComponent.addAttribute("alignment", alignment);
        	
        	// Change configuration of tab control
        	String tabControlName = tabControlComponent.attributeValue("name");					// tab control name
        	Element tabItemContainer = tabControlComponent.addElement("tabItemContainer");		// container for tab items
        	// Assumes the structure row, column, component: the grandparent of the tab control is
        	// its row.
        	Element containingRow = tabControlComponent.getParent().getParent();				// this tab control resides in this row
        	Element parent = (Element) containingRow.getParent();  								// rows of this element are moved into tab items

        	// This selects every sibling row of the containing row, including that row itself. A
        	// row joins a tab only if it holds a tab item that references this control.
        	List<Element> oldTabRows = parent.selectNodes("row");
        	for (Element oldTabRow : oldTabRows) {

        		// find first tab item from current row
        		Element firstTabComponent = (Element) oldTabRow.selectSingleNode("descendant::component[service[@name='/com.ec.pf.screenlet.tab/tab_item_service.js'][arg[@name='tabControlRef'][@value='" + tabControlName + "']]][1]");	// get first tab of current screen XML tab row
        		if (firstTabComponent != null) {

        			Element firstTabComponentTabItemService = (Element) firstTabComponent.selectSingleNode("service[@name='/com.ec.pf.screenlet.tab/tab_item_service.js']");
        			// Throws NullPointerException if the tab item service has no "tab" arg.
        			Element tabNameElement = (Element) firstTabComponentTabItemService.selectSingleNode("arg[@name='tab']");	// get tab name from current tab, which is original

        			String tabName = tabNameElement.attributeValue("value");

        			String tabId = "/" + tabName;

        			Element newTabItem = tabItemContainer.addElement("component");				// add component for this tab item
        			newTabItem.addAttribute("class", get("com.ec.frmw.jsf.screenlet.tab.tabItem"));
        			newTabItem.addAttribute("id", tabId);
        			newTabItem.addAttribute("name", tabName);

        			// The per-tab label is stored on the control as an arg named tabName + "Name",
        			// for example "tab1Name". It is consumed here so that it does not stay in the
        			// control config.
        			Element tabControlNameElement = (Element) tabControlComponent.selectSingleNode("service[@name='/com.ec.pf.screenlet.tab/tab_control_service.js']/arg[@name='" + tabName + "Name']");
        			if (tabControlNameElement != null) {
        				newTabItem.addAttribute("fullname", tabControlNameElement.attributeValue("value"));
        				tabControlNameElement.detach();
        			} else {
        				newTabItem.addAttribute("fullname", firstTabComponent.attributeValue("fullname"));
        			}

        			Element tabItemServiceElement = newTabItem.addElement("service");			// create a new tab item service to the top and give it the same functionality as the components that already are on the tab.
        			// Both class values are looked up in the properties by the classic JS service
        			// name, so those keys must exist or the class attribute is not set.
        			tabItemServiceElement.addAttribute("class", get("/com.ec.pf.screenlet.tab/tab_item_service.js"));
        			Element linkServiceElement = newTabItem.addElement("service");
        			linkServiceElement.addAttribute("class", get("/com.ec.pf.screenlet.common/link_service.js"));
        			Element componentLinkServiceArg = linkServiceElement.addElement("arg");		// add parent element
        			componentLinkServiceArg.addAttribute("name", "parent");
        			componentLinkServiceArg.addAttribute("value", tabControlName);
        			componentLinkServiceArg.addAttribute("datatype", "object");
        			componentLinkServiceArg.addAttribute("valuetype", "constant");


        			// Handle tab enabled/disabled
        			Element tabEnabledElement = (Element) tabControlComponent.selectSingleNode("service[@name='/com.ec.pf.screenlet.tab/tab_control_service.js']/arg[@name='" + tabName + "Enable']");	// get tab enable value
        			if (tabEnabledElement != null) {
        				// if the tab enable value exists, move it to 'enabled' property of the newly created tab item component
        				tabEnabledElement.detach();
        				tabEnabledElement.addAttribute("name", "enabled");
        				tabItemServiceElement.add(tabEnabledElement);	// inject this argument to tab item service
        			}

        			// for all tab components within current tab row element:
        			//					1) link those components to new tab;
        			//					2) remove their tab item service of this tab control;
        			//          then detach this row and append it to the tab item
        			List<Element> tabComponents = oldTabRow.selectNodes("descendant::component[service/@name='/com.ec.pf.screenlet.tab/tab_item_service.js']");
        			// This matches tab items for any control, but only links and services that
        			// reference this control are rewritten.
        			for (Element tabComponent : tabComponents) {
        				Element componentLinkService = (Element) tabComponent.selectSingleNode("service[@name='/com.ec.pf.screenlet.common/link_service.js']");
        				if (componentLinkService != null) {
        					componentLinkServiceArg = (Element) componentLinkService.selectSingleNode("arg[@name='parent']");
        					if (componentLinkServiceArg != null) {
        						String componentLinkServiceParent = componentLinkServiceArg.attributeValue("value");
        						if (tabControlName.equals(componentLinkServiceParent))
        							componentLinkServiceArg.addAttribute("value", tabName);	// this component now belongs to new tab
        					}
        				}
        				Element componentTabItemService = (Element) tabComponent.selectSingleNode("service[@name='/com.ec.pf.screenlet.tab/tab_item_service.js']");
        				if (componentTabItemService != null) {
        					Element componentTabItemServiceArg = (Element) componentTabItemService.selectSingleNode("arg[@name='tabControlRef']");
        					if (componentTabItemServiceArg != null) {
        						String componentTabItemServiceControl = componentTabItemServiceArg.attributeValue("value");
        						if (tabControlName.equals(componentTabItemServiceControl)) { // is this tab item service what we are looking for?
        							componentTabItemService.detach();
        						}
        					}
        				}
        			}

        			// append this row to the tab
        			newTabItem.add(oldTabRow.detach());
        		}
        	}

        }
        // Catch-all for components that no transformer rule classified, so every component has a
        // class for generateComponent.
        for (Element component2 : (List<Element>) document.selectNodes("//component")) {
        	if (component2.attributeValue("class") == null) {
        		component2.addAttribute("class", get("com.ec.frmw.jsf.screenlet.undefined"));
        	}
        }
		// remove url arguments of retrieve and insert services
		for (Element arg : (List<Element>) document.selectNodes("//component/service[@name='/com.ec.pf.screenlet.common/retrieve_service.js']/arg[@name='url']")) {
			arg.detach();
		}
		// Matches are collected across all three services before any detach, so detaching cannot
		// affect the later selections.
		List<Element> args = new ArrayList<Element>();
		args.addAll(document.selectNodes("//component/service[@name='/com.ec.pf.screenlet.table/insert_service.js']/arg[@name='url']"));
		args.addAll(document.selectNodes("//component/service[@name='/com.ec.pf.screenlet.form/insert_service.js']/arg[@name='url']"));
		args.addAll(document.selectNodes("//component/service[@name='/com.ec.pf.screenlet.common/insert_service.js']/arg[@name='url']"));
		for (Element arg : args) {
			arg.detach();
		}
		// move url to actions
		for (Element arg : (List<Element>) document.selectNodes("//component/service[@name='/com.ec.pf.screenlet.common/save_service.js']/arg[@name='url']")) {
			// The url arg is kept but renamed to "actions" and stripped of value, valuetype and
			// datatype, leaving only the name.
			arg.attribute("name").setValue("actions");
			String[] attributes = {"value", "valuetype", "datatype"};
			for (String attr : attributes) {
				Attribute a = arg.attribute(attr);
				if (a != null) {
					a.detach();
				}
			}
		}
		for (Element arg : (List<Element>) document.selectNodes("//component/service[@name='/com.ec.pf.screenlet.common/execute_business_event_service.js']/arg[@name='url']")) {
			arg.attribute("name").setValue("actions");
			String[] attributes = {"value", "valuetype", "datatype"};
			for (String attr : attributes) {
				Attribute a = arg.attribute(attr);
				if (a != null) {
					a.detach();
				}
			}
		}
		for (Element arg : (List<Element>) document.selectNodes("//component/service[@name='/com.ec.revn.sp/execute_business_event_service.js']/arg[@name='url']")) {
			arg.attribute("name").setValue("actions");
			String[] attributes = {"value", "valuetype", "datatype"};
			for (String attr : attributes) {
				Attribute a = arg.attribute(attr);
				if (a != null) {
					a.detach();
				}
			}
		}
		for (Element arg : (List<Element>) document.selectNodes("//component/service[@name='/com.ec.revn.frmw/run_business_event_service.js']/arg[@name='url']")) {
			arg.attribute("name").setValue("actions");
			String[] attributes = {"value", "valuetype", "datatype"};
			for (String attr : attributes) {
				Attribute a = arg.attribute(attr);
				if (a != null) {
					a.detach();
				}
			}
		}
		for (Element arg : (List<Element>) document.selectNodes("//component/service[@name='/com.ec.pf.screenlet.button/run_procedure_service.js']/arg[@name='url']")) {
			arg.attribute("name").setValue("actions");
			String[] attributes = {"value", "valuetype", "datatype"};
			for (String attr : attributes) {
				Attribute a = arg.attribute(attr);
				if (a != null) {
					a.detach();
				}
			}
		}
		for (Element arg : (List<Element>) document.selectNodes("//component/service[@name='/com.ec.pf.statusarea/hints_n_tips_listener_service.js']/arg[@name='url']")) {
			arg.attribute("name").setValue("actions");
			String[] attributes = {"value", "valuetype", "datatype"};
			for (String attr : attributes) {
				Attribute a = arg.attribute(attr);
				if (a != null) {
					a.detach();
				}
			}
		}
		for (Element arg : (List<Element>) document.selectNodes("//component/service[@name='/com.ec.prod.ha.screens/custom_execute_business_event_service.js']/arg[@name='url']")) {
			arg.attribute("name").setValue("actions");
			String[] attributes = {"value", "valuetype", "datatype"};
			for (String attr : attributes) {
				Attribute a = arg.attribute(attr);
				if (a != null) {
					a.detach();
				}
			}
		}
		for (Element arg : (List<Element>) document.selectNodes("//eventresponse"))
			arg.detach();
		for (Element arg : (List<Element>) document.selectNodes("//requesttransformer[@class='com.ec.pf.screenlet.common.model.web.Formatter']"))
			arg.detach();
		
		//Handle invalid/deprecated services
		List<String> deprecatedServices = getList("deprecatedServices");
		// This must run after every step that renames service names to class attributes above,
		// because services that already have a class are left alone.
		for (Element service : (List<Element>) document.selectNodes("//service")) {
			if (service.attributeValue("class") == null) {
				String serviceName = service.attributeValue("name");
				
				// Remove deleted services from the stack
				if (deprecatedServices.contains(serviceName)) {
					// A deprecated service is detached but still goes through the mapping below.
					// If it has a mapping it gets a class while detached, so it stays removed
					// either way.
					service.detach();
				}
				
				// Property keys are the classic JS service names. When name is absent,
				// getProperty(null) throws NullPointerException.
				String jsfServiceName = get(serviceName);
				if (jsfServiceName != null) {
					service.addAttribute("class", jsfServiceName);
					service.remove(service.attribute("name"));
				} else {
					log.debug("EC Classic JS Service [" + serviceName + "] does not have a JSF mapping in energyx_jsf.properties");
					service.detach();	// remove services without a JSF mapping
				}
			}
		}

		//Resolve XPath arguments into constants
		for (Element arg : (List<Element>) document.selectNodes("//arg[@valuetype='XPath']")) {
			String argValue = arg.attributeValue("value");
			log.debug("Resolving XPath expression: [" + argValue + "]");

			// The stored value is evaluated as an XPath relative to the arg. A non-String result,
			// such as a node list or a number, causes a ClassCastException.
			String resolvedXpath = (String)arg.selectObject(arg.attributeValue("value"));

			// An unresolved or empty result leaves the arg unchanged as XPath.
			if ((resolvedXpath == null || resolvedXpath.isEmpty()) == false) {
				arg.addAttribute("value", resolvedXpath);
				arg.addAttribute("valuetype", "constant");
				log.debug("XPath [" + argValue + "] resolved into: [" + resolvedXpath + "]");
			}
		}

		// This runs last so that url args that survived the removals and renames above get their
		// "/FrontController/" prefix stripped. For example "/FrontController/a" becomes "/a".
		for (Element arg : (List<Element>) document.selectNodes("//component/service/arg[@name='url']")) {
			String argValue = arg.attributeValue("value");
			if (argValue != null && argValue.startsWith("/FrontController/")) {
				arg.attribute("value").setValue(argValue.replaceFirst("/FrontController/", "/"));
			}
		}
	}

	//------------------------------------------- Facelets conversion support
	private static final Namespace defaultNS = new Namespace("", "http://www.w3.org/1999/xhtml");

	/**
	 * Use Dom4J to generate Facelets/JSF DOM from the layout of a Screen XML.
	 * 
	 * @param doc Screen XML document
	 * @return Facelets (JSF) DOM
	 */
	public static Document createFacletsTemplate(Document doc) {
		Document newDoc = DocumentFactory.getInstance().createDocument();

		Element rootEl = generatePrefix(newDoc);

		// The relative path only resolves from the document node to the /screen root. A null
		// layout causes a NullPointerException in generateContainer.
		Element docLayout = (Element) doc.selectSingleNode("screen/layout");
		generateContainer(rootEl, docLayout);

		return newDoc;
	}

	/**
	 * Generate Facelets prefixes by Dom4J.
	 * @param doc the owner document for Facelets
	 * @return the {@code ui:define} element that receives the screen content
	 */
	private static Element generatePrefix(Document doc) {
		// The prefixes are declared as plain attributes, while the elements are created in the
		// default XHTML namespace.
		Element e = doc.addElement(new QName("ui:composition", defaultNS));
		e.addAttribute("template", "/xhtml/screen/screen.xhtml");
		e.addAttribute("xmlns:f", "http://java.sun.com/jsf/core");
		e.addAttribute("xmlns:ui", "http://java.sun.com/jsf/facelets");
		e.addAttribute("xmlns:ec", "http://java.sun.com/jsf/composite/screenlet");
		e.addAttribute("xmlns:ect", "http://energycomponents.com/ectags");
		e.addAttribute("xmlns:p", "http://primefaces.org/ui");

		// All screen content goes into the ui:define named "ecScreen" of the template.
		e = e.addElement(new QName("ui:define", defaultNS));
		e.addAttribute("name", "ecScreen");
		
		return e;
	}

	/**
	 * Generate container element for Facelets.
	 * 
	 * @param parent the new Facelets container
	 * @param container container of screen XML
	 */
	private static void generateContainer(Element parent, Element container) {
		Element newContainer = parent.addElement(new QName(ECT_GRIDCONTAINER, defaultNS));
		for (Element row : (List<Element>) container.selectNodes("row"))
			generateRow(newContainer, row);
	}

	/**
	 * Generate row element for Facelets.
	 * 
	 * @param parent Facelets container
	 * @param row screen XML row
	 */
	private static void generateRow(Element parent, Element row) {
		Element newRow = parent.addElement(new QName(ECT_GRIDROW, defaultNS));
		// Only column and nested layout children are emitted, in document order. Other children
		// are ignored.
		for (Element child : (List<Element>) row.elements()) {
			if ("column".equalsIgnoreCase(child.getName()))
				generateColumn(newRow, child);
			else if ("layout".equalsIgnoreCase(child.getName()))	// nested layout
				generateContainer(newRow, child);
		}
	}

	/**
	 * Generate column cell for Facelets.
	 */
	private static void generateColumn(Element parent, Element col) {
		Element comp = (Element) col.selectSingleNode("component");
		// A cell is emitted only for a column that holds a component. Split layouts are added as
		// siblings of the cell in the row, not inside it.
		if (comp != null) {
			Element newCol = parent.addElement(new QName("ect:gridCell", defaultNS));

			generateComponent(newCol, comp);
		}

		List<Element> vertSplitAreas = col.selectNodes("container/layout");
		for (Element child : vertSplitAreas)
			generateContainer(parent, child);
	}

	/**
	 * Generate component (screenlet) for Facelets.
	 */
	private static void generateComponent(Element parent, Element component) {
		Element newComponent = parent.addElement(new QName("temp", defaultNS));
		String clazz = component.attributeValue("class");
		// Uses the simple class name. For example "a.b.TabScreenlet" gives the tag
		// "ect:tabScreenlet", and "x.FormScreenlet" gives "ec:formScreenlet".
		clazz = clazz != null ? clazz.substring(clazz.lastIndexOf('.') + 1) : "Screenlet-id-not-found";
		clazz = firstToLowerCase(clazz);

		// FIXME temporary imposition, must be a tag prefix mapping here
		String namespace = "tabScreenlet".equals(clazz) ? "ect:" : "ec:";

		// rename the placeholder element to the screenlet tag, keeping the default namespace
		newComponent.setQName(new QName(namespace + clazz, defaultNS));

		// --(optional) modify attributes of Element to make it fit with JSF
		newComponent.addAttribute("id", component.attributeValue("name"));
		newComponent.addAttribute("label", component.attributeValue("fullname"));
		generateComponentContent(newComponent, component);

		// Would have to iterate the container in the tab before further processing
		for (Element child : (List<Element>) component.selectNodes("tabItemContainer/component"))
			generateComponent(newComponent, child);

		for (Element child : (List<Element>) component.selectNodes("row"))
			generateRow(newComponent, child);

		for (Element child : (List<Element>) component.selectNodes("container/layout"))
			generateContainer(newComponent, child);
	}

	/**
	 * Generate screenlet content by importing screenlet's children elements.
	 */
	private static void generateComponentContent(Element parent, Element component) {
		// This copies the whole component subtree, so tabs, rows, layouts and jsp are removed from
		// the copy below. generateComponent emits them separately.
		Element c = (Element) component.createCopy(new QName(ECT_SCREENLETCONFIG, defaultNS));
		// The component's attributes are dropped; id and label are carried on the screenlet tag
		// instead.
		c.setAttributes(null);
		c.addAttribute("energyx-version", "3");
		// The package implementation version may be null, and then "null" appears before the "$".
		c.addAttribute("screenXmlConversion",
				ClassicToJSFConverter.class.getPackage().getImplementationVersion() + "$"+ 
				String.format("%tFT%<tT", Calendar.getInstance()));	// add ISO 8601 local date and time to the attribute
		parent.add(c);

		// Each selection removes only the first match in document order; any further matching
		// elements stay in the config.
		Element sub = (Element) c.selectSingleNode(".//tabItemContainer");	// remove nested tab item structure
		if (sub != null)
			sub.detach();
		sub = (Element) c.selectSingleNode(".//row");	// remove nested row structure
		if (sub != null)
			sub.detach();
		sub = (Element) c.selectSingleNode(".//layout");	// remove nested layout structure
		if (sub != null)
			sub.detach();
		sub = (Element) c.selectSingleNode(".//jsp");	// remove jsp element
		if (sub != null)
			sub.detach();

		List<AbstractElement> children = c.selectNodes(".//*");	// move all descendants into the default namespace
		for (AbstractElement child : children)
			child.setNamespace(defaultNS);
	}

	/**
	 * Throws on an empty string. The class fallback above guarantees a non-empty name unless the
	 * class ends with a dot.
	 */
	private static String firstToLowerCase(String string) {
		return Character.toLowerCase(string.charAt(0)) + string.substring(1);
	}
}
