/*
 * Robolectric tests that drive the dialer screen the way a user reaches it, from the home screen's
 * dialer row, and check its keypad, matching, speed dial, tabs, contacts list and number picker.
 * Before each test, phone() seeds three contacts, grants permissions, readies SIM slot 0 and marks
 * the tutorial as seen. The helpers then click views, type on the keypad, long-press, and tap
 * sheet items or list rows. Filtering runs on a worker thread, so each helper calls settle() after
 * input before anything reads the result. Assertions read the shown fragment, the next started
 * intent (via next), the "pref" preferences and the speed-dial table.
 */
package universal.technology.tool.xcallerscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static universal.technology.tool.xcallerscreen.Ui.assertOpens;
import static universal.technology.tool.xcallerscreen.Ui.idle;
import static universal.technology.tool.xcallerscreen.Ui.next;
import static universal.technology.tool.xcallerscreen.Ui.png;
import static universal.technology.tool.xcallerscreen.Ui.sheetList;
import static universal.technology.tool.xcallerscreen.Ui.start;
import static universal.technology.tool.xcallerscreen.Ui.text;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.fragment.ContactListFragment;
import universal.technology.tool.xcallerscreen.fragment.DialerSettingsFragment;
import universal.technology.tool.xcallerscreen.fragment.Dialer_pad;
import universal.technology.tool.xcallerscreen.fragment.Favorites;
import universal.technology.tool.xcallerscreen.fragment.RecentListFragment;
import universal.technology.tool.xcallerscreen.other.Add_To_SpeedDial;
import universal.technology.tool.xcallerscreen.other.CallScreenSettingsActivity;
import universal.technology.tool.xcallerscreen.other.ContactFullInfo;
import universal.technology.tool.xcallerscreen.other.DilerHolderMain;

