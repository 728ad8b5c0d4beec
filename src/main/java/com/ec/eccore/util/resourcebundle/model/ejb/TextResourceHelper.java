package com.ec.eccore.util.resourcebundle.model.ejb;

import com.ec.eccore.util.CacheMgr;
import com.ec.eccore.util.customise.model.ejb.CustomiseMgr;
import com.ec.eccore.util.customise.model.ejb.CustomiseProperty;
import com.ec.eccore.util.customise.model.ejb.PropertyIsNotAUserTypeException;
import com.ec.eccore.util.security.validation.TextValidator;
import com.ec.eccore.util.session.ECSessionContext;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.EncodingException;

/**
 * A helper class that provides resource bundle functionality. It looks up the
 * display version of a given text key for the current user's locale.
 * <p>
 * If a translation is not found, the text is returned as it was given.
 */
public class TextResourceHelper {
    // The default language if nothing can be found from the customised properties
    private static final String DEFAULT_LANGUAGE = "GB";
    // The country - customised property
    private static final String CUSTOM_PROPERTY_COUNTRY = "/com/ec/eccore/locale/country";
    // The language - customised property
    private static final String CUSTOM_PROPERTY_LANGUAGE = "/com/ec/eccore/locale/language";
    private static final Logger log = Logger.getLogger(TextResourceHelper.class);

    /**
     * Read once when the class loads, so changing the system property later has no effect until a
     * restart.
     */
    private static final boolean IS_SHOW_DETAILS = "true".equalsIgnoreCase(System.getProperty("com.ec.eccore.display_tech_details"));
    
    /** The name of the cache that holds the TextResource objects. */
    public static final String CACHE_NAME = "TextResourceBundle::resourceBundles";
    
    /** The cache of locales to text response bundle.  Although this can be called
        within the context of a particular client/user, it is completely 
        generic and thus can be static to avoid having to potentially reload on each call. */
    private static final Map<String,TextResource> resourceBundles = CacheMgr.registerCacheableObject( new HashMap<String, TextResource>(), CACHE_NAME );

    /** The name of the cache that holds user to locale mappings. */
    public static final String USER_LOCALE_CACHE = "TextResourceHelper::userLocaleCache";

    /** The cache of user to locale mappings.*/
    private static final Map<String,Locale> userLocaleCache = CacheMgr.registerCacheableObject( new HashMap<String, Locale>(), USER_LOCALE_CACHE );


    private static TextResource emptyTextResource = new TextResource();

    private TextResource resources;

    /**
     * Instantiates and sets up an instance of this class to load the
     * resources into memory.
     */
    public TextResourceHelper() {
        String userId = ECSessionContext.getUserId();
        // Keyed by user id. A locale is cached only when both language and country were found, so
        // a user with missing properties is looked up again on every construction.
        Locale locale = userLocaleCache.get(userId);

        if(locale == null){
            try {
                String language = findCustomProperty(CUSTOM_PROPERTY_LANGUAGE, null);
                String country = findCustomProperty(CUSTOM_PROPERTY_COUNTRY, null);
                if (language == null || country == null) {
                    if (language == null) {
                        log.warn("Language is not configured for user " + ECSessionContext.getUserId());
                    }
                    if (country == null) {
                        log.warn("Country is not configured for user " + ECSessionContext.getUserId());
                    }
                }
                // The Locale is built only when both values are present. A lone language or a lone
                // country is ignored, not half-used.
                if (language != null && country != null) {
                    locale = new Locale(language, country);
                    userLocaleCache.put(userId, locale);
                }
            } catch (EJBException e) {
                // If there is an error, stick with the locale we already had (or are initialising to null)
                log.error("Error loading Customise properties", e);
            }
        }

        // Default to using an empty resource if no locale is known - then
        // messages will not be looked up and will be returned as they are
        resources = ( locale == null ? emptyTextResource : getTextResource( locale ) );
    } // end contructor

