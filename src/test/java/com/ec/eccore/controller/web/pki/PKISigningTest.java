/*
 * Signs a screen save with BuyPassSigner, has it verified by a verification service the test
 * starts, and checks how it is stored in pki_signature. The class setup writes system properties
 * that pick the signer, verifier and XMLDataFormatter, turn on verify-before-save, leave signing
 * enabled system-wide and give the service URLs; the verification URL is the one
 * VerificationService.start returns. It then seeds a business function whose 'table' component
 * needs signing, and a user with a password. The tests cover formatting, signing and storing a
 * save, the statuses SignatureHelper maps from the service, and unsigned, screenless and
 * mismatched saves.
 */
package com.ec.eccore.controller.web.pki;

import static com.ec.TestDatabase.query;
import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ec.eccore.controller.event.WebKeys;
import com.ec.eccore.util.security.loginmodule.PasswordHelper;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.frmw.pki.buypass.BuyPassSigner;
import com.ec.frmw.scheduler.model.LoginHelper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.dom4j.DocumentHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ksi.VerificationService;
import standin.server.Server;

/** A screen save signed through BuyPass (Signicat) and verified by the KSI service before it is stored. */
public class PKISigningTest {

    /**
     * A modified object whose NAME is modified and CODE is not, plus an unchanged object; the
     * formatter reports action type 'modify' and puts the changed NAME in parentheses.
     */
    private static final String DATA = "<data><object status='modify'><property name='NAME' datavalue='Pump A' status='modify'/>"
            + "<property name='CODE' datavalue='P1'/></object><object status='unchanged'><property name='NAME' datavalue='B'/></object></data>";

