/*
 * Holds string constants used as lookup names: one JNDI name for a JDBC data source under the
 * java: namespace, and names for several components, most in pairs with a matching Home name.
 */
package com.ec.eccore.controller.event;

public class EjbKeys {

	public static final String DB_POOL = "java:jdbc/EnergyXDB";
	public static final String USER_EVENT_HANDLER = "UserEventHandler";
	public static final String USER_EVENT_HANDLER_HOME = "BusinessControllerHome";
	public static final String VIEW_EVENT_CONTEXT_FACTORY = "ViewEventContextFactory";
	public static final String VIEW_EVENT_CONTEXT_FACTORY_HOME = "ViewEventContextFactoryHome";
	public static final String WORK_FLOW_MANAGER = "WorkFlowManager";
	public static final String WORK_FLOW_MANAGER_HOME = "WorkFlowManagerHome";
	public static final String BUSINESS_EVENT_FINDER = "BusinessActionFactory";
	public static final String BUSINESS_EVENT_FINDER_HOME = "BusinessActionFactoryHome";
	public static final String OBJECT_ACCESS = "ObjectAccess";
	public static final String OBJECT_ACCESS_INFO_FACTORY = "ObjectAccessInfoFactory";
	/**
	 * These two names are fully qualified dotted names, unlike the short names above.
	 */
	public static final String CONTEXT_MENU_SESSION = "com.ec.eccore.ContextMenuSession";
	public static final String CONTEXT_MENU_ENTITY = "com.ec.eccore.ContextMenuEntity";
}