    /**
     * Retrieves a cacheable instance of the TextResource for the specified
     * locale
     * 
     * @param locale the locale to base the TextResource on
     * 
     * @return the TextResource to use
     */
    private TextResource getTextResource( Locale locale ) {
        // The check and the later put are not one step, so concurrent first calls for the same
        // locale may each load the bundle; the last put is the one kept.
        TextResource resource = resourceBundles.get(locale.toString());
        
        try {
            if( resource == null ) {
                InitialContext initialContext = new InitialContext();
                TextResourceBundleEJB bundle = (TextResourceBundleEJB) initialContext.lookup(TextResourceBundleEJB.JNDI_GLOBAL_NAME);

                resource = bundle.getTextResource(locale);
                resourceBundles.put(locale.toString(), resource);
            }

        } catch (NamingException e) {
            log.error("Error loading Customise properties", e);
            // The empty resource is returned but not stored under this locale, so the next call
            // tries the JNDI lookup again.
            resource = emptyTextResource;
        }

        return resource;
    } // end getTextResource

    /**
     * Returns the resource bundle that was selected.
     *
     * @return the text resource bundle for this client
     */
    public TextResource getResource() {
        return (resources);
    } // end getResource

    /**
     * Returns a text value from the resource bundle. If the bundle is null,
     * null is returned.
     *
     * @param source the text per the label from the DB
     * @return the text for the bundle value per the source value, may be null
     */
    private String getObjectRaw(String source) {
        String ret = null;

        // resources is set in the constructor; this check only matters if that assignment ever
        // yields null.
        if (resources != null) {
            ret = resources.getObject(source);
        }

        return (ret);
    } // end getObjectRaw

    /**
     * Convert ora messages, if any, to user friendly messages. The error
     * messages in the resource bundle are indexed by the ORA code.
     *
     * @param error the error string to be checked for ora errors
     * @return the converted string with user friendly messages
     */
    public String getORAMessage(String error) {
        // Returns the user friendly message
        String msg = null;
        if (log.isDebugEnabled()) {
            log.debug("Lookup ora messages if any. " + error);
        }

        // Any ora errors in the string can be extracted with the indexOf method.
        if (error == null) {
            log.warn("The error message is null");

        } else {

            boolean more = true;

            int start = 0;
            do {
                int pos = error.indexOf("ORA-", start);
                String userFriendly;
                if (pos >= 0) {
                    // The key is 'ORA-' followed by the next five characters
                    String oraNo = error.substring(pos, Math.min(pos + 9, error.length()));
                    if (log.isDebugEnabled()) {
                        log.debug("oraNo: " + oraNo);
                    }

                    // Only codes that have a bundle entry contribute. When none match, the method
                    // returns null, not the input.
                    userFriendly = getObjectRaw(oraNo);

                    if (userFriendly != null) {
                        // Store it in the msg
                        if (msg == null) {
                            msg = getObjectRaw(oraNo);
                        } else {
                            // Messages are joined by newlines in the order the codes occur. A code
                            // that appears twice adds its message twice.
                            msg = msg + "\n";
                            msg = msg + getObjectRaw(oraNo);
                        }
                    }

                    // Moving one past the match lets indexOf find the next "ORA-". Starting at pos
                    // itself would find the same match forever.
                    pos++;
                    start = pos;
                } else {
                    more = false;
                }
            } while (more);
        }

        if (log.isDebugEnabled()) {
            log.debug("Message returned. " + msg);
        }
        return msg;
    } // end getORAMessage

    /**
     * Looks up a key in the resource bundle. If the resource is not found, the
     * text itself is returned.
     *
     * @param txt the string to be translated. This may be one that is stored in
     * the database for translation, or it may be the value without translation
     * @return if it exists in the resource bundle, the translated string will be
     * returned - if it does not exist, the given text will be returned.
     */
    public String doTranslation(String txt) {
        return (doTranslation(txt, (Object[]) null));
    } // end doTranslation

