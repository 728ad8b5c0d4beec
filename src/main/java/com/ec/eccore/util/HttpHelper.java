package com.ec.eccore.util;

import com.ec.eccore.controller.event.ViewEvent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Helper class for http functionality
 */
public class HttpHelper {

    /** http constants **/
    private static final int HTTP_REDIRECT_FOUND = 302;
    private static final int HTTP_OK = 200;
    private static final int BUFF_SIZE = 1024;
    
    private static final Logger cat = Logger.getLogger(HttpHelper.class);
    /**
     * Cookie, lastError and headerFields are replaced by every request, so concurrent calls on one
     * instance see each other's values.
     */
    private String cookie = "";
    private String userName = "";
    private String password = "";
    private String lastError = "";
    private final Map<String, String> headerFields = new HashMap<>();
    private boolean loginInProgress = false;

    /**
     * Creates helper using specified session. Does not login.
     * @param viewEvent
     */
    public HttpHelper(ViewEvent viewEvent) {
        String jsessionId = viewEvent.getSession().getId();
        Map dataValues = viewEvent.getDataValueObjects();
        // The cookie reuses the caller's server session id, so requests run in that session
        // without a login.
        cookie = "JSESSIONID=" + jsessionId;
        
        Map cookies = (Map)dataValues.get("REQUEST_COOKIES");
        if (cookies!=null) {
            String jsessionIdSso = (String) cookies.get("JSESSIONIDSSO");
            cat.debug("Sso cookie " + (jsessionIdSso == null ? "not found" : "found"));
            cookie += ";JSESSIONIDSSO=" + jsessionIdSso;
        }
    }

    /**
     * Creates helper using specified session id.
     * @param jsessionId
     */
    public HttpHelper(String jsessionId) {
        cookie = "JSESSIONID=" + jsessionId + ";JSESSIONIDSSO=SSO_SESSION_ID_PLACEHOLDER";

    }

    /**
     * Create helper using user name/password.
     * @param user
     * @param pass
     */
    public HttpHelper(String user, String pass) {
        // The credentials are used only when a response is a 302 carrying Set-Cookie. No cookie is
        // sent until then.
        userName = user;
        password = pass;
    }

