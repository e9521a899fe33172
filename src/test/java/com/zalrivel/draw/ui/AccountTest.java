/*
 * Runs the account screens against a StubServer on port 18090, started before and stopped after
 * each test. It covers email and phone registration, login, logout, saving drawings and rejection
 * of bad input. The send helper clicks a button and then polls the main looper until the progress
 * dialog that the click opened is gone, which is how a test knows the server's answer has been
 * handled. Results are read from toasts, alert messages, the SPHelper keys UserLoginToken and
 * UserName, and the rows returned by FinalDBUtils.
 */
package com.zalrivel.draw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrivel.draw.R;
import com.zalrivel.draw.db.SPHelper;
import com.zalrivel.draw.server.StubServer;
import com.zalrivel.draw.utils.FinalDBUtils;
import com.zalrivel.draw.widget.ViewData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Reset to null by a test that stops the server itself, so stopServer must check for null.
     */
    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StubServer.start(18090);
    }

    @After
    public void stopServer() {
        // Null only when the test already stopped the server, which avoids stopping it twice.
        if (mServer != null) {
            mServer.stop();
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the button and waits until the request it sent has been answered. */
    private static void send(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        // The click is expected to show a progress dialog. The loop reads whichever dialog is
        // latest, so a click that shows none leaves it polling an older dialog, or failing on null
        // when no dialog has been shown in this test.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits at most 250 × 20 ms = 5 s. Idling on each pass runs the response work posted back
        // to the main thread, which dismisses the dialog. If the time runs out, the test goes on
        // without failing here.
        for (int i = 0; i < 250 && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String alertMessage() {
        // Reads the message of the most recent AlertDialog; it fails with a NullPointerException
        // if no alert has been shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Registers a fresh account with the fixed password pw123 and then logs in with it. The first
     * test shows that a login like this stores UserLoginToken.
     */
    private static void registerAndLogin(String name) throws InterruptedException {
        RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
        type(reg, R.id.txt_name, name);
        type(reg, R.id.txt_pwd, "pw123");
        type(reg, R.id.txt_confirm_pwd, "pw123");
        send(reg, R.id.btn_register);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.txt_name, name);
        type(login, R.id.txt_pwd, "pw123");
        send(login, R.id.btn_login);
    }

    @Test
    public void emailRegistrationThenLoginShowsUserInSettings() throws Exception {
        // The controller is kept so the screen can be paused and resumed later, once the login has
        // finished.
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = c.get();
        settings.findViewById(R.id.txt_register).performClick();
        shadowOf(settings.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_register_email).performClick();
        // getNextStartedActivity removes the intent from the queue, and building RegisterActivity
        // from it passes on any extras the popup set.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(reg, R.id.txt_name, "li@mail.example.com");
        type(reg, R.id.txt_pwd, "pw123");
        type(reg, R.id.txt_confirm_pwd, "pw123");
        send(reg, R.id.btn_register);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.txt_login).performClick();
        intent = shadowOf(settings).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.txt_name, "li@mail.example.com");
        type(login, R.id.txt_pwd, "pw123");
        send(login, R.id.btn_login);
        // A successful login starts SettingsActivity; this assertion is the proof that login
        // succeeded.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SPHelper.get("UserLoginToken", "").length() > 0);

        // Pauses and resumes the settings screen as if returning from login; the assertions below
        // expect it to show the logged-in user after that.
        c.pause().resume();
        TextView user = settings.findViewById(R.id.txt_logout);
        assertEquals(View.VISIBLE, user.getVisibility());
        assertEquals("当前用户: li@mail.example.com", user.getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.txt_login).getVisibility());
    }

    @Test
    public void phoneRegistrationNeedsTheIssuedCode() throws Exception {
        RegisterPhoneActivity phone = Robolectric.setupActivity(RegisterPhoneActivity.class);
        type(phone, R.id.txt_phone, "13800000000");
        // System.out is swapped to capture the code issued for the number, which is printed as the
        // number, a colon and six digits. It is restored in the finally block even if send throws.
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            send(phone, R.id.btn_get_code);
        } finally {
            System.setOut(console);
        }
        Matcher m = Pattern.compile("13800000000: (\\d{6})").matcher(out.toString());
        assertTrue(m.find());

        // The wrong code is tried first and the issued code second. Both runs reach
        // RegisterActivity with Type 0 and a hidden code field. The alert left by the wrong code
        // and the toast left by the right one are both checked after the loop, because each
        // remains the latest of its kind.
        for (String code : new String[]{"wrong", m.group(1)}) {
            type(phone, R.id.txt_code, code);
            phone.findViewById(R.id.btn_next).performClick();
            Intent intent = shadowOf(phone).getNextStartedActivity();
            // The default of 1 makes a missing Type extra fail this check instead of passing as 0.
            assertEquals(0, intent.getIntExtra("Type", 1));
            RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
            assertEquals(View.GONE, reg.findViewById(R.id.txt_code).getVisibility());
            type(reg, R.id.txt_pwd, "pw123");
            type(reg, R.id.txt_confirm_pwd, "pw123");
            send(reg, R.id.btn_register);
        }
        assertEquals("验证码错误", alertMessage());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.txt_name, "13800000000");
        type(login, R.id.txt_pwd, "pw123");
        send(login, R.id.btn_login);
        // Logging in with the phone number stores it as UserName, just as an email address would
        // be stored.
        assertEquals("13800000000", SPHelper.get("UserName", ""));
        assertTrue(SPHelper.get("UserLoginToken", "").length() > 0);
    }

    @Test
    public void logoutAfterConfirmingClearsToken() {
        // Seeds a logged-in state directly, without any server call, so the settings screen opens
        // with the logout entry shown.
        SPHelper.put("UserLoginToken", "t1");
        SPHelper.put("UserName", "li");
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.txt_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The token is overwritten with an empty string, not removed: with a default of null, a
        // removed key would return null and fail this check.
        assertEquals("", SPHelper.get("UserLoginToken", null));
        assertEquals(View.GONE, settings.findViewById(R.id.txt_logout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.txt_login).getVisibility());
    }

    @Test
    public void loggedInSaveAddsDrawingThenUpdatesIt() throws Exception {
        // A logged-in user is needed so that saving sends the drawing to the server and gets a
        // server id back.
        registerAndLogin("zhang@mail.example.com");
        PolygonViewActivity draw = Robolectric.setupActivity(PolygonViewActivity.class);
        type(draw, R.id.txt_name, "客厅");
        send(draw, R.id.btn_save);
        assertTrue(draw.isFinishing());
        ViewData saved = FinalDBUtils.getAllData(draw).get(0);
        // sid stays 0 when the server refuses the save, as the refused-request test shows, so a
        // positive sid means the server stored the drawing.
        assertTrue(saved.getSid() > 0);

        // Reopening with the saved ViewData as the Data extra makes the second save update that
        // row: there is still only one row, and its sid is unchanged.
        Intent intent = new Intent(draw, PolygonViewActivity.class).putExtra("Data", saved);
        draw = Robolectric.buildActivity(PolygonViewActivity.class, intent).setup().get();
        type(draw, R.id.txt_name, "卧室");
        send(draw, R.id.btn_save);
        List<ViewData> all = FinalDBUtils.getAllData(draw);
        assertEquals(1, all.size());
        assertEquals("卧室", all.get(0).getName());
        assertEquals(saved.getSid(), all.get(0).getSid());
        // 0: the server took the update (a refused one leaves 1)
        assertEquals(0, all.get(0).getModify());
    }

    @Test
    public void refusedRequestsShowWhyOrSaveLocally() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.txt_name, "nobody@mail.example.com");
        type(login, R.id.txt_pwd, "bad");
        send(login, R.id.btn_login);
        assertEquals("用户名或密码错误", alertMessage());
        assertNull(shadowOf(login).getNextStartedActivity());

        // With a stale token the save is still stored locally, but its sid stays 0.
        SPHelper.put("UserLoginToken", "stale");
        PolygonViewActivity draw = Robolectric.setupActivity(PolygonViewActivity.class);
        send(draw, R.id.btn_save);
        assertEquals(0, FinalDBUtils.getAllData(draw).get(0).getSid());

        // mServer is cleared so that stopServer skips it. The next login cannot reach a server,
        // and its alert must differ from the wrong-credentials message, which is still the latest
        // alert if no new one appears.
        mServer.stop();
        mServer = null;
        send(login, R.id.btn_login);
        assertTrue(!"用户名或密码错误".equals(alertMessage()));
    }

    @Test
    public void emptyOrBadFieldsShakeAndSendNothing() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // An empty name makes the login shake that field and move focus to it; no progress dialog
        // is shown.
        login.findViewById(R.id.btn_login).performClick();
        assertShaken(login, R.id.txt_name);
        type(login, R.id.txt_name, "li@mail.example.com");
        login.findViewById(R.id.btn_login).performClick();
        assertShaken(login, R.id.txt_pwd);

        RegisterPhoneActivity phone = Robolectric.setupActivity(RegisterPhoneActivity.class);
        type(phone, R.id.txt_phone, "138abc");
        phone.findViewById(R.id.btn_get_code).performClick();
        assertShaken(phone, R.id.txt_phone);
        // Robolectric resets dialogs between tests, so null here means that no click in this test
        // opened a progress dialog, which means no request was sent.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * A shaken field has an animation set and has taken focus. Clearing the animation lets a later
     * check on the same field see a new one.
     */
    private static void assertShaken(Activity a, int id) {
        View field = a.findViewById(id);
        assertNotNull(field.getAnimation());
        assertTrue(field.isFocused());
        field.clearAnimation();
    }

    @Test
    public void badEmailOrPasswordMismatchIsRefusedBeforeAnyRequest() {
        RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
        type(reg, R.id.txt_name, "li@");
        reg.findViewById(R.id.btn_register).performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.txt_name, "li@mail.example.com");
        type(reg, R.id.txt_pwd, "pw1");
        type(reg, R.id.txt_confirm_pwd, "pw2");
        reg.findViewById(R.id.btn_register).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // Both refusals are shown as toasts before any progress dialog, so no request was sent.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