    /**
     * Looks up a key in the resource bundle. If the resource is not found, the
     * text itself is used. The params parameter passed in is used to
     * fill in placeholders in the text. Placeholders take the form
     * $<number>$, with number being the 1-based position in the params array. If
     * the placeholder is a $$ char, then the subsequent text up until the next
     * $$ will be used as a substitution.
     *
     * @param txt the string to be translated. This may be one that is stored in
     * the database for translation, or it may be the englishVal without
     * translation
     * @param params the parameters or arguments that may be substituted at
     * placeholders in the source text
     * @return if it exists in the resource bundle, the translated string will be
     * returned - if it does not exist, the given text will be returned, in
     * either case with the placeholders filled in.
     */
    public String doTranslation(String txt, Object[] params) {
        // Placeholder numbers index the explicit params first, then the inline ones. With two
        // params, $3$ takes the first inline value.
        int numParams = (params == null ? 0 : params.length);
        int numInlineParams = 0;
        int i_notCopied = 0;
        int start, end;
        String parTxt;
        List<String> inlineParams = new ArrayList<String>();

        // First pass through and extract any inline parameters.
        if (txt == null) {
            // Null and empty text return at once, without a bundle lookup or missing-string
            // logging.
            return (txt);
        } else if (txt.length() == 0) {
            return (txt);
        } else if (txt.contains("$$")) {
            // Each $$...$$ pair is replaced by a numbered placeholder, and its content is kept in
            // inlineParams. For example, "Save $$a.txt$$ now" becomes "Save $1$ now" with
            // inlineParams ["a.txt"].
            StringBuilder sb = new StringBuilder(txt.length());
            while (i_notCopied < txt.length()) {
                start = txt.indexOf("$$", i_notCopied);
                // The closing $$ is searched after the opening pair. An unpaired trailing $$ is
                // copied through unchanged by the else branch.
                end = (start < 0 ? -1 : txt.indexOf("$$", start + 2));
                if ((start >= 0) && (end >= 0)) {
                    sb.append(txt.substring(i_notCopied, start));
                    sb.append('$');
                    numInlineParams++;
                    sb.append(numInlineParams);
                    sb.append('$');
                    i_notCopied = end + 2;

                    // Extract the inline parameter
                    inlineParams.add(txt.substring(start + 2, end));
                } else {
                    sb.append(txt.substring(i_notCopied));
                    i_notCopied = txt.length();
                }
            }
            txt = sb.toString();
        }

        // Now get the string from the resource bundle
        String target = getObjectRaw(txt);

        // if a suitable translation could not be found, keep the text as given
        if (target == null) {
            // Log the missing text
            TextResourceErrorLogger errorLogger = new TextResourceErrorLogger();
            // The logged key is the rewritten text, with $n$ in place of inline values.
            errorLogger.logMissingString(txt);
        } else {
            txt = target;
        }

        // Placeholders are filled after the lookup, so a translation may reorder or repeat them.
        if (txt.indexOf('$') >= 0) {
            // process placeholders
            StringBuilder sb = new StringBuilder(txt.length());
            i_notCopied = 0;
            start = -1;
            end = -1;
            while (i_notCopied < txt.length()) {
                if (start < 0) {
                    // start is kept from the previous pass when the last candidate was not a
                    // number. That lets "cost $5 or $1$" skip "5 or " and still match $1$, because
                    // the failed closing $ becomes the next opening one.
                    start = txt.indexOf('$', i_notCopied);
                }
                if (start >= 0) {
                    end = txt.indexOf('$', start + 1);
                }

                // If we have a start and end then we have a placeholder
                if ((start >= 0) && (end >= 0)) {
                    String subStr = txt.substring(start + 1, end);
                    int pnum;
                    try {
                        // "0", negative numbers and numbers past the end are logged and replaced
                        // by an empty string. Non-numeric text such as "$abc$" throws here and is
                        // left in place.
                        pnum = Integer.parseInt(subStr) - 1;
                        if (pnum >= 0 && pnum < numParams + numInlineParams) {
                            if (pnum < numParams) {
                                // String.valueOf writes a null param as "null".
                                parTxt = String.valueOf(params[pnum]);
                            } else {
                                parTxt = String.valueOf(inlineParams.get(pnum - numParams));
                            }
                        } else {
                            parTxt = "";
                            log.warn("Parameter number out of bounds, setting parameter to empty: " + pnum);
                        }

                        // copy uptil the end of the placeholder
                        sb.append(txt.substring(i_notCopied, start));
                        // Append the parameter if it exists
                        sb.append(parTxt);

                        i_notCopied = end + 1;
                        start = -1;
                        end = -1;
                    } catch (NumberFormatException ex) {
                        // Treat as not placeholder, increment for next check (start = end);
                        start = end;
                    }
                } else {
                    // A lone $ with no closing $ is copied as it stands.
                    sb.append(txt.substring(i_notCopied));
                    i_notCopied = txt.length();
                }
            }
            txt = sb.toString();
        }

        return (txt);
    } // end doTranslation

