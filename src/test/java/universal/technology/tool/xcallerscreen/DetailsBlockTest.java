/*
 * Robolectric tests for the contact, favourite and call detail screens, call history, the two
 * block-list screens and the contact picker in block mode. Each test launches a screen with the
 * intent extras its caller would send, taps views, and checks the started intent, clipboard text,
 * toast, view state or the rows of the "tblblock" table. The helpers share that table through
 * DataBase: block() writes rows, blocked() reads them and seedBlocks() resets them. AsyncTasks run
 * inline and click() idles the main looper, so a screen's loads and dialogs have settled before
 * each assertion.
 */
package universal.technology.tool.xcallerscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static universal.technology.tool.xcallerscreen.Ui.assertCall;
import static universal.technology.tool.xcallerscreen.Ui.drawableRes;
import static universal.technology.tool.xcallerscreen.Ui.find;
import static universal.technology.tool.xcallerscreen.Ui.idle;
import static universal.technology.tool.xcallerscreen.Ui.installWhatsApp;
import static universal.technology.tool.xcallerscreen.Ui.pick;
import static universal.technology.tool.xcallerscreen.Ui.pickerRow;
import static universal.technology.tool.xcallerscreen.Ui.png;
import static universal.technology.tool.xcallerscreen.Ui.receiveResultLoadingOffMainThread;
import static universal.technology.tool.xcallerscreen.Ui.start;
import static universal.technology.tool.xcallerscreen.Ui.swipeLeft;
import static universal.technology.tool.xcallerscreen.Ui.text;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.other.BlockList;
import universal.technology.tool.xcallerscreen.other.BlockListCallScreenSettings;
import universal.technology.tool.xcallerscreen.other.CallHistory;
import universal.technology.tool.xcallerscreen.other.CallScreenSettingsActivity;
import universal.technology.tool.xcallerscreen.other.Callfullinfo;
import universal.technology.tool.xcallerscreen.other.ContactFullInfo;
import universal.technology.tool.xcallerscreen.other.FavoriteFullInfo;
import universal.technology.tool.xcallerscreen.other.RecordingCallList;
import universal.technology.tool.xcallerscreen.other.SelectContactActivity;

/** Contact, favourite and call details, call history and the block list. */
@RunWith(RobolectricTestRunner.class)
public class DetailsBlockTest {

