/*
 * Drives the dialer activity through its footer tabs (recents, favourites and settings) under
 * Robolectric, the way a user would. Each test seeds contacts and call-log rows through PhoneData,
 * opens a tab, clicks views, and then checks three things: the rows on screen, the intents the
 * activity started, and what landed in the contacts provider, call log or the "pref" preferences.
 * Before every test, phone() grants the permissions, makes AsyncTasks run inline and sets up one
 * ready SIM. openTab must run before tab() or any use of controller, because only openTab builds
 * the activity. Tests that check a missing permission deny it after that setup.
 */
package universal.technology.tool.xcallerscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static universal.technology.tool.xcallerscreen.Ui.assertCall;
import static universal.technology.tool.xcallerscreen.Ui.assertOpens;
import static universal.technology.tool.xcallerscreen.Ui.drawableRes;
import static universal.technology.tool.xcallerscreen.Ui.idle;
import static universal.technology.tool.xcallerscreen.Ui.next;
import static universal.technology.tool.xcallerscreen.Ui.pick;
import static universal.technology.tool.xcallerscreen.Ui.start;
import static universal.technology.tool.xcallerscreen.Ui.swipeLeft;
import static universal.technology.tool.xcallerscreen.Ui.withText;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.fragment.RecentListFragment;
import universal.technology.tool.xcallerscreen.other.AddToFavourite;
import universal.technology.tool.xcallerscreen.other.BlockList;
import universal.technology.tool.xcallerscreen.other.CBDialog_SettingsActivity;
import universal.technology.tool.xcallerscreen.other.CallScreenSettingsActivity;
import universal.technology.tool.xcallerscreen.other.Callfullinfo;
import universal.technology.tool.xcallerscreen.other.DilerHolderMain;
import universal.technology.tool.xcallerscreen.other.FavoriteFullInfo;
import universal.technology.tool.xcallerscreen.splash.HPrivacy_Policy_activity;

