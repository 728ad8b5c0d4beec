/*
 * Business action configuration for scheduled runs, built from a screen action element and the
 * scheduler event it is based on. It records whether the action asks for an isolated transaction,
 * builds a new scheduler event from the action's arguments plus the base event's parameters, and
 * creates the action class by name and initialises it with that event.
 */
package com.ec.eccore.controller.event;

import com.ec.eccore.controller.ejb.UnableToMakeBusinessAction;
import com.ec.eccore.util.quartz.SchedulerConstants;
import com.ec.eccore.util.quartz.SchedulerUtil;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.quartz.JobExecutionContext;

public class BusinessActionAdvancedConfig extends BusinessActionConfig
		implements SchedulerConstants {
	private final static Logger log = Logger
			.getLogger(BusinessActionAdvancedConfig.class);
	private boolean isolated = false;
	private SchedulerUserEvent basedOn;
	private JobExecutionContext context;

	public BusinessActionAdvancedConfig(Element screenArgs,
			SchedulerUserEvent basedOnEvent) {
		super(screenArgs);
		// The isolated_tx attribute is read through SchedulerUtil.isTrue; when it is absent or not
		// true the flag stays false.
		String iso = screenArgs.attributeValue("isolated_tx");
		if (SchedulerUtil.isTrue(iso))
			isolated = true;
		context = basedOnEvent.getQuartzContext();
		basedOn = basedOnEvent;
	}

	public boolean isIsolated() {
		return isolated;
	}

	public BusinessAction createAndInitBusinessAction()
			throws UnableToMakeBusinessAction, InstantiationException,
			IllegalAccessException, ClassNotFoundException {

		BusinessAction busAction = (BusinessAction) Class.forName(
				getBusinessActionClassName()).newInstance();
		// Screen arguments are set before init so they are already there while the action
		// initialises.
		if (busAction instanceof AbstractBusinessAction) {
			((AbstractBusinessAction) busAction)
					.setScreenArgXML(getScreenArgXml());
		}
		busAction.init(createEvent());
		return busAction;
	}

	public SchedulerUserEvent createEvent() {
		log.debug("CREATE EVENT");
		SchedulerUserEvent ret = new SchedulerUserEvent(context);

		Document doc = DocumentHelper.createDocument();
		// getScreenArgXml returns a fresh copy, so detaching it leaves the stored configuration
		// untouched.
		doc.add(getScreenArgXml().detach());
		List items = doc.selectNodes("//action/arg");
		Iterator it = items.iterator();
		Element el;
		while (it.hasNext()) {
			el = (Element) it.next();
			ret.setParameter(el.attributeValue("name"),
					el.attributeValue("value"));
			log.debug("NAME : " + el.attributeValue("name") + "\t VALUE : "
					+ el.attributeValue("value"));
		}
		ret.setUserPrincipal(basedOn.getUserPrincipal());

		// Base event parameters only fill gaps: a name already set from an action arg keeps that
		// value.
		Iterator basedOnKeySetIt = basedOn.getParmeters().keySet().iterator();
		while (basedOnKeySetIt.hasNext()) {
			String name = (String) basedOnKeySetIt.next();
			String value = (String) ret.getParameter(name);
			if (value == null) {
				ret
						.setParameter(name, (String) basedOn.getParmeters()
								.get(name));
			}
		}

		return ret;
	}
}
