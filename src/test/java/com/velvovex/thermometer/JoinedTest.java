/*
 * Drives three screens under Robolectric and checks what each one leaves behind: the login
 * screen's Facebook button, the settings screen's log-out, and the editor that saves a new
 * situation. State passes between the screens and the test through the TinyDB store, which the
 * test seeds before it builds a screen and reads back after a click. Dialog buttons post their
 * work to the main looper, so the log-out test idles it before checking. The situation test chains
 * two screens: the editor writes the list, then the info screen opens on index 0 of that list and
 * must draw its image.
 */
package com.velvovex.thermometer;

import static com.velvovex.thermometer.TestUtil.latestDialog;
import static com.velvovex.thermometer.TestUtil.latestDialogMessage;
import static com.velvovex.thermometer.TestUtil.tinyDB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.velvovex.thermometer.model.SituationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Facebook login, log out and a new situation's image.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinedTest {

    @Test
    public void facebookLoginShowsLoginFailWithoutASignInService() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click is expected to end in a plain dialog reading "Login fail", fetched through the
        // helper that skips progress dialogs.
        login.findViewById(R.id.login_fb_btn).performClick();
        assertEquals("Login fail", latestDialogMessage());
    }

    @Test
    public void logOutRemovesTheUserRestoresDefaultsAndRestartsLogin() {
        // A stored user plus both switches turned on, so each reset checked below has something to
        // undo.
        tinyDB().putString("current_user", "{\"UserID\":1,\"LoginID\":\"ann\"}");
        tinyDB().putBoolean("is_fah", true);
        tinyDB().putBoolean("is_low_pw_notify", true);
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_logout).performClick();
        assertEquals(TestUtil.string(R.string.dialog_logout_msg), latestDialogMessage());
        // Confirming is what triggers the reset; the message check above makes sure this positive
        // button belongs to the log-out dialog and not an older one.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", tinyDB().getString("current_user"));
        assertFalse(tinyDB().getBoolean("is_fah", true));
        assertFalse(tinyDB().getBoolean("is_low_pw_notify", true));
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void aNewSituationGetsABuiltInImageThatItsScreenDraws() {
        Activity editor = Robolectric.buildActivity(SettingNewSituationActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.setting_new_situation_name)).setText("Soup: hot");
        ((EditText) editor.findViewById(R.id.setting_new_situation_top_temp)).setText("70");
        ((EditText) editor.findViewById(R.id.setting_new_situation_bottom_temp)).setText("50");
        editor.findViewById(R.id.setting_new_situation_btn).performClick();
        // Gson parses the stored JSON array; nothing is seeded in this test, so the situation just
        // saved is element 0.
        SituationItem.Data saved = new Gson().fromJson(tinyDB().getString("situation_list"), SituationItem.Data[].class)[0];
        // The image path must end in a segment made of one digit from 0 to 7, a colon and a name
        // ending in .png, e.g. ".../3:soup.png"; the path doubles as the failure message.
        assertTrue(saved.ImgSrc, saved.ImgSrc.matches(".*/[0-7]:[^/]*\\.png"));

        // Index 0 points the info screen at the situation just saved; destroying the controller
        // afterwards releases the screen.
        ActivityController<SituationInfoActivity> controller = Robolectric.buildActivity(
                SituationInfoActivity.class, new Intent().putExtra("situation_index", 0)).setup();
        ImageView image = controller.get().findViewById(R.id.situation_scatter_image);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        controller.destroy();
    }
}
