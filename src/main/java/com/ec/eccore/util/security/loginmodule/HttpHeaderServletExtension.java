package com.ec.eccore.util.security.loginmodule;

import io.undertow.servlet.ServletExtension;
import io.undertow.servlet.api.DeploymentInfo;

import javax.servlet.ServletContext;

/**
 * <p>
 * <b>Description</b><br>
 * A class for registering the HTTP header authentication mechanism
 * </p>
 */
public class HttpHeaderServletExtension implements ServletExtension {

    /** {@inheritDoc} */
    @Override
    public void handleDeployment(final DeploymentInfo deploymentInfo, final ServletContext servletContext) {
        // Registers the factory under "HTTPHEADER" so a deployment's login configuration can
        // choose this mechanism by that name.
        deploymentInfo.addAuthenticationMechanism(HttpHeaderAuthenticationMechanism.MECHANISM,
                HttpHeaderAuthenticationMechanism.HTTP_HEADER_FACTORY);
    }
}
