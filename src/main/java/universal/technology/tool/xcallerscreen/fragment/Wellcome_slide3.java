/*
 * An intro slide that requires this app to be an enabled notification listener. The button sends
 * the user to the system listener settings. canMoveFurther then looks up which packages hold
 * listener access and passes only if this app's package name is among them.
 */
package universal.technology.tool.xcallerscreen.fragment;

import agency.tango.materialintroscreen.SlideFragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Set;

import universal.technology.tool.xcallerscreen.R;

public class Wellcome_slide3 extends SlideFragment {


    @Override
    public int backgroundColor() {
        return R.color.bg_screen3;
    }

    @Override
    public int buttonsColor() {
        return R.color.tut_btn;
    }

    @Override
    public boolean canMoveFurther() {

        // Returns the package names whose notification listeners are enabled in system settings.
        Set<String> enabledNotificationListeners =
                NotificationManagerCompat.getEnabledListenerPackages(getActivity());
        // The set is joined by toString() and searched for the package name as a substring, so a
        // set printed as [com.example.app, com.other] passes for com.example.app. An empty set
        // fails at once.
        if (!enabledNotificationListeners.isEmpty()&&
                enabledNotificationListeners.toString().contains(getActivity().getApplicationContext().getPackageName())) {

            return true;

        } else {
            return false;
        }
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "Grant Notification access to move further";
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_wellcome_slide3, container, false);
        // The listener-settings intent is not scoped to this package, so the user must find the
        // app in the full list.
        Button button = (Button) rootView.findViewById(R.id.btn_noti);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 22 the button does nothing. The listener settings screen is started in
                // a new task.
                if (Build.VERSION.SDK_INT >= 22) {
                    startActivity(new Intent(
                            Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
        return rootView;
    }

}
