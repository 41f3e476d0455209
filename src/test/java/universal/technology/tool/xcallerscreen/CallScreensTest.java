/*
 * Robolectric tests that drive the call screens through the broadcasts a phone sends (phone state,
 * new outgoing call and close-system-dialogs) and check what follows. They check which services
 * start and stop, which overlay windows appear, and what reaches SmsManager, AudioManager, the
 * notification manager, the call log and the app's DataBase tables. setUp grants the permissions,
 * allows overlays, adds one contact, John Smith, with a photo and opens the same "pref" store the
 * app reads. Started services are built through ServiceController and kept in a list, so
 * destroyStopped and tearDown can destroy them as the system would. Overlays are read from the
 * shadow window manager, where the newest is last.
 */
package universal.technology.tool.xcallerscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static universal.technology.tool.xcallerscreen.Ui.drawableRes;
import static universal.technology.tool.xcallerscreen.Ui.idle;
import static universal.technology.tool.xcallerscreen.Ui.installWhatsApp;
import static universal.technology.tool.xcallerscreen.Ui.png;
import static universal.technology.tool.xcallerscreen.Ui.text;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import universal.technology.tool.xcallerscreen.database.DataBase;
import universal.technology.tool.xcallerscreen.other.ContactList;
import universal.technology.tool.xcallerscreen.service.BgService;
import universal.technology.tool.xcallerscreen.service.Call_container;
import universal.technology.tool.xcallerscreen.service.ChatHeadService;
import universal.technology.tool.xcallerscreen.service.IncomingCallscreen;
import universal.technology.tool.xcallerscreen.service.OutgoingCallscreen;
import universal.technology.tool.xcallerscreen.service.RecordCall;

