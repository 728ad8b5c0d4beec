package com.ec.frmw.systemmessage;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Home interface for System messages.
 */

public interface SystemMessageEJBHome extends EJBLocalHome {

	/**
	 * Full create with explicit message type and priority. The date strings use the
	 * "yyyy-mm-ddThh:mm:ss" form.
	 */
	SystemMessageLocal create(String msg, String sbj, String msg_type,
			String priority, String expDate, String pDate)
			throws CreateException;

	/**
	 * If message msg_type and priority are needed fill them up manually. The
	 * default value for them is "".
	 * 
	 */
	SystemMessageLocal create(String msg, String sbj, String expDate,
			String pDate) throws CreateException;
}
