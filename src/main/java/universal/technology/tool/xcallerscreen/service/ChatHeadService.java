/*
 * Shows a draggable floating bubble over other apps through FloatingViewManager, with the caller's
 * name, number and contact photo. onStartCommand builds the bubble only once, because the static
 * manager is checked first. Tapping the bubble broadcasts show_out_screen or show_in_screen,
 * chosen by the "screen" extra, and then disable_avtar, which this service's own receiver handles
 * by hiding the bubble. enable_avtar shows it again. stop_avtar, or dropping the bubble on the
 * trash, stops the service, and onDestroy unregisters the receivers and removes the view.
 */
package universal.technology.tool.xcallerscreen.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import jp.co.recruit_lifestyle.android.floatingview.FloatingViewListener;
import jp.co.recruit_lifestyle.android.floatingview.FloatingViewManager;

import universal.technology.tool.xcallerscreen.R;

/**
 * The service of chat head.
 */
public class ChatHeadService extends Service implements FloatingViewListener {

    public static final int _DISPLAY_MODE_HIDE_ALWAYS = 2;
    public static final int _DISPLAY_MODE_SHOW_ALWAYS = 1;
    /**
     * To manage the View to be displayed in floating (non-modal) mode.
     */
    private static FloatingViewManager mFloatingViewManager;
    /**
     * Cleared when enable_avtar shows the bubble again.
     */
    private boolean _buttonPressed = false;
    /**
     * Stays null until the first onStartCommand builds the bubble, so onBind returns null before
     * that.
     */
    private IBinder mChatHeadServiceBinder;
    CircularImageView _iconView;
    View _toucher;
    String _Outnumber;
    TextView _txt_name, _txt_no;

    @Override
    public IBinder onBind(Intent intent) {
        return mChatHeadServiceBinder;
    }

