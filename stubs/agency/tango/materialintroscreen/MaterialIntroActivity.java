// Stand-in for agency.tango.materialintroscreen.MaterialIntroActivity (material-intro-screen 0.0.x, served by no
// registry): shows the slides given to addSlide() one after another in a plain fragment container with a
// Next/Done button. A slide's next step goes on only when its canMoveFurther() is true; otherwise its
// cantMoveFurtherErrorMessage() is shown below it. After the last slide onFinish() is called; with no slide
// added it shows nothing and calls nothing. Its views are built in code, so it needs no resources of its own.
package agency.tango.materialintroscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaterialIntroActivity extends AppCompatActivity {

    private final List<SlideFragment> slides = new ArrayList<>();
    private int current = -1;
    private LinearLayout root;
    private FrameLayout container;
    private TextView message;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        message = new TextView(this);
        message.setBackgroundColor(Color.parseColor("#323232"));
        message.setTextColor(Color.WHITE);
        message.setPadding(32, 24, 32, 24);
        message.setVisibility(View.GONE);
        root.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        next = new Button(this);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveFurther();
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        root.addView(next, lp);
        setContentView(root);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The subclass adds its slides in onCreate, after super.onCreate.
        if (!slides.isEmpty()) {
            show(0);
        }
    }

    public void addSlide(SlideFragment slideFragment) {
        slides.add(slideFragment);
    }

    /** Called after the last slide. */
    public void onFinish() {
    }

    private void moveFurther() {
        SlideFragment slide = slides.get(current);
        if (!slide.canMoveFurther()) {
            message.setText(slide.cantMoveFurtherErrorMessage());
            message.setVisibility(View.VISIBLE);
            return;
        }
        if (current + 1 < slides.size()) {
            show(current + 1);
        } else {
            onFinish();
        }
    }

    private void show(int index) {
        current = index;
        SlideFragment slide = slides.get(index);
        message.setVisibility(View.GONE);
        root.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        next.setBackgroundColor(ContextCompat.getColor(this, slide.buttonsColor()));
        next.setText(index + 1 < slides.size() ? "Next" : "Done");
        getSupportFragmentManager().beginTransaction().replace(container.getId(), slide).commitNow();
    }

}
