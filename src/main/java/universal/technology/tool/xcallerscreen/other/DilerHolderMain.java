/*
 * Hosts a dialer screen whose content frame swaps among five fragments (favorites, recent calls,
 * contacts, keypad, settings), chosen from a footer bar whose icons and labels are tinted from
 * Themehelper palettes and the "icon_color" preference. onCreate handles the overlay permission on
 * API 23 and up before it requests runtime call, SMS, contacts, storage and location permissions.
 * It then builds the footer, opens the keypad tab, and shows a three-page tutorial until that
 * tutorial is dismissed once. The field tabid records the visible tab so that repeat clicks do
 * nothing, and each tab switch writes its name under "activity" in the "pref" shared preferences.
 * Static fields expose the last created instance and a few shared views, and two static helpers
 * recursively delete the cache directory.
 */
package universal.technology.tool.xcallerscreen.other;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.facebook.ads.InterstitialAd;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.adapter.Pager_adapter_finger;
import universal.technology.tool.xcallerscreen.fragment.ContactListFragment;
import universal.technology.tool.xcallerscreen.fragment.DialerSettingsFragment;
import universal.technology.tool.xcallerscreen.fragment.Dialer_pad;
import universal.technology.tool.xcallerscreen.fragment.Favorites;
import universal.technology.tool.xcallerscreen.fragment.RecentListFragment;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;

@SuppressWarnings("all")
public class DilerHolderMain extends AppCompatActivity implements View.OnClickListener, ISimpleDialogListener {

    /**
     * Footer tab widgets, one image, label and clickable container per tab. Only the containers
     * get click listeners, and onClick routes them by view id.
     */
    ImageView _IMG_fav, _IMG_rec, _IMG_con, _IMG_pad, _IMG_setting;
    TextView _Text_fav, _Text_rec, _Text_con, _Text_pad, _Text_setting;
    RelativeLayout _Rel_fav_main, _Rel_rec_main, _Rel_con_main, _Rel_pad_main, _Rel_setting_main;
    RelativeLayout _Rel_footer;

    /**
     * Tutorial pages in display order. The array length also marks the last page, where Next is
     * swapped for Got it.
     */
    int[] _tutorials = {R.drawable.ic_longpress, R.drawable.ic_select, R.drawable.ic_ready};

    /**
     * Keypad fragment last created by movetokeypad or by the keypad tab. onBackPressed reads its
     * detail panel, so it must be set before Back is handled.
     */
    Dialer_pad _df;


    /**
     * These are static, so the views of the most recently created instance stay reachable through
     * the class. Each onCreate overwrites them.
     */
    static RelativeLayout _Rel_main_footer;
    static FrameLayout _Frame_content;
    private InterstitialAd interstitialAdFB;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    public static View _view_setting;

    static DilerHolderMain ctx;

    public static DilerHolderMain getInstance() {
        return ctx;
    }

