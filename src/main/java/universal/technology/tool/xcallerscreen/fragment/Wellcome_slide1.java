/*
 * An intro slide that will not let the user move on until the app holds a set of runtime
 * permissions. Its grant button asks for them in one system request. canMoveFurther reads the
 * current grant state again on each call, and cantMoveFurtherErrorMessage supplies the text for
 * when it returns false. The slide keeps no state of its own, so a grant made anywhere else in the
 * app also unlocks it.
 */
package universal.technology.tool.xcallerscreen.fragment;

import agency.tango.materialintroscreen.SlideFragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import universal.technology.tool.xcallerscreen.R;

public class Wellcome_slide1 extends SlideFragment {

    /**
     * Both color methods return resource IDs from R.color, not resolved color values.
     */
    @Override
    public int backgroundColor() {
        return R.color.bg_screen1;
    }

    @Override
    public int buttonsColor() {
        return R.color.tut_btn;
    }

    @Override
    public boolean canMoveFurther() {
        // All six checks must return PERMISSION_GRANTED, and a single denial makes the whole
        // result false. BLUETOOTH, which the button also requests, is not tested here.
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) ==
                        PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) ==
                        PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS) ==
                        PackageManager.PERMISSION_GRANTED&&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;

    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "Allow permission to move further";
    }
    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public Wellcome_slide1() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView=inflater.inflate(R.layout.fragment_wellcome_slide1, container, false);
        Button button=(Button)rootView.findViewById(R.id.btn_grant);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs asynchronously and this class does not handle its result, so
                // the slide learns the outcome only through the next canMoveFurther check. 007 is
                // an octal literal with the value 7, used as the request code.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{
                                Manifest.permission.CALL_PHONE,
                                Manifest.permission.READ_SMS,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        }, 007
                );
            }
        });

        return rootView;
    }

}