/** The call screens, driven by the phone-state broadcasts the phone sends. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    /**
     * The number added to the contact in setUp, so rings from it resolve to "John Smith". Other
     * numbers show as "Unknown".
     */
    private static final String JOHN = "5550100123";
    private static final String RINGING = TelephonyManager.EXTRA_STATE_RINGING;
    private static final String OFFHOOK = TelephonyManager.EXTRA_STATE_OFFHOOK;
    private static final String IDLE = TelephonyManager.EXTRA_STATE_IDLE;

    private Application app;
    private SharedPreferences pref;
    /**
     * Every service built by start is kept here until destroyStopped or tearDown destroys it.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without this, the screens could not add their overlay windows and windows() would stay
        // empty.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        PhoneData.register();
        PhoneData.contact("John Smith").phone(JOHN, Phone.TYPE_MOBILE).photo(png()).add();
        pref = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    // ---- driving helpers ----

    /** Sends a PHONE_STATE broadcast as the phone does and returns the service the app starts, if any. */
    private Intent phone(String state, String number) {
        Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        // The number extra is added only when given, which ringingAgainWithoutNumberChangesNothing
        // relies on to imitate a second RINGING without a number.
        if (number != null) {
            i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        return send(i);
    }

    private Intent dial(String number) {
        return send(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
    }

    private Intent send(Intent i) {
        // Clearing first means the returned intent is the service this broadcast started, or null
        // when it started none.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(i);
        // Runs the main looper so the app's receivers handle the broadcast before the result is
        // read.
        idle();
        return shadowOf(app).getNextStartedService();
    }

    private static void assertService(Class<?> cls, Intent started) {
        assertNotNull("no service started, expected " + cls.getSimpleName(), started);
        assertEquals(cls.getName(), started.getComponent().getClassName());
    }

    private <T extends Service> T start(Class<T> cls, Intent started) {
        assertService(cls, started);
        // Creates the service and delivers one start with flags 0 and startId 1, then runs pending
        // main-thread work.
        ServiceController<T> sc = Robolectric.buildService(cls, started).create().startCommand(0, 1);
        services.add(sc);
        idle();
        return sc.get();
    }

    /** The bubble's manager is static: end the bubble service as the system would after stop_avtar. */
    @After
    public void tearDown() {
        // Only bubble services are destroyed, so the static manager does not carry a bubble into
        // the next test.
        for (ServiceController<?> sc : services) {
            if (sc.get() instanceof ChatHeadService) {
                sc.destroy();
            }
        }
    }

    /** Destroys the services the app stopped (stopService, stopSelf), as the system would. */
    private void destroyStopped() {
        List<String> stopped = new ArrayList<>();
        // Drains the queue of stopService intents into class names; each intent is consumed once.
        for (Intent i = shadowOf(app).getNextStoppedService(); i != null; i = shadowOf(app).getNextStoppedService()) {
            stopped.add(i.getComponent().getClassName());
        }
        for (Iterator<ServiceController<?>> it = services.iterator(); it.hasNext(); ) {
            ServiceController<?> sc = it.next();
            // A service that stopped itself or was stopped by name is destroyed and removed, so it
            // is never destroyed twice.
            if (shadowOf(sc.get()).isStoppedBySelf() || stopped.contains(sc.get().getClass().getName())) {
                sc.destroy();
                it.remove();
            }
        }
        idle();
    }

    /** After the call: once its service is gone, the screen's timer {@code id} under {@code v} no longer ticks. */
    private void assertTimerStopped(View v, int id) {
        destroyStopped();
        String shown = text(v, id);
        // Five seconds pass with no service left; an unchanged text shows that no tick ran.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        idle();
        assertEquals(shown, text(v, id));
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private View top() {
        List<View> views = windows();
        // Newest overlay. It throws when no window is up, so call this only after a screen has
        // been shown.
        return views.get(views.size() - 1);
    }

    private void click(View root, int id) {
        // performClick returns true only when a click listener is attached, so a missing handler
        // fails here.
        assertTrue(root.findViewById(id).performClick());
        idle();
    }

    private void running(Class<?>... classes) {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (Class<?> c : classes) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, c);
            list.add(info);
        }
        // Replaces the running-service list the ActivityManager reports; with no classes, nothing
        // counts as running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    private List<String[]> rows(String table, String... columns) {
        DataBase db = new DataBase(app);
        db.open();
        // All rows of the table are read; each requested column comes back as a string, in the
        // order asked.
        Cursor c = db.fetchAll(table);
        List<String[]> out = new ArrayList<>();
        while (c.moveToNext()) {
            String[] r = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                r[i] = c.getString(c.getColumnIndex(columns[i]));
            }
            out.add(r);
        }
        c.close();
        db.close();
        return out;
    }

    /** A call rings in: the receiver starts the incoming screen, which puts its overlay up. */
    private View ring(String number) {
        start(IncomingCallscreen.class, phone(RINGING, number));
        return top();
    }

    /** "H:M" (unpadded, as the reminder rows store it) of now plus some minutes. */
    private static String hourMinute(int plusMinutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, plusMinutes);
        // Unpadded: at 9:05 with plusMinutes 0 this gives "9:5", the form compared with the
        // reminder rows.
        return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    // ---- tests ----

    @Test
    public void phoneStatesOpenIncomingOutgoingAndAfterCallScreens() {
        assertService(IncomingCallscreen.class, phone(RINGING, JOHN));
        // OFFHOOK after ringing starts no new service.
        assertNull(phone(OFFHOOK, null));
        Intent after = phone(IDLE, null);
        assertService(Call_container.class, after);
        assertEquals(JOHN, after.getStringExtra("number"));
        // The incoming screen was stopped at IDLE, before the after-call service started.
        assertEquals(IncomingCallscreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        assertService(OutgoingCallscreen.class, dial("5550199888"));
        assertNull(phone(OFFHOOK, null));
        after = phone(IDLE, null);
        assertService(Call_container.class, after);
        assertEquals("5550199888", after.getStringExtra("number"));
        assertEquals(OutgoingCallscreen.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // missed-call overlay instead of the after-call one
        pref.edit().putBoolean("callback_dialog_in", false).putBoolean("callback_dialog_missed", true).commit();
        PhoneData.addCall("5550177000", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0, null);
        assertService(IncomingCallscreen.class, phone(RINGING, "5550177000"));
        assertNull(phone(IDLE, null));
        // The missed-call overlay starts only after a delay, so IDLE itself returned null and the
        // start is read after two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        after = shadowOf(app).getNextStartedService();
        assertService(Call_container.class, after);
        assertEquals("5550177000", after.getStringExtra("number"));
    }

    /** Newer phones send RINGING a second time without the number: the caller and the block list hold. */
    @Test
    public void ringingAgainWithoutNumberChangesNothing() {
        assertService(IncomingCallscreen.class, phone(RINGING, JOHN));
        assertNull(phone(RINGING, null));
        // The stored caller is still the first number, not overwritten by the numberless
        // broadcast.
        assertEquals(JOHN, pref.getString("in_number", null));
        phone(IDLE, null);
        DataBase db = new DataBase(app);
        db.open();
        ContentValues v = new ContentValues();
        v.put("number", "5550100777");
        db.insert("tblblock", v);
        db.close();
        // A number in tblblock gets no screen, and a following numberless RINGING starts nothing
        // either.
        assertNull(phone(RINGING, "5550100777"));
        assertNull(phone(RINGING, null));
    }

    @Test
    public void incomingScreenShowsCallerAndItsButtonsAct() throws Exception {
        // Background, animation and quick reply "2" are stored as the settings screen would store
        // them.
        pref.edit().putString("OS10CALLSCREEN_positionid", "background3").putString("Animation", "Zoom")
                .putString("2", "In a meeting").commit();
        // Vibrate is the starting mode, so a later restore to vibrate can be told apart from
        // silent.
        audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        View v = ring(JOHN);
        assertEquals("John Smith", text(v, R.id.incoming_call_txt_caller_name));
        assertEquals(JOHN, text(v, R.id.incoming_call_txt_caller_mob_no));
        assertTrue(((ImageView) v.findViewById(R.id.in_img_caller)).getDrawable() instanceof BitmapDrawable);
        // Background3 comes from the stored OS10CALLSCREEN_positionid.
        assertEquals(R.drawable.background3, drawableRes((ImageView) v.findViewById(R.id.img_lock_bg)));

        click(v, R.id.silent);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio().getRingerMode());

        // quick reply: the chosen text goes to the caller, the screen closes and the ringer mode comes back
        assertTrue(v.findViewById(R.id.message_icon).performClick());
        assertEquals(View.VISIBLE, v.findViewById(R.id.lout_message).getVisibility());
        // "Zoom" in the Animation preference shows the reply panel with a ScaleAnimation.
        assertTrue(v.findViewById(R.id.message_lout).getAnimation() instanceof ScaleAnimation); // "Zoom"
        assertEquals("In a meeting", text(v, R.id.txt_msg2));
        // The second reply row sends the text stored under key "2".
        click(v, R.id.lout_msg2);
        assertEquals(JOHN, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("In a meeting", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertFalse(windows().contains(v));
        destroyStopped();
        // The ringer mode is checked only after the stopped screen service has been destroyed.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());

        // decline after Silence: the screen closes, the ringer mode comes back; the phone logs the call once it
        // has ended, and that row, not the earlier call's, goes to tblreject
        phone(IDLE, null);
        // An older call from John, a minute back, which must not be the row recorded as rejected.
        PhoneData.addCall(JOHN, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 60_000, 0, null);
        v = ring("5550166000");
        // A number with no contact shows "Unknown" and the default icon.
        assertEquals("Unknown", text(v, R.id.incoming_call_txt_caller_name));
        assertEquals(R.drawable.unknown_user_icon, drawableRes((ImageView) v.findViewById(R.id.in_img_caller)));
        click(v, R.id.silent);
        click(v, R.id.incoming_call_btn_decline);
        assertFalse(windows().contains(v));
        destroyStopped();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
        phone(IDLE, null);
        // The rejected call is logged only after IDLE; its id is what tblreject must hold.
        long id = PhoneData.addCall("5550166000", CallLog.Calls.REJECTED_TYPE, System.currentTimeMillis(), 0, null);
        // The app finds the rejected row only after a delay, hence the two-second wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<String[]> rejected = rows("tblreject", "contact_id", "number");
        assertEquals(1, rejected.size());
        // contact_id holds the call-log id of the rejected call, next to the number.
        assertEquals(Arrays.asList(String.valueOf(id), "5550166000"), Arrays.asList(rejected.get(0)));

        // remind me in 5 minutes: a row in tblmain, BgService started; when the time comes, its notification
        phone(IDLE, null);
        v = ring(JOHN);
        click(v, R.id.reminde_me_icon);
        assertEquals(View.VISIBLE, v.findViewById(R.id.lout_remindme).getVisibility());
        // Computed both before and after the click, so a minute rollover between them still
        // passes.
        String before = hourMinute(5);
        click(v, R.id.lout_rm1);
        Intent bg = shadowOf(app).getNextStartedService();
        assertService(BgService.class, bg);
        String[] row = rows("tblmain", "name", "number", "time").get(0);
        assertEquals("John Smith", row[0]);
        assertEquals(JOHN, row[1]);
        // The stored time is "H:M" of now plus five minutes.
        assertTrue(row[2].equals(before) || row[2].equals(hourMinute(5)));

        DataBase db = new DataBase(app);
        db.open();
        ContentValues due = new ContentValues();
        // Moving the reminder to the current minute makes BgService find it due when started.
        due.put("time", hourMinute(0));
        db.update("tblmain", due, null);
        db.close();
        start(BgService.class, bg);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("You have to call John Smith", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Call", n.actions[0].title);
        assertEquals(Intent.ACTION_DIAL, shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
        // The Call action dials the reminder's number.
        assertEquals("tel:" + JOHN, shadowOf(n.actions[0].actionIntent).getSavedIntent().getDataString());
        assertEquals("Message", n.actions[1].title);
        assertEquals(JOHN, shadowOf(n.actions[1].actionIntent).getSavedIntent().getStringExtra("address"));
        // The reminder row is deleted once its notification is shown.
        assertTrue(rows("tblmain", "id").isEmpty());
    }

    @Test
    public void remindersDueInTheSameMinuteAllShow() {
        DataBase db = new DataBase(app);
        db.open();
        for (String number : new String[]{JOHN, "5550166000"}) {
            ContentValues v = new ContentValues();
            v.put("name", "Caller");
            v.put("number", number);
            // Both rows fall in the same minute; each must get its own notification.
            v.put("time", hourMinute(0));
            db.insert("tblmain", v);
        }
        db.close();
        start(BgService.class, new Intent(app, BgService.class));
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(2, all.size());
        List<String> to = new ArrayList<>();
        for (Notification n : all) {
            // actions[1] is the Message action, whose saved intent carries the number as
            // "address".
            to.add(shadowOf(n.actions[1].actionIntent).getSavedIntent().getStringExtra("address"));
        }
        assertTrue(to.toString(), to.containsAll(Arrays.asList(JOHN, "5550166000")));
    }

    @Test
    public void inCallControlsOfAnAnsweredCall() {
        // Accept on the app's screen: with the phone's telecom media session there, the key goes to it; the
        // screen stays and turns into the in-call screen at OFFHOOK, recording the call
        MediaController telecom = new MediaController(app, new MediaSession(app, "telecom").getSessionToken());
        shadowOf(telecom).setPackageName("com.android.server.telecom");
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(telecom);
        View v = ring(JOHN);
        click(v, R.id.incoming_call_btn_accept);
        assertTrue(windows().contains(v));
        RecordCall rec = start(RecordCall.class, phone(OFFHOOK, null));
        // The recorder field is read by reflection to check its output file name: "recordin" +
        // number + "_" + digits + ".amr".
        String file = new File(shadowOf((MediaRecorder) ReflectionHelpers.getField(rec, "recorder")).getOutputPath()).getName();
        assertTrue(file, file.matches("recordin" + JOHN + "_\\d+\\.amr"));
        // The in-call controls replace the accept row only after a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.VISIBLE, v.findViewById(R.id.incoming_rlout_functions).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.incoming_lout_accept).getVisibility());
        // 65 seconds read as "0:1:05": hours and minutes unpadded, seconds two digits.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
        idle();
        assertEquals("0:1:05", text(v, R.id.incoming_call_txt_duration));

        click(v, R.id.img_btn_mute);
        assertTrue(audio().isMicrophoneMute());
        click(v, R.id.img_btn_speaker);
        assertTrue(audio().isSpeakerphoneOn());
        click(v, R.id.img_btn_speaker);
        assertFalse(audio().isSpeakerphoneOn());

        // With RecordCall reported running, the record button stops it; with nothing running, it
        // starts one with type "in".
        running(RecordCall.class);
        click(v, R.id.img_btn_record);
        assertEquals(RecordCall.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        running();
        click(v, R.id.img_btn_record);
        assertEquals("in", shadowOf(app).getNextStartedService().getStringExtra("type"));

        // contacts: the screen makes way for ContactList and the bubble
        click(v, R.id.img_btn_contect);
        // Opening contacts removes the call screen and starts the bubble service with screen "in".
        assertFalse(windows().contains(v));
        assertEquals(ContactList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent bubble = shadowOf(app).getNextStartedService();
        assertEquals("in", bubble.getStringExtra("screen"));
        start(ChatHeadService.class, bubble);
        View chip = ((ViewGroup) top()).getChildAt(0);
        assertEquals("John Smith", text(chip, R.id.txt_name));
        // Home while the contacts show: they close and the call screen comes back
        home();
        // The first Home press while the contacts show brings the call screen back.
        assertTrue(windows().contains(v));
        // Home again: minimised to the bubble; a tap on the bubble brings the screen back
        home();
        // A second Home press minimises the screen to the bubble; tapping the bubble restores it.
        assertFalse(windows().contains(v));
        running(ChatHeadService.class);
        assertTrue(chip.performClick());
        idle();
        assertTrue(windows().contains(v));

        // IDLE: the recording stops, the screen closes, its timer with it
        running(RecordCall.class);
        // With a recording running, IDLE stops RecordCall and closes the screen.
        phone(IDLE, null);
        assertEquals(RecordCall.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(windows().contains(v));
        assertTimerStopped(v, R.id.incoming_call_txt_duration);

        // answered elsewhere: the end-call button closes the screen
        v = ring(JOHN);
        // OFFHOOK without pressing accept means the call was answered elsewhere.
        phone(OFFHOOK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        click(v, R.id.answered_call_btn_decline);
        assertFalse(windows().contains(v));
    }

    /** A screen started for an answered call records a number on the selected list. */
    @Test
    public void answeredScreenRecordsASelectedNumber() {
        // Recording all calls is off, and in_number is set directly because this service starts
        // without a ringing broadcast.
        pref.edit().putBoolean("callrecord_all", false).putString("in_number", JOHN).commit();
        DataBase db = new DataBase(app);
        db.open();
        ContentValues v = new ContentValues();
        v.put("number", JOHN);
        db.insert("tblcontact", v);
        db.close();
        // isrcv true starts the screen as an already answered call, which starts RecordCall for a
        // listed number.
        start(IncomingCallscreen.class, new Intent(app, IncomingCallscreen.class).putExtra("isrcv", true));
        assertEquals(RecordCall.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Once the bubble's service is gone, a later bubble broadcast finds no receiver of it. */
    @Test
    public void stoppedBubbleHearsNoMore() {
        start(ChatHeadService.class, new Intent(app, ChatHeadService.class).putExtra("Outnumber", JOHN).putExtra("screen", "in"));
        // stop_avtar ends the bubble; after destroyStopped, no receiver for enable_avtar may
        // remain.
        app.sendBroadcast(new Intent("stop_avtar"));
        idle();
        destroyStopped();
        app.sendBroadcast(new Intent("enable_avtar"));
        idle();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.getIntentFilter().hasAction("enable_avtar")));
    }

    private void home() {
        // The same broadcast and "reason" value that HomeWatcher treats as a Home press.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
    }

    @Test
    public void outgoingScreenForADialledNumber() {
        start(OutgoingCallscreen.class, dial(JOHN));
        View v = top();
        assertEquals("John Smith", text(v, R.id.outgoing_call_txt_caller_name));
        assertEquals(JOHN, text(v, R.id.outgoing_call_txt_caller_mob_no));
        // With no background stored, the outgoing screen shows background1.
        assertEquals(R.drawable.background1, drawableRes((ImageView) v.findViewById(R.id.img_lock_bg)));
        // The outgoing screen starts RecordCall with type "out" as soon as it opens.
        assertEquals("out", shadowOf(app).getNextStartedService().getStringExtra("type"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        idle();
        // Three seconds read as "0:0:03".
        assertEquals("0:0:03", text(v, R.id.outgoing_call_txt_duration));

        click(v, R.id.img_btn_mute);
        assertTrue(audio().isMicrophoneMute());
        click(v, R.id.img_btn_speaker);
        assertTrue(audio().isSpeakerphoneOn());
        click(v, R.id.img_btn_contect);
        assertEquals(ContactList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent bubble = shadowOf(app).getNextStartedService();
        assertEquals("out", bubble.getStringExtra("screen"));
        start(ChatHeadService.class, bubble);
        ((ViewGroup) top()).getChildAt(0).performClick();
        idle();
        assertTrue(windows().contains(v));

        phone(OFFHOOK, null);
        phone(IDLE, null);
        assertFalse(windows().contains(v));
        // Mute and speaker, both turned on above, are reset when the call ends.
        assertFalse(audio().isMicrophoneMute());
        assertFalse(audio().isSpeakerphoneOn());
        assertTimerStopped(v, R.id.outgoing_call_txt_duration);
    }

    @Test
    public void afterCallOverlayActions() throws Exception {
        PhoneData.addWhatsApp("John Smith", JOHN);
        installWhatsApp();
        // An incoming call of 30 seconds. Its call-log id is what the details button must pass.
        long id = PhoneData.addCall(JOHN, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 30, null);
        File dir = new File(Environment.getExternalStorageDirectory(), "." + app.getString(R.string.app_name));
        dir.mkdirs();
        // A recording named in RecordCall's format, so the overlay's star and recording buttons
        // have a file to act on.
        File rec = new File(dir, "recordin" + JOHN + "_1.amr");
        new FileOutputStream(rec).close();

        start(Call_container.class, new Intent(app, Call_container.class).putExtra("number", JOHN));
        View v = top();
        assertEquals("John Smith", text(v, R.id.txt_name));
        assertEquals(JOHN, text(v, R.id.txt_no));
        // The incoming-call icon follows the type of the logged call.
        assertEquals(R.drawable.ic_list_incoming, drawableRes((ImageView) v.findViewById(R.id.imageView2)));

        click(v, R.id.img_star);
        // Starring copies the recording into the folder named like the recordings folder plus
        // "_star".
        assertTrue(new File(dir.getPath() + "_star", rec.getName()).isFile());
        assertEquals(R.drawable.ic_star_full, drawableRes((ImageView) v.findViewById(R.id.img_star)));

        click(v, R.id.img_msg);
        assertEquals("sms:" + JOHN, shadowOf(app).getNextStartedActivity().getDataString());
        click(v, R.id.img_wapp);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("smsto:" + JOHN, chat.getDataString());
        click(v, R.id.img_recording);
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals("universal.technology.tool.xcallerscreen.other.RecordingCallList", list.getComponent().getClassName());
        assertEquals(JOHN, list.getStringExtra("number"));
        click(v, R.id.btn_view);
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals("universal.technology.tool.xcallerscreen.other.Callfullinfo", info.getComponent().getClassName());
        // "id" carries the call-log id as a string and "num" carries the number.
        assertEquals(String.valueOf(id), info.getStringExtra("id"));
        assertEquals(JOHN, info.getStringExtra("num"));
        click(v, R.id.img_call);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + JOHN, call.getDataString());
        // Calling back closes the overlay.
        assertFalse(windows().contains(v));

        // dual SIM: call back asks which SIM; an unknown number offers Save instead of WhatsApp
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Two ready slots make call-back show the SIM choice instead of calling at once.
        shadowOf(tm).setPhoneCount(2);
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_READY);
        start(Call_container.class, new Intent(app, Call_container.class).putExtra("number", "5550166000"));
        v = top();
        assertEquals("Unknown", text(v, R.id.txt_name));
        assertEquals("Save", text(v, R.id.txt_wapp));
        click(v, R.id.img_call);
        assertEquals(View.VISIBLE, v.findViewById(R.id.card_simoption).getVisibility());
        click(v, R.id.lyout_sim2);
        call = shadowOf(app).getNextStartedActivity();
        // SIM 2 is passed as slot 1.
        assertEquals(1, call.getIntExtra("com.android.phone.extra.slot", -1));
        click(v, R.id.img_wapp);
        Intent save = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, save.getAction());
        // For a number without a contact, the WhatsApp button becomes Save and opens
        // insert-or-edit with the number.
        assertEquals("5550166000", save.getStringExtra("phone"));

        start(Call_container.class, new Intent(app, Call_container.class).putExtra("number", JOHN));
        v = top();
        click(v, R.id.img_close);
        assertFalse(windows().contains(v));
    }

    @Test
    public void contactListSearchesAndClosesOnCloseMain() {
        PhoneData.addContact("Jane Doe", "5550111222");
        PhoneData.addContact("Bob Brown", "5550133444");
        ActivityController<ContactList> screen = Robolectric.buildActivity(ContactList.class).setup();
        ContactList a = screen.get();
        StickyListHeadersListView list = a.findViewById(R.id.listView1);
        // Three rows: John Smith, Jane Doe and Bob Brown.
        waitForCount(list, 3);
        ((EditText) a.findViewById(R.id.search)).setText("ja");
        // "ja" leaves only Jane Doe; John does not contain "ja".
        waitForCount(list, 1);
        assertEquals("Jane Doe", text(list.getAdapter().getView(0, null, list.getWrappedList()), R.id.txtName));
        a.sendBroadcast(new Intent("close_main"));
        idle();
        assertTrue(a.isFinishing());
        screen.destroy();
        // Destroying the activity must unregister its close_main receiver.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.getIntentFilter().hasAction("close_main")));
    }

    /** A contact saved with an empty name is listed, and the letter bar goes past it. */
    @Test
    public void contactListListsAContactWithAnEmptyName() {
        PhoneData.addContact("", "5550111000");
        for (char c = 'A'; c <= 'Q'; c++) {
            // Adds Ao to Qo Lee, 17 contacts, with numbers from 5550111010 for A up to 5550111026
            // for Q.
            PhoneData.addContact(c + "o Lee", "55501110" + (c - 'A' + 10));
        }
        ContactList a = Robolectric.buildActivity(ContactList.class).setup().get();
        StickyListHeadersListView list = a.findViewById(R.id.listView1);
        waitForCount(list, 19);
        a.onTouchingLetterChanged("K");
        idle();
        // Ko Lee lands at 12 when the unnamed contact, Ao to Jo Lee (ten names) and John Smith all
        // come before it.
        assertEquals(12, list.getFirstVisiblePosition());
    }

    private void waitForCount(StickyListHeadersListView list, int n) {
        // Polls up to 200 rounds of idle plus a 10 ms sleep, about two seconds, for the list to
        // reach n rows.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() != n); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        assertEquals(n, list.getAdapter().getCount());
    }

    @Test
    public void blockedCallerGetsNoScreen() {
        DataBase db = new DataBase(app);
        db.open();
        ContentValues v = new ContentValues();
        v.put("contact_id", "x");
        v.put("number", "5550100777");
        db.insert("tblblock", v);
        db.close();
        // A stored "5550100777" also blocks the ringing number written with a leading plus.
        assertNull(phone(RINGING, "+5550100777"));
        assertTrue(windows().isEmpty());
        // A blocked call gets no after-call overlay at IDLE either.
        assertNull(phone(IDLE, null)); // no after-call overlay for it
        // A number one digit away is not blocked.
        assertService(IncomingCallscreen.class, phone(RINGING, "5550100778"));
    }

    // ---- rules these rest on ----

    @Test
    public void settingsDecideWhichScreens() {
        pref.edit().putBoolean("incoming_call", false).putBoolean("outgoing_call", false).commit();
        // With both switches off, neither ringing nor dialling opens a screen.
        assertNull(phone(RINGING, JOHN));
        phone(IDLE, null);
        assertNull(dial(JOHN));
        pref.edit().putBoolean("outgoing_call", true).commit();
        // Even with outgoing screens on, the code "*#06#" and the short "12345" get no screen.
        assertNull(dial("*#06#"));
        assertNull(dial("12345"));

        // after-call overlay off for outgoing calls: the outgoing screen still closes at idle, audio reset
        pref.edit().putBoolean("callback_dialog_out", false).commit();
        start(OutgoingCallscreen.class, dial(JOHN));
        // Consumes the RecordCall start so it is not mistaken for an after-call service at IDLE.
        shadowOf(app).getNextStartedService();
        View v = top();
        click(v, R.id.img_btn_mute);
        phone(OFFHOOK, null);
        assertNull(phone(IDLE, null));
        assertFalse(windows().contains(v));
        assertFalse(audio().isMicrophoneMute());

        // an earlier after-call overlay still up when the next call ends is closed
        start(Call_container.class, new Intent(app, Call_container.class).putExtra("number", JOHN));
        View old = top();
        running(Call_container.class);
        phone(IDLE, null);
        assertFalse(windows().contains(old));
    }

    @Test
    public void incomingTimerWrapsMinutesAfterAnHour() {
        View v = ring(JOHN);
        // Start time set 4503000 ms back: 4503 s is 1 h, 15 min and 3 s, shown as "1:15:03" at
        // OFFHOOK.
        pref.edit().putString("startTime", String.valueOf(android.os.SystemClock.uptimeMillis() - 4503000L)).commit();
        phone(OFFHOOK, null);
        assertEquals("1:15:03", text(v, R.id.incoming_call_txt_duration));
    }

    @Test
    public void contactListHonoursOnlyNumberFromDialerSettings() {
        PhoneData.contact("No Number").email("nn@example.com").add();
        // With onlynumber off, a contact without a phone is listed (two rows); with it on, only
        // John remains.
        pref.edit().putBoolean("onlynumber", false).commit();
        ContactList a = Robolectric.buildActivity(ContactList.class).setup().get();
        waitForCount((StickyListHeadersListView) a.findViewById(R.id.listView1), 2);
        pref.edit().putBoolean("onlynumber", true).commit();
        a = Robolectric.buildActivity(ContactList.class).setup().get();
        waitForCount((StickyListHeadersListView) a.findViewById(R.id.listView1), 1);
    }
}
