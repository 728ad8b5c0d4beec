/*
 * Builds one Undertow servlet deployment from every META-INF/web-fragment.xml the class loader
 * finds, adds a handler that sets and clears a security context around each request, and serves it
 * on the given port; stop does anything only after start has set the server.
 */
package standin.server;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.jacc.PolicyContext;
import javax.security.jacc.PolicyContextHandler;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jboss.security.SecurityContextAssociation;
import org.jboss.security.SecurityContextFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import io.undertow.Undertow;
import io.undertow.server.HandlerWrapper;
import io.undertow.servlet.Servlets;
import io.undertow.servlet.api.DeploymentInfo;
import io.undertow.servlet.api.DeploymentManager;
import io.undertow.servlet.api.LoginConfig;
import io.undertow.servlet.api.SecurityConstraint;
import io.undertow.servlet.api.ServletInfo;
import io.undertow.servlet.api.WebResourceCollection;
import io.undertow.servlet.handlers.ServletRequestContext;

/**
 * Stand-in for WildFly's web server (Undertow, as in WildFly 10) as frmw-core uses it: one deployment at
 * the root of a loopback port, built from the module's META-INF/web-fragment.xml (servlets, their
 * mappings, security constraints, login config, security roles). Undertow itself finds the module's
 * ServletExtension (HttpHeaderServletExtension) through META-INF/services. Logins go through the energyx
 * domain (Security); each request runs with a picketbox security context for that domain, and the JACC
 * context "javax.servlet.http.HttpServletRequest" (read by the login modules) gives the current request.
 * Left out: other elements of the fragment (filters, listeners, init params: the module has none), JSP,
 * welcome files, HTTPS, session replication.
 */
final class Web {

    private static Undertow server;
    private static DeploymentManager manager;

    private Web() {
    }

    static int start(int port) throws Exception {
        PolicyContext.registerHandler(HttpServletRequest.class.getName(), new PolicyContextHandler() {
            @Override
            public Object getContext(String key, Object data) {
                ServletRequestContext current = ServletRequestContext.current();
                return current == null ? null : current.getServletRequest();
            }

            @Override
            public boolean supports(String key) {
                return HttpServletRequest.class.getName().equals(key);
            }

            @Override
            public String[] getKeys() {
                return new String[] { HttpServletRequest.class.getName() };
            }
        }, true);

        ClassLoader loader = Web.class.getClassLoader();
        DeploymentInfo deployment = Servlets.deployment().setClassLoader(loader).setContextPath("/")
                .setDeploymentName("frmw-core").setIdentityManager(Security.identityManager());
        for (URL url : Collections.list(loader.getResources("META-INF/web-fragment.xml"))) {
            read(url, deployment, loader);
        }
        HandlerWrapper securityContext = next -> exchange -> {
            SecurityContextAssociation.setSecurityContext(SecurityContextFactory.createSecurityContext(Security.DOMAIN));
            try {
                next.handleRequest(exchange);
            } finally {
                SecurityContextAssociation.clearSecurityContext();
            }
        };
        deployment.addOuterHandlerChainWrapper(securityContext);

        manager = Servlets.defaultContainer().addDeployment(deployment);
        manager.deploy();
        server = Undertow.builder().addHttpListener(port, "localhost").setHandler(manager.start()).build();
        server.start();
        return ((InetSocketAddress) server.getListenerInfo().get(0).getAddress()).getPort();
    }

    static void stop() throws Exception {
        if (server != null) {
            server.stop();
            manager.stop();
            manager.undeploy();
            server = null;
        }
    }

    @SuppressWarnings("unchecked")
    private static void read(URL url, DeploymentInfo deployment, ClassLoader loader) throws Exception {
        Element root;
        try (InputStream in = url.openStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        }
        for (Element s : children(root, "servlet")) {
            deployment.addServlet(Servlets.servlet(text(s, "servlet-name"),
                    (Class<? extends Servlet>) loader.loadClass(text(s, "servlet-class"))));
        }
        for (Element m : children(root, "servlet-mapping")) {
            for (ServletInfo servlet : deployment.getServlets().values()) {
                if (servlet.getName().equals(text(m, "servlet-name"))) {
                    texts(m, "url-pattern").forEach(servlet::addMapping);
                }
            }
        }
        // Only url-pattern and role-name are read here. Unlike WildFly, an http-method or
        // transport-guarantee inside the constraint is ignored, so the constraint covers every
        // HTTP method over plain HTTP.
        for (Element c : children(root, "security-constraint")) {
            WebResourceCollection resources = new WebResourceCollection();
            texts(c, "url-pattern").forEach(resources::addUrlPattern);
            deployment.addSecurityConstraint(new SecurityConstraint().addWebResourceCollection(resources)
                    .addRolesAllowed(texts(c, "role-name")));
        }
        for (Element l : children(root, "login-config")) {
            LoginConfig login = new LoginConfig(text(l, "realm-name"), text(l, "form-login-page"), text(l, "form-error-page"));
            for (String method : text(l, "auth-method").split(",")) {
                login.addLastAuthMethod(method.trim());
            }
            deployment.setLoginConfig(login);
        }
        for (Element r : children(root, "security-role")) {
            deployment.addSecurityRoles(texts(r, "role-name"));
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagNameNS("*", name);
        for (int i = 0; i < nodes.getLength(); i++) {
            found.add((Element) nodes.item(i));
        }
        return found;
    }

    private static String text(Element parent, String name) {
        List<String> t = texts(parent, name);
        return t.isEmpty() ? null : t.get(0);
    }

    private static List<String> texts(Element parent, String name) {
        List<String> t = new ArrayList<>();
        children(parent, name).forEach(e -> t.add(e.getTextContent().trim()));
        return t;
    }
}
