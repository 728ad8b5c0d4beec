/*
 * Lets a request log in through a configured HTTP header, as an extension of Undertow's servlet
 * form login. Each request goes to the normal form check first. Only when no form login was
 * attempted does the code read the header value as a certificate id and resolve it to a user
 * through LoginModuleHelper. For an active user with auto login enabled, it passes the header
 * value as the password to the identity manager, which decides the outcome. The resolved user name
 * also travels as a "j_username" query parameter to servePage, which puts it on the login or error
 * page it forwards to.
 */
package com.ec.eccore.util.security.loginmodule;

import io.undertow.UndertowMessages;
import io.undertow.security.api.AuthenticationMechanism;
import io.undertow.security.api.AuthenticationMechanismFactory;
import io.undertow.security.api.SecurityContext;
import io.undertow.security.idm.Account;
import io.undertow.security.idm.IdentityManager;
import io.undertow.security.idm.PasswordCredential;
import io.undertow.server.HttpServerExchange;
import io.undertow.server.handlers.form.FormParserFactory;
import io.undertow.servlet.handlers.ServletRequestContext;
import io.undertow.servlet.handlers.security.ServletFormAuthenticationMechanism;
import io.undertow.util.HeaderMap;
import io.undertow.util.HeaderValues;
import io.undertow.util.Headers;

import java.io.IOException;

import javax.security.auth.login.LoginException;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.Logger;

/**
 * <p>
 * <b>Description</b><br>
 * A class for checking and validating the header based authentication
 * </p>
 */
public class HttpHeaderAuthenticationMechanism extends ServletFormAuthenticationMechanism {
    /**
     * Builds one mechanism per configuration, taking the login and error pages from the
     * "login_page" and "error_page" properties and passing the mechanism name through unchanged.
     */
    public static final AuthenticationMechanismFactory HTTP_HEADER_FACTORY = (mechanism, formParserFactory, properties) -> new HttpHeaderAuthenticationMechanism(
            formParserFactory, mechanism, properties.get("login_page"), properties.get("error_page"));
    /**
     * Name under which HttpHeaderServletExtension registers HTTP_HEADER_FACTORY with the
     * deployment.
     */
    public static final String MECHANISM = "HTTPHEADER";
    /**
     * Kept so that the success and failure reports to the security context carry the name this
     * instance was built with.
     */
    private final String mechanismName;

    /**
     * Read when each instance is built; "Header-Auth" is used when the system property is unset.
     */
    private final String headerName
            = System.getProperty("com.ec.frmw.authHeaderName", "Header-Auth");

    /**
     * Class Constructor for HttpHeaderAuthenticationMechanism.
     *
     * @param formParserFactory
     *            a <code>FormParserFactory</code> value
     * @param mechanismName
     *            a <code>String</code> value
     * @param loginPage
     *            a <code>String</code> value
     * @param errorPage
     *            a <code>String</code> value
     */
    public HttpHeaderAuthenticationMechanism(final FormParserFactory formParserFactory, final String mechanismName,
            final String loginPage, final String errorPage) {
        super(formParserFactory, mechanismName, loginPage, errorPage);
        this.mechanismName = mechanismName;
    }

