/*
 * Drives the intro, the home screen and the privacy policy in Robolectric as a user would,
 * checking what each screen asks for and what it writes to the "pref" SharedPreferences.
 * freshPhone runs before every test and clears notification access. Tests then grant runtime
 * permissions, overlay access and notification access through Robolectric shadows and the Ui
 * helpers, either before launch or between taps. The private helpers find views by id or by exact
 * visible text, so a tap only lands on a view the user can see. click idles the main looper so
 * work posted by the tap runs before the next assertion.
 */
package universal.technology.tool.xcallerscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static universal.technology.tool.xcallerscreen.Ui.PERMISSIONS;
import static universal.technology.tool.xcallerscreen.Ui.assertOpens;
import static universal.technology.tool.xcallerscreen.Ui.grantNotificationAccess;
import static universal.technology.tool.xcallerscreen.Ui.idle;
import static universal.technology.tool.xcallerscreen.Ui.launch;
import static universal.technology.tool.xcallerscreen.Ui.start;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;

import universal.technology.tool.xcallerscreen.other.CallScreenSettingsActivity;
import universal.technology.tool.xcallerscreen.other.WellcomeActivity;
import universal.technology.tool.xcallerscreen.splash.HPrivacy_Policy_activity;

/** Intro, home screen and privacy policy, started as a user starts them. */
@RunWith(RobolectricTestRunner.class)
public class IntroHomeTest {

    /**
     * Read when JUnit builds each test instance, so it is the application of the running test;
     * grants and settings are set through its shadow and content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests read this with a default opposite to the expected value, e.g. getBoolean("firsttime",
     * true) when false is expected, so a key that was never written fails the assertion instead of
     * passing on the default.
     */
    private final SharedPreferences pref = app.getSharedPreferences("pref", Context.MODE_PRIVATE);

    /**
     * Runs before each test, so every test begins with no notification listener enabled; tests
     * that need access call grantNotificationAccess themselves.
     */
    @Before
    public void freshPhone() {
        // No app holds notification access (set explicitly: NotificationManagerCompat keeps its last answer
        // while the setting is absent).
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
    }

