package com.ec.eccore.util.security.validation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Checks SQL text given as user input in order to avoid SQL injection.
 * <p>
 * A select expression is one expression as it stands in a select list, e.g.
 * {@code nvl(a.value_1, 0) * 2}, {@code ecdp_objects.GetObjName(object_id, daytime)} or
 * {@code decode(status, 'A', 'Active', 'Other')}. It is made of names (as TextValidator accepts
 * them, up to three joined by dots), numbers, string literals in single quotes, the operators
 * {@code + - * / || = <> != < > <= >=}, parentheses and commas inside parentheses.
 * <p>
 * Refused: statement ends and comments ({@code ; -- /*}), unterminated strings, unbalanced
 * parentheses, a comma outside parentheses (a second expression), quoted identifiers, bind
 * variables, database links, alternative quoting ({@code q'[...]'}), any other character, and
 * the words that start or join queries and statements (e.g. SELECT, FROM, UNION, DELETE).
 */
public class SQLChecker
{
    /**
     * Each name part is upper-cased with Locale.ROOT before lookup, so case never matters and the
     * default locale cannot change the match. Only whole parts match, so SELECTED or FROM_DATE
     * pass.
     */
    private static final Set<String> REFUSED_WORDS = new HashSet<>(Arrays.asList(
            "SELECT", "FROM", "WHERE", "UNION", "INTERSECT", "MINUS", "INTO",
            "INSERT", "UPDATE", "DELETE", "MERGE", "CREATE", "ALTER", "DROP", "TRUNCATE",
            "GRANT", "REVOKE", "EXECUTE", "EXEC", "CALL", "BEGIN", "DECLARE", "COMMIT", "ROLLBACK"));

    /**
     * Checks the text as a single SQL select expression.
     *
     * @param sqlExpression SQL expression.
     * @return The expression without leading and trailing white space.
     * @throws IllegalArgumentException if the text is not a select expression as described above.
     */
    public String asSelectExpression(final String sqlExpression)
    {
        // Null and white-space-only text are refused here, so the loop below never runs on an
        // empty string.
        if (sqlExpression == null || sqlExpression.trim().isEmpty())
        {
            throw new IllegalArgumentException("Empty select expression");
        }
        final String text = sqlExpression.trim();
        int depth = 0;
        int i = 0;
        // Every branch either moves i forward by at least one or throws, so the loop always ends.
        while (i < text.length())
        {
            final char c = text.charAt(i);
            if (Character.isWhitespace(c))
            {
                i++;
            }
            else if (c == '\'')
            {
                // The literal is skipped whole, so ';', '--' or a keyword inside quotes is never
                // examined, e.g. 'a;b' passes.
                i = skipString(text, i);
            }
            else if (isAsciiLetter(c))
            {
                i = checkNames(text, i);
            }
            else if (isDigit(c) || (c == '.' && i + 1 < text.length() && isDigit(text.charAt(i + 1))))
            {
                i = skipNumber(text, i);
            }
            else if (c == '(')
            {
                depth++;
                i++;
            }
            else if (c == ')')
            {
                // depth counts open parentheses; going below zero means a ')' came before its '('.
                if (--depth < 0)
                {
                    throw refused("unbalanced parenthesis", i);
                }
                i++;
            }
            else if (c == ',')
            {
                // Inside parentheses a comma separates function arguments; at depth 0 it would
                // start a second select-list item.
                if (depth == 0)
                {
                    throw refused("more than one expression", i);
                }
                i++;
            }
            else if (text.startsWith("--", i) || text.startsWith("/*", i))
            {
                throw refused("comment", i);
            }
            else if (text.startsWith("||", i) || text.startsWith("<=", i) || text.startsWith(">=", i)
                    || text.startsWith("<>", i) || text.startsWith("!=", i))
            {
                i += 2;
            }
            else if ("+-*/=<>".indexOf(c) >= 0)
            {
                i++;
            }
            else
            {
                throw refused("character '" + c + "'", i);
            }
        }
        // Catches parentheses left open at the end, e.g. "nvl(a, 0" ends with depth 1.
        if (depth != 0)
        {
            throw new IllegalArgumentException("Unbalanced parenthesis in select expression");
        }
        return text;
    }

    /**
     * Skips a string literal starting at the quote at {@code start}; two quotes in a row stand for
     * one quote inside the literal.
     * @return The index after the closing quote.
     */
    private static int skipString(final String text, final int start)
    {
        int i = start + 1;
        while (i < text.length())
        {
            if (text.charAt(i) == '\'')
            {
                // A doubled quote stays inside the literal: 'it''s' is one literal.
                if (i + 1 < text.length() && text.charAt(i + 1) == '\'')
                {
                    i += 2;
                    continue;
                }
                return i + 1;
            }
            i++;
        }
        throw refused("unterminated string", start);
    }

    /**
     * Checks a name, or up to three names joined by dots, starting at {@code start}. A name follows
     * TextValidator: a letter, then up to 29 letters, digits, '_', '$' or '#'.
     * @return The index after the last name.
     */
    private static int checkNames(final String text, final int start)
    {
        int i = start;
        int parts = 0;
        while (true)
        {
            final int nameStart = i;
            // Reached for the first part and after each dot, so "a." and "a.1" are refused here.
            if (i >= text.length() || !isAsciiLetter(text.charAt(i)))
            {
                throw refused("name expected", i);
            }
            i++;
            while (i < text.length() && isNameChar(text.charAt(i)))
            {
                i++;
            }
            final String name = text.substring(nameStart, i);
            // Whatever TextValidator rejects is reported as too long, since isNameChar has already
            // limited the characters.
            if (!TextValidator.isValidSqlObjectName(name))
            {
                throw refused("name too long", nameStart);
            }
            // Every dotted part is checked, so "x.delete" is refused as well as "delete".
            if (REFUSED_WORDS.contains(name.toUpperCase(Locale.ROOT)))
            {
                throw refused("'" + name + "'", nameStart);
            }
            parts++;
            // Only a one-part N may touch a quote, and the main loop then reads N'abc' as an
            // ordinary literal. Q'..', NQ'..' and a.N'..' are refused.
            if (i < text.length() && text.charAt(i) == '\'' && !(parts == 1 && name.equalsIgnoreCase("N")))
            {
                // q'[...]' and nq'[...]' end at another delimiter than a single quote
                throw refused("quoting", i);
            }
            if (i < text.length() && text.charAt(i) == '.')
            {
                // A dot after the third part means a fourth is coming; "a.b.c.d" is refused at the
                // position of "a".
                if (parts == 3)
                {
                    throw refused("name with more than three parts", start);
                }
                i++;
                continue;
            }
            return i;
        }
    }

    /**
     * Skips a number such as 12, 1.5, .5 or 1.5E-3.
     * @return The index after the number.
     */
    private static int skipNumber(final String text, final int start)
    {
        int i = start;
        while (i < text.length() && isDigit(text.charAt(i)))
        {
            i++;
        }
        if (i < text.length() && text.charAt(i) == '.')
        {
            i++;
            // Digits after the dot are optional, so "1." is one number token.
            while (i < text.length() && isDigit(text.charAt(i)))
            {
                i++;
            }
        }
        // The exponent is taken only when a digit follows e/E and the optional sign. 1.5E-3 is
        // read whole, but in "1ex" only "1" is consumed and "ex" is then read as a name.
        if (i < text.length() && (text.charAt(i) == 'e' || text.charAt(i) == 'E'))
        {
            int j = i + 1;
            if (j < text.length() && (text.charAt(j) == '+' || text.charAt(j) == '-'))
            {
                j++;
            }
            if (j < text.length() && isDigit(text.charAt(j)))
            {
                i = j;
                while (i < text.length() && isDigit(text.charAt(i)))
                {
                    i++;
                }
            }
        }
        return i;
    }

    /**
     * ASCII only, so accented and other Unicode letters are refused as characters instead of being
     * read as names.
     */
    private static boolean isAsciiLetter(final char c)
    {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static boolean isDigit(final char c)
    {
        return c >= '0' && c <= '9';
    }

    private static boolean isNameChar(final char c)
    {
        return isAsciiLetter(c) || isDigit(c) || c == '_' || c == '$' || c == '#';
    }

    private static IllegalArgumentException refused(final String what, final int position)
    {
        // The position is an index into the trimmed text, not into the caller's original string.
        return new IllegalArgumentException("Not a select expression: " + what + " at position " + position);
    }
}
