/*
 * JPA entity for one CNTX_MENU_ITEM row, a context menu entry of a business function component,
 * which can also render itself as dom4j XML. Y/N indicator columns are read and written through
 * boolean accessors, and the action parameters are loaded eagerly from CNTX_MENU_ITEM_PARAM. The
 * transient component must be set first, as ContextMenuEntityHelper.findByComponentID does,
 * because getFullComponentUrl and both XML builders derive URLs from it. getContextMenuXMLElements
 * produces the menu entry and getScreenService produces the matching service definition; the
 * button ID derived from the item code ties the two together.
 */
package com.ec.eccore.model.entities;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Cacheable
@Table(name = "CNTX_MENU_ITEM")
public class ContextMenuItem implements Serializable {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 8963942469148030342L;
	@Transient
	private Logger log = Logger.getLogger(ContextMenuItem.class);

	/**
	 * Context menu primary key.
	 */
	@EmbeddedId
	private ContextMenuItemId id;

	/**
	 * Context menu display name.
	 */
	@Column(name = "NAME")
	private String name;

	/**
	 * Component code.
	 */
	@Column(name = "COMP_CODE")
	private String compCode;

	/**
	 * Business function code.
	 */
	@Column(name = "BF_CODE")
	private String bfCode;

	/**
	 * Contex menu description.
	 */
	@Column(name = "DESCRIPTION")
	private String description;

	/**
	 * Action class name.
	 */
	@Column(name = "ACTION_CLASS_NAME")
	private String actionClassName;

	/**
	 * Render type.
	 */
	@Column(name = "RENDER_TYPE")
	private String renderType;

	/**
	 * Auto save indicator.
	 */
	@Column(name = "AUTO_SAVE_IND")
	private String autoSaveInd;

	/**
	 * Remark enabled indicator.
	 */
	@Column(name = "REMARK_IND")
	private String remarkEnabledInd;

	/**
	 * Service scope.
	 */
	@Column(name = "ACTION_ROW_SCOPE")
	private String scope;

	/**
	 * Threshold level used for the object access condition of the item.
	 */
	@Column(name = "THRESHOLD_LEVEL")
	private Long thresholdLevel;

	@Transient
	private boolean validateRowCount;

	/**
	 * MIN selected row.
	 */
	@Column(name = "MIN_SELECTED_ROW")
	private Long minSelectedRow;

	/**
	 * MAX selected row.
	 */
	@Column(name = "MAX_SELECTED_ROW")
	private Long maxSelectedRow;

	/**
	 * Condition message to display.
	 */
	@Column(name = "FUNC_MESSAGE")
	private String conditionMessage;

	/**
	 * Condition function code for the item.
	 */
	@Column(name = "FUNC_VALIDATION")
	private String conditionCode;

	/**
	 * Confirm Message.
	 */
	@Column(name = "CONFIRM_MESSAGE")
	private String confirmMessage;

	/**
	 * Sort order.
	 */
	@Column(name = "SORT_ORDER")
	private String sortOrder;

	/**
	 * Action parameterts for this context menu item.
	 */
	@OneToMany(mappedBy = "item", fetch = FetchType.EAGER)
	@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
	private List<ContextMenuItemParameter> actionParameters;

	/**
	 * Indicator determines adding simple divider to the context menu.
	 */
	@Column(name = "DIVIDER_IND")
	private String addDividerInd;

