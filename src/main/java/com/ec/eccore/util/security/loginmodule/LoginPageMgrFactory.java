package com.ec.eccore.util.security.loginmodule;

import java.io.File;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Generates {@link ILoginPageMgr}.
 *
 */
public class LoginPageMgrFactory {
	private static final Logger log = Logger.getLogger(LoginPageMgrFactory.class);

	private ILoginPageMgr loginPageMgr;

	/**
	 * Get login page manager.
	 * 
	 * @param request servlet request
	 * @return Login page manager.
	 */
	public ILoginPageMgr getLoginPageMgr(HttpServletRequest request) {
		// A manager set with setLoginPageMgr serves every request; otherwise each request gets the
		// first configured manager that finds its user, else the default one.
		if (loginPageMgr == null) {
			// Look up configuration
			File loginPageMgrConfig = new File(System.getProperty("jboss.server.config.dir") + File.separator + "conf"
					+ File.separator + "login-page-config.xml");
			log.debug("login-page-conf.xml: " + loginPageMgrConfig.getAbsolutePath());

			if (loginPageMgrConfig.exists()) {
				try {
					SAXReader reader = new SAXReader();
					// Turning off external entities keeps the XML parser from reading outside
					// files or URLs named in the configuration.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					Document doc = reader.read(loginPageMgrConfig);
					// If there are multiple configurations, we need to answer the question, which configuration
					// applies?
					// Answer: the first configuration that returns a user name for the request.
					for (Object config : doc.selectNodes("/config/manager")) {
						Element mgrElm = (Element) config;
						String mgrClassName = mgrElm.attributeValue("class");
						boolean autologin = "true".equalsIgnoreCase(mgrElm.attributeValue("autologin"));

						@SuppressWarnings({ "unchecked" })
						Class<ILoginPageMgr> mgrClass = (Class<ILoginPageMgr>) Class.forName(mgrClassName);
						ILoginPageMgr mgr = mgrClass.newInstance();

						// Set all properties
						Iterator<?> attributes = mgrElm.attributeIterator();
						while (attributes.hasNext()) {
							Attribute a = (Attribute) attributes.next();
							// Every attribute is passed on, including "class" and "autologin", so
							// implementations must accept or ignore keys they do not know.
							mgr.setProperty(a.getName(), a.getStringValue());
						}

						// Get the user name. Examine if it returns something that indicates configuration usefulness.
						String username = mgr.getUserName(request);

						// Both null and "" count as "no user", and the loop then moves on to the
						// next configured manager.
						if (username != null && !username.isEmpty()) {
							// This configuration contains data for the user, so use it.
							return mgr;
						}
					}
				} catch (DocumentException | ReflectiveOperationException | SAXException e) {
					log.error("Got an error when loading: login-page-conf.xml", e);
				}
			}

			// No configured manager found a user: the default implementation
			log.debug("Using default login page manager.");
			return new DefaultLoginPageMgr();
		}
		return loginPageMgr;
	}

	public void setLoginPageMgr(ILoginPageMgr loginPageMgr) {
		this.loginPageMgr = loginPageMgr;
	}
}