/** Dialer home, keypad, matching, speed dial and contacts tab, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {

    /**
     * The three permissions the dialer checks before it lets the user back onto the keypad tab;
     * the gate test expects its permission request to contain all of them.
     */
    private static final String[] GATE = {Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_SMS};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the app reads and writes: tests set speed_tut, formate and directcall,
     * and read back activity and mynum.
     */
    private final SharedPreferences pref = app.getSharedPreferences("pref", Context.MODE_PRIVATE);

    /**
     * Runs before each test. Alice gets two numbers and a photo so that tapping her opens the
     * number picker; Bob and Carl have one number each. Setting speed_tut to "1" keeps the
     * tutorial hidden; only the tutorial test removes it.
     */
    @Before
    public void phone() {
        PhoneData.register();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(GATE);
        // These two are granted apart from GATE, and SEND_SMS is never granted, which is why the
        // dialer still asks for permissions at start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(0, TelephonyManager.SIM_STATE_READY);
        // The work number holds a space, yet the picker and speed-dial tests expect 5550199, so
        // the app strips the space before calling or listing it.
        PhoneData.contact("Alice Smith").phone("555-0101", Phone.TYPE_MOBILE)
                .phone("555 0199", Phone.TYPE_WORK).photo(png()).add();
        PhoneData.addContact("Bob Stone", "5550202");
        PhoneData.addContact("Carl Young", "5550303");
        pref.edit().putString("speed_tut", "1").commit();
    }

    /** Home screen → its dialer row → the dialer, as the user opens it. */
    private DilerHolderMain openDialer() {
        // Starts the real home screen and clicks its dialer row instead of launching the dialer
        // directly, so the path the user takes is covered too.
        Activity home = Robolectric.buildActivity(CallScreenSettingsActivity.class).setup().get();
        home.findViewById(R.id.lyout_dialer).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DilerHolderMain.class.getName(), next.getComponent().getClassName());
        // The dialer is built from the captured intent, so any extras the home screen puts on it
        // reach the dialer.
        DilerHolderMain dialer = Robolectric.buildActivity(DilerHolderMain.class, next).setup().get();
        settle();
        return dialer;
    }

    /** Lets the list filters (worker thread) deliver their results to the main thread. */
    private static void settle() {
        // Six rounds of idling the main looper with 30 ms sleeps give the worker-thread filter
        // about 180 ms to post its results; the last idle() runs anything posted during the final
        // sleep.
        for (int i = 0; i < 6; i++) {
            idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    /**
     * Tab fragments live in the platform fragment manager under content_frame, while the
     * permission gate dialog sits in the support manager (see the gate test).
     */
    private static Fragment shown(Activity a) {
        return a.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void type(Activity a, String keys) {
        for (char c : keys.toCharArray()) {
            // '*' and '#' have fixed key ids; a digit's id is looked up by name, so '5' finds
            // lout_num5. Only digits, '*' and '#' map to keys.
            int id = c == '*' ? R.id.lout_numstar : c == '#' ? R.id.lout_numphash
                    : a.getResources().getIdentifier("lout_num" + c, "id", a.getPackageName());
            a.findViewById(id).performClick();
        }
        // One settle after the last key, so a match is read only once the whole typed string has
        // been filtered.
        settle();
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    private static void longPress(View v) {
        // Unlike performLongClick, this goes through real touch events: the down event schedules
        // the long-press callback, and idling the looper one second later runs it before the up
        // event arrives.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private static void clickSheetItem(String item) {
        // Each row's view comes from the adapter's getView, so the item is clicked even if it is
        // not attached; a missing label fails the test with AssertionError.
        ListView list = sheetList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no sheet item " + item);
    }

    /** Taps the shown list row whose name is {@code name}, as a finger would. */
    private static void tapRow(StickyListHeadersListView list, String name) {
        // Settles first so the list already shows filtered rows. Only attached children are
        // searched, so the wanted row must be on screen; this is why tests jump with the letter
        // bar or call setSelection(0) first.
        settle();
        ListView rows = list.getWrappedList();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView t = row.findViewById(R.id.tv_contactname);
            if (t == null) {
                // Contact rows and match rows use different name views, so both ids are tried.
                t = row.findViewById(R.id.txtName);
            }
            if (t != null && name.equals(t.getText().toString())) {
                rows.performItemClick(row, rows.getPositionForView(row), 0);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void dialerHomeTabsGateTutorialAndBack() {
        // Removing the flag that phone() set brings the tutorial back for this test only.
        pref.edit().remove("speed_tut").commit();
        DilerHolderMain d = openDialer();
        assertTrue(shown(d) instanceof Dialer_pad);
        View tutorial = d.findViewById(R.id.lyout_tutorial);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        d.findViewById(R.id.lyout_next).performClick();
        d.findViewById(R.id.lyout_next).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.lyout_gotit).getVisibility());
        d.findViewById(R.id.lyout_gotit).performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
        // A newly opened dialer keeps the tutorial hidden, so dismissing it is stored rather than
        // held only in the dismissed screen.
        assertEquals(View.GONE, openDialer().findViewById(R.id.lyout_tutorial).getVisibility());

        d.findViewById(R.id.con_main).performClick();
        settle();
        assertTrue(shown(d) instanceof ContactListFragment);
        d.findViewById(R.id.rec_main).performClick();
        settle();
        assertTrue(shown(d) instanceof RecentListFragment);
        d.findViewById(R.id.fav_main).performClick();
        settle();
        assertTrue(shown(d) instanceof Favorites);
        d.findViewById(R.id.setting_main).performClick();
        settle();
        assertTrue(shown(d) instanceof DialerSettingsFragment);
        // Opening the settings tab records "setting" under the activity key.
        assertEquals("setting", pref.getString("activity", null));

        // With READ_SMS denied, tapping the keypad tab leaves settings on screen and shows the
        // "simple_dialog" gate; its positive button requests every GATE permission, and after the
        // grant the keypad opens.
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        d.findViewById(R.id.pad_main).performClick();
        settle();
        assertTrue(shown(d) instanceof DialerSettingsFragment);
        DialogFragment gate = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("simple_dialog");
        ((AlertDialog) gate.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(java.util.Arrays.asList(shadowOf(d).getLastRequestedPermission().requestedPermissions)
                .containsAll(java.util.Arrays.asList(GATE)));
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        d.findViewById(R.id.pad_main).performClick();
        settle();
        assertTrue(shown(d) instanceof Dialer_pad);

        // Back from the dialer starts the home screen again and finishes the dialer.
        d.onBackPressed();
        assertOpens(d, CallScreenSettingsActivity.class);
        assertTrue(d.isFinishing());
    }

    @Test
    public void dialerAsksForTheMissingPermissionsAtStartWhenOverlaysAreAllowed() {
        // phone() never grants SEND_SMS, so the request made at start must include it.
        DilerHolderMain d = openDialer();
        assertTrue(java.util.Arrays.asList(shadowOf(d).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.SEND_SMS));
    }

    @Test
    public void keypadCallsWhatIsTypedFillsLastOutgoingAndFormats() {
        // An outgoing call in the log: pressing call with an empty number fills in 5557777 instead
        // of dialing, and typing 5 then extends it to 55577775.
        PhoneData.addCall("5557777", CallLog.Calls.OUTGOING_TYPE, 1000, 5, null);
        DilerHolderMain d = openDialer();
        d.findViewById(R.id.lout_call_accept).performClick();
        assertEquals("5557777", text(d, R.id.num));
        type(d, "5");
        d.findViewById(R.id.lout_call_accept).performClick();
        assertEquals("55577775", next(d).getData().getSchemeSpecificPart());

        // A long click on delete clears the number. Long-pressing 2 on an empty slot starts a
        // screen with extra num "2" and leaves the number field empty.
        d.findViewById(R.id.img_delete).performLongClick();
        longPress(d.findViewById(R.id.lout_num2));
        assertEquals("2", next(d).getStringExtra("num"));
        assertEquals("", text(d, R.id.num));
        // A long click on 0 types "+", and one delete removes it.
        d.findViewById(R.id.lout_num0).performLongClick();
        assertEquals("+", text(d, R.id.num));
        d.findViewById(R.id.img_delete).performClick();
        // After typing "*135#9" and deleting the 9, the call goes out with ACTION_CALL and
        // "*135#", so '*' and '#' survive into the call data.
        type(d, "*135#9");
        d.findViewById(R.id.img_delete).performClick();
        d.findViewById(R.id.lout_call_accept).performClick();
        Intent call = next(d);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("*135#", call.getData().getSchemeSpecificPart());

        // With formate on, ten digits show as 212-555-0100.
        pref.edit().putBoolean("formate", true).commit();
        d.findViewById(R.id.img_delete).performLongClick();
        type(d, "2125550100");
        assertEquals("212-555-0100", text(d, R.id.num));
    }

    @Test
    public void firstMatchAllMatchesAndAddNumber() {
        DilerHolderMain d = openDialer();
        // No seeded number contains 25, but A then L sit on keys 2 and 5, so only Alice matches,
        // by name.
        type(d, "25");
        assertTrue(text(d, R.id.txt_contact_name).startsWith("Alice Smith"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.img_more).getVisibility());
        d.findViewById(R.id.img_more).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.lyout_detail).getVisibility());
        StickyListHeadersListView all = d.findViewById(R.id.dialog_list);
        tapRow(all, "Alice Smith");
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("Alice Smith", ((TextView) picker.findViewById(R.id.name)).getText().toString());
        assertTrue(((ImageView) picker.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
        ListView numbers = picker.findViewById(R.id.list_phno);
        // Item 1 is Alice's second, work, number, and it calls tel:5550199 with the space removed.
        numbers.performItemClick(numbers.getAdapter().getView(1, null, numbers), 1, 1);
        assertEquals("tel:5550199", next(d).getDataString());
        // Back first closes the all-matches detail panel and leaves the dialer open.
        d.onBackPressed();
        assertEquals(View.GONE, d.findViewById(R.id.lyout_detail).getVisibility());
        assertFalse(d.isFinishing());

        d.findViewById(R.id.img_delete).performLongClick();
        // 0202 matches Bob's number 5550202. Tapping his name puts that number in the field, and
        // the typed 9 is then appended to it.
        type(d, "0202");
        assertTrue(text(d, R.id.txt_contact_name).startsWith("Bob Stone"));
        d.findViewById(R.id.txt_contact_name).performClick();
        type(d, "9");
        assertEquals("55502029", text(d, R.id.num));
        d.findViewById(R.id.img_delete).performLongClick();
        // With no match, the name line offers "Add Number" and the more button becomes INVISIBLE
        // rather than GONE. The sheet then creates a contact with 0000 or adds it to an existing
        // one.
        type(d, "0000");
        assertEquals("Add Number", text(d, R.id.txt_contact_name).trim());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.img_more).getVisibility());
        d.findViewById(R.id.txt_contact_name).performClick();
        clickSheetItem("Create New Contact");
        Intent create = next(d);
        assertEquals(Intent.ACTION_INSERT, create.getAction());
        assertEquals("0000", create.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        d.findViewById(R.id.txt_contact_name).performClick();
        clickSheetItem("Add To Existing Contact");
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, next(d).getAction());
    }

    /**
     * Reads the stored number for a keypad digit from tblspeeddial, or null when that digit has no
     * row, which is how the removal is checked.
     */
    private static String speedDial(String key) {
        DataBase db = new DataBase(RuntimeEnvironment.getApplication());
        db.open();
        Cursor c = db.fetch("tblspeeddial", "dial_no='" + key + "'");
        String n = c != null && c.moveToFirst() ? c.getString(c.getColumnIndex("number")) : null;
        db.close();
        return n;
    }

    /** Picks {@code name} in the Add_To_SpeedDial screen the keypad started, then returns to the keypad. */
    private static Add_To_SpeedDial pick(DilerHolderMain d, Intent pick, String name) {
        // Starts the picker with the exact intent the keypad launched, so its type and num extras
        // decide what is saved.
        Add_To_SpeedDial s = start(Add_To_SpeedDial.class, pick);
        tapRow((StickyListHeadersListView) s.findViewById(R.id.listView1), name);
        return s;
    }

    @Test
    public void speedDialSetChangeRemoveAndDial() {
        DilerHolderMain d = openDialer();
        // A long click on an empty slot 3 asks to add; Bob has one number, so picking him saves it
        // at once and the picker finishes.
        d.findViewById(R.id.lout_num3).performLongClick();
        Intent add = next(d);
        assertEquals("add", add.getStringExtra("type"));
        assertEquals("3", add.getStringExtra("num"));
        assertTrue(pick(d, add, "Bob Stone").isFinishing());
        // The result arrives as RESULT_CANCELED, and the keypad still shows the slot-3 marker, so
        // it reloads no matter the result code.
        shadowOf(d).receiveResult(add, Activity.RESULT_CANCELED, null);
        assertEquals("5550202", speedDial("3"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.img_speed3).getVisibility());
        // A lone typed 3 with a speed dial set calls the stored number, tel:5550202, not "3".
        type(d, "3");
        d.findViewById(R.id.lout_call_accept).performClick();
        assertEquals("tel:5550202", next(d).getDataString());

        // A long click on a taken slot opens a dialog: negative starts a change, positive (below)
        // deletes the row and hides the marker.
        d.findViewById(R.id.lout_num3).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        Intent change = next(d);
        assertEquals("change", change.getStringExtra("type"));
        pick(d, change, "Alice Smith");
        // Alice has two numbers, so a sheet asks which to store.
        clickSheetItem("5550199");
        shadowOf(d).receiveResult(change, Activity.RESULT_CANCELED, null);
        assertEquals("5550199", speedDial("3"));

        d.findViewById(R.id.lout_num3).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertNull(speedDial("3"));
        assertEquals(View.GONE, d.findViewById(R.id.img_speed3).getVisibility());
    }

    @Test
    public void contactsTabListSearchLetterDetailsDirectCallAndMyNumber() {
        // Adds twelve contacts, D to O, with numbers 555100 plus the letter's offset from A, so D
        // gets 5551003 and O gets 55510014.
        for (char c = 'D'; c <= 'O'; c++) {
            PhoneData.addContact(c + "an Moor", "555100" + (c - 'A'));
        }
        long zed = PhoneData.addContact("Zed Zulu", "5559999");
        DilerHolderMain d = openDialer();
        d.findViewById(R.id.con_main).performClick();
        settle();
        StickyListHeadersListView list = d.findViewById(R.id.list);
        // 16 contacts give 17 rows, one more than the contacts; the nameless test shows the same
        // extra row.
        assertEquals(17, list.getAdapter().getCount());
        ((TextView) d.findViewById(R.id.search)).setText("st");
        settle();
        // Only "Bob Stone" contains "st", so one row is left.
        assertEquals(1, list.getAdapter().getCount());
        ((TextView) d.findViewById(R.id.search)).setText("");
        settle();
        View bar = d.findViewById(R.id.sideBar);
        // The bar splits into 27 equal slots, and 26.5/27 touches the middle of the last one,
        // which scrolls the Z rows on screen so tapRow can find Zed.
        float y = bar.getHeight() * 26.5f / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        tapRow(list, "Zed Zulu");
        Intent info = next(d);
        assertEquals(ContactFullInfo.class.getName(), info.getComponent().getClassName());
        assertEquals("Zed Zulu", info.getStringExtra("name"));
        assertEquals(PhoneData.lookupKey(zed), info.getStringExtra("lookup"));

        // With directcall on, a one-number contact is called at once, but Alice, with two numbers,
        // still gets the picker.
        pref.edit().putBoolean("directcall", true).commit();
        list.setSelection(0);
        tapRow(list, "Bob Stone");
        assertEquals("tel:5550202", next(d).getDataString());
        tapRow(list, "Alice Smith");
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("Alice Smith", ((TextView) picker.findViewById(R.id.name)).getText().toString());
        assertTrue(((ImageView) picker.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);

        // The my-number dialog stores the number under mynum and shows first and last name joined
        // by a space.
        d.findViewById(R.id.mynum_main).performClick();
        Dialog profile = ShadowDialog.getLatestDialog();
        ((TextView) profile.findViewById(R.id.edit_fname)).setText("Jane");
        ((TextView) profile.findViewById(R.id.edit_lname)).setText("Doe");
        ((TextView) profile.findViewById(R.id.edit_number)).setText("5551234");
        profile.findViewById(R.id.btn_done).performClick();
        assertEquals("5551234", pref.getString("mynum", null));
        assertEquals("Jane Doe", text(d, R.id.txt_myname));

        d.findViewById(R.id.add).performClick();
        assertEquals(Intent.ACTION_INSERT, next(d).getAction());
    }

    /** Direct call of a one-number contact: its '#' reaches the call, and without CALL_PHONE it asks for it. */
    @Test
    public void directCallKeepsHashAndAsksForCallPermission() {
        // This number holds '*' and '#', and the call data must keep both.
        PhoneData.addContact("Abe Hash", "*21#");
        pref.edit().putBoolean("directcall", true).commit();
        DilerHolderMain d = openDialer();
        d.findViewById(R.id.con_main).performClick();
        settle();
        StickyListHeadersListView list = d.findViewById(R.id.list);
        tapRow(list, "Abe Hash");
        assertEquals("*21#", next(d).getData().getSchemeSpecificPart());
        // Without CALL_PHONE, tapping a contact starts the permission request intent with
        // CALL_PHONE first instead of calling.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        tapRow(list, "Bob Stone");
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(d).getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(d).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** A contact with no name is listed, and the letter bar goes past it. */
    @Test
    public void contactsTabListsANamelessContactAndTheLetterBarSkipsIt() {
        PhoneData.addContact("", "5554444");
        DilerHolderMain d = openDialer();
        d.findViewById(R.id.con_main).performClick();
        settle();
        StickyListHeadersListView list = d.findViewById(R.id.list);
        // The nameless contact is listed: four contacts give five rows, the same one extra row as
        // above.
        assertEquals(5, list.getAdapter().getCount());
        View bar = d.findViewById(R.id.sideBar);
        // The middle of slot 3 of 27 brings the C rows on screen; the nameless contact does not
        // block this jump.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 3.5f / 27, 0));
        tapRow(list, "Carl Young");
        assertEquals("Carl Young", next(d).getStringExtra("name"));
    }

    @Test
    public void listHeaderMyNumberFromThePhoneLineFillsOnlyTheNumberField() {
        // The line number equals Bob's number, so the header shows his name.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550202");
        DilerHolderMain d = openDialer();
        d.findViewById(R.id.con_main).performClick();
        settle();
        View mine = ((StickyListHeadersListView) d.findViewById(R.id.list)).getWrappedList().getChildAt(0)
                .findViewById(R.id.mynum_main);
        assertEquals("Bob Stone", text(mine, R.id.txt_myname));
        mine.performClick();
        View profile = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("5550202", text(profile, R.id.edit_number));
        // The dialog fills only the number; done with an empty first name shows a toast and stores
        // nothing under mynum.
        assertEquals("", text(profile, R.id.edit_fname));
        profile.findViewById(R.id.btn_done).performClick();
        assertEquals("Please enter firstname.", ShadowToast.getTextOfLatestToast());
        assertNull(pref.getString("mynum", null));
    }

    /** Dual SIM whose carrier names can't be read: the number picker offers SIM 1/2 and calls the tapped number. */
    @Test
    public void numberPickerDualSimFallbackCallsTappedNumber() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Two slots are ready, but the single subscription is built with only an id, so the sheet
        // falls back to the labels SIM 1 and SIM 2.
        shadowOf(tm).setPhoneCount(2);
        shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_READY);
        shadowOf((android.telephony.SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                .setActiveSubscriptionInfos(org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                        .setId(1).buildSubscriptionInfo());
        DilerHolderMain d = openDialer();
        type(d, "25");
        d.findViewById(R.id.img_more).performClick();
        tapRow((StickyListHeadersListView) d.findViewById(R.id.dialog_list), "Alice Smith");
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(R.id.list_phno);
        numbers.performItemClick(numbers.getAdapter().getView(1, null, numbers), 1, 1);
        clickSheetItem("SIM 2");
        Intent call = next(d);
        assertEquals("tel:5550199", call.getDataString());
        // SIM 2 is sent as slot 1, so slots are counted from zero.
        assertEquals(1, call.getIntExtra("com.android.phone.extra.slot", -1));
    }
}
