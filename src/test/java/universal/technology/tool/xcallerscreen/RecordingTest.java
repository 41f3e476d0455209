/*
 * Exercises call recording settings, the contact picker and the selected-number list, the
 * RecordCall service, the recordings and starred lists, and the call-back dialog settings,
 * reaching each screen through the taps a user makes. phone() runs before each test: it registers
 * the contacts and call-log providers through PhoneData, grants the permissions these screens
 * check, allows overlays and makes AsyncTasks run on the calling thread. fileUriRule turns the
 * file-URI StrictMode rule off again after each test, because one test turns it on. Screens hand
 * state to each other through the "pref" store, the app's DataBase tables and files in a hidden
 * folder on external storage, and the helpers read or seed all three directly.
 */
package universal.technology.tool.xcallerscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static universal.technology.tool.xcallerscreen.Ui.assertOpens;
import static universal.technology.tool.xcallerscreen.Ui.idle;
import static universal.technology.tool.xcallerscreen.Ui.pickerRow;
import static universal.technology.tool.xcallerscreen.Ui.receiveResultLoadingOffMainThread;
import static universal.technology.tool.xcallerscreen.Ui.start;
import static universal.technology.tool.xcallerscreen.Ui.withText;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.kyleduo.switchbutton.SwitchButton;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.other.CBDialog_SettingsActivity;
import universal.technology.tool.xcallerscreen.other.CallScreenSettingsActivity;
import universal.technology.tool.xcallerscreen.other.DilerHolderMain;
import universal.technology.tool.xcallerscreen.other.ImportantRecordingList;
import universal.technology.tool.xcallerscreen.other.RecordingCallList;
import universal.technology.tool.xcallerscreen.other.RecordingCallSettings;
import universal.technology.tool.xcallerscreen.other.SelectContactActivity;
import universal.technology.tool.xcallerscreen.other.SelectedContactList;
import universal.technology.tool.xcallerscreen.service.RecordCall;
import universal.technology.tool.xcallerscreen.splash.HPrivacy_Policy_activity;