    /**
     * Authenticates with the form mechanism and, if that was not attempted, with the certificate id
     * taken from the configured request header.
     *
     * @param exchange a {@link io.undertow.server.HttpServerExchange} object.
     * @param securityContext a {@link io.undertow.security.api.SecurityContext} object.
     * @return a {@link io.undertow.security.api.AuthenticationMechanism.AuthenticationMechanismOutcome}
     * object.
     */
    @Override
    public AuthenticationMechanismOutcome authenticate(final HttpServerExchange exchange,
            final SecurityContext securityContext) {
        // A form login takes precedence, so any outcome other than NOT_ATTEMPTED is returned
        // without looking at the header.
        AuthenticationMechanismOutcome outcome
                = super.authenticate(exchange, securityContext);
        if (outcome == AuthenticationMechanismOutcome.NOT_ATTEMPTED) {
            final HeaderMap headers = exchange.getRequestHeaders();
            if (headers != null) {
                HeaderValues headerValues = headers.get(headerName);
                if (headerValues != null) {
                    // Only the first value of the header is used, even if the request repeats it.
                    String headerValue = headerValues.peekFirst();
                    if (headerValue != null) {
                        try {
                            final LoginModuleHelper loginModuleHelper
                                    = LoginModuleHelper.fromCertificateId(headerValue);
                            // An unknown certificate id (null helper) or an inactive user leaves
                            // the outcome NOT_ATTEMPTED, so other mechanisms or the login page can
                            // still handle the request.
                            if (loginModuleHelper != null
                                    && loginModuleHelper.isActive()) {
                                final String userName = loginModuleHelper.getUsername();
                                // Without auto login, the user is not authenticated here, but the
                                // name is still passed on below so the login page can show it.
                                if (loginModuleHelper.isUserAutoLoginEnabled()) {
                                    final IdentityManager identityManager
                                            = securityContext.getIdentityManager();
                                    // The header value itself is the credential, so the login
                                    // modules behind the identity manager must accept a
                                    // certificate id as the password.
                                    final PasswordCredential credential
                                            = new PasswordCredential(headerValue.toCharArray());
                                    final Account account = identityManager.verify(userName, credential);
                                    if (account != null) {
                                        // Passing true tells Undertow that the result should be
                                        // cached, for example in the session.
                                        securityContext.authenticationComplete(account, mechanismName, true);
                                        outcome = AuthenticationMechanismOutcome.AUTHENTICATED;
                                    } else {
                                        securityContext.authenticationFailed(UndertowMessages.MESSAGES
                                                .authenticationFailed(userName), mechanismName);
                                        // An explicit NOT_AUTHENTICATED ends this attempt as
                                        // failed instead of falling through to other mechanisms.
                                        outcome = AuthenticationMechanismOutcome.NOT_AUTHENTICATED;
                                    }
                                }
                                // Runs for every active user found, whether or not authentication
                                // took place; for a user "jdoe" without auto login, servePage
                                // later exposes "jdoe" to the login page.
                                exchange.addQueryParam("j_username", userName);
                            }
                        } catch (LoginException e) {
                            // The header value serves as the credential and is not logged
                            Logger.getLogger(getClass())
                                    .error("Cannot create Object from certificate", e);
                        }
                    }
                }
            }
        }
        return outcome;
    }

    /**
     * Method servePage.
     *
     * @param exchange a {@link io.undertow.server.HttpServerExchange} object.
     * @param location a {@link java.lang.String} object.
     * @return a {@link java.lang.Integer} object.
     */
    @Override
    protected Integer servePage(final HttpServerExchange exchange, final String location) {
        // The servlet request context is attached by Undertow's servlet layer and supplies the
        // request and response objects that the forward needs.
        final ServletRequestContext servletRequestContext = exchange.getAttachment(ServletRequestContext.ATTACHMENT_KEY);
        final ServletRequest req = servletRequestContext.getServletRequest();
        final ServletResponse resp = servletRequestContext.getServletResponse();
        RequestDispatcher disp = req.getRequestDispatcher(location);

        // These three headers stop browsers and proxies from caching the login or error page.
        exchange.getResponseHeaders().add(Headers.CACHE_CONTROL, "no-cache, no-store, must-revalidate");
        exchange.getResponseHeaders().add(Headers.PRAGMA, "no-cache");
        exchange.getResponseHeaders().add(Headers.EXPIRES, "0");
        if (exchange.getQueryParameters().get("j_username") != null) {
            // The attribute holds the collection of query values from the exchange, not a single
            // string.
            req.setAttribute("j_username", exchange.getQueryParameters().get("j_username"));
        }
        try {
            disp.forward(req, resp);
            // No status code is returned because the forward has already written the response.
            return null;
        } catch (ServletException | IOException ex) {
            // The checked forward exceptions are wrapped because this method cannot declare them.
            throw new RuntimeException(ex);
        }
    }
}
