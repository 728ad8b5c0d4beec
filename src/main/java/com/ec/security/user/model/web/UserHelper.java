package com.ec.security.user.model.web;

import com.ec.eccore.util.CacheMgr;
import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.security.user.model.ejb.UserBean;
import com.ec.security.user.model.ejb.UserException;

import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

@Deprecated
public class UserHelper {

	private static final Logger log = Logger.getLogger(UserHelper.class);

	/** Check if a user is granted only the web role */
	@Deprecated
	public boolean onlyWebGranted() {
		Set<String> userRoles = ECSessionContext.getUserRoles();
		return userRoles.size() == 1 && userRoles.contains("WEB");
	}

	/** Return a string that shows the number of days for a password expire. */
	public String getChangePasswordString() {
		try {
			UserBean user = (UserBean) InitialContext
					.doLookup(UserBean.JNDI_APP_NAME);
			int days = user.getPasswordExpiresDays();
			// Fewer than 10 days left gives a message; 10 or more days shows nothing.
			if (days >= 10) {
				return "";
			} else {
				TextResourceHelper trh = new TextResourceHelper();
				String txt = "";
				// The expired text is used whenever days are negative; the entity bean cache is
				// flushed only when the user's single role is WEB.
				if (days < 0) {
					// The entity bean cache is flushed before the expired message is built.
					if (onlyWebGranted()) {
						CacheMgr.flush("EntityBeanCache");
					}
					String str = "Your password has expired, please change it immediately!";
					txt = trh.doTranslation(str);
				} else {
					String str = "Your password will expire in $1$ day(s)";
					Object[] param = new Object[] { Integer.toString(days) };
					txt = trh.doTranslation(str, param);
				}
				return txt;
			}
		} catch (UserException | NamingException e) {
			log.error("Failed to read days to password expiry", e);
			// Lookup or bean failures show no message, the same as a password far from expiry.
			return "";
		}
	}

	/**
	 * Return the number of days for the password to expire. Avoid returning too
	 * large number
	 * 
	 * @deprecated
	 */
	@Deprecated
	public int getPasswordExpiresDays() {
		try {
			UserBean user = (UserBean) InitialContext
					.doLookup(UserBean.JNDI_APP_NAME);
			int days = user.getPasswordExpiresDays();
			// Counts above 200 are capped, e.g. 365 gives 200; a failure also returns 200, so
			// callers cannot tell it from a real cap.
			return days < 200 ? days : 200;
		} catch (NamingException | UserException e) {
			log.error("Failed to read days to password expiry", e);
			return 200;
		}
	}

}