    /**
     * Takes an HTML string and HTML encodes any unsafe characters in it.
     * <p>
     * The characters &lt;, &gt; and &amp;, control characters and anything
     * above 'z' are replaced with hex character references.
     *
     * @param txt any unsafe characters in this text are encoded
     * @return the htmlEncoded string
     */
    public static String htmlEncode(String txt) {
        if (txt == null) {
            return (null);
        }

        StringBuilder sb = new StringBuilder(txt.length());
        for (int i = 0; i < txt.length(); i++) {
            char c = txt.charAt(i);
            // Values above 122 include {, |, }, ~ and all non-ASCII. The hex is lowercase and
            // unpadded, so 'é' (0xE9) becomes "&#xe9;" and a tab becomes "&#x9;".
            if (c == '<' || c == '>' || c == '&' || c < 32 || c > 122) {
                sb.append("&#x").append(Integer.toHexString(c))
                        .append(";");
            } else {
                sb.append(c);
            }
        }

        return (sb.toString());
    } // end htmlEncode

    /**
     * Takes a javascript string and Javascript encodes any unsafe characters in
     * it.
     * <p>
     * Characters from space to 'z', other than quotes, backslash, angle
     * brackets and slash, are kept
     * as they are. Characters above 0xFF are written as \\uXXXX, all others
     * as \\xXX.
     *
     * @param txt the string to be javascript encoded
     * @return an encoded string suitable for embedding within Javascript within
     * HTML and XML
     */
    public static String javascriptEncode(String txt) {
        if (txt == null) {
            return (null);
        }

        StringBuilder sb = new StringBuilder(txt.length());

        for (int i = 0; i < txt.length(); i++) {
            char c = txt.charAt(i);
            if (c > 0xFF) {
                // we got something outside of the Latin-1 range
                sb.append("\\u").append(toHex(c, 4, false));
            } else if (c >= 32 && c <= 122 && c != '\'' && c != '"'
                    && c != '\\' && c != '<' && c != '>' && c != '/') {
                // we got a clean ASCII character which is not an active char
                sb.append(c);
            } else {
                // we got something either below 32 ASCII or outside of the clean ASCII range
                sb.append("\\x").append(toHex(c, 2, false));
            }
        }

        return (sb.toString());
    } // end javascriptEncode

    /**
     * Converts an integer into a hex string.
     *
     * @param i the integer to be represented
     * @param numDigits the minimum number of digits to use
     * @param upper if true, the result will have uppercase alphas
     * @return the string of digits
     */
    private static String toHex(int i, int numDigits, boolean upper) {
        // The result is only ever padded, never cut. toHex(10, 2, false) gives "0a", while
        // toHex(0x1F600, 4, false) gives all five digits.
        String hex = Integer.toHexString(i);

        if (upper) {
            hex = hex.toUpperCase();
        }

        while (hex.length() < numDigits) {
            hex = "0" + hex;
        }

        return hex;
    } // end toHex