    private static final LoginHelper login = new LoginHelper();

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        // The signing URL already carries a query string, so the signer adds its own parameters
        // with '&'.
        String[][] properties = { { WebKeys.PKI_SIGNER_CLASS, BuyPassSigner.class.getName() },
                { WebKeys.PKI_VERIFIER_CLASS, "com.ec.frmw.pki.buypass.BuyPassVerifier" },
                { WebKeys.PKI_FORMATTER_CLASS, XMLDataFormatter.class.getName() }, { WebKeys.PKI_VERIFY_BEFORE_SAVE_KEY, "Y" },
                { WebKeys.PKI_DISABLED_IND, "n" }, { "/com/ec/frmw/pki/buypass/WSSignServiceUrl", "http://localhost/signatureservice" },
                { "/com/ec/frmw/pki/buypass/ksiSignUrl", "http://localhost/sign?lang=en" },
                { "/com/ec/frmw/pki/buypass/verificationServiceUrl", VerificationService.start() } };
        // Each pair becomes a SYSTEM string property whose default value is the setting.
        for (String[] p : properties) {
            update("insert into ctrl_property_meta (key, version_type, datatype, default_value_string) values (?, 'SYSTEM', 'STRING', ?)", p[0], p[1]);
        }
        update("insert into business_function (business_function_no, bf_code, url) values (9810, 'W8_BF', ?)", "/com.ec.w8/orders");
        // Component '/table' under '/com.ec.w8/orders' requires signing; the checks at the end
        // show the URL match ignores case and that '/form' does not require it.
        update("insert into bf_component (bf_component_no, business_function_no, comp_code, url, signing_req_ind) values (9810, 9810, 'W8_TABLE', ?, 'Y')", "/table");
        // The password is stored as the digest of user and password.
        update("insert into t_basis_user (user_id, app_id, active, password_login) values (?, 1, 'Y', ?)", "W8_PKI",
                PasswordHelper.getPasswordDigest("W8_PKI", "s3cret"));
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", "W8_PKI", "W8_PKI_ROLE");
        assertTrue(login.login("W8_PKI"));
    }

    @AfterClass
    public static void stop() throws Exception {
        login.logout();
        VerificationService.stop();
        Server.stop();
    }

    /**
     * Reads one stored signature by sign_id, or by comp_id 'w8-plain' when signId is null, with
     * the columns joined by '|'; a null column prints as "null", and null is returned when no row
     * matches.
     */
    private static String row(String signId) throws Exception {
        try (Connection c = ((DataSource) InitialContext.doLookup(ConnectionFactory.JNDI_ECDS)).getConnection();
                PreparedStatement ps = c.prepareStatement("select document, signed_document, created_by, sign_is_valid_ind, scr_id"
                        + " from pki_signature where " + (signId == null ? "comp_id = ?" : "sign_id = ?"))) {
            ps.setString(1, signId == null ? "w8-plain" : signId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5) : null;
            }
        }
    }

    @Test
    public void signsVerifiesAndStoresAScreenSave() throws Exception {
        String plain = PKIFactory.getFormatter().format(DocumentHelper.parseText(DATA), "/com.ec.w8/orders", "table");
        assertTrue(plain, plain.startsWith("*****"));
        assertTrue(plain, plain.contains("Screen: /com.ec.w8/orders\nComponent: table\nAction type: modify\n\nParameters:\n"
                + "\t (NAME): Pump A\n\t  CODE : P1\n*****"));
        assertTrue(plain, plain.contains("User: W8_PKI\nDocument was created: "));

        PKISigner signer = PKIFactory.getSigner();
        signer.setReturnConfig("http", "localhost/ec", 8080);
        String redirect = signer.prepareSigning(plain);
        assertTrue(redirect, redirect.matches("http://localhost/sign\\?lang=en&documentArtifact=\\w+&target=.*"));
        assertTrue(redirect.endsWith(URLEncoder.encode("http://localhost:8080/ec/xhtml/screen/pkisigning.jsf", "UTF-8")));
        // The signed result is the Base64 of the plain text; the second sign answers null.
        String signed = signer.sign();
        assertEquals(plain, new String(Base64.getDecoder().decode(signed), StandardCharsets.UTF_8));
        assertNull(signer.sign()); // the artifact is used up

        // With verify-before-save on, the signature is checked against the plain text and stored
        // as valid, created by W8_PKI, for the screen.
        new SignatureHandler().storeSignature(signed, plain, "/com.ec.w8/orders", "w8-signed");
        String signId = query("select sign_id from pki_signature where comp_id = 'w8-signed'");
        assertNotNull(signId);
        assertEquals(plain + "|" + signed + "|W8_PKI|Y|/com.ec.w8/orders", row(signId));
    }

    @Test
    public void verificationStatusFromTheService() throws Exception {
        String signed = Base64.getEncoder().encodeToString("saved rows".getBytes(StandardCharsets.UTF_8));
        // The same text gives OK, other text or bad Base64 gives a document error, a date in 2999
        // gives a certificate error, and an empty signature gives a bad signature.
        assertEquals(PKIVerifier.STATUS_SIGNATURE_OK, SignatureHelper.verifySignedDocument(signed, "2020-01-01T00:00:00", "saved rows"));
        assertEquals(PKIVerifier.STATUS_DOCUMENT_ERROR, SignatureHelper.verifySignedDocument(signed, "2020-01-01T00:00:00", "other rows"));
        assertEquals(PKIVerifier.STATUS_DOCUMENT_ERROR, SignatureHelper.verifySignedDocument("not base64!", "2020-01-01T00:00:00", "x"));
        assertEquals(PKIVerifier.STATUS_CERTIFICATE_ERROR, SignatureHelper.verifySignedDocument(signed, "2999-01-01T00:00:00", "saved rows"));
        assertEquals(PKIVerifier.STATUS_SIGNATURE_BAD, SignatureHelper.verifySignedDocument("", "2020-01-01T00:00:00", "x")); // service fault
        try {
            // A date the service cannot parse raises PKIException instead of a status.
            SignatureHelper.verifySignedDocument(signed, "1st of May", "saved rows");
            fail("a bad date was accepted");
        } catch (PKIException e) {
            assertEquals("Invalid date format: 1st of May", e.getMessage());
        }
        assertEquals("Verification failed: Certificate error.", SignatureHelper.getStatusString(PKIVerifier.STATUS_CERTIFICATE_ERROR));
    }

    @Test
    public void storesUnsignedAndRefusesAFailedVerification() throws Exception {
        // Without a signature nothing is verified: the valid indicator stays null.
        new SignatureHandler().storeSignature(null, "plain only", "/com.ec.w8/orders", "w8-plain");
        assertEquals("plain only||W8_PKI|null|/com.ec.w8/orders", row(null));
        // With no screen nothing is stored, yet the status is 0.
        assertEquals(0, new SignatureHandler().storeSignature("x", "y", null, "w8-none").getStatusCode()); // no screen: nothing stored

        String signed = Base64.getEncoder().encodeToString("what was signed".getBytes(StandardCharsets.UTF_8));
        try {
            // A signature over other text fails verification and is refused with the status string
            // as its message.
            new SignatureHandler().storeSignature(signed, "what was shown", "/com.ec.w8/orders", "w8-bad");
            fail("a signature of other data was stored as valid");
        } catch (PKIException e) {
            assertEquals("Verification failed: Document error.", e.getMessage());
        }

        assertTrue(SignatureHelper.signingEnabled());
        assertFalse(SignatureHelper.signingDisabledSystemwide());
        assertTrue(SignatureHelper.hasSigningEnabled("/com.ec.W8/Orders/Table"));
        assertFalse(SignatureHelper.hasSigningEnabled("/com.ec.w8/orders/form"));
    }
}
