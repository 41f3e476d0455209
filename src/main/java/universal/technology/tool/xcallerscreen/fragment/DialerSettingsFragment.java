/*
 * Shows the app's settings screen as a fragment, with rows that open other screens or store pages
 * and three switches backed by boolean preferences. onCreateView finds every view, restores the
 * switches from the private "pref" file, then attaches listeners, so each later toggle writes its
 * key straight back. Each row click goes through onClick, which branches on the view id to build
 * and start an intent. Theme colours come from the first entry of the Themehelper arrays.
 */
package universal.technology.tool.xcallerscreen.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import universal.technology.tool.xcallerscreen.R;
import universal.technology.tool.xcallerscreen.helpers.Themehelper;
import universal.technology.tool.xcallerscreen.helpers.pref_keys;
import universal.technology.tool.xcallerscreen.other.BlockList;
import universal.technology.tool.xcallerscreen.other.CBDialog_SettingsActivity;
import universal.technology.tool.xcallerscreen.other.CallScreenSettingsActivity;
import universal.technology.tool.xcallerscreen.splash.HPrivacy_Policy_activity;

/**
 * Acts as the click listener for all registered rows and as a thread exception handler that only
 * logs.
 */
public class DialerSettingsFragment extends Fragment implements View.OnClickListener,Thread.UncaughtExceptionHandler {
    View rootView;
    /**
     * Tappable setting rows; nine of them are registered with this fragment in onCreateView, and
     * onClick tells them apart by view id.
     */
    RelativeLayout _Rel_root,_Rel_check,_Rel_blocklist,_Rel_more ,_Rel_rate,_Rel_share,_Rel_like,_Rel_privacy,_Rel_toolbar,_Rel_callback,_Rel_callscreen;
    /**
     * Each switch mirrors one boolean key in the "pref" file: direct call, number-only display and
     * international format.
     */
    SwitchButton _Switch_onetap,_Switchdisp,_SwitchInternational;
    /**
     * Shared by several onClick branches and overwritten on each use; it holds no state between
     * clicks.
     */
    Intent launchIntent;
    TextView _Text_head;
    View _view_setting;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_dialer_pref_with_actionbar, container, false);
        _Text_head=(TextView)rootView.findViewById(R.id.allcon);
        _view_setting=rootView.findViewById(R.id.view_setting);
        _Rel_root=(RelativeLayout) rootView.findViewById(R.id.lyout_root);
        _Rel_rate= (RelativeLayout) rootView.findViewById(R.id.lyout_rate);
        _Rel_share= (RelativeLayout) rootView.findViewById(R.id.lyout_Share);
        _Rel_like= (RelativeLayout) rootView.findViewById(R.id.lyout_like);
        _Rel_more= (RelativeLayout) rootView.findViewById(R.id.lyout_more);
        _Rel_privacy= (RelativeLayout) rootView.findViewById(R.id.lyout_privacy);
        _Rel_check= (RelativeLayout) rootView.findViewById(R.id.lyout_checkforupdate);
        _Rel_blocklist= (RelativeLayout) rootView.findViewById(R.id.lyout_blocklist);
        _Rel_toolbar= (RelativeLayout) rootView.findViewById(R.id.lyout_toolbar);
        _Rel_callback= (RelativeLayout) rootView.findViewById(R.id.lyout_callback);
        _Rel_callscreen= (RelativeLayout) rootView.findViewById(R.id.lyout_callscreen);
        _Switch_onetap= (SwitchButton) rootView.findViewById(R.id.switch_onetap);
        _Switchdisp= (SwitchButton) rootView.findViewById(R.id.switch_display);
        _SwitchInternational= (SwitchButton) rootView.findViewById(R.id.switch_international);
        /**  ---------------- Dialer features -------------------------    **/
        setswitchvalue();

        // Rows without a listener here, such as the toolbar and root, do nothing when tapped.
        _Rel_rate.setOnClickListener(this);
        _Rel_share.setOnClickListener(this);
        _Rel_like.setOnClickListener(this);
        _Rel_more.setOnClickListener(this);
        _Rel_privacy.setOnClickListener(this);
        _Rel_check.setOnClickListener(this);
        _Rel_blocklist.setOnClickListener(this);
        _Rel_callback.setOnClickListener(this);
        _Rel_callscreen.setOnClickListener(this);

        _Switch_onetap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes on every toggle, so the stored value always follows the switch without
                // needing a save step.
                SavePreferences(pref_keys.directcall,isChecked);
            }
        });


        _Switchdisp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SavePreferences(pref_keys.onlynumber,isChecked);
            }
        });


        _SwitchInternational.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SavePreferences(pref_keys.formate,isChecked);
            }
        });
        // parseColor throws IllegalArgumentException if the theme string is not a valid colour
        // such as "#RRGGBB".
        _Rel_root.setBackgroundColor(Color.parseColor(Themehelper.setting_back_color[0]));

        // Fixed colour, applied regardless of the theme arrays.
        _Rel_toolbar.setBackgroundColor(Color.parseColor("#e9e8ec"));
        _Text_head.setTextColor(Color.parseColor(Themehelper.text_color[0]));
        _view_setting.setBackgroundColor(Color.parseColor(Themehelper.saparator[0]));
        return rootView;
    }


    /**
     * Writes one boolean to the private "pref" file; commit is synchronous, so the value is on
     * disk before the listener returns. Needs an attached activity, because getActivity() is used
     * for the preferences.
     */
    private void SavePreferences(String key, Boolean value) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns defaultvalue when the key has never been written, so a fresh install shows the
     * defaults passed in setswitchvalue.
     */
    private Boolean getpreferences(String key,Boolean defaultvalue) {
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultvalue);
    }
    /**
     * Defaults are off, on and off respectively. It runs before the listeners are attached, so
     * restoring the switches does not call SavePreferences.
     */
    private void setswitchvalue() {
        _Switch_onetap.setChecked(getpreferences(pref_keys.directcall, false));
        _Switchdisp.setChecked(getpreferences(pref_keys.onlynumber, true));
        _SwitchInternational.setChecked(getpreferences(pref_keys.formate, false));
    }

    @Override
    public void onClick(View v) {
        // Read once and used by the rate, share and check-for-update branches.
        String packageName = getActivity().getPackageName();

        switch (v.getId()){

            case R.id.lyout_rate:
                // The market scheme opens the store app; if no app handles it,
                // ActivityNotFoundException sends the user to the store's web page for the same
                // package instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }catch (NullPointerException ne){
                    Toast.makeText(getActivity(),"Please try again!",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lyout_like:
                launchIntent = new Intent(Intent.ACTION_VIEW);

                launchIntent.setData(Uri.parse("https://www.facebook.com/sample-page-000/"));

                startActivity(launchIntent);
                break;

            case R.id.lyout_Share:
                String appName=getResources().getString(R.string.app_name);
                // The body names the app twice and ends with the store listing URL for this
                // package, so the recipient gets a direct link.
                String shareBody = "New Free "+appName+" on GOOGLE PLAY Download Now "+appName+" https://play.google.com/store/apps/details?id=" + packageName;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                // Plain-text ACTION_SEND lets the system offer every app that accepts shared text.
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(sharingIntent);
                break;

            case R.id.lyout_more:
                try {
                    // Searches the store by publisher name, with a web developer-page fallback
                    // when the store app is not installed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "Sample+Studio")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + "Sample+Studio")));
                }
                break;

            case R.id.lyout_blocklist:
                launchIntent = new Intent(getActivity(), BlockList.class);
                startActivity(launchIntent);
                // Called right after startActivity so the new screen slides in from the right
                // instead of using the default transition.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.lyout_callback:
                launchIntent = new Intent(getActivity(), CBDialog_SettingsActivity.class);
                startActivity(launchIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.lyout_callscreen:
                launchIntent = new Intent(getActivity(), CallScreenSettingsActivity.class);
                startActivity(launchIntent);
                // Finishing the host activity means Back from the call screen settings does not
                // return to this screen.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.lyout_checkforupdate:
                packageName=getActivity().getPackageName();
                try {
                    // Same store-page route as the rate row, with the same web and toast
                    // fallbacks.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }catch (NullPointerException ne){
                    Toast.makeText(getActivity(),"Please try again!",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lyout_privacy:
                // Opens the in-app privacy screen with the default transition.
                Intent privacy=new Intent(getActivity(),HPrivacy_Policy_activity.class);
                startActivity(privacy);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The stack trace is printed into a StringWriter so the full trace can be logged as one
        // error-level message; nothing is rethrown.
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        String message = writer.toString();
        printWriter.close();
        Log.e("errrrrrrr",""+message);
    }
}