    /**
     * Unescapes Unicode characters in a string. It looks for occurrences of the
     * form \\uXXXX, where XXXX are HEX digits, and replaces that sequence with
     * the equivalent Unicode character. A double backslash becomes a single
     * one. This is the reverse of <code>encodeUnicode</code>.
     * <p>
     * Any other escape sequence is left as it is and logged as a warning.
     *
     * @param src the string with unicode to be unescaped.
     * @return the unescaped string.
     */
    public static String decodeUnicode(String src) {
        if (src == null) {
            return null;
        }

        int code, dig, shift;
        char c;
        StringBuilder dest = new StringBuilder(src.length());

        for (int i = 0; i < src.length(); i++) {
            c = src.charAt(i);
            if (c != '\\') {
                dest.append(c);
            } else {
                // The character is a backslash. Check the next character
                i++;
                c = src.charAt(i);

                if (c == '\\') {
                    // Found a double backslash, translate it to one
                    dest.append('\\');
                } else if (c == 'u') {
                    // A unicode character is being encoded, get the code
                    code = 0;
                    for (shift = 12; shift >= 0; shift -= 4) {
                        i++;
                        dig = src.charAt(i) - '0';
                        if (dig > 9) {
                            dig -= 7;
                        }
                        if (dig > 0xf) {
                            dig -= 32;
                        }

                        // The first digit goes to bits 12-15 and the last to bits 0-3. For
                        // example, "20AC" gives 0x2000 + 0x000 + 0xA0 + 0xC = 0x20AC.
                        code += (dig << shift);
                    }
                    dest.append((char) code);
                } else {
                    // An 'escape' char was discovered, however what follows it
                    // is unknown. This should only occur if this routine is
                    // called with the wrong type of data.
                    // Log it and keep the sequence as it is.
                    dest.append("\\").append(c);
                    log.warn("Invalid escape sequence '\\" + c + "' in decodeUnicode!");
                }
            }
        }

        return (dest.toString());
    } // end decodeUnicode

    /**
     * Escapes characters above 0x80 to Unicode, as \\u followed by 4 hex
     * digits. Backslashes are doubled, so that they are kept as they are by
     * <code>decodeUnicode</code>.
     *
     * @param val the string with unicode to be escaped.
     * @return the encoded string.
     */
    public static String encodeUnicode(String val) {
        int shift;
        char c;

        if (val == null) {
            return (null);
        }

        String hexVal = "0123456789ABCDEF";
        StringBuilder sb = new StringBuilder(val.length() + 10);

        for (int i = 0; i < val.length(); i++) {
            c = val.charAt(i);

            // Together with the append below, a backslash is written twice, which decodeUnicode
            // turns back into one.
            if (c == '\\') {
                // Duplicate to 2 backslashes
                sb.append(c);
            }

            if (c <= 0x80) {
                sb.append(c);
            } else {
                sb.append("\\u");
                for (shift = 12; shift >= 0; shift -= 4) {
                    // Each shift picks one nibble, from the highest to the lowest, so there are
                    // always four digits.
                    sb.append(hexVal.charAt((c >> shift) & 0x000F));
                }
            }
        }

        return sb.toString();
    } // end encodeUnicode