    /**
     * commit() writes synchronously, so a read right after this call sees the value. All three
     * helpers share the "pref" file.
     */
    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();

    }

    /**
     * Visible tab: 1 settings, 2 keypad, 3 contacts, 4 recent, 5 favorites. It starts at 1, but
     * movetokeypad sets it to 2 during onCreate.
     */
    int tabid = 1;

    /**
     * Returns "0" for an absent key. Callers treat that as not set: the default icon color, or the
     * tutorial not yet seen.
     */
    private String getpreferences(String key) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        return sharedPreferences.getString(key, "0");
    }

    /**
     * Boolean variant. The caller supplies the default returned for an absent key.
     */
    private Boolean getpreferences(String key, Boolean val) {
        SharedPreferences sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, val);
    }

    /**
     * Colors the footer, content frame and separator from the first theme entries, then themes
     * each icon and label at the same index of the three arrays, which must have equal length.
     * With "icon_color" unset ("0"), icons use palette entry 0 and labels use the theme icon
     * color. Otherwise icons use palette entry 13 and labels use the stored string, which
     * Color.parseColor must accept (e.g. "#FF0000"), or it throws IllegalArgumentException.
     */
    public void changeUI(ImageView[] imgsrc, TextView[] textsrc, int[] draw) {
        _Rel_main_footer.setBackgroundColor(Color.parseColor(Themehelper.back_color[0]));
        _Frame_content.setBackgroundColor(Color.parseColor(Themehelper.back_color[0]));
        _view_setting.setBackgroundColor(Color.parseColor(Themehelper.saparator[0]));


        for (int i = 0; i < imgsrc.length; i++) {
            // Read inside the loop, so the preference is fetched once per icon, though the value
            // is the same for every one.
            String iconcolorid = getpreferences("icon_color");
            if (iconcolorid.equalsIgnoreCase("0")) {
                imgsrc[i].setImageDrawable(getdrawable(0, draw[i]));
                textsrc[i].setTextColor(Color.parseColor(Themehelper.icon_color[0]));
            } else {
                imgsrc[i].setImageDrawable(getdrawable(13, draw[i]));
                textsrc[i].setTextColor(Color.parseColor(iconcolorid));
            }
        }
    }

    /**
     * p_newColor is a color resource id, resolved through getColor, not a packed color int.
     * MULTIPLY scales each channel by the new color, so white areas of the icon take that color
     * and black areas stay black.
     */
    public static Drawable changeDrawableColor(int p_drawableId, int p_newColor, Context p_context) {
        Bitmap mutableBitmap = BitmapFactory.decodeResource(p_context.getResources(), p_drawableId);
        mutableBitmap = Bitmap.createBitmap(mutableBitmap, 0, 0,
                mutableBitmap.getWidth() - 1, mutableBitmap.getHeight() - 1);
        Paint p = new Paint();
        Canvas c = new Canvas(mutableBitmap);
        c.drawBitmap(mutableBitmap, 0, 0, p);
        BitmapDrawable result = new BitmapDrawable(p_context.getResources(),
                mutableBitmap);
        result.setColorFilter(new PorterDuffColorFilter(p_context.getResources().getColor(p_newColor),
                PorterDuff.Mode.MULTIPLY));
        return result;
    }

    /**
     * Resets the tabs passed in to palette entry 0 for the icon tint and the theme icon color for
     * the label. It does not read the "icon_color" preference that changeUI applies. The log call
     * parses "dialer_theme" with Integer.parseInt, which throws NumberFormatException for a
     * non-numeric stored value; an absent key yields "0".
     */
    private void changefooter(ImageView[] imgsrc, TextView[] textsrc, int[] draw) {
        Log.i("idididididi", "" + Integer.parseInt(getpreferences("dialer_theme")));
        for (int i = 0; i < imgsrc.length; i++) {
            imgsrc[i].setImageDrawable(getdrawable(0, draw[i]));
            textsrc[i].setTextColor(Color.parseColor(Themehelper.icon_color[0]));
        }
    }

    /**
     * Runtime permissions are requested here on API 22 and below, or on API 23 and up when the
     * overlay permission is already granted; otherwise from onActivityResult, and only if the
     * overlay permission was granted there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 23 and up, the runtime permission request waits for the overlay check. Below
        // that, it runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkDrawOverlayPermission();
        } else {
            checkpermission();
        }
        setContentView(R.layout.activity_dialer_main_launcher);


        _Rel_main_footer = (RelativeLayout) findViewById(R.id.main_footer);
        _Frame_content = (FrameLayout) findViewById(R.id.content_frame);

        _view_setting = findViewById(R.id.view_setting);
        _IMG_fav = (ImageView) findViewById(R.id.fav);
        _IMG_rec = (ImageView) findViewById(R.id.rec);
        _IMG_con = (ImageView) findViewById(R.id.con);
        _IMG_pad = (ImageView) findViewById(R.id.pad);
        _IMG_setting = (ImageView) findViewById(R.id.img_setting);

        _Text_fav = (TextView) findViewById(R.id.txt_fav);
        _Text_rec = (TextView) findViewById(R.id.txt_rec);
        _Text_con = (TextView) findViewById(R.id.txt_con);
        _Text_pad = (TextView) findViewById(R.id.txt_pad);
        _Text_setting = (TextView) findViewById(R.id.txt_setting);

        _Rel_fav_main = (RelativeLayout) findViewById(R.id.fav_main);
        _Rel_rec_main = (RelativeLayout) findViewById(R.id.rec_main);
        _Rel_con_main = (RelativeLayout) findViewById(R.id.con_main);
        _Rel_pad_main = (RelativeLayout) findViewById(R.id.pad_main);
        _Rel_setting_main = (RelativeLayout) findViewById(R.id.setting_main);

        _Rel_footer = (RelativeLayout) findViewById(R.id.footer);

        _Rel_fav_main.setOnClickListener(this);
        _Rel_rec_main.setOnClickListener(this);
        _Rel_con_main.setOnClickListener(this);
        _Rel_pad_main.setOnClickListener(this);
        _Rel_setting_main.setOnClickListener(this);

        // The keypad is left out of these arrays because movetokeypad gives it the selected look
        // right after.
        final ImageView[] imgsrc = new ImageView[]{_IMG_fav, _IMG_rec, _IMG_con, _IMG_setting};
        final TextView[] textsrc = new TextView[]{_Text_fav, _Text_rec, _Text_con, _Text_setting};
        // dpWidth is only logged; for example, 1080 px at density 3.0 gives 360.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        float den = getResources().getDisplayMetrics().density;
        Log.i("ddddddddddddddddd", "" + dpWidth);


        // Drawables are index-aligned with imgsrc: favorites, recent, contacts, settings.
        changeUI(imgsrc, textsrc, new int[]{R.drawable.favorites, R.drawable.recent, R.drawable.contacts,
                R.drawable.ic_settings});

        // getInstance returns null until this line runs, and afterwards returns whichever instance
        // reached it last.
        ctx = this;
        movetokeypad();

        // The tutorial shows while "speed_tut" is absent or "0". Got it stores "1", which hides
        // the tutorial on every later launch.
        if (getpreferences("speed_tut").equalsIgnoreCase("0")) {
            RelativeLayout lyout_tutorial = (RelativeLayout) findViewById(R.id.lyout_tutorial);
            lyout_tutorial.setVisibility(View.VISIBLE);
            final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);

            final CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            // The adapter gets the three tutorial drawables. The indicator is then bound to the
            // pager so it tracks the current page.
            viewPager.setAdapter(new Pager_adapter_finger(this, _tutorials));
            circlePageIndicator.setViewPager(viewPager);

            // Set on the indicator after setViewPager, so the indicator passes the pager's page
            // changes on to this listener.
            circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
                    // With three pages, position 2 is the last: Next is hidden and Got it is
                    // shown. Moving back to page 0 or 1 restores Next.
                    if (position == _tutorials.length - 1) {
                        RelativeLayout lyout_next = (RelativeLayout) findViewById(R.id.lyout_next);
                        RelativeLayout lyout_gotit = (RelativeLayout) findViewById(R.id.lyout_gotit);
                        lyout_next.setVisibility(View.GONE);
                        lyout_gotit.setVisibility(View.VISIBLE);
                    } else {
                        RelativeLayout lyout_next = (RelativeLayout) findViewById(R.id.lyout_next);
                        RelativeLayout lyout_gotit = (RelativeLayout) findViewById(R.id.lyout_gotit);
                        lyout_gotit.setVisibility(View.GONE);
                        lyout_next.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            RelativeLayout lyout_gotit = (RelativeLayout) findViewById(R.id.lyout_gotit);
            lyout_gotit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RelativeLayout lyout_tutorial = (RelativeLayout) findViewById(R.id.lyout_tutorial);
                    lyout_tutorial.setVisibility(View.GONE);
                    // Written with commit, so the choice is on disk before this handler returns.
                    SavePreferences("speed_tut", "1");
                }
            });
            RelativeLayout lyout_next = (RelativeLayout) findViewById(R.id.lyout_next);
            lyout_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Advances one page. Next is hidden on the last page, so this button never
                    // moves past the end.
                    circlePageIndicator.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            });
        } else {
            // Hidden explicitly because onBackPressed tests this overlay's visibility to decide
            // what Back does.
            RelativeLayout lyout_tutorial = (RelativeLayout) findViewById(R.id.lyout_tutorial);
            lyout_tutorial.setVisibility(View.GONE);
        }
    }


    /**
     * If drawing over other apps is not yet allowed, opens the system settings page for this
     * package with request code 1, which onActivityResult checks. If it is already allowed, goes
     * straight to the runtime permission request.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkDrawOverlayPermission() {
        // check if we already  have permission to draw over other apps
        if (!Settings.canDrawOverlays(this)) {

            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1);
        } else {
            checkpermission();
        }
    }

    /**
     * Loads the drawable resource and multiplies it by entry colorid of Themehelper.icon_color, so
     * colorid must be a valid index into that array.
     */
    private Drawable getdrawable(int colorid, int item) {

        Log.i("getdrawable", "" + colorid);
        Drawable mIcon = getResources().getDrawable(item);

        String icon_color = getpreferences("icon_color");

        mIcon.setColorFilter(new PorterDuffColorFilter(Color.parseColor(Themehelper.icon_color[colorid]), PorterDuff.Mode.MULTIPLY));
        return mIcon;
    }

    /**
     * Only request code 1, the overlay settings screen, is handled. Runtime permissions are
     * requested only if the user turned the overlay permission on there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 1) {
                if (Settings.canDrawOverlays(getApplicationContext())) {
                    // jika izin diberikan
                    checkpermission();
                }
            }
        }
    }

    /**
     * Shows a new Dialer_pad, marks the keypad tab selected, hides the separator, restores the
     * other four tabs and sets tabid to 2. Called from onCreate without any permission check. Any
     * exception is swallowed, so a failure partway leaves tabid at its previous value.
     */
    public void movetokeypad() {
        try {


            _df = new Dialer_pad();
            // replace removes whatever fragment the frame held. The transaction is not added to
            // the back stack, so Back never returns to an earlier tab.
            getFragmentManager().beginTransaction().replace(R.id.content_frame, _df).commit();

            _IMG_pad.setImageResource(R.drawable.kypad_selected);
            _Text_pad.setTextColor(Color.parseColor(Themehelper.info_text_color[0]));

            SavePreferences("activity", "keypad");
            _view_setting.setVisibility(View.GONE);
            final ImageView[] imgsrc = new ImageView[]{_IMG_fav, _IMG_rec, _IMG_con, _IMG_setting};
            final TextView[] textsrc = new TextView[]{_Text_fav, _Text_rec, _Text_con, _Text_setting};

            changefooter(imgsrc, textsrc, new int[]{R.drawable.favorites, R.drawable.recent, R.drawable.contacts,
                    R.drawable.ic_settings});
            tabid = 2;
        } catch (Exception e) {
        }
    }

    /**
     * If any one of the seven permissions is missing, asks for all seven together under request
     * code 1. When every one is granted, nothing happens.
     */
    private void checkpermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                ) {
            String[] permissions = {Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION};
            // Whether or not a rationale is due for CALL_PHONE, the same request is made.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                // If we should give explanation of requested permissions

                senddialog(1, permissions);

            } else {
                // Show popup for runtime permission
                senddialog(1, permissions);
            }
        }
    }

    /**
     * Passes straight to ActivityCompat.requestPermissions. requestCode identifies this request in
     * the permission result callback.
     */
    private void senddialog(int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Shows the AdMob interstitial only when one exists and has finished loading; otherwise does
     * nothing.
     */
    private void showAdmobIntrestitial() {
        //check for admob
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Same rule for the Facebook interstitial: it must be non-null and loaded before show is
     * called.
     */
    private void showFBInterstitial() {
        //check for interstitial facebook
        if (interstitialAdFB != null && interstitialAdFB.isAdLoaded()) {
            interstitialAdFB.show();
        }
    }

    /**
     * Back closes things in order: first the tutorial overlay if it is visible, then the keypad
     * fragment's detail panel if it exists and is visible. Only when neither is open does it start
     * CallScreenSettingsActivity and then let the default handling finish this activity.
     */
    @Override
    public void onBackPressed() {
        RelativeLayout lyout_tutorial = (RelativeLayout) findViewById(R.id.lyout_tutorial);
        if (lyout_tutorial.getVisibility() == View.VISIBLE) {
            lyout_tutorial.setVisibility(View.GONE);
        } else {
            int stack = getFragmentManager().getBackStackEntryCount();
            // _df is the keypad fragment created last, even while another tab is showing, so its
            // panel is checked whatever the current tab is.
            if (_df._Rel_detail != null && _df._Rel_detail.getVisibility() == View.VISIBLE) {
                _df._Rel_detail.setVisibility(View.GONE);

            } else {
                startActivity(new Intent(DilerHolderMain.this, CallScreenSettingsActivity.class));
                super.onBackPressed();
            }
        }
    }


    @SuppressLint({"NewApi", "ResourceAsColor"})
    @Override
    public void onClick(View view) {
        // Every tab except settings first requires READ_CONTACTS, CALL_PHONE and READ_SMS. A tab
        // switch marks the clicked tab selected, restores the other four via changefooter, shows
        // the separator only for favorites, recent and contacts, stores the tab name, replaces the
        // fragment and updates tabid.
        if (view.getId() == R.id.fav_main) {

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) ==
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                    == PackageManager.PERMISSION_GRANTED) {

                // 5 is favorites. A repeat click leaves the current fragment and its state in
                // place.
                if (tabid != 5) {
                    try {

                        _IMG_fav.setImageResource(R.drawable.favorites_selected);
                        _Text_fav.setTextColor(Color.parseColor(Themehelper.info_text_color[0]));
                        final ImageView[] imgsrc = new ImageView[]{_IMG_rec, _IMG_con, _IMG_pad, _IMG_setting};
                        final TextView[] textsrc = new TextView[]{_Text_rec, _Text_con, _Text_pad, _Text_setting};
                        changefooter(imgsrc, textsrc, new int[]{R.drawable.recent, R.drawable.contacts, R.drawable.kypad,
                                R.drawable.ic_settings});

                        _view_setting.setVisibility(View.VISIBLE);
                        SavePreferences("activity", "favorites");
                        // tabid changes only after the commit call. An exception earlier in the
                        // block is logged and keeps the previous tab id, even if some footer views
                        // were already restyled.
                        getFragmentManager().beginTransaction().replace(R.id.content_frame, new Favorites()).commit();


                        tabid = 5;
                        Log.i("errrrrrrr", "fav");

                    } catch (Exception e) {
                        Log.i("", "" + e);
                    }
                }
            } else {
                // Request code 1 ties the OK button to onPositiveButtonClicked, which asks for the
                // three permissions this tab needs.
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setTitle("Permission not granted!")
                        .setMessage("If you like to View Favourites then allow contact and call permission.")
                        .setPositiveButtonText("OK")
                        .setNegativeButtonText("Cancel")
                        .setRequestCode(1)
                        .show();

            }
        } else if (view.getId() == R.id.rec_main) {

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) ==
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                    == PackageManager.PERMISSION_GRANTED) {
                // 4 is recent. The same permission gate and switch steps as favorites apply.
                if (tabid != 4) {
                    try {


                        _IMG_rec.setImageResource(R.drawable.recent_selected);
                        _Text_rec.setTextColor(Color.parseColor(Themehelper.info_text_color[0]));
                        final ImageView[] imgsrc = new ImageView[]{_IMG_fav, _IMG_con, _IMG_pad, _IMG_setting};
                        final TextView[] textsrc = new TextView[]{_Text_fav, _Text_con, _Text_pad, _Text_setting};
                        changefooter(imgsrc, textsrc, new int[]{R.drawable.favorites, R.drawable.contacts, R.drawable.kypad,
                                R.drawable.ic_settings});

                        _view_setting.setVisibility(View.VISIBLE);

                        SavePreferences("activity", "recent");
                        getFragmentManager().beginTransaction().replace(R.id.content_frame, new RecentListFragment()).commit();


                        tabid = 4;
                        Log.i("errrrrrrr", "recent");
                    } catch (Exception e) {
                        Log.i("", "" + e);
                    }

                }

            } else {
                // Same dialog and request code as the favorites tab, with a message naming the
                // call log.
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setTitle("Permission not granted!")
                        .setMessage("If you like to View Recent call log then allow contact and call permission.")
                        .setPositiveButtonText("OK")
                        .setNegativeButtonText("Cancel")
                        .setRequestCode(1)
                        .show();

            }


        } else if (view.getId() == R.id.con_main) {

            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) ==
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                    == PackageManager.PERMISSION_GRANTED) {
                // 3 is contacts.
                if (tabid != 3) {
                    try {


                        _IMG_con.setImageResource(R.drawable.contacts_selected);
                        _Text_con.setTextColor(Color.parseColor(Themehelper.info_text_color[0]));
                        final ImageView[] imgsrc = new ImageView[]{_IMG_fav, _IMG_rec, _IMG_pad, _IMG_setting};
                        final TextView[] textsrc = new TextView[]{_Text_fav, _Text_rec, _Text_pad, _Text_setting};
                        changefooter(imgsrc, textsrc, new int[]{R.drawable.favorites, R.drawable.recent, R.drawable.kypad, R.drawable.ic_settings});

                        _view_setting.setVisibility(View.VISIBLE);


                        SavePreferences("activity", "contacts");
                        getFragmentManager().beginTransaction().replace(R.id.content_frame, new ContactListFragment()).commit();


                        tabid = 3;

                        Log.i("errrrrrrr", "cntct");
                    } catch (Exception e) {
                        Log.i("", "" + e);
                    }
                }
            } else {
                // Same dialog and request code as the other gated tabs.
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setTitle("Permission not granted!")
                        .setMessage("If you like to View Contacts then allow contact and call permission.")
                        .setPositiveButtonText("OK")
                        .setNegativeButtonText("Cancel")
                        .setRequestCode(1)
                        .show();


            }

        } else if (view.getId() == R.id.pad_main) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) ==
                    PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                    == PackageManager.PERMISSION_GRANTED) {

                // Unlike movetokeypad, this path is gated on the three permissions. It also
                // replaces _df, so onBackPressed tracks the new keypad.
                if (tabid != 2) {
                    try {


                        _IMG_pad.setImageResource(R.drawable.kypad_selected);
                        _Text_pad.setTextColor(Color.parseColor(Themehelper.info_text_color[0]));
                        final ImageView[] imgsrc = new ImageView[]{_IMG_fav, _IMG_rec, _IMG_con, _IMG_setting};
                        final TextView[] textsrc = new TextView[]{_Text_fav, _Text_rec, _Text_con, _Text_setting};
                        changefooter(imgsrc, textsrc, new int[]{R.drawable.favorites, R.drawable.recent, R.drawable.contacts,
                                R.drawable.ic_settings});

                        _view_setting.setVisibility(View.GONE);
                        SavePreferences("activity", "keypad");
                        _df = new Dialer_pad();
                        getFragmentManager().beginTransaction().replace(R.id.content_frame, _df).commit();
                        tabid = 2;

                        Log.i("errrrrrrr", "dialer");
                    } catch (Exception e) {
                        Log.i("", "" + e);
                    }
                }
            } else {
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setTitle("Permission not granted!")
                        .setMessage("If you like to use dialpad then allow contact and call permission.")
                        .setPositiveButtonText("OK")
                        .setNegativeButtonText("Cancel")
                        .setRequestCode(1)
                        .show();


            }


        } else if (view.getId() == R.id.setting_main) {
            // Settings has no permission gate. tabid 1 is also the initial value, so a first click
            // is ignored only if movetokeypad failed before setting tabid to 2 during onCreate.
            if (tabid != 1) {
                try {

                    _IMG_setting.setImageResource(R.drawable.ic_settings_selected);
                    _Text_setting.setTextColor(Color.parseColor(Themehelper.info_text_color[0]));

                    final ImageView[] imgsrc = new ImageView[]{_IMG_fav, _IMG_rec, _IMG_con, _IMG_pad};
                    final TextView[] textsrc = new TextView[]{_Text_fav, _Text_rec, _Text_con, _Text_pad};
                    changefooter(imgsrc, textsrc, new int[]{R.drawable.favorites, R.drawable.recent, R.drawable.contacts, R.drawable.kypad});

                    _view_setting.setVisibility(View.GONE);

                    SavePreferences("activity", "setting");
                    // The separator stays hidden for settings, as it does for the keypad.
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, new DialerSettingsFragment()).commit();

                    tabid = 1;
                    Log.i("errrrrrrr", "setting");
                } catch (Exception e) {
                    Log.i("", "" + e);
                }

            }

        }

    }

    /**
     * Removes the app cache directory and everything in it. Any exception is swallowed, and no
     * result reaches the caller.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first, children before their directory, because File.delete fails on a
     * non-empty directory. Stops at the first entry that cannot be deleted and returns false,
     * leaving the remaining entries in place. Returns false for null or for a path that is neither
     * file nor directory, e.g. one that no longer exists.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Request code 1 comes from the permission dialogs in onClick. The three permissions are
     * requested under code 0, distinct from the code 1 that checkpermission uses.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        Log.i("requestCode", "" + requestCode);
        if (requestCode == 1) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS}, 0);
        }
    }

    /**
     * Cancel takes no action, so the current tab and its fragment stay as they were.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }
}
