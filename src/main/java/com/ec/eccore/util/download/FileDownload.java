/*
 * Serves a file named by the FILENAME parameter from the DIRECTORY parameter, refusing any name
 * that normalizes to a path outside that directory or to the directory itself. init stores both
 * names. getInputStream resolves the file, opens it through a file URL and records its content
 * type, which getContentType later returns, so the type stays null until the stream has been
 * opened.
 */
package com.ec.eccore.util.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.log4j.Logger;

public class FileDownload extends AbstractDownloadContent {

    private static final Logger log = Logger.getLogger(FileDownload.class);

    private String contentType = null;
    private String fileName = null;
    private String dirName = null;

    @Override
    public void init(Map parameterMap) {
        dirName = (String) parameterMap.get("DIRECTORY");
        fileName = (String) parameterMap.get("FILENAME");
        log.debug("DIRECTORY: " + dirName);
        log.debug("FILENAME: " + fileName);
    }

    @Override
    public InputStream getInputStream() {

        try {
            // A missing parameter becomes the literal "null" through String.valueOf. With base
            // /data/files, "../x" normalizes to /data/x and "" or "." to the base itself; both
            // return null, as does any path or open error.
            Path base = Paths.get(String.valueOf(dirName)).toAbsolutePath().normalize();
            Path target = base.resolve(String.valueOf(fileName)).normalize();
            if (!target.startsWith(base) || target.equals(base)) {
                log.error("File [" + fileName + "] is not located in directory [" + dirName + "]");
                return null;
            }
            URL url = target.toUri().toURL();
            URLConnection urlConn = url.openConnection();
            contentType = urlConn.getContentType();
            return urlConn.getInputStream();

        } catch (IOException | InvalidPathException e) {

            log.error("" + e.getMessage());
            return null;

        }

    }

    @Override
    public String getContentDisposition() {
        log.debug("contentType: " + contentType);
        // The attachment name is the raw FILENAME, not the resolved path.
        return IDownloadContent.attachment(fileName);
    }

    @Override
    public String getContentType() {
        log.debug("contentType: " + contentType);
        return contentType;
    }

}