	/**
	 * Related component.
	 */
	@Transient
	private BusinessFunctionComponent component;

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;

	}

	public String getActionClassName() {
		return actionClassName;
	}

	public void setActionClassName(String actionClassName) {
		this.actionClassName = actionClassName;
	}

	public List<ContextMenuItemParameter> getActionParameters() {
		return actionParameters;
	}

	public void setActionParameters(
			List<ContextMenuItemParameter> actionParameters) {
		this.actionParameters = actionParameters;
	}

	/**
	 * True only for the exact value "Y"; null, "N" or any other value reads as false. The setter
	 * always writes "Y" or "N", never null, and isAutoSave and isRemarkEnabled follow the same
	 * rule.
	 */
	public boolean isAddDivider() {
		if ("Y".equals(addDividerInd)) {
			return true;
		}
		return false;
	}

	public void setAddDivider(boolean addDivider) {
		if (addDivider) {
			this.addDividerInd = "Y";
		} else {
			this.addDividerInd = "N";
		}
	}

	public boolean isAutoSave() {
		if ("Y".equals(autoSaveInd)) {
			return true;
		}
		return false;
	}

	public void setAutoSave(boolean autoSave) {
		if (autoSave) {
			this.autoSaveInd = "Y";
		} else {
			this.autoSaveInd = "N";
		}
	}

	public String getConditionCode() {
		return conditionCode;
	}

	public void setConditionCode(String conditionCode) {
		this.conditionCode = conditionCode;
	}

	public String getConditionMessage() {
		return conditionMessage;
	}

	public void setConditionMessage(String conditionMessage) {
		this.conditionMessage = conditionMessage;
	}

	public String getConfirmMessage() {
		return confirmMessage;
	}

	public void setConfirmMessage(String confirmMessage) {
		this.confirmMessage = confirmMessage;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ContextMenuItemId getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompCode() {
		return compCode;
	}

	public void setCompCode(String compCode) {
		this.compCode = compCode;
	}

	public String getBfCode() {
		return bfCode;
	}

	public void setBfCode(String bfCode) {
		this.bfCode = bfCode;
	}

	public String getScope() {
		return scope;
	}

	/**
	 * A null argument stores "selectedRows". The id is mapped on a field, so JPA fills fields
	 * directly and bypasses this setter, which means a null column still leaves scope null.
	 */
	public void setScope(String scope) {
		if (scope != null) {
			this.scope = scope;
		} else {
			this.scope = "selectedRows";
		}
	}

	public Long getThresholdLevel() {
		return thresholdLevel;
	}

	public void setThresholdLevel(Long thresholdLevel) {
		this.thresholdLevel = thresholdLevel;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		// Appends every declared get/is method in the order reflection returns them, which is not
		// fixed. getContextMenuXMLElements and getScreenService are invoked too, so printing an
		// item also builds its XML. A getter that throws, such as getFullComponentUrl before a
		// component is set, leaves its name with an empty value, because the name is written
		// before the exception is swallowed.
		Method[] method = this.getClass().getDeclaredMethods();
		for (int i = 0; i < method.length; i++) {
			String methodName = method[i].getName();

			if (methodName.startsWith("get") || methodName.startsWith("is")) {
				sb.append("\n\t");
				sb.append(methodName);
				sb.append(": ");
				try {
					sb.append(method[i].invoke(this));
				} catch (IllegalArgumentException | IllegalAccessException
						| InvocationTargetException e) {
					// Do nothing
				}
			}
		}

		return sb.toString();
	}

	public Long getMaxSelectedRow() {
		return maxSelectedRow;
	}

	public void setMaxSelectedRow(Long maxSelectedRow) {
		this.maxSelectedRow = maxSelectedRow;
	}

	public Long getMinSelectedRow() {
		return minSelectedRow;
	}

	public void setMinSelectedRow(Long minSelectedRow) {
		this.minSelectedRow = minSelectedRow;
	}

	public boolean isValidateRowCount() {
		// Both bounds must be set. Example: min 1,
		// max 3 validates; min 4, max 2 does not.
		return maxSelectedRow != null && minSelectedRow != null
				&& maxSelectedRow >= minSelectedRow;
	}

	public boolean isRemarkEnabled() {
		if ("Y".equals(remarkEnabledInd)) {
			return true;
		}
		return false;

	}

	public void setRemarkEnabled(boolean remarkEnabled) {
		if (remarkEnabled) {
			this.remarkEnabledInd = "Y";
		} else {
			this.remarkEnabledInd = "N";
		}
	}

	public void setRenderType(String renderType) {
		this.renderType = renderType;
	}

	public String getRenderType() {
		return renderType;
	}

	public BusinessFunctionComponent getComponent() {
		return component;
	}

	public void setComponent(BusinessFunctionComponent component) {
		this.component = component;
	}

	/**
	 * Gives the business function URL, a slash, then the component code: "/sales/orders" and
	 * "grid" give "/sales/orders/grid", the same form findByComponentID splits. It throws
	 * NullPointerException when no component has been set.
	 */
	public String getFullComponentUrl() {
		return getComponent().getBusinessFunction().getUrl()
				+ '/' + getComponent().getCode();
	}

	/**
	 * Returns one or two sibling item elements, an optional divider first and then the menu item,
	 * so callers can append them in order.
	 */
	public Collection<Element> getContextMenuXMLElements() {
		Collection<Element> elements = new LinkedList<Element>();

		if (isAddDivider()) {
			Element divider = DocumentHelper.createElement("item");
			divider.addAttribute("id", "divider");
			elements.add(divider);
		}

		Element menuItem = DocumentHelper.createElement("item");
		menuItem.addAttribute("id", getId().getItemCode());
		menuItem.addAttribute("text", getName());
		menuItem.addAttribute("mouseover", getDescription());
		menuItem.addAttribute("renderType", getRenderType());

		Element cond = menuItem.addElement("conditions");
		Element objAccess = cond.addElement("objectAccess");
		// String.valueOf on a null threshold gives the text "null". The object access key is the
		// full component URL plus the item code, e.g. "/sales/orders/grid/approve".
		objAccess.addAttribute("threshold", String.valueOf(getThresholdLevel()));
		objAccess.setText(getFullComponentUrl() + "/"
				+ getId().getItemCode());

		if (isValidateRowCount()) {
			Element valRow = cond.addElement("function");
			String message;
			// Long.equals compares values. For example, min 2 and max 2 give "...on 2 rows", min 1
			// and max 1 give "...on 1 row", and min 1 and max 3 give "...on 1 to 3 rows" with the
			// text validateSelectedRowCount(1,3).
			if (getMinSelectedRow().equals(getMaxSelectedRow())) {
				if (getMaxSelectedRow() > 1) {
					message = "This operation can only be performed on "
							+ getMaxSelectedRow() + " rows";
				} else {
					message = "This operation can only be performed on "
							+ getMaxSelectedRow() + " row";
				}

			} else {
				message = "This operation can only be performed on "
						+ getMinSelectedRow() + " to " + getMaxSelectedRow()
						+ " rows";
			}

			valRow.addAttribute("message", message);
			valRow.addAttribute("show", "hidden");
			valRow.setText("validateSelectedRowCount(" + getMinSelectedRow()
					+ "," + getMaxSelectedRow() + ")");

		}

		// A custom condition needs both its message and its code; if either is missing, no
		// function element is added. Unlike the hidden row-count check, it is shown as disabled.
		if (getConditionMessage() != null && getConditionCode() != null) {
			Element valRow = cond.addElement("function");
			valRow.addAttribute("message", getConditionMessage());
			valRow.addAttribute("show", "disabled");
			valRow.setText(getConditionCode());
		}

		Element action = menuItem.addElement("action");

		// Each parameter becomes a name/value arg, in the order of the loaded list.
		for (ContextMenuItemParameter parameter : getActionParameters()) {
			Element actPar = action.addElement("arg");
			actPar.addAttribute("name", parameter.getParameterName());
			actPar.addAttribute("value", parameter.getParameterValue());
		}

		if (isRemarkEnabled()) {
			Element actPar = action.addElement("arg");
			actPar.addAttribute("name", "add_comment");
			actPar.addAttribute("value", "true");
		}

		if (getConfirmMessage() != null) {
			Element actPar = action.addElement("arg");
			actPar.addAttribute("name", "confirm");
			actPar.addAttribute("value", getConfirmMessage());
		}
		// Items with an action class also get the button ID plus the target and send args that
		// route the click to the component. getScreenService registers its service with this same
		// ID as buttonIDRef, which links the two.
		if (hasExecuteBusinessActionService()) {
			if (getButtonID() != null) {
				Element actPar = action.addElement("arg");
				actPar.addAttribute("name", "buttonID");
				actPar.addAttribute("value", getButtonID());
			}
			Element actParTarget = action.addElement("arg");
			actParTarget.addAttribute("name", "target");
			actParTarget.addAttribute("value", "this.component");

			Element actParBtnClik = action.addElement("arg");
			actParBtnClik.addAttribute("name", "send");
			actParBtnClik.addAttribute("value", "buttonClicked");
		}

		elements.add(menuItem);
		if (log.isDebugEnabled()) {
			log.debug("Context menu element: " + getFullComponentUrl() + "/"
					+ getId().getItemCode() + "\n" + menuItem.asXML());
		}
		return elements;
	}

	/**
	 * Returns null when there is no action class. Otherwise it builds a service element that runs
	 * the configured action class, passing the item's scope, the button ID as buttonIDRef, and the
	 * auto-save flag as "true" or "false".
	 */
	public Element getScreenService() {
		String actionClass = getActionClassName();

		if (!hasExecuteBusinessActionService()) {
			return null;
		}
		Element serviceElm = DocumentHelper.createElement("service");
		serviceElm.addAttribute("class",
				"com.ec.frmw.jsf.service.ExecuteBusinessEventService");

		Element urlElm = serviceElm.addElement("arg");
		urlElm.addAttribute("name", "actions");

		Element rexuestxsltElm = urlElm.addElement("requestxslt");
		rexuestxsltElm.addAttribute("url",
				"/com.ec.pf.screenlet.common/formater.xslt");

		Element actionElm = urlElm.addElement("action");
		actionElm.addAttribute("class", actionClass);

		Element scopeElm = serviceElm.addElement("arg");
		scopeElm.addAttribute("name", "scope");
		scopeElm.addAttribute("value", getScope());
		scopeElm.addAttribute("datatype", "string");

		Element menuItemIdRefElm = serviceElm.addElement("arg");
		menuItemIdRefElm.addAttribute("name", "buttonIDRef");
		menuItemIdRefElm.addAttribute("value", getButtonID());
		menuItemIdRefElm.addAttribute("datatype", "string");

		Element autoSaveElm = serviceElm.addElement("arg");
		autoSaveElm.addAttribute("name", "autoSave");
		autoSaveElm.addAttribute("value", String.valueOf(isAutoSave()));
		autoSaveElm.addAttribute("datatype", "string");

		if (log.isDebugEnabled()) {
			log.debug("Screen service element: " + getFullComponentUrl() + "/"
					+ getId().getItemCode() + "\n" + serviceElm.asXML());
		}

		return serviceElm;
	}

	/**
	 * Only a null action class name counts as absent; an empty string still returns true.
	 */
	public boolean hasExecuteBusinessActionService() {
		return getActionClassName() == null ? false : true;

	}

	/**
	 * Item code plus "MenuBtn", so "approve" gives "approveMenuBtn"; it throws
	 * NullPointerException if the id is null.
	 */
	private String getButtonID() {
		return getId().getItemCode() + "MenuBtn";
	}
}