    /**
     * Appends the given <code>text</code> to <code>buf</code>, writing
     * \n as the two characters \ and n and dropping \r.
     */
    private static void escapeEnterToStringBuffer(StringBuilder buf, String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                // This writes the two characters backslash and n, so the text stays on one line
                // inside a client-side string literal.
                buf.append("\\n");
            } else if (c == '\r') {
                // ignore
            } else {
                buf.append(c);
            }
        }
    }

    /**
     * Generates client-side error text. Escapes \n and drops \r in
     * <code>standardMessage</code>.
     */
    public static String makeClientErrorText(String standardMessage) {
        return makeClientErrorText(standardMessage, null);
    }

    /**
     * Generates client-side error text. <code>technicalMessage</code>
     * can be <code>null</code> or can have any string; it is only added when
     * technical details are enabled. Escapes \n and drops \r in
     * <code>standardMessage</code> and <code>technicalMessage</code>.
     */
    public static String makeClientErrorText(String standardMessage, String technicalMessage) {
        StringBuilder buf = new StringBuilder();

        escapeEnterToStringBuffer(buf, standardMessage);

        // The technical part is added only when it is non-empty and the display_tech_details
        // property was "true" at class load.
        if (technicalMessage != null && technicalMessage.length() > 0 && IS_SHOW_DETAILS) {
            // The separators are also written as escaped \n sequences, to match the escaped
            // message text.
            buf.append("\\n\\n------- \\n");

            escapeEnterToStringBuffer(buf, technicalMessage);

            buf.append("\\n-------\\n");
        }

        return buf.toString();
    }


    /**
     * Encodes a string for URL usage by using owasp utilities.
     * In order to secure your URL-context against malicious attacks, all data previously provided by an user and
     * then inserted in the URL-context needs to be encoded.
     * @param url  The URL to be encoded.
     * @return The encoded URL or the original value if any error occurs.
     */
    public static String encodeForURL(String url)
    {
        String urlValue = url;

        if (urlValue == null)
        {
            return null;
        }

        try
        {
            // If encoding fails, the original unencoded value is returned and the error is only
            // logged.
            urlValue = ESAPI.encoder().encodeForURL(url);
        } catch (EncodingException e)
        {
            log.error("Error perform encodeForURL", e);
        }

        return urlValue;
    } // end method encodeForURL


    /**
     * Encodes a string for use within CSS (Cascading Style Sheets)
     * using owasp utilities.
     * @param css  The CSS code to be encoded.
     * @return The encoded CSS code, or null if the value is null.
     */
    public static String encodeForCSS(String css)
    {
        if (css == null)
        {
            return null;
        }

        return ESAPI.encoder().encodeForCSS(css);
    } // end method encodeForCSS


    /**
     * Encodes a string for use within HTML using owasp utilities.
     * @param html  The HTML code to be encoded.
     * @return The encoded HTML code, or null if the value is null.
     */
    public static String encodeForHTML(String html)
    {
        if (html == null)
        {
            return null;
        }

        return ESAPI.encoder().encodeForHTML(html);
    } // end method encodeForHTML

    /**
     * Encodes a string for use within HTML attributes using owasp utilities.
     * @param htmlAttribute  The attribute value to be encoded.
     * @return The encoded attribute value, or null if the value is null.
     */
    public static String encodeForHTMLAttribute(String htmlAttribute)
    {
        if (htmlAttribute == null)
        {
            return null;
        }

        return ESAPI.encoder().encodeForHTMLAttribute(htmlAttribute);
    } // end method encodeForHTMLAttribute



    /**
     * Encodes a string for use within JavaScript using owasp utilities.
     * @param javascript  The JavaScript code to be encoded.
     * @return The encoded JavaScript code, or null if the value is null.
     */
    public static String encodeForJavaScript(String javascript)
    {
        if (javascript == null)
        {
            return null;
        }

        return ESAPI.encoder().encodeForJavaScript(javascript);
    } // end method encodeForJavaScript



    /**
     * Encodes a string for use within XML using owasp utilities.
     * @param xml  The XML content to be encoded.
     * @return The encoded XML content, or null if the value is null.
     */
    public static String encodeForXML(String xml)
    {
        if (xml == null)
        {
            return null;
        }

        return ESAPI.encoder().encodeForXML(xml);
    } // end method encodeForXML


    /**
     * Encodes a string for use within XML attributes using owasp utilities.
     * @param xmlAttribute  The attribute value to be encoded.
     * @return The encoded attribute value, or null if the value is null.
     */
    public static String encodeForXMLAttribute(String xmlAttribute)
    {
        if (xmlAttribute == null)
        {
            return null;
        }

        return ESAPI.encoder().encodeForXMLAttribute(xmlAttribute);
    } // end method encodeForXMLAttribute


    /**
     * Encodes a string for use within XML XPath (XML Path Language) using owasp utilities.
     * @param xPath  The XPath value to be encoded.
     * @return The encoded XPath value, or null if the value is null.
     */
    public static String encodeForXPath(String xPath)
    {
        if (xPath == null)
        {
            return null;
        }

        return ESAPI.encoder().encodeForXPath(xPath);
    } // end method encodeForXPath

    /**
     * Returns the byte array unchanged, marking it as not needing encoding.
     *
     * @param data the byte array
     * @return the same byte array
     */
    public static byte[] noEncodeForByte(byte[] data) {
        return (data);
    } // end method noEncodeForByte

    /**
     * Returns the string unchanged, marking it as not needing encoding.
     *
     * @param data the string
     * @return the same string
     */
    public static String noEncodeForString(String data) {
        return (data);
    } // end method noEncodeForString

    /**
     * Guards against CRLF injection. This is executed against any values that
     * need to carry through to the outputstream response. It removes the CR
     * and LF characters.
     *
     * @param content any text to be output in a stream.
     * @return the content with the CR and LF replaced with empty strings.
     */
    public static String removeCRLF(String content) {
        if (content == null) {
            return null;
        }

        // The character class removes every CR and every LF separately, so "a\r\nb" gives "ab".
        return content.replaceAll("[\r\n]", "");
    } // end removeCRLF

    /**
     * Converts a long to a byte array.
     *
     * @param l a long value to be converted to a byte array
     * @return the bytes of the long
     */
    public static byte[] longToByte(long l) {
        byte[] b = new byte[8];
        ByteBuffer buf = ByteBuffer.wrap(b);
        // ByteBuffer writes big-endian by default, so 1L gives seven zero bytes followed by 0x01.
        buf.putLong(l);

        return (b);
    } // end method longToByte

    /**
     * Returns the language that should be used by text resource bundles. If one
     * is not found, returns the default language.
     */
    public static String findLanguageCustomProperty() {
        String userId = ECSessionContext.getUserId();
        Locale locale = userLocaleCache.get(userId);
        if(locale != null){
            // Locale normalises the language to lowercase, so a cached value may differ in case
            // from the raw property.
            return locale.getLanguage();
        }

        // Without a cached locale, this reads the property on each call and falls back to
        // DEFAULT_LANGUAGE. It does not fill the cache.
        return findCustomProperty(CUSTOM_PROPERTY_LANGUAGE, DEFAULT_LANGUAGE);
    } // end method findLanguageCustomProperty

    /**
     * Retrieves the value of a custom property, logging a warning or info
     * depending on whether there are any exceptions.
     * 
     * @param propertyKey the key of the property to retrieve
     * @param defaultValue an optional default value to return if no property is found
     *              (pass null if there is no default)
     * 
     * @return the resulting custom property value, or the default
     */
    private static String findCustomProperty( String propertyKey, String defaultValue ) {
        Level logLevel = Level.INFO;

        try {
            // Only the three caught exception types fall back to the default. Any other exception
            // propagates to the caller.
            CustomiseProperty property = CustomiseMgr.getCustomiseView().getProperty(propertyKey);
            String propValue = property.getUserValueString();
            if( propValue != null ) {
                return propValue;
            }
        } catch (FinderException | NamingException | PropertyIsNotAUserTypeException ex) {
            // If there is an exception, write note then drop through return the default value
            logLevel = Level.WARN;
        }

        // This is reached both when the property has no value (logged at INFO) and after a caught
        // exception (logged at WARN).
        log.log(logLevel, "Missing value for '" + propertyKey + "' Using default '" + defaultValue + "'");

        return defaultValue;
    } // end method findCustomProperty

    /**
     * Delegates to {@link TextValidator#isValidSqlObjectName(String)}
     * @param name a name that is to be safe for use in a SQL query
     * @return the result of the validator
     */
    @Deprecated
    public static boolean isValidSqlObjectName(String name) {
        return TextValidator.isValidSqlObjectName(name);
    } // end method isValidSqlObjectName

    /**
     * Delegates to {@link TextValidator#isValidSqlFunctionName(String)}
     * @param name a name that is to be safe for use as a SQL function
     * @return the result of the validator
     */
    @Deprecated
    public static boolean isValidSqlFunctionName(String name) {
        return TextValidator.isValidSqlFunctionName(name);
    } // end method isValidSqlFunctionName

    /**
     * Delegates to {@link TextValidator#isValidSqlOperator} 
     * @param operator a comparison or joining operator to be safe to use in a
     *              SQL query
     * @return the result of the validator
     */
    @Deprecated
    public static boolean isValidSqlOperator(String operator) {
        return(TextValidator.isValidSqlOperator(operator));
    } // end method isValidSqlOperator

    /**
     * Delegates to {@link TextValidator#isValidHexString}
     * @param hexString the String to be checked
     * @return the result of the validator
     */
    @Deprecated
    public static boolean isValidHexString(String hexString) {
        return(TextValidator.isValidHexString(hexString));
    } // end method isValidHexString
} // end class TextResourceHelper
