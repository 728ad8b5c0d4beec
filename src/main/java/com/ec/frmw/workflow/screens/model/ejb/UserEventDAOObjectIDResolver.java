package com.ec.frmw.workflow.screens.model.ejb;

import com.ec.eccommon.dao.model.ejb.ecdb.DAOClass;
import com.ec.eccommon.dao.model.ejb.ecdb.DAOProperty;
import com.ec.eccommon.dao.model.ejb.ecdb.DaoMetaClassEJB;
import com.ec.eccore.controller.event.UserEvent;

import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Resolves the DAO object ids of a user event's document into event parameters, for trigger and
 * control point actions (AbstractBusinessActionTrigger loads it by name). The id of each
 * /data/object (its key values joined as DAOClass.getKey writes them) is split by the object's
 * class (its name attribute, else /data/class/@name) into one parameter per key property, e.g.
 * OBJECT_ID and DAYTIME. Parameters the event already has are kept; with several objects the
 * first one that sets a name gives its value.
 */
public class UserEventDAOObjectIDResolver {

	private static final Logger log = Logger.getLogger(UserEventDAOObjectIDResolver.class);

	public UserEventDAOObjectIDResolver() {
	}

	@SuppressWarnings("unchecked")
	public void addObjectIdParameters(Document doc, UserEvent userEvent) {
		// Used for objects without a name attribute.
		String defaultClassName = doc.valueOf("/data/class/@name");
		// Objects with no id or an empty id are skipped.
		for (Element object : (List<Element>) doc.selectNodes("/data/object[id != '']")) {
			String className = object.attributeValue("name", defaultClassName);
			DAOClass daoClass = DaoMetaClassEJB.getInstance().getClassObject(className);
			List<String> values = daoClass.getId(object.elementText("id"));
			List<DAOProperty> keys = daoClass.getKeyProperties();
			// Stops at the shorter list, so surplus key values or key properties are ignored.
			for (int i = 0; i < keys.size() && i < values.size(); i++) {
				String name = keys.get(i).getPropertyName();
				// A parameter the event already has, or one an earlier object set, is left alone.
				if (userEvent.getParameter(name) == null) {
					userEvent.setParameter(name, values.get(i));
					if (log.isDebugEnabled()) {
						log.debug("Object id parameter " + name + " = " + values.get(i) + " (class " + className + ")");
					}
				}
			}
		}
	}
}