/** Call recording and the call-back dialog settings, reached as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * The application of the running test; grants and storage are reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same store the settings screens write, read here to check what they persisted.
     */
    private final SharedPreferences pref = app.getSharedPreferences("pref", Context.MODE_PRIVATE);

    @Before
    public void phone() {
        // Registered before any screen is built, so the app's contact and call-log queries find
        // providers.
        PhoneData.register();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG);
        // Overlay access is on by default so the settings screen does not open overlay settings
        // first; the agreement test turns it off again.
        ShadowSettings.setCanDrawOverlays(true);
        // AsyncTasks run in line; their results reach the screen when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void fileUriRule() throws Exception {
        // Called by reflection because the method is not in the public SDK; resetting it after
        // every test keeps the rule from one test out of the next.
        StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
    }

    /** The activity that tapping this view starts, started as Android would. */
    private static <T extends Activity> T tap(Activity from, int viewId, Class<T> cls) {
        // The tap is followed by an idle so work posted by the click can start its activity before
        // it is read.
        from.findViewById(viewId).performClick();
        idle();
        // getNextStartedActivity is null when the tap started nothing, and start then fails at
        // this screen.
        return start(cls, shadowOf(from).getNextStartedActivity());
    }

    /** Home screen, then its recording row. */
    private RecordingCallSettings openSettings() {
        // setup() creates, starts and resumes home; idling lets its posted work finish before the
        // recording row is tapped.
        CallScreenSettingsActivity home = Robolectric.buildActivity(CallScreenSettingsActivity.class).setup().get();
        idle();
        return tap(home, R.id.lyout_recording, RecordingCallSettings.class);
    }

    private File folder(String suffix) {
        // The folder on external storage named "." plus the app name plus the suffix; "" gives the
        // recordings folder and "_star" the starred copies.
        return new File(Environment.getExternalStorageDirectory(), "." + app.getString(R.string.app_name) + suffix);
    }

    private File recording(String name, long ageMs) throws Exception {
        File dir = folder("");
        // mkdirs also creates the folder on first use, and does nothing when it exists.
        dir.mkdirs();
        File f = new File(dir, name);
        // Creates an empty file; the lists read only name and date, so no audio is needed.
        new FileOutputStream(f).close();
        // The age sets the file's date and, with it, the list order: a file with age 0 is listed
        // before one aged 60000 ms.
        f.setLastModified(System.currentTimeMillis() - ageMs);
        return f;
    }

    private int rows(String table) {
        // Opens and closes its own connection, so counts reflect commits made by the screens.
        DataBase db = new DataBase(app);
        db.open();
        int n = db.count_records(table);
        db.close();
        return n;
    }

    /** The row name each visible row of a recordings list shows. */
    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Reads only the rows currently laid out, not the adapter, so it checks what the user
        // sees; an empty list gives "".
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText()).append(';');
        }
        return sb.toString();
    }

    private static void swipeMenuClick(SwipeMenuListView list, int position, String item) {
        // Opens the row's swipe menu first so its item buttons exist to be found by text.
        list.smoothOpenMenu(position);
        // Child indices count from the first visible row, so the position is shifted by
        // getFirstVisiblePosition.
        withText(list.getChildAt(position - list.getFirstVisiblePosition()), item).performClick();
        idle();
    }

    @Test
    public void agreeOnce_switchesAndModePersistAndShowOnReopen() {
        // Draw-over-apps is asked for first; the policy dialog follows once it is granted.
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        RecordingCallSettings settings = openSettings();
        Intent overlay = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // No agreement dialog is shown while overlay access is missing.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowSettings.setCanDrawOverlays(true);
        // Returning from overlay settings with access granted makes the agreement dialog appear.
        shadowOf(settings).receiveResult(overlay, Activity.RESULT_OK, null);
        Dialog agree = ShadowDialog.getLatestDialog();
        assertTrue(agree.isShowing());
        // The dialog cannot be dismissed by Back or an outside tap; only its buttons close it.
        assertFalse(shadowOf(agree).isCancelable());
        agree.findViewById(R.id.textView6).performClick();
        assertOpens(settings, HPrivacy_Policy_activity.class);
        // Accepting closes the dialog, stores agree, and requests 7 permissions at once.
        agree.findViewById(R.id.done_convert).performClick();
        assertFalse(agree.isShowing());
        assertTrue(pref.getBoolean("agree", false));
        assertEquals(7, shadowOf(settings).getLastRequestedPermission().requestedPermissions.length);

        SwitchButton in = settings.findViewById(R.id.switch_incoming);
        assertTrue(in.isChecked());
        // Turning the incoming switch off writes false under "auto_record_in".
        in.performClick();
        assertFalse(pref.getBoolean("auto_record_in", true));

        // "Selected" opens the picker in record mode; with a number stored it stays chosen.
        settings.findViewById(R.id.lyout_selected).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(SelectContactActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("record", picker.getStringExtra("type"));
        // A number is written straight into tblcontact, as if picked, so the result that follows
        // finds the table non-empty and keeps Selected.
        ContentValues number = new ContentValues();
        number.put("number", "5551234");
        DataBase db = new DataBase(app);
        db.open();
        db.insert("tblcontact", number);
        db.close();
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, null);
        assertFalse(pref.getBoolean("callrecord_all", true));
        settings.finish();

        // A second settings screen shows no new dialog because agree is stored; the latest dialog
        // is still the first one.
        RecordingCallSettings again = openSettings();
        assertSame(agree, ShadowDialog.getLatestDialog());
        assertFalse(((SwitchButton) again.findViewById(R.id.switch_incoming)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.switch_outgoing)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.rdrbtn_selected)).isChecked());
        assertFalse(((RadioButton) again.findViewById(R.id.rdrbtn_all)).isChecked());
        // With Selected restored, the row leading to the selected list is visible.
        assertEquals(View.VISIBLE, again.findViewById(R.id.lyout_contact).getVisibility());
    }

    @Test
    public void pickerInRecordModeAddsAndRemovesAContactsNumbers_selectedListShowsAndRemoves() {
        // Alice has two numbers written with separators, to check how they are stored.
        PhoneData.contact("Alice").phone("555-1234", Phone.TYPE_MOBILE).phone("555 9876", Phone.TYPE_HOME).add();
        PhoneData.addContact("Bob", "5550000");
        pref.edit().putBoolean("agree", true).commit();
        RecordingCallSettings settings = openSettings();
        settings.findViewById(R.id.lyout_selected).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        SelectContactActivity picker = start(SelectContactActivity.class, pick);

        // Tapping the avatar adds every number of the contact, so Alice's two numbers give two
        // rows and "2 Selected".
        pickerRow(picker, "Alice").findViewById(R.id.img_dp).performClick();
        idle();
        assertEquals(2, rows("tblcontact"));
        assertEquals("2 Selected", ((TextView) picker.findViewById(R.id.txt_counter)).getText().toString());
        assertEquals(View.VISIBLE, pickerRow(picker, "Alice").findViewById(R.id.check_icon).getVisibility());
        // The done button returns RESULT_OK, which settings turns into a checked Selected.
        picker.findViewById(R.id.ic_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, null);
        assertTrue(((RadioButton) settings.findViewById(R.id.rdrbtn_selected)).isChecked());

        SelectedContactList selected = tap(settings, R.id.lyout_contact, SelectedContactList.class);
        SwipeMenuListView list = selected.findViewById(R.id.list_contact);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alice", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // "555-1234" is listed as "5551234", so separators are stripped before storing.
        assertEquals("5551234", ((TextView) list.getChildAt(0).findViewById(R.id.mob)).getText().toString());
        // Removing the second row deletes it from tblcontact and from the shown list.
        swipeMenuClick(list, 1, "Remove");
        assertEquals(1, rows("tblcontact"));
        assertEquals(1, list.getAdapter().getCount());

        // The picker's avatar again removes every number of the contact that is still stored.
        SelectContactActivity again = tap(selected, R.id.txt_Add, SelectContactActivity.class);
        // The reopened picker counts the one number still stored.
        assertEquals("1 Selected", ((TextView) again.findViewById(R.id.txt_counter)).getText().toString());
        // The avatar of a contact with a stored number removes all of that contact's stored
        // numbers, leaving the table empty.
        pickerRow(again, "Alice").findViewById(R.id.img_dp).performClick();
        idle();
        assertEquals(0, rows("tblcontact"));
    }

    @Test
    public void selectedList_reloadAfterThePicker_leavesTheShownRowsUntilItEnds() throws Exception {
        // The DataBase stays open until the picker has been entered, then its table is emptied to
        // act as a removal made in the picker.
        ContentValues number = new ContentValues();
        number.put("number", "5551234");
        DataBase db = new DataBase(app);
        db.open();
        db.insert("tblcontact", number);
        SelectedContactList selected = start(SelectedContactList.class, new Intent(app, SelectedContactList.class));
        ListView list = selected.findViewById(R.id.list_contact);
        selected.findViewById(R.id.txt_Add).performClick();
        Intent pick = shadowOf(selected).getNextStartedActivity();
        db.deleteall("tblcontact"); // removed in the picker
        db.close();
        // The reload after the picker result runs off the main thread, so its result is not
        // applied yet.
        receiveResultLoadingOffMainThread(selected, pick);
        // The adapter keeps the old row until the reload posts its result.
        assertEquals(1, list.getAdapter().getCount()); // the shown row, until the load ends
        // Idling applies the result: no rows, and the empty-state view is shown.
        idle();
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, selected.findViewById(R.id.nocontact).getVisibility());
    }

    @Test
    public void picker_noContactLeftWhenTheSearchIsCleared_hidesTheList() throws Exception {
        long alice = PhoneData.addContact("Alice", "5551234");
        SelectContactActivity picker = start(SelectContactActivity.class, new Intent(app, SelectContactActivity.class).putExtra("type", "record"));
        // Waits for Alice's row so the list is shown before she is deleted.
        pickerRow(picker, "Alice");
        app.getContentResolver().delete(ContentUris.withAppendedId(Contacts.CONTENT_URI, alice), null, null);
        // A cleared search, run on a worker thread as the search filter runs it.
        FutureTask<Cursor> query = new FutureTask<>(() -> picker.runQuery(""));
        // runQuery is called on a separate thread, where a filter runs it, and returns a cursor
        // with no rows.
        new Thread(query).start();
        assertEquals(0, query.get().getCount());
        // The visibility change is posted to the main thread, so the list is hidden only after
        // idling.
        idle();
        assertEquals(View.GONE, picker.findViewById(R.id.list).getVisibility());
    }

    private static ShadowMediaRecorder recorderOf(RecordCall service) {
        // Reads the service's private recorder field by reflection to reach its MediaRecorder
        // shadow.
        MediaRecorder recorder = ReflectionHelpers.getField(service, "recorder");
        return shadowOf(recorder);
    }

    @Test
    public void recordCallRecordsIntoRecordInOrOutNumberFile_completedAtStop() {
        // RecordCall takes the number for each direction from these pref keys.
        pref.edit().putString("in_number", "5551234").putString("out_number", "5559876").commit();
        String dir = folder("").getAbsolutePath() + File.separator;

        ServiceController<RecordCall> in = Robolectric.buildService(RecordCall.class, new Intent(app, RecordCall.class).putExtra("type", "in"));
        // The "in" type records AMR_NB into the recordings folder, named "recordin5551234_" plus
        // digits plus ".amr".
        in.create().startCommand(0, 1);
        ShadowMediaRecorder inRec = recorderOf(in.get());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, inRec.getState());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, inRec.getOutputFormat());
        assertTrue(inRec.getOutputPath(), inRec.getOutputPath().matches(Pattern.quote(dir) + "recordin5551234_\\d+\\.amr"));
        // Destroying the service releases the recorder, which completes the file.
        in.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, inRec.getState());

        ServiceController<RecordCall> out = Robolectric.buildService(RecordCall.class, new Intent(app, RecordCall.class).putExtra("type", "out"));
        out.create().startCommand(0, 1);
        ShadowMediaRecorder outRec = recorderOf(out.get());
        String name = new File(outRec.getOutputPath()).getName();
        // The out recording uses out_number and the "recordout" prefix; the absence of "in" checks
        // that the in number did not leak into the name.
        assertTrue(name, name.matches("recordout5559876_\\d+\\.amr") && !name.contains("in"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, outRec.getState());
        out.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, outRec.getState());
    }

    private static ListView listOf(Activity activity) {
        // Both recording list screens and the starred list use this id, so one helper serves all
        // of them.
        return activity.findViewById(R.id.list_recordings);
    }

    /** The toolbar's delete action, then the sheet's confirming item. */
    private static void deleteAll(Activity list) {
        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        // The delete action shows a bottom sheet; its "Delete Recording" text sits in a ListView
        // whose row 0 confirms.
        idle();
        ListView sheet = (ListView) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete Recording").getParent();
        sheet.performItemClick(sheet.getChildAt(0), 0, 0);
        // Looper time is advanced by a second so work the deletion posts with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void recordingsListShowsAllOrOneNumbers_playsSharesStarsSearchesDeletes() throws Exception {
        PhoneData.addContact("Alice", "5551234");
        File alice = recording("recordin5551234_100.amr", 0);
        File other = recording("recordout5559876_200.amr", 60_000);
        // Android 7+ kills an app that targets 24 or later when it hands out a file:// URI.
        if (app.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        }
        pref.edit().putBoolean("agree", true).commit();
        RecordingCallSettings settings = openSettings();
        RecordingCallList all = tap(settings, R.id.lyout_recordinglist, RecordingCallList.class);
        SwipeMenuListView list = (SwipeMenuListView) listOf(all);
        // The main list names a number from the contacts ("Alice"), shows a number without a
        // contact as is, and puts the newest file first.
        assertEquals("Alice;5559876;", names(list));

        // One number's recordings, as call details and the after-call overlay open them.
        RecordingCallList one = start(RecordingCallList.class, new Intent(app, RecordingCallList.class).putExtra("number", "5559876"));
        assertEquals("5559876;", names(listOf(one)));

        // Tapping a row opens the file with ACTION_VIEW and type audio/amr, with no error toast.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(all).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(alice), play.getData());
        assertEquals("audio/amr", play.getType());
        assertNull(ShadowToast.getTextOfLatestToast());

        swipeMenuClick(list, 0, "Share");
        // Share goes through a chooser, so the ACTION_SEND intent is read from its EXTRA_INTENT
        // extra.
        Intent share = shadowOf(all).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(alice), share.getParcelableExtra(Intent.EXTRA_STREAM));

        SearchView search = (SearchView) ((Toolbar) all.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        // The lower-case query "ali" matches the contact name "Alice"; "zzz" empties the list and
        // "" brings back every row.
        search.setQuery("ali", false);
        idle();
        assertEquals("Alice;", names(list));
        search.setQuery("zzz", false);
        idle();
        assertEquals("", names(list));
        search.setQuery("", false);
        idle();

        // Starring copies the file into the "_star" folder and keeps the original, while the
        // starred row leaves the main list.
        list.getChildAt(0).findViewById(R.id.img_star).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File star = new File(folder("_star"), alice.getName());
        assertTrue(star.exists());
        assertTrue(alice.exists());
        assertEquals("5559876;", names(list));

        // Deleting from the one-number list removes only that number's file.
        deleteAll(one);
        assertFalse(other.exists());
        assertTrue(alice.exists());
        // Deleting from the full list empties the recordings folder but leaves the starred copy,
        // and the empty-state view appears.
        deleteAll(all);
        assertEquals(0, folder("").list().length);
        assertTrue(star.exists());
        assertEquals(View.VISIBLE, all.findViewById(R.id.norecording).getVisibility());
    }

    @Test
    public void importantListShowsTheStarredCopies() throws Exception {
        File alice = recording("recordin5551234_100.amr", 0);
        recording("recordout5559876_200.amr", 0);
        File starDir = folder("_star");
        // A copy in "_star" is all that marks Alice's file as starred.
        FileUtils.copyFileToDirectory(alice, starDir);
        pref.edit().putBoolean("agree", true).commit();
        RecordingCallSettings settings = openSettings();
        ImportantRecordingList important = tap(settings, R.id.lyout_starlist, ImportantRecordingList.class);
        ListView list = listOf(important);
        // No contact is registered here, so the starred row shows the bare number.
        assertEquals("5551234;", names(list));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Playing a starred row opens the copy in "_star", not the original.
        assertEquals(Uri.fromFile(new File(starDir, alice.getName())), shadowOf(important).getNextStartedActivity().getData());

        // Deleting from the starred list empties only "_star"; both originals remain.
        deleteAll(important);
        assertEquals(0, folder("_star").list().length);
        assertEquals(2, folder("").list().length);
    }

    @Test
    public void callBackDialogSwitchesPersist_inAndMissedExcludeEachOther() {
        // Home, its dialer row, the dialer's settings tab, its call-back row.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        pref.edit().putString("speed_tut", "1").commit();
        // The path goes home, dialer, its settings tab, then the call-back row.
        CallScreenSettingsActivity home = Robolectric.buildActivity(CallScreenSettingsActivity.class).setup().get();
        DilerHolderMain dialer = tap(home, R.id.lyout_dialer, DilerHolderMain.class);
        dialer.findViewById(R.id.setting_main).performClick();
        idle();
        CBDialog_SettingsActivity cb = tap(dialer, R.id.lyout_callback, CBDialog_SettingsActivity.class);
        SwitchButton in = cb.findViewById(R.id.switch_incoming);
        SwitchButton out = cb.findViewById(R.id.switch_outgoing);
        SwitchButton missed = cb.findViewById(R.id.switch_missed);
        // By default incoming and outgoing are on and missed is off.
        assertTrue(in.isChecked() && out.isChecked() && !missed.isChecked());
        // Turning missed on stores it and switches incoming off, both on screen and in pref.
        missed.performClick();
        assertTrue(pref.getBoolean("callback_dialog_missed", false));
        assertFalse(in.isChecked());
        assertFalse(pref.getBoolean("callback_dialog_in", true));
        // Outgoing is not tied to missed; turning it off only writes its own key.
        out.performClick();
        assertFalse(pref.getBoolean("callback_dialog_out", true));

        // A new instance restores all three switches from pref.
        CBDialog_SettingsActivity again = start(CBDialog_SettingsActivity.class, new Intent(app, CBDialog_SettingsActivity.class));
        assertFalse(((SwitchButton) again.findViewById(R.id.switch_incoming)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.switch_outgoing)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.switch_missed)).isChecked());
        // Turning incoming back on clears missed, the reverse of the earlier rule.
        again.findViewById(R.id.switch_incoming).performClick();
        assertTrue(pref.getBoolean("callback_dialog_in", false));
        assertFalse(pref.getBoolean("callback_dialog_missed", true));
        assertFalse(((SwitchButton) again.findViewById(R.id.switch_missed)).isChecked());
    }

    @Test
    public void recordingMode_selectedWithNoNumberStoredFallsBackToAll() {
        pref.edit().putBoolean("agree", true).commit();
        RecordingCallSettings settings = openSettings();
        // Tapping Selected stores callrecord_all false and shows the contact row before any number
        // is picked.
        settings.findViewById(R.id.lyout_selected).performClick();
        assertFalse(pref.getBoolean("callrecord_all", true));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lyout_contact).getVisibility());
        // Back from the picker without a number: "All" again.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(pref.getBoolean("callrecord_all", false));
        assertTrue(((RadioButton) settings.findViewById(R.id.rdrbtn_all)).isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.lyout_contact).getVisibility());
        // Stored "selected" with an empty table also opens as "All".
        pref.edit().putBoolean("callrecord_all", false).commit();
        RecordingCallSettings again = openSettings();
        assertTrue(((RadioButton) again.findViewById(R.id.rdrbtn_all)).isChecked());
        assertTrue(pref.getBoolean("callrecord_all", false));
    }

    @Test
    public void star_afterAScroll_starsTheTappedRow() throws Exception {
        // Twenty files for numbers 5550010 to 5550029, file i dated i minutes back, so the list is
        // in file order.
        for (int i = 0; i < 20; i++) {
            recording("recordin55500" + (10 + i) + "_" + i + ".amr", i * 60_000L);
        }
        RecordingCallList all = start(RecordingCallList.class, new Intent(app, RecordingCallList.class).putExtra("number", "all"));
        ListView list = listOf(all);
        // Scrolling so position 10 is first makes child 2 position 12, which is file 12, number
        // 5550022.
        list.setSelection(10);
        idle();
        assertEquals(10, list.getFirstVisiblePosition());
        View row = list.getChildAt(2);
        assertEquals("5550022", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The tap stars the file shown at position 12, not the one at child index 2 of the
        // adapter.
        row.findViewById(R.id.img_star).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(new File(folder("_star"), "recordin5550022_12.amr").exists());
        assertEquals(1, folder("_star").list().length);
        // The starred file leaves the main list, so 20 files give 19 rows.
        assertEquals(19, list.getAdapter().getCount());
    }
}
