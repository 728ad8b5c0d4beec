package com.ec.security.user.model.ejb;

import static com.ec.TestDatabase.query;
import static com.ec.TestDatabase.update;
import static org.junit.Assert.assertEquals;

import com.ec.eccore.controller.ejb.BusinessController;
import com.ec.eccore.controller.event.BusinessActionConfig;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.controller.model.Action;
import com.ec.eccore.util.security.loginmodule.PasswordHelper;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.frmw.scheduler.model.LoginHelper;
import com.ec.security.user.model.web.UserHelper;

import java.sql.Timestamp;
import java.util.Collections;

import javax.naming.InitialContext;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.Server;

/** ChangePasswordBusinessAction as BusinessController runs it (PasswordValidation, UserBean); password status. */
public class SecurityChangePasswordTest {

    private static final LoginHelper login = new LoginHelper();

    @BeforeClass
    public static void start() throws Exception {
        Server.start();
        // The setup starts with 2 failed logins and an expiry 3 days and 1 hour ahead, which is
        // 262,800,000 ms. The extra hour keeps the remaining count at 3 days while the tests run.
        update("insert into t_basis_user (user_id, app_id, active, password_login, failed_login_attempts, password_expiry_date) values (?, 1, 'Y', ?, 2, ?)",
                "A6_USER", PasswordHelper.getPasswordDigest("A6_USER", "old-pw1"), new Timestamp(System.currentTimeMillis() + 3 * 86400000L + 3600000L));
        update("insert into t_basis_userrole (user_id, role_id, app_id) values (?, ?, 1)", "A6_USER", "A6_ROLE");
        // change() takes its principal from this login, which stays open for the whole class.
        login.login("A6_USER");
    }

    @AfterClass
    public static void stop() throws Exception {
        login.logout();
        Server.stop();
    }

    /** The change password screen's USER object, run through BusinessController. */
    private static UserEventResponse change(String current, String new1, String new2) throws Exception {
        // The action reads CURRENT, NEW1 and NEW2 from the USER object.
        Element user = DocumentHelper.createElement("object").addAttribute("name", "USER");
        user.addElement("property").addAttribute("name", "CURRENT").addAttribute("datavalue", current);
        user.addElement("property").addAttribute("name", "NEW1").addAttribute("datavalue", new1);
        user.addElement("property").addAttribute("name", "NEW2").addAttribute("datavalue", new2);
        UserEvent event = new UserEvent();
        event.setStateID("/com.ec.a6/password");
        event.setUserPrincipal(ECSessionContext.getCurrentPrincipal());
        event.setDocument(DocumentHelper.createDocument(DocumentHelper.createElement("data")));
        event.getDocument().getRootElement().add(user);
        Action action = new Action();
        action.setBusinessActionClassConfigs(Collections.singletonList(new BusinessActionConfig(
                DocumentHelper.createElement("action").addAttribute("class", ChangePasswordBusinessAction.class.getName()))));
        event.setAction(action);
        return ((BusinessController) InitialContext.doLookup(BusinessController.JNDI_GLOBAL_NAME)).handleEvent(event);
    }

    @Test
    public void changeStoresTheNewDigest() throws Exception {
        // Status 0 means accepted. The response text is the assertion message, so a refusal shows
        // its reason.
        UserEventResponse ok = change("old-pw1", "new-pw2", "new-pw2");
        assertEquals(ok.getText(), 0, ok.getStatusCode());
        assertEquals("new-pw2", ok.getAttribute("newPassword"));
        assertEquals(PasswordHelper.getPasswordDigest("A6_USER", "new-pw2"), query("select password_login from t_basis_user where user_id = 'A6_USER'"));
        // A successful change clears the failed login count to null.
        assertEquals(null, query("select failed_login_attempts from t_basis_user where user_id = 'A6_USER'"));
        // The password is changed back because JUnit runs the tests in no fixed order and the
        // others expect old-pw1.
        change("new-pw2", "old-pw1", "old-pw1");
    }

    @Test
    public void validationRulesRefuse() throws Exception {
        // Each case breaks one rule, and its expected text names that rule. The empty password
        // fails only on length.
        String[][] cases = { { "wrong-pw", "new-pw2", "new-pw2", "Current password is incorrect." },
                { "old-pw1", "new-pw2", "new-pw3", "New password and retyped new password differ." },
                { "old-pw1", "old-pw1", "old-pw1", "New password must differ from old password." },
                { "old-pw1", "A6_USER", "A6_USER", "Password cannot match the user name." },
                { "old-pw1", "", "", "New password must be at least 6 characters." },
                { "old-pw1", "lettersonly", "lettersonly", "Password needs to contain at least one number and one letter character." } };
        for (String[] c : cases) {
            UserEventResponse r = change(c[0], c[1], c[2]);
            // Status 2 marks a refusal.
            assertEquals(2, r.getStatusCode());
            assertEquals(c[3], r.getText());
        }
        // After all refusals the stored digest is still that of old-pw1.
        assertEquals(PasswordHelper.getPasswordDigest("A6_USER", "old-pw1"), query("select password_login from t_basis_user where user_id = 'A6_USER'"));
    }

    @Test
    public void statusFailureCountersAndExpiry() throws Exception {
        UserBean bean = InitialContext.doLookup(UserBean.JNDI_APP_NAME);
        // Resetting first makes the count 1, whatever setup or other tests left.
        bean.resetLoginFailure();
        bean.addLoginFailure();
        // The expiry is read back rather than fixed, because a change in another test moves it.
        String expiry = query("select to_char(password_expiry_date, 'YYYYMMDD') from t_basis_user where user_id = 'A6_USER'");
        assertEquals("<user>\n\t<name>A6_USER</name>\n\t<passwordexpiredate>" + expiry + "</passwordexpiredate>\n\t<loginfailures>1</loginfailures>\n</user>\n",
                bean.getUserStatus());
        assertEquals("1", query("select failed_login_attempts from t_basis_user where user_id = 'A6_USER'"));
        assertEquals(expiry, bean.getPasswordChangeDate());
        // passwords do not expire unless the customise property says so
        assertEquals(200, bean.getPasswordExpiresDays());
        assertEquals("", new UserHelper().getChangePasswordString());

        String key = "/com/ec/security/user/doespasswordexpire";
        // This is a USER-versioned property set to 'true' for A6_USER only.
        update("insert into ctrl_property_meta (key, version_type, datatype) values (?, 'USER', 'STRING')", key);
        update("insert into ctrl_property (property_no, key, user_id, value_string) values (?, ?, ?, 'true')", 9601, key, "A6_USER");
        try {
            // The setup expiry counts as 3 days.
            assertEquals(3, bean.getPasswordExpiresDays());
            assertEquals("Your password will expire in 3 day(s)", new UserHelper().getChangePasswordString());
            assertEquals(0, change("old-pw1", "new-pw2", "new-pw2").getStatusCode());
            // After a change the expiry is 30 days ahead.
            assertEquals(30, bean.getPasswordExpiresDays());
            change("new-pw2", "old-pw1", "old-pw1");
        } finally {
            // Both rows are removed so that other tests see passwords that do not expire.
            update("delete from ctrl_property where property_no = ?", 9601);
            update("delete from ctrl_property_meta where key = ?", key);
        }
    }
}
