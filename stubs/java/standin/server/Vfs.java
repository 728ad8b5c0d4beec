package standin.server;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URISyntaxException;
import java.net.URLConnection;

import org.jboss.vfs.VFS;

/**
 * Stand-in for WildFly's virtual file system (jboss-vfs) as frmw-core uses it: on WildFly the content of a
 * deployment's file: URL is its VirtualFile (ResourceHelper finds the EAR's files so). JDK 17 lets nobody
 * replace the file: URL handler, so a content handler factory gives a file: URL's VirtualFile (jboss-vfs on the
 * real file system) as its content; other URLs give their input stream. Set once per JVM. Left out: vfs: URLs
 * and mounted archives (the module runs from its classes directory).
 */
final class Vfs {

    private static boolean started;

    private Vfs() {
    }

    static synchronized void start() {
        if (started) {
            return;
        }
        URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
            @Override
            public Object getContent(URLConnection connection) throws IOException {
                if (!"file".equals(connection.getURL().getProtocol())) {
                    return connection.getInputStream();
                }
                try {
                    return VFS.getChild(connection.getURL());
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
            }
        });
        started = true;
    }
}