    /**
     * Get data from given url by posting the data string. Use of this method
     * is discouraged since the client does not have any ways of knowing what
     * command failed.
     * @param dataURL The url the data should be posted to.
     * @param dataToSend The data string to post
     * @return The data. If the url is malformed, the error message is returned.
     */
    public String httpPost(String dataURL, String dataToSend) {
        // Only a 200 response is written to out. For other codes the text result of doHttpPost is
        // not used and an empty string is returned. Failures other than a malformed URL are
        // visible only through getLastError.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            doHttpPost(new URL(dataURL), dataToSend, out);
        } catch (MalformedURLException mue) {
            return mue.getMessage();
        }
        return out.toString();
    }

    /**
     * The Cookie to use for http transactions.
     * @return
     */
    public String getCookie() {
        return cookie;
    }
    protected void setCookie(String cookie) {
        this.cookie = cookie;
    }
    protected Map<String, String> getHeaderFields() {
        return headerFields;
    }
    /**
     * Retrieves a specific field from the response header.
     * @param fieldName name of field in response desired
     * @return Value of field with specified name
     */
    public String getResponseHeader(String fieldName) {
        return headerFields.get(fieldName);
    }

    /**
     * Get data from given url (by a GET request) and save data to file.
     * Use of this method is discouraged since the client does not have any ways of knowing what
     * command failed.
     * @param dataURL The url the data should be sent to.
     * @param fileName Name of file to save data to
     * @return Returns "OK" if data extraction was succesfull. Server output
     * if data extraction was not succesful on severside.
     */
    public String httpGetToFile(String dataURL, String fileName) {
        // A null body makes doHttpPost send a GET.
        return httpPostToFile(dataURL, null, fileName);
    }

    protected String getUserName() {
        return userName;
    }
    protected String getPassword() {
        return password;
    }
    @Deprecated
    public String getErrorMessage() {
        return lastError;
    }
    
    public String getLastError() {
        return lastError;
    }    
    protected void setLastError(String err) {
        lastError = err;
    }

    /**
     * Get data from given url and save data to file. Use of this method is
     * discouraged since the client does not have any ways of knowing what
     * command failed.
     * @param dataURL The url the data should be posted to.
     * @param dataToSend The data string to post
     * @param fileName The name of the file to write downloaded data to
     * @return Returns "OK" if data extraction was succesfull. Server output
     * if data extraction was not succesfull on serverside.
     */
    public String httpPostToFile(String dataURL, String dataToSend, String fileName) {
        cat.debug(dataURL);
        cat.debug(dataToSend);
        cat.debug(fileName);
        try {
            // The file is created or truncated before the request, so it exists even when the
            // request fails.
            try (FileOutputStream outStream = new FileOutputStream(fileName)) {
                return doHttpPost(new URL(dataURL), dataToSend, outStream);
            }
        } catch (FileNotFoundException fnf) {
            if (cat.isDebugEnabled()) {
                cat.debug(fnf.getMessage(), fnf);
            }
            return fnf.getMessage();
        } catch (MalformedURLException mue) {
            if (cat.isDebugEnabled()) {
                cat.debug(mue.getMessage(), mue);
            }
            return mue.getMessage();
        } catch (IOException ioe) {
            if (cat.isDebugEnabled()) {
                cat.debug(ioe.getMessage(), ioe);
            }
            return ioe.getMessage();
        }
    }

    /**
     * Get data from given url and save data to stream. Use if client does not
     * need to know what command failed.
     * @param dataURL The url the data should be posted to.
     * @param dataToSend The data string to post
     * @param oStream The outputstream that data should be written to
     * @return Returns "OK" if data extraction was succesfull. Server output
     * if data extraction was not succesfull on serverside.
     */
    public String httpPostToStream(String dataURL, String dataToSend, OutputStream oStream) {
        cat.debug(dataURL);
        cat.debug(dataToSend);
        try {
            String result = doHttpPost(new URL(dataURL), dataToSend, oStream);
            return result;
        } catch (MalformedURLException mue) {
            return mue.getMessage();
        }
    }

    /**
     * Extract data and write data to stream.
     * @param dataURL The url the data should be posted to.
     * @param dataToSend The data string to post
     * @param oStream The outputstream that data should be written to
     * @return Returns "OK" if data extraction was succesfull. Server output
     * if data extraction was not succesfull on serverside.
     */
    protected String doHttpPost(URL dataURL, String dataToSend, OutputStream oStream) {
        StringBuilder result = new StringBuilder();
        // Reset on every call, including the nested calls during login, so it reflects the last
        // request only.
        lastError = "";
        try {
            HttpURLConnection cgiClient = (HttpURLConnection) dataURL.openConnection();
            cgiClient.setDoOutput(true);
            // Automatic redirects are off so that a 302 with Set-Cookie can be handled as a login
            // challenge below.
            cgiClient.setInstanceFollowRedirects(false); // We want control over this
            cgiClient.setRequestProperty("Cookie", cookie);
            // Null selects GET. Any non-null body, even an empty one, selects a form POST, and the
            // body must already be URL-encoded.
            if (dataToSend == null) {
                cgiClient.setRequestMethod("GET");
            } else {
                cgiClient.setRequestMethod("POST");
                cgiClient.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body goes through a PrintWriter, so characters are encoded with the platform
                // default charset.
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream(BUFF_SIZE); 
                PrintWriter out = new PrintWriter(byteStream, true);
                out.print(dataToSend);
                out.flush();
               
                byteStream.writeTo(cgiClient.getOutputStream());
            }
            // getResponseCode sends the request, so the body must already be written at this
            // point.
            int responseCode = cgiClient.getResponseCode();
            String location = dataURL.toString();
            String newCookie = cgiClient.getHeaderField("Set-Cookie");
    
            if (cat.isDebugEnabled()) {
                cat.debug("responseCode: " + responseCode);
                cat.debug(location);
                cat.debug(dataURL.toString());
                cat.debug("Top Header: " + cgiClient.getHeaderFields());
            }
            // Login sequence: adopt the new cookie, POST an empty body to the original URL, POST
            // credentials to /j_security_check on the same host, then repeat the original request.
            // The nested calls pass a null stream, so their responses are read as text and
            // discarded.
            if (responseCode == HTTP_REDIRECT_FOUND && newCookie != null) {
                cookie = newCookie;
                cat.debug("Received new cookie");
                if (!loginInProgress) {
                    loginInProgress = true;
                    try {
                        //Redirected and login, redirect back
                        URL loginUrl = new URL(location);
                        doHttpPost(loginUrl, "", null);
                        // Complete redirection to the push login cgi
                        doHttpPost(new URL(loginUrl, "/j_security_check"), "j_username=" + URLEncoder.encode(userName) + "&j_password=" + URLEncoder.encode(password), null);
                        // A request for mainEntryPoint.jsp is retried against the host root instead.
                        if (dataURL.getPath().contains("mainEntryPoint.jsp")) {
                            dataURL = new URL(loginUrl, "/.");
                        }
                        return doHttpPost(dataURL, dataToSend, oStream);
                    } finally {
                        loginInProgress = false;
                    }
                }
            }
            // Outside the login branch, a Set-Cookie is kept only if it contains JSESSIONIDSSO,
            // and it is appended to the current cookie.
            if (responseCode != HTTP_REDIRECT_FOUND && newCookie != null && newCookie.contains("JSESSIONIDSSO")) {
                cookie += "; "+newCookie;
            }

            // Headers are replaced per response. For repeated headers only the last value is kept,
            // and the status line is stored under the null key.
            headerFields.clear();
            Map<String, List<String>> headerFieldMap = cgiClient.getHeaderFields();
            Iterator<String> headerFieldNames = headerFieldMap.keySet().iterator();
            while (headerFieldNames.hasNext()) {
                String fieldName = headerFieldNames.next();
                headerFields.put(fieldName, cgiClient.getHeaderField(fieldName));
                cat.debug(fieldName + " = " + headerFields.get(fieldName));
            }

            BufferedReader in;
            // Only a 200 with a target stream is copied as raw bytes and answered with "OK".
            // Everything else is read as text.
            if (oStream != null && responseCode == HTTP_OK) {
                cat.debug("Got data");
                InputStream stream = cgiClient.getInputStream();
                byte[] buf = new byte[BUFF_SIZE];
                int count = 0;
                while ((count = stream.read(buf)) >= 0) {
                    oStream.write(buf, 0, count);
                }
                stream.close();
                return "OK";
            } else {
                in = new BufferedReader(new InputStreamReader(cgiClient.getInputStream()));
                String linefeed = "\n";
                cat.debug("Header: " + cgiClient.getHeaderFields());
                String line;
                while ((line = in.readLine()) != null) {
                    result.append(line);
                    // Note: readLine will skip line endings
                    result.append(linefeed);
                }
                in.close();
                cgiClient.disconnect();
                return result.toString();
            } 
        }
        catch (IOException ioe) {
            // The empty return plus lastError is the only failure signal. Only getLastError tells
            // it apart from an empty body.
            lastError = "Was not able to open URL " + dataURL;
            cat.error(lastError, ioe);
        }
        return "";
    }
    
    /**
     * Retrieves a specific header using a HTTP HEAD request. Usefull to test general http header such as
     * X-FRAME-OPTIONS or checking mime-type for a response.
     * @param url of resource to retrieve header from
     * @param header field name to retrieve
     * @return header value or null of not found
     */    
    public String getHeaderValue(String url, String header) {
        // Returns null both when the header is absent and on an I/O error. Redirects are not
        // followed, so a 302's own headers are read.
        String val = null;
        try {
            URL rsUrl = new URL(url);
            HttpURLConnection cgiClient = (HttpURLConnection) rsUrl.openConnection();
            cgiClient.setDoOutput(true);
            cgiClient.setInstanceFollowRedirects(false); // We want control over this
            cgiClient.setRequestMethod("HEAD");
            cgiClient.setRequestProperty("Cookie", cookie);
            int responseCode = cgiClient.getResponseCode();
            cat.debug("responseCode: " + responseCode);
            cat.debug("Top Headers: " + cgiClient.getHeaderFields());
            cat.debug("Attempt to get the following headerfield: "+header);
            val = cgiClient.getHeaderField(header);
            cat.debug("Found value: "+val);
        }
        catch (IOException ioe) {
            lastError = "Was not able to open URL " + url;
            cat.error(lastError, ioe);
        }
        return val;
    }    
}