    /**
     * The Robolectric application, used to build intents, reach system services and grant or deny
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        PhoneData.register();
        // Granting these up front lets screens skip their permission prompts.
        // callHistoryAsksForTheCallLogFirst denies READ_CALL_LOG again to reach the request path.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Runs AsyncTask background work on the calling thread, so a load has finished by the time
        // the call that started it returns. The reload test uses receiveResultLoadingOffMainThread
        // to see the screen before its load ends.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // ---- helpers ----

    /** ContactFullInfo as the contacts tab starts it. */
    private ContactFullInfo contact(long id, String name) {
        // The id goes in as a String built with "" + id, and the lookup key comes from PhoneData
        // for the same contact.
        return start(ContactFullInfo.class, new Intent(app, ContactFullInfo.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("id", "" + id).putExtra("name", name).putExtra("lookup", PhoneData.lookupKey(id)));
    }

    /** Callfullinfo as the after-call overlay starts it. */
    private Callfullinfo call(long callId, String name, String num, String type) {
        // callId is a call-log row id sent as a String. num may be null, and
        // callDetailsWithoutLogRowOrNumberOpenWithTileAndNoCopy uses that case.
        return start(Callfullinfo.class, new Intent(app, Callfullinfo.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("id", "" + callId).putExtra("name", name).putExtra("num", num).putExtra("contact_type", type));
    }

    private static void click(Activity a, int id) {
        // The main looper is idled after the click so posted work, dialogs and started intents
        // exist before the caller asserts.
        a.findViewById(id).performClick();
        idle();
    }

    /** The next activity intent {@code a} started, unwrapped from a chooser. */
    private static Intent next(Activity a) {
        Intent i = Ui.next(a);
        // Share actions arrive wrapped in ACTION_CHOOSER, so the intent inside EXTRA_INTENT is
        // returned. Any other intent comes back as it is.
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    private String clip() {
        // Reads the text of the first item of the current primary clip, which is whatever the last
        // copy action put there.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Opens a new DataBase and collects the "number" column of every tblblock row in the order
     * fetchAll returns them. Tests compare the result with ordered lists, so they rely on that
     * order.
     */
    private List<String> blocked() {
        DataBase db = new DataBase(app);
        db.open();
        Cursor c = db.fetchAll("tblblock");
        List<String> numbers = new ArrayList<>();
        while (c.moveToNext()) {
            numbers.add(c.getString(c.getColumnIndex("number")));
        }
        db.close();
        return numbers;
    }

    /**
     * Writes one tblblock row and returns its insert id. contact_id holds a contact's lookup key,
     * or "" for a number with no contact (see seedBlocks).
     */
    private long block(String contactId, String number) {
        ContentValues v = new ContentValues();
        v.put("contact_id", contactId);
        v.put("number", number);
        DataBase db = new DataBase(app);
        db.open();
        long id = db.insert("tblblock", v);
        db.close();
        return id;
    }

    /** Two ready SIMs whose subscriptions the phone does not list. */
    private void dualSim() {
        // Sets a phone count of 2 with both slots READY and no subscriptions, so the screens
        // tested here label the choices "SIM 1" and "SIM 2".
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneCount(2);
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_READY);
    }

    private static long daysAgoAtNoon(int days) {
        // Starts from the current time, moves back days calendar days, then sets the hour to 12
        // and keeps the current minutes and seconds. For example, days = 2 at 09:15 on the 10th
        // gives 12:15 on the 8th. With days 3, 2 and 1 the calls land on three separate earlier
        // days, in order.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, 12);
        return c.getTimeInMillis();
    }

    // ---- tests ----

    @Test
    public void contactDetailsShowAndAct() {
        // The builder adds a contact with a mobile number and an email and returns its id. The
        // displayed number has the dash removed: "555-0100" becomes "5550100".
        long id = PhoneData.contact("Bob Stone").phone("555-0100", Phone.TYPE_MOBILE).email("bob@example.com").add();
        PhoneData.addWhatsApp("Bob Stone", "+15550100");
        ContactFullInfo a = contact(id, "Bob Stone");
        assertEquals("5550100", text(a, R.id.num));
        assertEquals("mobile", text(a, R.id.type));
        // A contact with no photo gets a letter tile (TextDrawable) instead of a bitmap.
        assertTrue(((ImageView) a.findViewById(R.id.img)).getDrawable() instanceof TextDrawable);
        assertEquals("bob@example.com", text(a, R.id.txt_email));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lyout_email).getVisibility());
        assertEquals("+15550100", text(a, R.id.txt_wapp_number));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lyout_wapp_detail).getVisibility());
        // isfav is hidden because this contact is not starred.
        assertEquals(View.GONE, a.findViewById(R.id.isfav).getVisibility());

        // The call row sends a plain tel: intent with the stripped number. The call button's
        // intent is checked by assertCall with slot 0.
        click(a, R.id.lyout_callc);
        assertEquals("tel:5550100", next(a).getDataString());
        click(a, R.id.callc);
        assertCall(next(a), "5550100", 0);
        click(a, R.id.sndmsg);
        assertEquals("sms:5550100", next(a).getDataString());
        click(a, R.id.sharecon);
        assertEquals("Bob Stone\n5550100", next(a).getStringExtra(Intent.EXTRA_TEXT));
        click(a, R.id.copy);
        assertEquals("5550100", clip());
        click(a, R.id.lyout_mail);
        Intent mail = next(a);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("bob@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Before installWhatsApp() the WhatsApp row opens the store page for com.whatsapp. After
        // it, the detail row sends smsto: with the WhatsApp number, addressed to the WhatsApp
        // package.
        click(a, R.id.lyout_wapp);
        assertEquals("market://details?id=com.whatsapp", next(a).getDataString());
        installWhatsApp();
        click(a, R.id.lyout_wapp_detail);
        Intent wapp = next(a);
        assertEquals("smsto:+15550100", wapp.getDataString());
        assertEquals("com.whatsapp", wapp.getPackage());

        // Both providers are enabled, but the only last-known fix is set on the passive provider.
        // The shared text is a maps URL built from latitude then longitude: 1.5 and 2.5 give
        // "?q=1.5,2.5".
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(1.5);
        here.setLongitude(2.5);
        shadowOf(lm).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        click(a, R.id.lout_share_loc);
        assertEquals("http://maps.google.com/?q=1.5,2.5", next(a).getStringExtra(Intent.EXTRA_TEXT));

        click(a, R.id.edit);
        Intent edit = next(a);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + id, edit.getDataString());

