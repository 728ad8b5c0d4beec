/*
 * Base for business actions started from an XML action request. init stores the user event, copies
 * the request's action arguments into it as parameters, and then calls a resolver class, loaded by
 * name, that adds object id parameters from the same document. Subclasses implement execute and
 * read the prepared event through getUserEvent. Any reflection failure while calling the resolver
 * ends init with UnableToMakeBusinessAction.
 */
package com.ec.eccore.controller.event;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.ejb.UnableToMakeBusinessAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public abstract class AbstractBusinessActionTrigger implements BusinessAction {

	@Deprecated
	protected UserEvent userEvent = null;
	@Deprecated
	protected final Logger log = Logger.getLogger(getClass());

	public abstract Object execute(Connection conn)
			throws BusinessActionExecuteException;

	public void init(UserEvent userEvent) throws UnableToMakeBusinessAction {
		// The event must be stored first, because initParameters reads it through the field.
		this.userEvent = userEvent;
		initParameters();
	}

	private void initParameters() throws UnableToMakeBusinessAction {
		Document doc = userEvent.getDocument();
		List<Node> params = doc.selectNodes("/data/action/arg");
		Iterator<Node> iter = params.iterator();
		while (iter.hasNext()) {
			Node node = iter.next();
			if (node instanceof Element) {
				Element parameter = (Element) node;
				String name = parameter.attributeValue("name");
				String value = parameter.attributeValue("value");
				// An arg element lacking either the name or the value attribute is skipped.
				if (name != null && value != null) {
					userEvent.setParameter(name, value);
				}
			}
		}
		if (log.isDebugEnabled()) {
			// The count is of all selected nodes, including any skipped, so it can exceed the
			// number of parameters set.
			log.debug("Action trigger init: Added " + params.size()
					+ " parameters to User Event.");
		}

		// The resolver class is looked up at runtime and a new instance is made on each init; it
		// is called with the event's document and the event itself.
		try {
			Class cls = Class
					.forName("com.ec.frmw.workflow.screens.model.ejb.UserEventDAOObjectIDResolver");
			Class[] methodTypes = { Document.class, UserEvent.class };
			Object[] methodArgs = { doc, userEvent };
			Method method = cls.getMethod("addObjectIdParameters", methodTypes);
			method.invoke(cls.newInstance(), methodArgs);
		} catch (ClassNotFoundException cne) {
			log.error("Error when resolving object ids.", cne);
			throw new UnableToMakeBusinessAction(cne.getMessage());
		} catch (SecurityException se) {
			log.error("Error when resolving object ids.", se);
			throw new UnableToMakeBusinessAction(se.getMessage());
		} catch (NoSuchMethodException nsme) {
			log.error("Error when resolving object ids.", nsme);
			throw new UnableToMakeBusinessAction(nsme.getMessage());
		} catch (IllegalArgumentException iare) {
			log.error("Error when resolving object ids.", iare);
			throw new UnableToMakeBusinessAction(iare.getMessage());
		} catch (IllegalAccessException iae) {
			log.error("Error when resolving object ids.", iae);
			throw new UnableToMakeBusinessAction(iae.getMessage());
		} catch (InvocationTargetException ite) {
			// When the resolver itself threw, its exception is logged and its message is used,
			// rather than the reflection wrapper's.
			if (ite.getTargetException() != null) {
				log.error("Error when resolving object ids.", ite
						.getTargetException());
				throw new UnableToMakeBusinessAction(ite.getTargetException()
						.getMessage());
			}
			log.error("Error when resolving object ids.", ite);
			throw new UnableToMakeBusinessAction(ite.getMessage());
		} catch (InstantiationException ie) {
			log.error("Error when resolving object ids.", ie);
			throw new UnableToMakeBusinessAction(ie.getMessage());
		}
	}

	protected UserEvent getUserEvent() {
		return userEvent;
	}

	protected Logger getLogger() {
		return log;
	}
}
