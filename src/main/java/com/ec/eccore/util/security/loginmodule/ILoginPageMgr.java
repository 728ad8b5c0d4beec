package com.ec.eccore.util.security.loginmodule;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides the user name and password used for logging in from a request.
 */
public interface ILoginPageMgr {

    /**
     * Returns the form field to be used for the username.
     *
     * @param request a {@link javax.servlet.http.HttpServletRequest} object.
     * @return a {@link java.lang.String} object.
     */
    String getUserName(final HttpServletRequest request);

    /**
     * Returns the form field to be used for the password, encrypted if applicable.
     *
     * @param request a {@link javax.servlet.http.HttpServletRequest} object.
     * @param username a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    String getPassword(final HttpServletRequest request, final String username);

    /**
     * Returns <CODE>true</CODE> if SSO id can be used to automatically log in.
     *
     * @return a boolean.
     */
    public boolean isUserAutoLoginEnabled();

    /**
     * <p>isAutoLogin.</p>
     *
     * @return a boolean.
     */
    public boolean isAutoLogin();

    /**
     * Sets a named property to use when processing.
     *
     * @param name a {@link java.lang.String} object.
     * @param val a {@link java.lang.String} object.
     */
    void setProperty(final String name, final String val);

    /**
     * Returns a named property.
     *
     * @param key a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    String getProperty(final String key);
}
