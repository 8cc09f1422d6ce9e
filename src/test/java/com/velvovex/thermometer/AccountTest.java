/*
 * Each test drives real activities under Robolectric against the server that TestUtil starts
 * before every test. Tests type into fields and click buttons, then use waitFor on the background
 * reply before checking dialogs, toasts, started intents and the stored current_user JSON.
 * TestUtil.register returns the id it created, and logIn goes through LoginActivity so later
 * screens see a user exactly as the app stores it. The last test stops that server and binds its
 * own on port 9001, returning either an empty or a non-JSON body, and checks each screen's error
 * dialog.
 */
package com.velvovex.thermometer;

import static com.velvovex.thermometer.TestUtil.latestDialog;
import static com.velvovex.thermometer.TestUtil.latestDialogMessage;
import static com.velvovex.thermometer.TestUtil.string;
import static com.velvovex.thermometer.TestUtil.tinyDB;
import static com.velvovex.thermometer.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.velvovex.thermometer.model.LoginItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Log in, stay logged in, register, forgotten password, my data and change password against
 * stubs/server/TService.java, which the tests start.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs before each test, so every test has a reachable server;
     * emptyOrNonJsonRepliesShowTheErrorDialog stops it again to bind its own.
     */
    @Before
    public void startServer() throws Exception {
        TestUtil.startServer();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * TinyDB returns "" for a missing key and Gson gives null for empty input, so this is null
     * when no one is stored.
     */
    private static LoginItem.Data storedUser() {
        return new Gson().fromJson(tinyDB().getString("current_user"), LoginItem.Data.class);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call in the same test sees
     * the next started activity or null.
     */
    private static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Logs in through LoginActivity, as the app stores a user. */
    private static void logIn(String loginId, String password) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_input_user_name, loginId);
        type(login, R.id.login_input_password, password);
        click(login, R.id.login_login_btn);
        // LoginActivity finishes once the reply has been handled and MainActivity started, so
        // finishing marks the end of the asynchronous login.
        waitFor(login::isFinishing);
    }

    @Test
    public void logInSavesTheUserAndOpensMain() throws Exception {
        String loginId = TestUtil.register("secret", "Ann", "5551234");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_input_user_name, loginId);
        type(login, R.id.login_input_password, "secret");
        click(login, R.id.login_login_btn);
        waitFor(login::isFinishing);

        assertEquals(MainActivity.class.getName(), startedClass(login));
        assertEquals(string(R.string.toast_login_success), ShadowToast.getTextOfLatestToast());
        // The stored user carries what the server returned, including the name and phone given at
        // registration, not only the typed id.
        LoginItem.Data user = storedUser();
        assertEquals(loginId, user.LoginID);
        assertEquals("Ann", user.UserName);
        assertEquals("5551234", user.Mobile);
    }

    @Test
    public void logInErrorsShowInTheErrorDialog() throws Exception {
        String loginId = TestUtil.register("secret", "Ann", "5551234");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields are refused locally before any request, so their dialog is there at once
        // without waitFor; server errors further down need waitFor.
        click(login, R.id.login_login_btn);
        assertEquals(string(R.string.dialog_enter_account), latestDialogMessage());

        type(login, R.id.login_input_user_name, loginId);
        click(login, R.id.login_login_btn);
        assertEquals(string(R.string.dialog_enter_pw), latestDialogMessage());

        type(login, R.id.login_input_password, "wrong");
        click(login, R.id.login_login_btn);
        // The server's message is shown as is in the same error dialog.
        waitFor(() -> "wrong password".equals(latestDialogMessage()));

        type(login, R.id.login_input_user_name, "nobody" + System.nanoTime());
        click(login, R.id.login_login_btn);
        waitFor(() -> "account does not exist".equals(latestDialogMessage()));
        // A failed login leaves current_user unset, reading as "", and starts no activity.
        assertEquals("", tinyDB().getString("current_user"));
        assertNull(startedClass(login));
    }

    @Test
    public void storedUserGoesStraightToMainAndSkipOpensItToo() {
        // A partial user JSON is enough for LoginActivity to skip its form.
        tinyDB().putString("current_user", "{\"UserID\":1,\"LoginID\":\"ann\"}");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Advances the main looper clock by 500 ms so a posted or delayed start of MainActivity
        // has run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainActivity.class.getName(), startedClass(login));
        assertTrue(login.isFinishing());

        tinyDB().remove("current_user");
        Activity fresh = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // With no stored user the screen stays, while the skip button still opens MainActivity
        // without logging in.
        assertNull(startedClass(fresh));
        click(fresh, R.id.login_skip);
        assertEquals(MainActivity.class.getName(), startedClass(fresh));
    }

    @Test
    public void registerReturnsTheAccountAndLoginLogsInWithIt() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_user_register);
        // Keeps the intent with its request code, which is needed later to hand RegisterActivity's
        // result back to LoginActivity.
        Intent registerIntent = shadowOf(login).getNextStartedActivityForResult().intent;

        Activity register = Robolectric.buildActivity(RegisterActivity.class, registerIntent).setup().get();
        String loginId = "new" + System.nanoTime();
        type(register, R.id.register_account, loginId);
        type(register, R.id.register_password, "pw1");
        type(register, R.id.register_username, "Bob");
        type(register, R.id.register_phone, "5550000");
        click(register, R.id.register_ok_btn);
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // receiveResult delivers the register screen's result to LoginActivity as onActivityResult
        // would. The login that follows uses the new account, so the stored user is Bob's.
        shadowOf(login).receiveResult(registerIntent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), startedClass(login));
        assertEquals(loginId, storedUser().LoginID);
        assertEquals("Bob", storedUser().UserName);
    }

    @Test
    public void registerChecksTheFieldsInOrderAndRefusesATakenAccount() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        int[] fields = {R.id.register_account, R.id.register_password, R.id.register_username, R.id.register_phone};
        int[] messages = {R.string.dialog_enter_account, R.string.dialog_enter_pw,
                R.string.dialog_enter_name, R.string.dialog_enter_phone};
        // Each round clicks with one more field filled, so the dialog must name the next empty
        // field, in the order account, password, name, phone.
        for (int i = 0; i < fields.length; i++) {
            click(register, R.id.register_ok_btn);
            assertEquals(string(messages[i]), latestDialogMessage());
            type(register, fields[i], "x");
        }
        // An id already returned by TestUtil.register is refused by the server, and the screen
        // stays open.
        type(register, R.id.register_account, TestUtil.register("pw", "Cy", "1"));
        click(register, R.id.register_ok_btn);
        waitFor(() -> "account already exists".equals(latestDialogMessage()));
        assertTrue(!register.isFinishing());
    }

    @Test
    public void forgottenPasswordShowsInADialog() throws Exception {
        String loginId = TestUtil.register("hidden-pw", "Dee", "5557777");
        Activity getPw = Robolectric.buildActivity(GetPwActivity.class).setup().get();
        click(getPw, R.id.get_pw_verify_btn);
        assertEquals(string(R.string.dialog_enter_account), latestDialogMessage());

        type(getPw, R.id.get_pw_account, loginId);
        type(getPw, R.id.get_pw_username, "Dee");
        type(getPw, R.id.get_pw_phone, "0000");
        click(getPw, R.id.get_pw_verify_btn);
        // A wrong phone gets past the local checks, and the server's reply begins with "no account
        // matches".
        waitFor(() -> String.valueOf(latestDialogMessage()).startsWith("no account matches"));

        type(getPw, R.id.get_pw_phone, "5557777");
        click(getPw, R.id.get_pw_verify_btn);
        // On a match, the dialog shows the get_pw_show text followed by the password.
        waitFor(() -> (string(R.string.get_pw_show) + "hidden-pw").equals(latestDialogMessage()));
    }

    @Test
    public void myDataShowsTheAccountAndChangesThePhone() throws Exception {
        String loginId = TestUtil.register("pw", "Eve", "5551111");
        logIn(loginId, "pw");
        // The screen fills its fields from the stored user that logIn wrote.
        Activity myData = Robolectric.buildActivity(SettingMyDataActivity.class).setup().get();
        assertEquals(loginId, ((TextView) myData.findViewById(R.id.setting_my_data_account)).getText().toString());
        assertEquals("Eve", ((TextView) myData.findViewById(R.id.setting_my_data_username)).getText().toString());
        assertEquals("5551111", ((TextView) myData.findViewById(R.id.setting_my_data_phone)).getText().toString());

        type(myData, R.id.setting_my_data_phone, "5552222");
        click(myData, R.id.setting_my_data_ok_btn);
        // The phone change waits for the yes button of a confirm dialog, which sends the request.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> string(R.string.toast_chg_phone_success).equals(ShadowToast.getTextOfLatestToast()));

        // The stored user and the server both keep the new phone; the server side is checked by
        // logging in directly through TestUtil.post.
        assertEquals("5552222", storedUser().Mobile);
        assertTrue(TestUtil.post("cmd", "TServerHandler.UserLogin", "loginid", loginId, "password", "pw")
                .contains("\"Mobile\":\"5552222\""));
    }

    @Test
    public void changePasswordSavesItOnTheServerAndInTheStoredUser() throws Exception {
        String loginId = TestUtil.register("old-pw", "Fay", "5553333");
        logIn(loginId, "old-pw");
        Activity chgPw = Robolectric.buildActivity(SettingChgPwActivity.class).setup().get();
        type(chgPw, R.id.setting_chg_pw_old_pw, "old-pw");
        type(chgPw, R.id.setting_chg_pw_new_pw, "new-pw");
        click(chgPw, R.id.setting_chg_pw_ok_btn);
        // The new password has to be typed again in the confirm dialog.
        confirm("new-pw");
        waitFor(chgPw::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(chgPw).getResultCode());
        assertEquals(string(R.string.toast_chg_pw_success), ShadowToast.getTextOfLatestToast());
        // On success the stored user's password is replaced as well, which the direct login below
        // checks on the server.
        assertEquals("new-pw", storedUser().Password);
        assertTrue(TestUtil.post("cmd", "TServerHandler.UserLogin", "loginid", loginId, "password", "new-pw")
                .contains("\"success\":true"));
    }

    @Test
    public void changePasswordChecksFieldsConfirmAndOldPassword() throws Exception {
        String loginId = TestUtil.register("old-pw", "Gus", "5554444");
        logIn(loginId, "old-pw");
        Activity chgPw = Robolectric.buildActivity(SettingChgPwActivity.class).setup().get();
        click(chgPw, R.id.setting_chg_pw_ok_btn);
        assertEquals(string(R.string.dialog_enter_old_pw), latestDialogMessage());
        // A wrong old password passes the local check, because only emptiness is tested there; the
        // server refuses it after confirmation.
        type(chgPw, R.id.setting_chg_pw_old_pw, "bad-pw");
        click(chgPw, R.id.setting_chg_pw_ok_btn);
        assertEquals(string(R.string.dialog_enter_new_pw), latestDialogMessage());

        type(chgPw, R.id.setting_chg_pw_new_pw, "new-pw");
        click(chgPw, R.id.setting_chg_pw_ok_btn);
        // A mismatched confirmation is caught locally with a toast, before any request is sent.
        confirm("other");
        assertEquals(string(R.string.setting_chg_pw_new_pw_confirm_fail), ShadowToast.getTextOfLatestToast());

        click(chgPw, R.id.setting_chg_pw_ok_btn);
        confirm("new-pw");
        waitFor(() -> "wrong old password".equals(latestDialogMessage()));
        // After the server's refusal, the stored password is unchanged.
        assertEquals("old-pw", storedUser().Password);
    }

    @Test
    public void emptyOrNonJsonRepliesShowTheErrorDialog() throws Exception {
        TestUtil.stopServer();
        // A one-element array lets the handler lambda read a body that changes on each round.
        String[] reply = {""};
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 9001), 0);
        proxy.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            // sendResponseHeaders takes -1 for no body and the byte count otherwise, since 0 would
            // mean a chunked reply.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        try {
            // There are two rounds: an empty body, expected to give "empty http post response",
            // and an HTML body that Gson rejects with JsonSyntaxException.
            for (String body : new String[]{"", "<html>proxy error</html>"}) {
                reply[0] = body;
                String error = body.isEmpty() ? "empty http post response" : "com.google.gson.JsonSyntaxException";
                // Cleared so LoginActivity shows its form instead of jumping to MainActivity.
                tinyDB().remove("current_user");
                Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
                type(login, R.id.login_input_user_name, "ann");
                type(login, R.id.login_input_password, "pw");
                click(login, R.id.login_login_btn);
                waitForError(login, error);

                Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
                for (int id : new int[]{R.id.register_account, R.id.register_password, R.id.register_username, R.id.register_phone}) {
                    type(register, id, "x");
                }
                click(register, R.id.register_ok_btn);
                waitForError(register, error);

                Activity getPw = Robolectric.buildActivity(GetPwActivity.class).setup().get();
                for (int id : new int[]{R.id.get_pw_account, R.id.get_pw_username, R.id.get_pw_phone}) {
                    type(getPw, id, "x");
                }
                click(getPw, R.id.get_pw_verify_btn);
                waitForError(getPw, error);

                // My data and change password both need a stored user. Its Password matches the
                // old password typed below, so each screen reaches the request.
                tinyDB().putString("current_user", "{\"UserID\":1,\"LoginID\":\"ann\",\"Mobile\":\"1\",\"Password\":\"pw\"}");
                Activity myData = Robolectric.buildActivity(SettingMyDataActivity.class).setup().get();
                type(myData, R.id.setting_my_data_phone, "2");
                click(myData, R.id.setting_my_data_ok_btn);
                latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitForError(myData, error);

                Activity chgPw = Robolectric.buildActivity(SettingChgPwActivity.class).setup().get();
                type(chgPw, R.id.setting_chg_pw_old_pw, "pw");
                type(chgPw, R.id.setting_chg_pw_new_pw, "new");
                click(chgPw, R.id.setting_chg_pw_ok_btn);
                confirm("new");
                waitForError(chgPw, error);
            }
        } finally {
            // Stopped in finally so port 9001 is freed even when a check fails.
            proxy.stop(0);
        }
    }

    /** Waits until the screen's own error dialog shows a message that starts with the given text. */
    private static void waitForError(Activity screen, String start) throws InterruptedException {
        // Matching the dialog's base context to the screen means a dialog left over from an
        // earlier screen in the loop does not count.
        waitFor(() -> latestDialog() != null && ((ContextWrapper) latestDialog().getContext()).getBaseContext() == screen
                && latestDialogMessage().startsWith(start));
    }

    /** Types into the confirm dialog's field and presses its yes button. */
    private static void confirm(String text) {
        // Fills the text field that the dialog shows as its view.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the yes button posted before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
