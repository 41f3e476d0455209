package universal.technology.tool.xcallerscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.flyco.dialog.widget.ActionSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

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

/** Dialer home, keypad, matching, speed dial and contacts tab (D1-D5), opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {

    private static final String[] GATE = {Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_SMS};

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences("pref", 0);
    private long alice, bob;

    @Before
    public void phone() {
        PhoneData.register();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(GATE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(0, TelephonyManager.SIM_STATE_READY);
        alice = PhoneData.contact("Alice Smith").phone("555-0101", Phone.TYPE_MOBILE)
                .phone("555 0199", Phone.TYPE_WORK).photo(png()).add();
        bob = PhoneData.addContact("Bob Stone", "5550202");
        PhoneData.addContact("Carl Young", "5550303");
        pref.edit().putString("speed_tut", "1").commit();
    }

    private static byte[] png() {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Home screen → its dialer row → the dialer, as the user opens it. */
    private DilerHolderMain openDialer() {
        Activity home = Robolectric.buildActivity(CallScreenSettingsActivity.class).setup().get();
        home.findViewById(R.id.lyout_dialer).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DilerHolderMain.class.getName(), next.getComponent().getClassName());
        DilerHolderMain dialer = Robolectric.buildActivity(DilerHolderMain.class, next).setup().get();
        settle();
        return dialer;
    }

    /** Lets the list filters (worker thread) deliver their results to the main thread. */
    private static void settle() {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(Activity a) {
        return a.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void type(Activity a, String keys) {
        for (char c : keys.toCharArray()) {
            int id = c == '*' ? R.id.lout_numstar : c == '#' ? R.id.lout_numphash
                    : a.getResources().getIdentifier("lout_num" + c, "id", a.getPackageName());
            a.findViewById(id).performClick();
        }
        settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void clickSheetItem(String item) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ActionSheetDialog);
        ListView list = find(d.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no sheet item " + item);
    }

    private static <T extends View> T find(View v, Class<T> type) {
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

    /** Taps the list row showing this contact name. */
    private static void tapRow(StickyListHeadersListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list.getWrappedList());
            TextView t = row.findViewById(R.id.tv_contactname);
            if (t == null) {
                t = row.findViewById(R.id.txtName);
            }
            if (t != null && name.equals(t.getText().toString())) {
                list.getWrappedList().addView(row);
                list.getWrappedList().performItemClick(row, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void d1_dialerHomeTabsGateTutorialAndBack() {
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
        assertEquals("setting", pref.getString("activity", null));

        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        d.findViewById(R.id.pad_main).performClick();
        settle();
        assertTrue(shown(d) instanceof DialerSettingsFragment);
        DialogFragment gate = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag("simple_dialog");
        ((AlertDialog) gate.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(java.util.Arrays.asList(shadowOf(d).getLastRequestedPermission().requestedPermissions)
                .containsAll(java.util.Arrays.asList(GATE)));
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        d.findViewById(R.id.pad_main).performClick();
        settle();
        assertTrue(shown(d) instanceof Dialer_pad);

        d.onBackPressed();
        assertEquals(CallScreenSettingsActivity.class.getName(), started(d).getComponent().getClassName());
        assertTrue(d.isFinishing());
    }

    @Test
    public void d2_keypadCallsWhatIsTypedFillsLastOutgoingAndFormats() {
        PhoneData.addCall("5557777", CallLog.Calls.OUTGOING_TYPE, 1000, 5, null);
        DilerHolderMain d = openDialer();
        d.findViewById(R.id.lout_call_accept).performClick();
        assertEquals("5557777", text(d, R.id.num));
        d.findViewById(R.id.img_delete).performLongClick();
        d.findViewById(R.id.lout_num0).performLongClick();
        type(d, "12*#9");
        d.findViewById(R.id.img_delete).performClick();
        d.findViewById(R.id.lout_call_accept).performClick();
        Intent call = started(d);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+12*#", call.getDataString());

        pref.edit().putBoolean("formate", true).commit();
        d.findViewById(R.id.img_delete).performLongClick();
        type(d, "2125550100");
        assertEquals("212-555-0100", text(d, R.id.num));
    }
}
