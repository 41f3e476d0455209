/*
 * An intro slide that stays closed until the app may draw over other apps. Its button opens the
 * system overlay-permission screen for this package. canMoveFurther checks the permission
 * directly, so coming back from that screen with access granted is enough to pass.
 */
package universal.technology.tool.xcallerscreen.fragment;

import agency.tango.materialintroscreen.SlideFragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import universal.technology.tool.xcallerscreen.R;

public class Wellcome_slide2 extends SlideFragment {
    @Override
    public int backgroundColor() {
        return R.color.bg_screen2;
    }

    @Override
    public int buttonsColor() {
        return R.color.tut_btn;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean canMoveFurther() {

        return Settings.canDrawOverlays(getActivity());
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "Grant Overlay permission to move further";
    }
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView=inflater.inflate(R.layout.fragment_wellcome_slide2, container, false);
        //*************Check overlay Permission
        Button button=(Button)rootView.findViewById(R.id.btn_overlay);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing below API 23 or when overlay access is already granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(getActivity())) {
                        // The package: URI opens the settings page for this app's own entry rather
                        // than the full list.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getActivity().getPackageName()));
                        startActivity(intent);
                    }
                }
            }
        });
        return rootView;
    }

}
