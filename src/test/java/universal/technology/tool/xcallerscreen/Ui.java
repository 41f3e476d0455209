package universal.technology.tool.xcallerscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.widget.ActionSheetDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Test-side helper: the small UI steps the test classes share (start, idle, read, tap and check what opens). */
public final class Ui {

    /** The runtime permissions the intro's first slide asks for. */
    static final String[] PERMISSIONS = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_SMS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.BLUETOOTH, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private Ui() {
    }

    /** Runs what the main looper has queued. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hands the picker's result back and runs the load task it starts on a worker thread, as a phone
     * would; the task's onPostExecute stays queued on the main looper.
     */
    static void receiveResultLoadingOffMainThread(Activity a, Intent pick) throws InterruptedException {
        List<Runnable> load = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(load::add);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
        Thread worker = new Thread(load.get(0));
        worker.start();
        worker.join();
    }

    /** Gives the app notification access (what the intro's last slide waits for). */
    static void grantNotificationAccess() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + app.getPackageName() + ".helpers.AcceptCallMediaController");
    }

    /** The app's launcher activity, started as the phone's launcher starts it. */
    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The activity {@code intent} names, started with it as Android would. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        return build(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Starts {@code cls} with {@code intent} (which must name it) as Android would, then idles. */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return build(cls, intent);
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The next activity intent {@code a} started; fails if there is none. */
    static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        return i;
    }

    /** Checks that {@code a} next started activity {@code cls}. */
    static void assertOpens(Activity a, Class<?> cls) {
        assertEquals(cls.getName(), next(a).getComponent().getClassName());
    }

    /** Checks that {@code call} calls {@code number} on SIM {@code slot} (-1: no slot given). */
    static void assertCall(Intent call, String number, int slot) {
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
        assertEquals(slot, call.getIntExtra("com.android.phone.extra.slot", -1));
    }

    /** The text of TextView {@code id} on {@code a}'s screen. */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of TextView {@code id} under {@code root}. */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under {@code root} that shows {@code text}; fails if there is none. */
    static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no view " + text, found.isEmpty());
        return found.get(0);
    }

    /** The row (on screen) that shows contact {@code name} in SelectContactActivity's sticky list. */
    static View pickerRow(Activity picker, String name) {
        StickyListHeadersListView list = picker.findViewById(R.id.list);
        return (View) withText(list, name).getParent();
    }

    /** The first view of {@code type} in the tree under {@code v}, or null. */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The row list of the latest dialog, which must be an action sheet. */
    static ListView sheetList() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ActionSheetDialog);
        return find(d.getWindow().getDecorView(), ListView.class);
    }

    /** Taps row {@code position} of the action sheet on screen; returns the sheet's rows. */
    static List<String> pick(int position) {
        ListView list = sheetList();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        return rows;
    }

    /** Swipes {@code row} of {@code list} to the left, as a finger would. */
    static void swipeLeft(ListView list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x - 200, y, 0));
        idle();
    }

    /** The drawable resource {@code v} shows. */
    static int drawableRes(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** An 8x8 PNG's bytes (a contact photo). */
    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Puts a com.whatsapp package on the phone. */
    static void installWhatsApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
