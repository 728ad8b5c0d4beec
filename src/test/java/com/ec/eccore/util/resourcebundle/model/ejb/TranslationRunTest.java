/*
 * Seeds a user whose language and country properties are no and NO, plus language 31 with three
 * source texts and their targets, then checks TextResourceHelper translation for that user.
 * doTranslation maps a source text with $n$ placeholders to its target and fills the placeholders
 * either from arguments or from inline $$value$$ markers. getORAMessage translates ORA- codes line
 * by line. Texts with no target are returned as given and recorded once in t_temptext.
 */
package com.ec.eccore.util.resourcebundle.model.ejb;

import static com.ec.TestDatabase.count;
import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ec.frmw.scheduler.model.LoginHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** Texts translated for the user's locale through TextResourceHelper and TextResourceBundleEJB. */
public class TranslationRunTest {

    private static final LoginHelper login = new LoginHelper();

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        update("insert into t_basis_user (user_id, app_id, active) values ('U3_USER', 1, 'Y')");
        update("insert into t_basis_userrole (user_id, role_id, app_id) values ('U3_USER', 'U3_ROLE', 1)");
        // The meta rows set the defaults en and GB for the USER-versioned locale keys; the
        // ctrl_property rows below override them for U3_USER only.
        update("insert into ctrl_property_meta (key, version_type, datatype, default_value_string) values ('/com/ec/eccore/locale/language', 'USER', 'STRING', 'en')");
        update("insert into ctrl_property_meta (key, version_type, datatype, default_value_string) values ('/com/ec/eccore/locale/country', 'USER', 'STRING', 'GB')");
        update("insert into ctrl_property (property_no, key, user_id, value_string) values (-31, '/com/ec/eccore/locale/language', 'U3_USER', 'no')");
        update("insert into ctrl_property (property_no, key, user_id, value_string) values (-32, '/com/ec/eccore/locale/country', 'U3_USER', 'NO')");
        // The targets below are filed under language id 31, whose language column is NO.
        update("insert into t_basis_language (language_id, language) values (31, 'NO')");
        update("insert into t_basis_language_source (source_id, source_text) values (31, 'Save $1$ to $2$')");
        update("insert into t_basis_language_source (source_id, source_text) values (32, 'ORA-20001')");
        update("insert into t_basis_language_source (source_id, source_text) values (33, 'ORA-20002')");
        // The target swaps the placeholders, so $2$ comes first in the translation.
        update("insert into t_basis_language_target (language_id, source_id, target_text) values (31, 31, 'Lagre $2$ i $1$')");
        update("insert into t_basis_language_target (language_id, source_id, target_text) values (31, 32, 'Ugyldig dato')");
        update("insert into t_basis_language_target (language_id, source_id, target_text) values (31, 33, 'Mangler navn')");
        assertTrue(login.login("U3_USER"));
    }

    @AfterClass
    public static void stop() throws Exception {
        login.logout();
        Server.stop();
    }

    @Test
    public void textsAreTranslatedForTheUsersLocale() throws Exception {
        TextResourceHelper helper = new TextResourceHelper();
        // Arguments fill placeholders by position, so $1$ is a.txt and $2$ is mappe, and the
        // target's order gives Lagre mappe i a.txt.
        assertEquals("Lagre mappe i a.txt", helper.doTranslation("Save $1$ to $2$", new Object[] { "a.txt", "mappe" }));
        // Inline $$value$$ markers are numbered in the order they appear, which turns the text
        // into Save $1$ to $2$ before lookup and gives the same result as the argument form.
        assertEquals("Lagre mappe i a.txt", helper.doTranslation("Save $$a.txt$$ to $$mappe$$"));
        // Each line's leading ORA code is looked up. ORA-06512 has no source text and is dropped,
        // and the two translations found are joined with a newline.
        assertEquals("Ugyldig dato\nMangler navn", helper.getORAMessage("ORA-20001: bad date\nORA-06512: at line 1\nORA-20002: no name"));
        // The language comes from the user's property no, not from the en default.
        assertEquals("no", TextResourceHelper.findLanguageCustomProperty());
    }

    @Test
    public void missingTextsAreKeptAsGiven() throws Exception {
        TextResourceHelper helper = new TextResourceHelper();
        // With no source text the markers are still replaced by their values, so Delete $$7$$ rows
        // comes back as Delete 7 rows.
        assertEquals("Delete 7 rows", helper.doTranslation("Delete $$7$$ rows"));
        // An ORA code with no translation gives null rather than the input, and so does a null
        // message.
        assertNull(helper.getORAMessage("ORA-01722: invalid number"));
        assertNull(helper.getORAMessage(null));
        assertEquals("", helper.doTranslation(""));
    }

    @Test
    public void missingTextsAreLoggedOnce() throws Exception {
        TextResourceHelper helper = new TextResourceHelper();
        helper.doTranslation("Remove $$7$$ rows");
        helper.doTranslation("Remove $$8$$ rows");
        // Both calls reduce to the same Remove $1$ rows key, so only one missing-text row is
        // written even though the values differ.
        assertEquals(1, count("select count(*) from t_temptext where id = 'MISSING_LANGUAGE_STRING' and text = ?", "Remove $1$ rows"));
    }
}
