package com.ec.eccore.util.security.validation;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.codecs.OracleCodec;

/**
 * Wrapper class for OWASP ESAPI Validator.
 */
public class ValidationHelper
{
    /**
     * A single checker instance is shared by every call in the JVM.
     */
    private static final SQLChecker SQL_CHECKER_INSTANCE = new SQLChecker();

    public static String getValidatedURL(final String context, final String url) throws ValidationException
    {
        try
        {
            // The arguments after the input are the ESAPI rule name, the maximum length, whether
            // null is allowed, and whether to canonicalize. URLs may be up to 2048 characters and
            // null is accepted.
            return ESAPI.validator().getValidInput(context, url, "URL", 2048, true, true);
        }
        catch (org.owasp.esapi.errors.ValidationException e)
        {
            // ESAPI's exception is wrapped so callers only handle this package's
            // ValidationException.
            throw new ValidationException(e);
        }
    }

    public static String getValidatedContentType(final String context, final String contentType) throws ValidationException
    {
        try
        {
            // Unlike the URL and header checks, null is rejected here.
            return ESAPI.validator().getValidInput(context, contentType, "ContentType", 255, false, true);
        }
        catch (org.owasp.esapi.errors.ValidationException e)
        {
            throw new ValidationException(e);
        }
    }

    public static String getValidatedHttpHeaderValue(final String context, final String headerValue) throws ValidationException
    {
        try
        {
            return ESAPI.validator().getValidInput(context, headerValue, "HTTPHeaderValue", 8192, true, true);
        }
        catch (org.owasp.esapi.errors.ValidationException e)
        {
            throw new ValidationException(e);
        }
    }

    public static String getValidatedInteger(final String context, final String integer) throws ValidationException
    {
        try
        {
            // Null passes through unchanged. Otherwise the value must lie in 0 to
            // Integer.MAX_VALUE, so negatives are rejected. The result is the parsed Integer's
            // toString, which can differ in form from the input.
            return integer == null ? null :
                    ESAPI.validator().getValidInteger(context, integer, 0, Integer.MAX_VALUE, true).toString();
        }
        catch (org.owasp.esapi.errors.ValidationException e)
        {
            throw new ValidationException(e);
        }
    }

    /**
     * Encodes the SQL string using the ESAPI Oracle codec, which doubles single quotes:
     * {@code abc'de --> abc''de}.
     *
     * @param sql SQL text.
     * @return Oracle encoded SQL string.
     */
    public static String encodeForSQL(final String sql)
    {
        final Codec ORACLE_CODEC = new OracleCodec();

        return ESAPI.encoder().encodeForSQL(ORACLE_CODEC, sql);
    }

    /**
     * Checks the input expression as a SQL select expression using the SQL checker.
     *
     * @param sqlExpression SQL expression.
     * @return The select expression as returned by the SQL checker.
     */
    public static String asSelectExpression(final String sqlExpression)
    {
        return SQL_CHECKER_INSTANCE.asSelectExpression(sqlExpression);
    }

    public static String getValidatedSelectExpression(final String sqlExpression) throws ValidationException
    {
        try
        {
            return asSelectExpression(sqlExpression);
        }
        catch (IllegalArgumentException e)
        {
            // Only IllegalArgumentException from the checker is converted, and the rejected
            // expression is kept. Other runtime exceptions propagate.
            throw new ValidationException(sqlExpression, e);
        }
    }
}