    /** The shown view whose text is {@code text} (the intro's Next/Done button and error line are built in code). */
    private static View shownText(Activity activity, String text) {
        // Collects candidates first because findViewsWithText matches case-insensitively on a
        // substring, not on the exact text.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // Keeps only an exact, visible match, since hidden slides of the intro can hold the
            // same label; "Next" must not match a "Next" on a slide that is off screen.
            if (v.isShown() && ((TextView) v).getText().toString().equals(text)) return v;
        }
        // Null means no visible view shows exactly this text; callers use assertNotNull on it to
        // check that an error line appeared.
        return null;
    }

    private static void click(Activity activity, String text) {
        // Throws NullPointerException when the text is not shown, which fails the test at the tap
        // that could not be made.
        shownText(activity, text).performClick();
        idle();
    }

    /**
     * False both when the id is not in the current layout and when the view or any ancestor is
     * hidden.
     */
    private static boolean shown(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }

    @Test
    public void introOnFreshPhone_eachSlideAsksForItsGrantAndWaitsForIt_doneOpensHome() throws Exception {
        // With nothing granted, launch lands on the intro rather than the home screen.
        Activity intro = launch();
        assertTrue(intro instanceof WellcomeActivity);

        // Slide 1: runtime permissions.
        assertTrue(shown(intro, R.id.btn_grant));
        // The grant button asks for the permissions with request code 7; containsAll allows the
        // request to include more than PERMISSIONS.
        intro.findViewById(R.id.btn_grant).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(PERMISSIONS)));
        // Next before granting must keep slide 1 up and show the error line, so the intro waits
        // for the grant.
        click(intro, "Next");
        assertTrue(shown(intro, R.id.btn_grant));
        assertNotNull(shownText(intro, "Allow permission to move further"));
        // Granted only now, so the second Next is the one that moves to the overlay slide.
        shadowOf(app).grantPermissions(PERMISSIONS);
        click(intro, "Next");

        // Slide 2: draw over other apps.
        assertTrue(shown(intro, R.id.btn_overlay));
        // The overlay button opens the system overlay screen aimed at this package through a
        // "package:" data URI.
        intro.findViewById(R.id.btn_overlay).performClick();
        Intent overlay = shadowOf(intro).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        click(intro, "Next");
        assertNotNull(shownText(intro, "Grant Overlay permission to move further"));
        // Overlay access is turned on only after the refused Next, matching a user who comes back
        // from settings.
        ShadowSettings.setCanDrawOverlays(true);
        click(intro, "Next");

        // Slide 3: notification access.
        assertTrue(shown(intro, R.id.btn_noti));
        // The notification button opens the listener settings screen by its raw action string.
        intro.findViewById(R.id.btn_noti).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(intro).getNextStartedActivity().getAction());
        // Done without notification access keeps firsttime unset, so the intro would be shown
        // again on the next launch.
        click(intro, "Done");
        assertNotNull(shownText(intro, "Grant Notification access to move further"));
        assertTrue(pref.getBoolean("firsttime", true));
        grantNotificationAccess();
        click(intro, "Done");

        // After access is granted, Done clears firsttime, opens the home screen and finishes the
        // intro so Back does not return to it.
        assertFalse(pref.getBoolean("firsttime", true));
        assertOpens(intro, CallScreenSettingsActivity.class);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void introAddsSlidesOnlyForWhatIsMissing() throws Exception {
        // Runtime permissions and overlay access are granted before launch, so only the
        // notification slide should be built.
        shadowOf(app).grantPermissions(PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        Activity intro = launch();
        assertFalse(shown(intro, R.id.btn_grant));
        assertTrue(shown(intro, R.id.btn_noti));
        // Nothing is started at launch: the intro stays up while notification access is missing
        // instead of skipping straight to home.
        assertNull(shadowOf(intro).getNextStartedActivity());
        grantNotificationAccess();
        click(intro, "Done");
        assertOpens(intro, CallScreenSettingsActivity.class);
    }

    @Test
    public void homeFromLauncher_storesWhatTheCallScreensRead() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        grantNotificationAccess();
        // Everything is granted before launch, so the intro forwards straight to home and stores
        // firsttime as false.
        Activity intro = launch();
        // Nothing missing: straight to the home screen.
        assertFalse(pref.getBoolean("firsttime", true));
        Intent homeIntent = shadowOf(intro).getNextStartedActivity();
        assertEquals(CallScreenSettingsActivity.class.getName(), homeIntent.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // The home screen is started from the intent the intro produced, as Android would start
        // it.
        CallScreenSettingsActivity home = start(CallScreenSettingsActivity.class, homeIntent);
        // Home does not ask for overlay access again once it is granted.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Switches: on by default, as Callreceiver_os10callscreen reads them.
        SwitchButton in = home.findViewById(R.id.switch_incoming);
        SwitchButton out = home.findViewById(R.id.switch_outgoing);
        // Both switches read as on while the keys are absent, which the next assertion confirms.
        assertTrue(in.isChecked() && out.isChecked());
        assertFalse(pref.contains("incoming_call"));
        // A tap turns each switch off and writes false under its own key.
        in.performClick();
        assertFalse(pref.getBoolean("incoming_call", true));
        out.performClick();
        assertFalse(pref.getBoolean("outgoing_call", true));

        // Background grid: the first cell is the services' default; a pick stores its drawable name.
        GridView grid = home.findViewById(R.id.grid_background);
        // With no background stored, the first cell carries the check mark.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.lyout_check).getVisibility());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        idle();
        // Tapping position 2 stores "background3", so the stored name is "background" followed by
        // position plus one.
        String picked = pref.getString("OS10CALLSCREEN_positionid", "background1");
        assertEquals("background3", picked);
        // getIdentifier returns 0 when no such resource exists, so a non-zero id shows the stored
        // name refers to a real drawable.
        assertNotEquals(0, app.getResources().getIdentifier(app.getPackageName() + ":drawable/" + picked, null, null));
        // The check mark moves to the picked cell and leaves cell 0.
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.lyout_check).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.lyout_check).getVisibility());

        // Animation: stored as the word the incoming screen tests.
        assertTrue(((RadioButton) home.findViewById(R.id.rdrbtn_none)).isChecked());
        // Choosing Bounce stores the word "Bounce" under "Animation", not a position index.
        home.findViewById(R.id.rdrbtn_bounce).performClick();
        assertEquals("Bounce", pref.getString("Animation", "0"));

        // Quick replies: seeded once (the incoming screen shows "0" while unset), then edited.
        String[] defaults = app.getResources().getStringArray(R.array.quick_reply_defaults);
        // Keys "1" to "4" hold the four default replies, key i matching array entry i-1.
        for (int i = 1; i <= 4; i++) {
            assertEquals(defaults[i - 1], pref.getString("" + i, "0"));
        }
        EditText msg2 = home.findViewById(R.id.edt_msg2);
        assertEquals(defaults[1], msg2.getText().toString());
        // Editing a field stores nothing until the save button is pressed.
        msg2.setText("On my way");
        home.findViewById(R.id.btn_savemsg).performClick();
        assertEquals("On my way", pref.getString("2", "0"));

        // Opened again (dialer Back), it shows what is stored and overwrites nothing.
        CallScreenSettingsActivity again = start(CallScreenSettingsActivity.class,
                new Intent(app, CallScreenSettingsActivity.class));
        assertFalse(((SwitchButton) again.findViewById(R.id.switch_incoming)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.switch_outgoing)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rdrbtn_bounce)).isChecked());
        assertEquals("On my way", ((EditText) again.findViewById(R.id.edt_msg2)).getText().toString());
        GridView grid2 = again.findViewById(R.id.grid_background);
        // The grid restores the check mark on the picked cell, position 2.
        assertEquals(View.VISIBLE, grid2.getChildAt(2).findViewById(R.id.lyout_check).getVisibility());
        assertFalse(pref.getBoolean("incoming_call", true));
        assertEquals("Bounce", pref.getString("Animation", "0"));
        assertEquals("On my way", pref.getString("2", "0"));
    }

    @Test
    public void homeAsksForOverlayAccessWhenItIsMissing() {
        // No overlay grant is made in this test, so home asks for overlay access as soon as it is
        // set up.
        Activity home = Robolectric.buildActivity(CallScreenSettingsActivity.class,
                new Intent(app, CallScreenSettingsActivity.class)).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // Request code 1 is what home starts the overlay settings screen with.
        assertEquals(1, asked.requestCode);
    }

    @Test
    public void privacyPolicyShowsItsText() {
        // Started directly from an explicit intent, without going through the intro.
        Activity privacy = Robolectric.buildActivity(HPrivacy_Policy_activity.class,
                new Intent(app, HPrivacy_Policy_activity.class)).setup().get();
        TextView text = privacy.findViewById(R.id.txt_policy);
        assertTrue(text.isShown());
        // The text view shows the whole privacy_policy_text string, which mentions contacts.
        assertEquals(app.getString(R.string.privacy_policy_text), text.getText().toString());
        assertTrue(text.getText().toString().contains("contacts"));
    }
}