    /**
     * Hides the bubble. Any exception, such as the manager already being null, is ignored.
     */
    private final BroadcastReceiver disable_avtar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                mFloatingViewManager.setDisplayMode(mFloatingViewManager.DISPLAY_MODE_HIDE_ALWAYS);
            } catch (Exception e) {

            }

        }
    };


    private final BroadcastReceiver enable_avtar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mFloatingViewManager.setDisplayMode(mFloatingViewManager.DISPLAY_MODE_SHOW_ALWAYS);
            _buttonPressed = false;
        }
    };
    /**
     * Stops the service the same way dropping the bubble on the trash does.
     */
    private final BroadcastReceiver stop_avtar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onFinishFloatingView();
        }
    };


    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // While a bubble exists, later start commands return here without reading their extras, so
        // the name, number and photo from the first start stay in place.
        if (mFloatingViewManager != null) {
            return Service.START_STICKY;
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);


        mChatHeadServiceBinder = new ChatHeadServiceBinder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        _toucher = inflater.inflate(R.layout.backtoscreen, null);
        _iconView = _toucher.findViewById(R.id.tap_img_caller);
        _txt_name = _toucher.findViewById(R.id.txt_name);
        _txt_no = _toucher.findViewById(R.id.txt_mobno);
        // Outnumber serves both as the shown number and as the key for the contact-photo lookup.
        _Outnumber = intent.getStringExtra("Outnumber");
        _txt_name.setText("" + intent.getStringExtra("name"));
        _txt_no.setText("" + _Outnumber);
        retrieveContactPhoto();


        registerReceiver(disable_avtar, new IntentFilter("disable_avtar"));
        registerReceiver(enable_avtar, new IntentFilter("enable_avtar"));
        registerReceiver(stop_avtar, new IntentFilter("stop_avtar")
        );

        _toucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("screen", "" + intent.getStringExtra("screen"));
                // A "screen" extra of "out" asks for the outgoing screen, and any other value asks
                // for the incoming one. The disable_avtar broadcast that follows hides this bubble
                // through the receiver above.
                if (intent.getStringExtra("screen").equalsIgnoreCase("out")) {
                    Log.e("screen", "out");

                    sendBroadcast(new Intent("show_out_screen"));
                } else {
                    Log.e("screen", "in");
                    sendBroadcast(new Intent("show_in_screen"));
                }

                sendBroadcast(new Intent("disable_avtar"));


            }
        });
        mFloatingViewManager = new FloatingViewManager(this, this);
        mFloatingViewManager.setFixedTrashIconImage(R.drawable.ic_trash_fixed);
        mFloatingViewManager.setActionTrashIconImage(R.drawable.ic_trash_action);


        final FloatingViewManager.Options options = new FloatingViewManager.Options();
        // Multiplying 0 by any density gives 0, so the margin is 0 pixels on every screen.
        options.overMargin = (int) (0 * metrics.density);
        mFloatingViewManager.addViewToWindow(_toucher, options);

        // START_REDELIVER_INTENT makes the system deliver this intent, extras included, again if
        // the process is killed. Repeat starts return START_STICKY above.
        return Service.START_REDELIVER_INTENT;


    }

    /**
     * A binder that holds an instance of ChatHeadService.
     */
    public static class ChatHeadServiceBinder extends Binder {
        /**
         * A weak reference, so the binder does not keep the service alive. getService returns null
         * once the service has been collected.
         */
        private final WeakReference<ChatHeadService> mService;

        ChatHeadServiceBinder(ChatHeadService service) {
            mService = new WeakReference<>(service);
        }

        /**
         * Get an instance of ChatHeadService.
         *
         * @return The service.
         */
        public ChatHeadService getService() {
            return mService.get();
        }
    }


    @Override
    public void onFinishFloatingView() {
        // Called by FloatingViewManager when the bubble is dropped on the trash, and also by the
        // stop_avtar receiver.
        stopSelf();
        stopService(new Intent(getApplicationContext(), ChatHeadService.class));
    }

    @Override
    public void onTouchFinished(boolean isFinishing, int x, int y) {

    }


    @Override
    public void onDestroy() {
        // All three receivers were registered in onStartCommand when the bubble was built.
        unregisterReceiver(disable_avtar);
        unregisterReceiver(enable_avtar);
        unregisterReceiver(stop_avtar);
        removeFloatingView();
        super.onDestroy();
    }

    private void removeFloatingView() {
        // Setting the static manager to null lets the next start build a new bubble.
        if (mFloatingViewManager != null) {
            mFloatingViewManager.removeAllViewToWindow();
            mFloatingViewManager = null;
        }
    }

    /**
     * Looks up the contact that matches _Outnumber and takes the _ID of its first row. It then
     * opens that contact's photo stream, and falls back to the unknown-user icon when there is no
     * photo. When no contact matches, the layout's own image stays. Any exception, including a
     * denied contacts read, also sets the unknown-user icon.
     */
    private void retrieveContactPhoto() {

        try {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(_Outnumber));
            @SuppressLint("Recycle") Cursor c = getContentResolver().query(lookupUri, new String[]{ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.Contacts._ID}, null, null, null);
            String ID = "";
            if (c.moveToFirst()) {
                c.moveToFirst();
                ID = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
            }
            c.close();


            // ID still holds the initial "" literal when no contact matched, so the photo step is
            // skipped.
            if (ID != "") {
                InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(ID)));
                if (photo_stream != null) {
                    _iconView.setImageBitmap(BitmapFactory.decodeStream(photo_stream));
                } else {
                    _iconView.setImageResource(R.drawable.unknown_user_icon);
                }
                if (photo_stream != null)
                    photo_stream.close();
            }
        } catch (IOException e) {
            _iconView.setImageResource(R.drawable.unknown_user_icon);
            Log.i("", "" + e);
        } catch (NullPointerException e) {
            _iconView.setImageResource(R.drawable.unknown_user_icon);
            Log.i("", "" + e);
        } catch (Exception e) {
            _iconView.setImageResource(R.drawable.unknown_user_icon);

        }
    }
}
