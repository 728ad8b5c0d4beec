package com.ec.eccore.controller.event;

/**
 * <p>
 * WebKeys contains all keys which have been used in all event handling and
 * execution code throughout the whole BusinessEvent framework.
 * </p>
 */
public class WebKeys {

	/**
	 * The key under which the JAXB object which is used to store all arguments
	 * and information from this call can be obtained and changed.
	 */
	public static final String VIEW_EVENT = "VIEW_EVENT";

	/** Default EventFactory class */
	public static final String DEFAULT_EVENT_FACTORY_CLASS = "com.ec.eccore.controller.web.DefaultEventFactory";

	/** Class handling the user events */
	public static final String USER_EVENT_HANDLER_CLASS = "com.ec.eccore.controller.ejb.BusinessController";

	/**
	 * Name of the handler which needs to receive all arguments in order
	 * to handle the view event
	 */
	public static final String VIEW_EVENT_HANDLER = "/ViewEventHandler";

	/**
	 * Key to the Factory used to create the ViewEventContext which is attached
	 * to this ViewEvent
	 */
	public static final String VIEW_EVENT_CONTEXT_FACTORY = "VIEW_EVENT_CONTEXT_FACTORY";

	/** Key to the viewEventContext. 
	 * @deprecated use ViewEventUtil.getHolder and .getDefaultViewEventVO
	 */
	public static final String VIEW_EVENT_CONTEXT = "VIEW_EVENT_CONTEXT";

	/**
	 * Key of the work flow state.
	 */
	public static final String WORK_FLOW_STATE = "WORK_FLOW_STATE";


	/**
	 * Name of the HTTPRequest scope variable which will refer to the current
	 * list of presentationRenderers. This is an object of Type Class which
	 * refers to the
	 * com.ec.eccore.controller.web.presentationrenderer.PresentationsRedererCollection
	 * object used to store all the individual renderer classes to deal with
	 * individual presentation renderers.
	 */
	public static final String PRESENTATION_RENDERERS = "PRESENTATION_RENDERERS";

	/** a reference to a collection which contains all renderers */
	public static final String PRESENTATION_RENDERER_COLLECTION = "PRESENTATION_RENDERER_COLLECTION";

	/**
	 * This is the JSP page name used for the master error page.
	 */
	public static final String MASTER_ERROR_JSP = "master_error.jsp";

	/** Name of the request event attribute */
	public static final String REQUEST_EVENT = "REQUEST_EVENT";

	/** Default map to store all our parameters */
	public static final String VALUE_MAP_NAME = "SESSION_DEFAULT_VALUES";
	
	/**
	 * This is the session map name for the GM navigation default values, kept separate from
	 * VALUE_MAP_NAME.
	 */
	public static final String GM_NAV_VALUE_MAP = "SESSION_GM_DEFAULT_VALUES";

	/** Password changed Key */
	public static final String PASSWORD_CHANGED = "PASSWORD_CHANGED";

	/**
	 * Key used to lookup the name of the Signer class name.
	 */
	public static final String PKI_SIGNER_CLASS = "/com/ec/eccore/controller/web/pki/pkiSignerClass";

	/**
	 * Key used to lookup the name of the Verifier class name.
	 */
	public static final String PKI_VERIFIER_CLASS = "/com/ec/eccore/controller/web/pki/pkiVerifierClass";

	/**
	 * Key used to lookup the name of the Formatter class name.
	 */
	public static final String PKI_FORMATTER_CLASS = "/com/ec/eccore/controller/web/pki/pkiFormatterClass";

	/**
	 * Key used to access a DB key which defines whether data needs to be saved
	 * when signing fails or is not available.
	 *
	 */
	public static final String PKI_SAVE_WHEN_PKI_DISABLED = "/com/ec/eccore/controller/web/pki/pkiSaveWhenPKIDisabled";

	/**
	 * Key used to access a DB key which indicates whether the PKI service is
	 * unavailable.
	 */
	public static final String PKI_DISABLED_IND = "/com/ec/eccore/controller/web/pki/pkiServiceUnavailable";

	/**
	 * Key used to access the property to determine whether a signed document
	 * should be verified before it is saved.
	 */
	public static final String PKI_VERIFY_BEFORE_SAVE_KEY = "/com/ec/eccore/controller/web/pki/pkiVerifyBeforeSave";

	/** disable Navigation caches between page visits */
	public static final String DISABLE_NAVIGATOR_CACHE = "RetrieveArgs.DISABLE_NAVIGATOR_CACHE";

	/** url to send user to when they want to logout from session. */
	public static final String PKI_LOGOUT_URL = "/com/ec/eccore/controller/web/pki/pkiLogoutURL";

	/** header to check on HTTP requests for the user name */
	public static final String HTTP_HEADER_USERNAME = "http_header_user";
}
