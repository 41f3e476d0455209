// Stand-in for agency.tango.materialintroscreen.SlideFragment (material-intro-screen 0.0.x, served by no
// registry): one intro slide. MaterialIntroActivity shows it, paints the screen in backgroundColor() and its
// buttons in buttonsColor(), and moves past it only when canMoveFurther() is true.
package agency.tango.materialintroscreen;

import android.support.v4.app.Fragment;

public class SlideFragment extends Fragment {

    /** @return colour resource of the slide's background. */
    public int backgroundColor() {
        return android.R.color.white;
    }

    /** @return colour resource of the next/done button. */
    public int buttonsColor() {
        return android.R.color.darker_gray;
    }

    public boolean canMoveFurther() {
        return true;
    }

    public String cantMoveFurtherErrorMessage() {
        return "";
    }
}