/** The dialer's recents, favourites and settings tabs, reached as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class DialerTabsTest {

    /**
     * Every helper and assertion goes through this one application, including the "pref" file that
     * setup seeds and the settings tab writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
    /**
     * Captured once per test, so call times are offsets back from a single instant, and a smaller
     * offset always means a newer call.
     */
    private final long now = System.currentTimeMillis();
    /**
     * Only openTab assigns this, so the pause().resume() cycles in the favourites tests depend on
     * openTab having run first.
     */
    private ActivityController<DilerHolderMain> controller;

    @Before
    public void phone() {
        // Runs before any contact or call is added, since every test seeds its data through
        // PhoneData after this.
        PhoneData.register();
        // All of these are granted up front so each flow can proceed; a test that checks a
        // permission request denies a single one afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        // AsyncTask work now runs on the calling thread, so list loads finish before the
        // assertions that follow; the refresh test swaps in a queueing executor instead.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Stored before any activity is built, so whatever the dialer reads from "speed_tut" is
        // already set when it starts.
        pref.edit().putString("speed_tut", "1").commit();
        // Default is one ready SIM; the dual-SIM test raises this to two.
        sims(1);
    }

    // ---- helpers ----

    private void sims(int count) {
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setPhoneCount(count);
        // Marks slots 0 to count-1 as ready, so count 2 readies slots 0 and 1, and a count of 0
        // leaves no slot ready.
        for (int slot = 0; slot < count; slot++) {
            tm.setSimState(slot, TelephonyManager.SIM_STATE_READY);
        }
    }

    /** Opens the dialer and taps the footer tab {@code tabId}. */
    private DilerHolderMain openTab(int tabId) {
        // setup() takes the activity through create, start and resume, and idle() then drains the
        // main looper so the first screen is fully laid out.
        controller = Robolectric.buildActivity(DilerHolderMain.class).setup();
        idle();
        return tab(controller.get(), tabId);
    }

    private static DilerHolderMain tab(DilerHolderMain a, int tabId) {
        a.findViewById(tabId).performClick();
        // Applies the fragment swap triggered by the tab click right away, so the new tab's views
        // exist before idle() and the lookups that follow.
        a.getFragmentManager().executePendingTransactions();
        idle();
        // Hands back the same activity so calls can be chained, as the settings test does when it
        // leaves a tab and returns to it.
        return a;
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    /**
     * Reads only the row views currently attached to the list, so it reports what is on screen
     * rather than the adapter's items; every row must have an R.id.name TextView.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static void tapRow(ListView list, int position) {
        // Passes the position as the item id too, which is enough for the recents and favourites
        // listeners these tests exercise.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** Swipes row {@code position} left and taps its "Delete" button. */
    private static void swipeDelete(ListView list, int position) {
        // The row is captured before the swipe so the "Delete" button is searched for inside that
        // same row.
        View row = list.getChildAt(position);
        swipeLeft(list, row);
        click(withText(row, "Delete"));
    }

    /** Marks a call-log row as rejected, as the incoming call screen does. */
    private void reject(long callId) {
        ContentValues v = new ContentValues();
        // The call-log row id goes in contact_id with an empty number; that is how the recents
        // list recognises the call as rejected.
        v.put("contact_id", String.valueOf(callId));
        v.put("number", "");
        DataBase db = new DataBase(app);
        // The database is opened just for this insert and closed again, so the activity later
        // reads its own fresh connection.
        db.open();
        db.insert("tblreject", v);
        db.close();
    }

    private void unstar(long contactId) {
        ContentValues v = new ContentValues();
        // Setting STARRED to 0 on the contact's URI removes it from favourites directly in the
        // provider, without going through the app.
        v.put(ContactsContract.Contacts.STARRED, 0);
        app.getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
                v, null, null);
    }

    // ---- recents ----

    @Test
    public void recentsShowMergeMarkCallBackDetailsDeleteAndClear() {
        PhoneData.addContact("Alice", "5550101");
        // Calls from newest to oldest: 5550303 at now-10s, then Alice at now-20s and now-30s, then
        // 5550202 at now-40s.
        PhoneData.addCall("5550202", CallLog.Calls.MISSED_TYPE, now - 40_000, 0, null);
        long a1 = PhoneData.addCall("5550101", CallLog.Calls.INCOMING_TYPE, now - 30_000, 20, null);
        long a2 = PhoneData.addCall("5550101", CallLog.Calls.INCOMING_TYPE, now - 20_000, 20, null);
        reject(PhoneData.addCall("5550303", CallLog.Calls.REJECTED_TYPE, now - 10_000, 0, null));

        DilerHolderMain a = openTab(R.id.rec_main);
        ListView list = a.findViewById(R.id.listView);
        // Newest first, and Alice's two calls to 5550101 collapse into one row that shows her name
        // and a count of 2.
        assertEquals(Arrays.asList("5550303", "Alice (2)", "5550202"), names(list));
        ImageView mark = list.getChildAt(0).findViewById(R.id.img_con1);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // The rejected row carries the reject mark because of its tblreject entry.
        assertEquals(R.drawable.ic_reject, drawableRes(mark));
        // The missed call's name is shown in this colour, unlike the other two rows.
        assertEquals(Color.parseColor("#FD6651"),
                ((TextView) list.getChildAt(2).findViewById(R.id.name)).getCurrentTextColor());

        // Missed shows only missed calls; All comes back.
        click(a.findViewById(R.id.missed));
        assertEquals(Arrays.asList("5550202"), names(list));
        click(a.findViewById(R.id.all));
        assertEquals(3, list.getChildCount());

        // Tap calls back; info opens the call details of the merged entry.
        tapRow(list, 1);
        // On the single ready SIM, the tap on Alice's merged row places the call straight away,
        // and -1 is the SIM argument assertCall expects here.
        assertCall(next(a), "5550101", -1);
        click(list.getChildAt(1).findViewById(R.id.info));
        Intent info = next(a);
        assertEquals(Callfullinfo.class.getName(), info.getComponent().getClassName());
        // The merged row hands on both call ids joined by a comma, newest first: a2, at now-20s,
        // comes before a1, at now-30s.
        assertEquals(a2 + "," + a1, info.getStringExtra("id"));
        assertEquals("Alice", info.getStringExtra("name"));
        assertEquals("5550101", info.getStringExtra("num"));
        // Recents sends the contact's number type under "contact_type", whereas favourites uses
        // "type".
        assertEquals("Mobile", info.getStringExtra("contact_type"));

        // Edit: rows get their delete button, Clear shows; a swipe delete removes both merged calls.
        TextView edit = a.findViewById(R.id.Edit);
        click(edit);
        assertEquals("Done", edit.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_allclear).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.delete).getVisibility());
        swipeDelete(list, 1);
        // Deleting the merged row removes both of Alice's calls, so four calls drop to two.
        assertEquals(2, PhoneData.callCount());
        assertEquals(Arrays.asList("5550303", "5550202"), names(list));

        // Clear all, confirmed.
        click(a.findViewById(R.id.txt_allclear));
        // Clear asks for confirmation in a dialog; only "Yes" wipes the log.
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes"));
        assertEquals(0, PhoneData.callCount());
        TextView empty = a.findViewById(R.id.nomissed);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Once the list is empty, the empty-state text replaces it.
        assertEquals("No Recents", empty.getText().toString());
    }

    /** A refresh while Missed is shown starts two loads back to back; each call is still listed once. */
    @Test
    public void recentsRefreshFromMissedListsEachCallOnce() {
        PhoneData.addCall("5550202", CallLog.Calls.MISSED_TYPE, now - 20_000, 0, null);
        PhoneData.addCall("5550101", CallLog.Calls.OUTGOING_TYPE, now - 10_000, 5, null);
        DilerHolderMain a = openTab(R.id.rec_main);
        click(a.findViewById(R.id.missed));
        List<Runnable> loads = new ArrayList<>();
        // From here on, AsyncTasks queue up instead of running, so both loads from the refresh
        // exist before either runs.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        RecentListFragment.getInstance().refereshAll(1);
        // Runs the two queued loads back to back and then drains the looper; the assertion below
        // checks that neither load's rows were added twice.
        loads.forEach(Runnable::run);
        idle();
        // Both call types appear after the refresh, newest first.
        assertEquals(Arrays.asList("5550101", "5550202"), names(a.findViewById(R.id.listView)));
    }

    /** Without WRITE_CALL_LOG a swipe delete keeps the call and Clear asks for the permission instead. */
    @Test
    public void recentsDeleteNeedsWriteCallLog() {
        // Denied after setUp granted it, so only this permission is missing when the activity
        // starts.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALL_LOG);
        PhoneData.addCall("5550101", CallLog.Calls.OUTGOING_TYPE, now - 10_000, 5, null);
        DilerHolderMain a = openTab(R.id.rec_main);
        click(a.findViewById(R.id.Edit));
        swipeDelete(a.findViewById(R.id.listView), 0);
        // The swipe delete leaves the call in place.
        assertEquals(1, PhoneData.callCount());
        click(a.findViewById(R.id.txt_allclear));
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes"));
        assertEquals(1, PhoneData.callCount());
        // Clear asks for WRITE_CALL_LOG and nothing else.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_CALL_LOG),
                Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
    }

    /** A row reused for an outgoing call shows the outgoing icon, not the reject mark it had. */
    @Test
    public void recycledRecentRowDropsRejectMark() {
        PhoneData.addCall("5550404", CallLog.Calls.OUTGOING_TYPE, now - 20_000, 5, null);
        reject(PhoneData.addCall("5550303", CallLog.Calls.REJECTED_TYPE, now - 10_000, 0, null));
        DilerHolderMain a = openTab(R.id.rec_main);
        ListView list = a.findViewById(R.id.listView);
        // The ListView wraps its adapter, so this unwraps it to call getView directly with a
        // chosen convertView.
        ListAdapter rows = ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
        // With no convertView this builds a fresh row for position 0, the newer rejected call.
        View row = rows.getView(0, null, list);
        assertEquals(R.drawable.ic_reject, drawableRes((ImageView) row.findViewById(R.id.img_con1)));
        // Passing the rejected row as convertView imitates recycling, so the outgoing call at
        // position 1 must reset the icon the old row had set.
        View reused = rows.getView(1, row, list);
        assertEquals(R.drawable.ic_outgoing, drawableRes((ImageView) reused.findViewById(R.id.img_con1)));
    }

    /** Dual SIM: a tap offers the SIMs and calls once, on the SIM picked (recents and favourites). */
    @Test
    public void dualSimTapCallsOnceOnPickedSim() {
        // Two ready slots make each tap show a SIM picker instead of calling straight away.
        sims(2);
        PhoneData.contact("Bob").phone("5550202", Phone.TYPE_MOBILE).starred().add();
        PhoneData.contact("Cid").phone("5550303", Phone.TYPE_MOBILE).starred().add();
        PhoneData.addCall("5550101", CallLog.Calls.OUTGOING_TYPE, now - 10_000, 5, null);

        DilerHolderMain a = openTab(R.id.rec_main);
        tapRow(a.findViewById(R.id.listView), 0);
        // No call starts until a SIM is picked.
        assertNull(shadowOf(a).getNextStartedActivity());
        // The picker offers two choices; pick(1) chooses the second slot, and the call that
        // follows uses slot 1.
        assertEquals(2, pick(1).size());
        assertCall(next(a), "5550101", 1);
        // Exactly one call is started for the one pick.
        assertNull(shadowOf(a).getNextStartedActivity());

        tab(a, R.id.fav_main);
        // Row 1 is Cid, the second starred contact, whose call then goes out on slot 0 after
        // pick(0).
        tapRow(a.findViewById(R.id.listView), 1);
        assertNull(shadowOf(a).getNextStartedActivity());
        pick(0);
        assertCall(next(a), "5550303", 0);
    }

    // ---- favourites ----

    @Test
    public void favouritesListCallDetailsUnstarAndAdd() {
        long alice = PhoneData.contact("Alice").phone("5550101", Phone.TYPE_MOBILE).starred().add();
        PhoneData.contact("Bob").phone("5550202", Phone.TYPE_HOME).starred().add();
        long carol = PhoneData.addContact("Carol", "5550303");
        // Only slot 0 was made ready in setUp, so the picker is not shown and the tap below calls
        // directly with -1.
        shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneCount(2); // second slot empty

        DilerHolderMain a = openTab(R.id.fav_main);
        ListView list = a.findViewById(R.id.listView);
        // Only starred contacts are listed, so Carol does not appear.
        assertEquals(Arrays.asList("Alice", "Bob"), names(list));

        tapRow(list, 1);
        assertCall(next(a), "5550202", -1);

        click(list.getChildAt(0).findViewById(R.id.info));
        Intent info = next(a);
        assertEquals(FavoriteFullInfo.class.getName(), info.getComponent().getClassName());
        assertEquals(String.valueOf(alice), info.getStringExtra("id"));
        assertEquals("Alice", info.getStringExtra("name"));
        assertEquals("5550101", info.getStringExtra("num"));
        // The favourites details screen receives the number type under "type".
        assertEquals("Mobile", info.getStringExtra("type"));

        // Swiping a favourite away unstars the contact in the provider rather than deleting it.
        swipeDelete(list, 0);
        assertFalse(PhoneData.isStarred(alice));
        assertEquals(Arrays.asList("Bob"), names(list));

        // "+" opens the picker of unstarred contacts; a pick stars the contact and closes it.
        click(a.findViewById(R.id.add));
        Intent addIntent = next(a);
        assertEquals(AddToFavourite.class.getName(), addIntent.getComponent().getClassName());
        // The picker is started on its own with the intent the dialer produced, because
        // Robolectric does not launch it.
        AddToFavourite picker = start(AddToFavourite.class, addIntent);
        ArrayList<View> rows = new ArrayList<>();
        picker.findViewById(R.id.list).findViewsWithText(rows, "Carol", View.FIND_VIEWS_WITH_TEXT);
        View carolRow = rows.get(0);
        // The text match is a view inside the row, so this walks up the parents until it reaches
        // the row attached to the ListView.
        while (!(carolRow.getParent() instanceof ListView)) {
            carolRow = (View) carolRow.getParent();
        }
        ListView pickList = (ListView) carolRow.getParent();
        int pos = pickList.getPositionForView(carolRow);
        // The real item id is passed here, unlike tapRow.
        pickList.performItemClick(carolRow, pos, pickList.getItemIdAtPosition(pos));
        idle();
        // Carol has one number, so the number dialog lists a single "Mobile" entry and pick(0)
        // selects it.
        assertEquals(Arrays.asList("Mobile   5550303"), pick(0));
        assertTrue(PhoneData.isStarred(carol));
        assertTrue(picker.isFinishing());

        // Pausing and resuming makes the favourites tab reload, so Carol appears next to Bob.
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList("Bob", "Carol"), names(list));
    }

    /** Single SIM without CALL_PHONE: a tap on a favourite asks for it and places no call. */
    @Test
    public void favouriteTapWithoutCallPermissionAsksForIt() {
        PhoneData.contact("Bob").phone("5550202", Phone.TYPE_HOME).starred().add();
        DilerHolderMain a = openTab(R.id.fav_main);
        // Denied only after the tab is open, so the list has already loaded when the tap happens.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        tapRow(a.findViewById(R.id.listView), 0);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(a).getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** When the last favourite goes while the tab is away, no stale row is left on screen to swipe. */
    @Test
    public void lastFavouriteGoneLeavesEmptyList() {
        long alice = PhoneData.contact("Alice").phone("5550101", Phone.TYPE_MOBILE).starred().add();
        DilerHolderMain a = openTab(R.id.fav_main);
        ListView list = a.findViewById(R.id.listView);
        assertEquals(1, list.getChildCount());

        unstar(alice);
        controller.pause().resume();
        // Right on return, before any new layout pass, as a swipe could come.
        assertEquals(0, list.getChildCount());
        idle();
        assertEquals(0, list.getChildCount());
        // The empty-favourites view is shown once the list has no rows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.nofav).getVisibility());
    }

    // ---- settings ----

    @Test
    public void settingsSwitchesStoreAndRowsOpen() {
        DilerHolderMain a = openTab(R.id.setting_main);
        SwitchButton direct = a.findViewById(R.id.switch_onetap);
        SwitchButton only = a.findViewById(R.id.switch_display);
        SwitchButton format = a.findViewById(R.id.switch_international);
        // Defaults on a fresh install: direct call is off, number-only display is on, and number
        // formatting is off.
        assertFalse(direct.isChecked());
        assertTrue(only.isChecked());
        assertFalse(format.isChecked());
        click(direct);
        click(only);
        click(format);
        // Each switch writes straight to "pref" under its own key: directcall, onlynumber and
        // formate.
        assertTrue(pref.getBoolean("directcall", false));
        assertFalse(pref.getBoolean("onlynumber", true));
        assertTrue(pref.getBoolean("formate", false));
        // Shown again as stored when the tab comes back.
        tab(tab(a, R.id.pad_main), R.id.setting_main);
        assertTrue(((SwitchButton) a.findViewById(R.id.switch_onetap)).isChecked());
        assertFalse(((SwitchButton) a.findViewById(R.id.switch_display)).isChecked());

        String pkg = app.getPackageName();
        click(a.findViewById(R.id.lyout_rate));
        // Both rate and check-for-update open the store page for this package.
        assertEquals("market://details?id=" + pkg, next(a).getDataString());
        click(a.findViewById(R.id.lyout_checkforupdate));
        assertEquals("market://details?id=" + pkg, next(a).getDataString());
        click(a.findViewById(R.id.lyout_like));
        Intent like = next(a);
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertEquals("https://www.facebook.com/sample-page-000/", like.getDataString());
        click(a.findViewById(R.id.lyout_more));
        assertEquals("market://search?q=pub:Sample+Studio", next(a).getDataString());
        click(a.findViewById(R.id.lyout_Share));
        Intent share = next(a);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text ends with the Play Store link for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + pkg));

        click(a.findViewById(R.id.lyout_privacy));
        assertOpens(a, HPrivacy_Policy_activity.class);
        click(a.findViewById(R.id.lyout_blocklist));
        assertOpens(a, BlockList.class);
        click(a.findViewById(R.id.lyout_callback));
        assertOpens(a, CBDialog_SettingsActivity.class);
        click(a.findViewById(R.id.lyout_callscreen));
        assertOpens(a, CallScreenSettingsActivity.class);
        // After the call-screen row opens its screen, the dialer is left finishing.
        assertTrue(a.isFinishing());
    }
}