        // The first tap opens a dialog, and pick(0) confirms it, storing the stripped number. The
        // second tap unblocks without a dialog, and the label flips back each time.
        click(a, R.id.lyout_block);
        pick(0);
        assertEquals(List.of("5550100"), blocked());
        assertEquals("Unblock this Caller", text(a, R.id.block));
        click(a, R.id.lyout_block);
        assertTrue(blocked().isEmpty());
        assertEquals("Block this Caller", text(a, R.id.block));

        // The favourite dialog lists each number as its type label, three spaces and the number.
        // Picking one stars the contact and finishes the screen.
        click(a, R.id.addtofav);
        assertEquals(List.of("Mobile   5550100"), pick(0));
        assertTrue(PhoneData.isStarred(id));
        assertTrue(a.isFinishing());

        // A favourite with a photo shows the star and the photo; delete removes the contact.
        long ann = PhoneData.contact("Ann Poe").phone("555-0111", Phone.TYPE_HOME).photo(png()).starred().add();
        ContactFullInfo b = contact(ann, "Ann Poe");
        assertEquals(View.VISIBLE, b.findViewById(R.id.isfav).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.lout_fav).getVisibility());
        assertTrue(((ImageView) b.findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
        assertEquals("home", text(b, R.id.type));
        assertFalse(b.findViewById(R.id.lyout_mail).isEnabled());
        assertFalse(b.findViewById(R.id.lyout_wapp).isEnabled());
        // Delete asks first. pick(0) confirms, which removes the contact and finishes the screen.
        click(b, R.id.delete);
        pick(0);
        assertFalse(PhoneData.contactExists(ann));
        assertTrue(b.isFinishing());
    }

    @Test
    public void contactShareLocationWithoutFixSharesNothingAndGpsStopsWithTheScreen() {
        long id = PhoneData.addContact("Lee Vance", "555-1300");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<ContactFullInfo> screen = Robolectric.buildActivity(ContactFullInfo.class, new Intent(app,
                ContactFullInfo.class).putExtra("name", "Lee Vance").putExtra("lookup", PhoneData.lookupKey(id))).setup();
        click(screen.get(), R.id.lout_share_loc);
        assertEquals("Location not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void contactWithoutNumberIsNotAddedToFavouritesNorCalled() {
        // Only slot 0 is made READY. The contact is added with no phone at all.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(0, TelephonyManager.SIM_STATE_READY);
        long id = PhoneData.contact("Max Orr").add();
        ContactFullInfo a = contact(id, "Max Orr");
        assertEquals("No number", text(a, R.id.num));
        click(a, R.id.addtofav);
        assertEquals("Number not found", ShadowToast.getTextOfLatestToast());
        assertFalse(PhoneData.isStarred(id));
        // The toast is reset before each action so each assertion sees the toast from that action
        // and not the one before.
        ShadowToast.reset();
        click(a, R.id.lyout_callc);
        assertEquals("Number not found", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(a, R.id.lyout_call);
        assertEquals("Number not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void contactDualSimWithoutSubscriptionsOffersPlainSimNames() {
        // With two ready SIMs and no subscriptions, the call row asks for a SIM first. pick(1)
        // dials the stripped number on slot 1.
        dualSim();
        long id = PhoneData.addContact("Nia Pratt", "555-1400");
        ContactFullInfo a = contact(id, "Nia Pratt");
        click(a, R.id.lyout_callc);
        assertEquals(List.of("SIM 1", "SIM 2"), pick(1));
        assertCall(next(a), "5551400", 1);
    }

    @Test
    public void favouriteDetailsRows() {
        // The number is stored as "555 0200" with a space. The screen strips it to "5550200" for
        // display, dialling, SMS, copy and WhatsApp, but the share text keeps the raw "num" extra.
        long id = PhoneData.contact("Cara Lee").phone("555 0200", Phone.TYPE_WORK).email("cara@example.com").starred().add();
        // "img" is sent as null so the screen falls back to a letter tile. "type" is displayed
        // exactly as sent.
        FavoriteFullInfo a = start(FavoriteFullInfo.class, new Intent(app, FavoriteFullInfo.class).putExtra("id", "" + id)
                .putExtra("name", "Cara Lee").putExtra("img", (String) null).putExtra("num", "555 0200").putExtra("type", "Work"));
        assertEquals("Cara Lee", text(a, R.id.name));
        assertEquals("5550200", text(a, R.id.num));
        assertEquals("Work", text(a, R.id.type));
        assertTrue(((ImageView) a.findViewById(R.id.img)).getDrawable() instanceof TextDrawable);
        assertEquals("cara@example.com", text(a, R.id.txt_email));
        assertFalse(a.findViewById(R.id.lyout_wapp).isEnabled());

        click(a, R.id.callc);
        assertCall(next(a), "5550200", 0);
        click(a, R.id.lyout_callc);
        assertCall(next(a), "5550200", 0);
        click(a, R.id.sndmsg);
        assertEquals("sms:5550200", next(a).getDataString());
        click(a, R.id.sharecon);
        assertEquals("Cara Lee\n555 0200", next(a).getStringExtra(Intent.EXTRA_TEXT));
        click(a, R.id.copy);
        assertEquals("5550200", clip());
        click(a, R.id.lyout_mail);
        assertEquals("cara@example.com", next(a).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(a, R.id.edit);
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + id, next(a).getDataString());
        installWhatsApp();
        click(a, R.id.lyout_wapp);
        assertEquals("smsto:5550200", next(a).getDataString());
        // On this screen the block button unstars the contact and finishes; no tblblock row is
        // checked.
        click(a, R.id.block);
        assertFalse(PhoneData.isStarred(id));
        assertTrue(a.isFinishing());
    }

    @Test
    public void favouriteDualSimWithoutSubscriptionsOffersPlainSimNames() {
        dualSim();
        // The id "1" need not match a contact: the dial path uses only the "num" extra, stripped
        // to "5551200".
        FavoriteFullInfo a = start(FavoriteFullInfo.class, new Intent(app, FavoriteFullInfo.class).putExtra("id", "1")
                .putExtra("name", "Lou Park").putExtra("num", "555 1200"));
        click(a, R.id.lyout_callc);
        assertEquals(List.of("SIM 1", "SIM 2"), pick(1));
        assertCall(next(a), "5551200", 1);
    }

    @Test
    public void favouriteWithoutNumberOffersNoCopy() {
        // No "num" extra at all: the number reads "No number" and the copy button is hidden.
        FavoriteFullInfo a = start(FavoriteFullInfo.class, new Intent(app, FavoriteFullInfo.class).putExtra("id", "1")
                .putExtra("name", "Lou Park"));
        assertEquals("No number", text(a, R.id.num));
        assertEquals(View.GONE, a.findViewById(R.id.copy).getVisibility());
    }

    @Test
    public void callDetailsShowEntryAndAct() {
        PhoneData.addContact("Dan Fox", "555-0300");
        // Adds a call-log row for the number (incoming, now, 30 as the duration) and returns its
        // id for the "id" extra.
        long callId = PhoneData.addCall("555-0300", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 30, null);
        Callfullinfo a = call(callId, "Dan Fox", "555-0300", "Mobile");
        assertEquals("Dan Fox", text(a, R.id.name));
        assertEquals("5550300", text(a, R.id.num));
        assertEquals("Mobile", text(a, R.id.txt_type));
        assertTrue(((ImageView) a.findViewById(R.id.Alert_cover)).getDrawable() instanceof TextDrawable);
        // The create-contact row stays hidden because the caller is a saved contact.
        assertEquals(View.GONE, a.findViewById(R.id.lout_create).getVisibility());

        click(a, R.id.callc);
        assertCall(next(a), "5550300", 0);
        click(a, R.id.lyout_callc);
        assertCall(next(a), "5550300", 0);
        click(a, R.id.lyout_sendmsg);
        assertEquals("sms:5550300", next(a).getDataString());
        click(a, R.id.lout_sharecon);
        // Share and copy keep the raw "555-0300" from the "num" extra, while the dial, SMS, save,
        // recordings and history paths use the stripped "5550300".
        assertEquals("Dan Fox\n555-0300", next(a).getStringExtra(Intent.EXTRA_TEXT));
        click(a, R.id.lout_copy);
        assertEquals("555-0300", clip());
        click(a, R.id.lyout_save);
        // The save dialog's first choice builds ACTION_INSERT with the stripped number. Its second
        // choice, taken next with pick(1), builds ACTION_INSERT_OR_EDIT.
        assertEquals(List.of("Create New Contact", "Add To Existing Contact"), pick(0));
        Intent create = next(a);
        assertEquals(Intent.ACTION_INSERT, create.getAction());
        assertEquals("5550300", create.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        click(a, R.id.lyout_save);
        pick(1);
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, next(a).getAction());
        click(a, R.id.lyout_viewrecordings);
        Intent rec = next(a);
        assertEquals(RecordingCallList.class.getName(), rec.getComponent().getClassName());
        assertEquals("5550300", rec.getStringExtra("number"));
        click(a, R.id.lyout_history);
        Intent history = next(a);
        assertEquals(CallHistory.class.getName(), history.getComponent().getClassName());
        assertEquals("5550300", history.getStringExtra("id"));

        // An unknown caller offers save rows instead of share.
        long unknown = PhoneData.addCall("555-0399", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0, null);
        Callfullinfo u = call(unknown, "555-0399", "555-0399", "Unknown");
        assertEquals(View.GONE, u.findViewById(R.id.lout_sharecon).getVisibility());
        click(u, R.id.lout_create);
        assertEquals("555-0399", next(u).getStringExtra(ContactsContract.Intents.Insert.PHONE));
        click(u, R.id.lout_addto);
        assertEquals("vnd.android.cursor.item/person", next(u).getType());
    }

    @Test
    public void callDetailsWithoutLogRowOrNumberOpenWithTileAndNoCopy() {
        // Id 999 has no call-log row and num is null. The screen still opens with a tile, shows
        // "No number" and hides copy.
        Callfullinfo a = call(999, "Unknown", null, "Unknown");
        assertTrue(((ImageView) a.findViewById(R.id.Alert_cover)).getDrawable() instanceof TextDrawable);
        assertEquals("No number", text(a, R.id.num));
        assertEquals(View.GONE, a.findViewById(R.id.lout_copy).getVisibility());
    }

    @Test
    public void callHistoryListsTheNumbersCallsNewestFirst() {
        PhoneData.addContact("Gus Kim", "555-0400");
        // Four calls, where "555-0401" differs by its last digit and is expected to be left out.
        // "+1 555-0400" is expected to be listed with the two plain "555-0400" calls.
        PhoneData.addCall("555-0400", CallLog.Calls.INCOMING_TYPE, daysAgoAtNoon(3), 10, null);
        PhoneData.addCall("555-0401", CallLog.Calls.OUTGOING_TYPE, daysAgoAtNoon(2), 10, null);
        PhoneData.addCall("+1 555-0400", CallLog.Calls.OUTGOING_TYPE, daysAgoAtNoon(1), 10, null);
        PhoneData.addCall("555-0400", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0, null);
        // The screen is given the stripped number in its "id" extra.
        CallHistory a = start(CallHistory.class, new Intent(app, CallHistory.class).putExtra("id", "5550400"));
        ListView list = a.findViewById(R.id.list_history);
        assertEquals(3, list.getAdapter().getCount());
        // Expected newest first: the missed call now, the outgoing "+1" call yesterday, then the
        // incoming call three days ago. Each row keeps the number as logged.
        int[] icons = {R.drawable.ic_missedcall, R.drawable.ic_list_outgoing, R.drawable.ic_list_incoming};
        String[] numbers = {"555-0400", "+1 555-0400", "555-0400"};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(numbers[i], ((TextView) row.findViewById(R.id.txt_number)).getText().toString());
            assertEquals(icons[i], drawableRes((ImageView) row.findViewById(R.id.img_type)));
        }
        // Row 1 is yesterday's call, so its type-and-date line begins with the "Mobile" label, a
        // comma and "Yesterday ".
        String yesterday = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txt_type_date)).getText().toString();
        assertTrue(yesterday, yesterday.startsWith("Mobile,Yesterday "));
        assertEquals(View.GONE, a.findViewById(R.id.nohistory).getVisibility());
    }

    @Test
    public void blockListsListUnblockAndAdd() {
        long eve = PhoneData.addContact("Eve Hart", "555-0500");
        PhoneData.addContact("Finn Roe", "555-0600");
        // Block list from the dialer settings.
        seedBlocks(eve);
        checkBlockScreen(start(BlockList.class, new Intent(app, BlockList.class)), R.id.list_block);

        // The same list with a toolbar, from the home screen's row.
        CallScreenSettingsActivity home = start(CallScreenSettingsActivity.class, new Intent(app, CallScreenSettingsActivity.class));
        click(home, R.id.lyout_blocklist);
        Intent open = next(home);
        assertEquals(BlockListCallScreenSettings.class.getName(), open.getComponent().getClassName());
        // The first check left Eve unblocked and Finn blocked, so the table is reset before the
        // second screen. That screen is started from the intent the home row sent and uses
        // listView.
        seedBlocks(eve);
        BlockListCallScreenSettings b = start(BlockListCallScreenSettings.class, open);
        assertEquals("Call Block List", b.getSupportActionBar().getTitle().toString());
        checkBlockScreen(b, R.id.listView);
    }

    @Test
    public void blockLists_reloadAfterThePicker_leavesTheShownRowsUntilItEnds() throws Exception {
        // One unknown-number row is seeded. Both screens are created in the array initializer, so
        // both have loaded that row before the loop empties the table.
        block("", "5559999");
        for (Activity a : new Activity[]{start(BlockList.class, new Intent(app, BlockList.class)),
                start(BlockListCallScreenSettings.class, new Intent(app, BlockListCallScreenSettings.class))}) {
            ListView list = a.findViewById(a instanceof BlockList ? R.id.list_block : R.id.listView);
            click(a, R.id.txt_Add);
            Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
            // Clearing the table here stands for numbers unblocked inside the picker before it
            // returns.
            new DataBase(app).open().deleteall("tblblock"); // unblocked in the picker
            // The adapter still reports the old row while the reload is pending. Only after idle()
            // does the list empty and the noblock view show.
            receiveResultLoadingOffMainThread(a, pick);
            assertEquals(1, list.getAdapter().getCount()); // the shown row, until the load ends
            idle();
            assertEquals(0, list.getChildCount());
            assertEquals(View.VISIBLE, a.findViewById(R.id.noblock).getVisibility());
        }
    }

    /**
     * Rows: Eve (a contact) and an unknown number, each with a tile; swipe Eve's row to unblock; Add opens the picker
     * in block mode, where tapping Finn's avatar blocks his number and the list shows him on return.
     */
    private void checkBlockScreen(Activity a, int listId) {
        // Expects Eve's row first and the no-contact row second. The no-contact row is named
        // "Unknown" and shows a letter tile.
        ListView list = a.findViewById(listId);
        assertEquals(2, list.getAdapter().getCount());
        View eveRow = list.getChildAt(0);
        assertEquals("Eve Hart", ((TextView) eveRow.findViewById(R.id.name)).getText().toString());
        assertEquals("Unknown", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertTrue(((ImageView) list.getChildAt(1).findViewById(R.id.img_con1)).getDrawable() instanceof TextDrawable);

        // Swiping left reveals the row's menu, whose second child holds the "Unblock" text.
        // Tapping it deletes only Eve's number, leaving "5559999", and drops the list to one row.
        swipeLeft(list, eveRow);
        TextView unblock = find(((ViewGroup) eveRow).getChildAt(1), TextView.class);
        assertEquals("Unblock", unblock.getText().toString());
        unblock.performClick();
        idle();
        assertEquals(List.of("5559999"), blocked());
        assertEquals("Removed from blocklist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());

        click(a, R.id.txt_Add);
        // Add starts SelectContactActivity for a result, with "type" set to "block".
        ShadowActivity.IntentForResult pickIntent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SelectContactActivity.class.getName(), pickIntent.intent.getComponent().getClassName());
        assertEquals("block", pickIntent.intent.getStringExtra("type"));
        SelectContactActivity picker = start(SelectContactActivity.class, pickIntent.intent);
        View finn = pickerRow(picker, "Finn Roe");
        // In block mode, tapping a contact's avatar writes its number to tblblock straight away,
        // before done is pressed.
        finn.findViewById(R.id.img_dp).performClick();
        idle();
        assertTrue(blocked().contains("5550600"));
        click(picker, R.id.ic_done);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is handed back to the list screen by hand. The reload then lists two
        // rows, with Finn's number in the second row.
        shadowOf(a).receiveResult(pickIntent.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("5550600", ((TextView) list.getChildAt(1).findViewById(R.id.mob)).getText().toString());
    }

    private void seedBlocks(long eve) {
        // Clears tblblock, then adds Eve's stripped number keyed by her lookup key and "5559999"
        // with an empty contact_id.
        new DataBase(app).open().deleteall("tblblock");
        block(PhoneData.lookupKey(eve), "5550500");
        block("", "5559999");
    }

    // ---- rules these rest on ----

    @Test
    public void contactBlockStateComesFromAnyTblblockRow() {
        long id = PhoneData.addContact("Hal Ode", "555-0700");
        // An unrelated number is blocked alongside Hal's own row. Unblocking from Hal's screen
        // deletes only his row, leaving "5551111".
        block("", "5551111");
        block(PhoneData.lookupKey(id), "5550700");
        ContactFullInfo a = contact(id, "Hal Ode");
        assertEquals("Unblock this Caller", text(a, R.id.block));
        click(a, R.id.lyout_block);
        assertEquals(List.of("5551111"), blocked());
        assertEquals("Block this Caller", text(a, R.id.block));
    }

    @Test
    public void contactWithTwoNumbersChoosesNumberThenSim() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Slot 0 is READY and slot 1 ABSENT, so there is a single usable SIM. With two numbers,
        // the call button asks which number, and pick(1) dials the second on slot 0; copy asks the
        // same way.
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        long id = PhoneData.contact("Ivy Wu").phone("555-0801", Phone.TYPE_MOBILE).phone("555-0802", Phone.TYPE_WORK).add();
        ContactFullInfo a = contact(id, "Ivy Wu");
        assertEquals("5550801\n5550802", text(a, R.id.num));
        // One SIM: the number chooser dials the picked number.
        click(a, R.id.callc);
        assertEquals(List.of("5550801", "5550802"), pick(1));
        assertCall(next(a), "5550802", 0);
        click(a, R.id.copy);
        pick(1);
        assertEquals("5550802", clip());

        // Two SIMs ready: a SIM 1 button appears and the call row asks for the number, then the SIM.
        shadowOf(tm).setPhoneCount(2);
        shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_READY);
        ContactFullInfo d = contact(id, "Ivy Wu");
        assertEquals(View.VISIBLE, d.findViewById(R.id.img_call_sim1).getVisibility());
        click(d, R.id.lyout_callc);
        pick(0);
        pick(1);
        assertCall(next(d), "5550801", 1);
    }

    @Test
    public void whatsAppChooserOffersTheWhatsAppNumbers() {
        // Two WhatsApp numbers for one contact make the WhatsApp row ask which one. pick(1) sends
        // smsto: to "+15550902".
        long id = PhoneData.addContact("Jo Ray", "555-0900");
        PhoneData.addWhatsApp("Jo Ray", "+15550901");
        PhoneData.addWhatsApp("Jo Ray", "+15550902");
        installWhatsApp();
        ContactFullInfo a = contact(id, "Jo Ray");
        click(a, R.id.lyout_wapp);
        assertEquals(List.of("+15550901", "+15550902"), pick(1));
        assertEquals("smsto:+15550902", next(a).getDataString());
    }

    @Test
    public void pickerInBlockModeTogglesAllNumbersOfAContact() {
        // One avatar tap blocks every number of the contact, and the counter counts numbers, so it
        // reads "2 Selected". A second tap removes both.
        PhoneData.contact("Kai Moss").phone("555-1001", Phone.TYPE_MOBILE).phone("555-1002", Phone.TYPE_HOME).add();
        SelectContactActivity picker = start(SelectContactActivity.class,
                new Intent(app, SelectContactActivity.class).putExtra("type", "block"));
        pickerRow(picker, "Kai Moss").findViewById(R.id.img_dp).performClick();
        idle();
        assertEquals(List.of("5551001", "5551002"), blocked());
        assertEquals("2 Selected", text(picker, R.id.txt_counter));
        pickerRow(picker, "Kai Moss").findViewById(R.id.img_dp).performClick();
        idle();
        assertTrue(blocked().isEmpty());
    }

    /** A contact saved with an empty name is listed, and the letter bar goes past it. */
    @Test
    public void pickerListsAContactWithAnEmptyName() {
        // One contact with an empty name plus 17 named A through Q ("Ao Lee" with 5551010 through
        // "Qo Lee" with 5551026) gives 18 rows.
        PhoneData.addContact("", "5551003");
        for (char c = 'A'; c <= 'Q'; c++) {
            PhoneData.addContact(c + "o Lee", "55510" + (c - 'A' + 10));
        }
        SelectContactActivity picker = start(SelectContactActivity.class,
                new Intent(app, SelectContactActivity.class).putExtra("type", "block"));
        StickyListHeadersListView list = picker.findViewById(R.id.list);
        assertEquals(18, list.getAdapter().getCount());
        // Jumping to "K" lands on position 11: "Ko Lee" has ten named rows (A through J) before
        // it, plus one more row ahead of them, which is where the empty-named contact is listed.
        picker.onTouchingLetterChanged("K");
        idle();
        assertEquals(11, list.getFirstVisiblePosition());
    }

    @Test
    public void callHistoryAsksForTheCallLogFirst() {
        PhoneData.addCall("555-1100", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 5, null);
        // The call log is readable only after a grant. The screen requests READ_CALL_LOG and sets
        // no adapter until then.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        CallHistory a = start(CallHistory.class, new Intent(app, CallHistory.class).putExtra("id", "5551100"));
        assertEquals(Manifest.permission.READ_CALL_LOG, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, ((ListView) a.findViewById(R.id.list_history)).getAdapter());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // After granting, the permission result is delivered directly with request code 1. The
        // list then loads the single call, and the no-history view stays hidden.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CALL_LOG}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, ((ListView) a.findViewById(R.id.list_history)).getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.nohistory).getVisibility());
    }
}
