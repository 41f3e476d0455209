// Stand-in for SpotlightView of the Spotlight library (com.wooplr.spotlight), which no reachable registry serves.
// Lays a mask of the given colour over the activity with a clear circle round the target view, a line to it, and
// the heading and sub-heading next to it. A touch (or back, when so set) dismisses it, optionally clicking the
// target. Each usage id is shown once: shown ids are kept in SharedPreferences.
package com.wooplr.spotlight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SpotlightView extends FrameLayout {

    private static final String PREFS = "spotlight_usage_ids";

    /** Told when the user dismisses a spotlight. */
    public interface SpotlightListener {
        void onUserClicked(String usageId);
    }

    private final Activity activity;
    private final LinearLayout textBlock;
    private final TextView headingView;
    private final TextView subHeadingView;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View target;
    private String usageId;
    private boolean performClick;
    private boolean dismissOnTouch = true;
    private boolean dismissOnBackPress;
    private SpotlightListener listener;
    private final int[] targetBox = new int[4];

    SpotlightView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        linePaint.setStrokeWidth(dp(2));
        linePaint.setStyle(Paint.Style.STROKE);
        textBlock = new LinearLayout(activity);
        textBlock.setOrientation(LinearLayout.VERTICAL);
        headingView = new TextView(activity);
        subHeadingView = new TextView(activity);
        textBlock.addView(headingView);
        textBlock.addView(subHeadingView);
        addView(textBlock, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the spotlight with this usage id has been shown already. */
    public static boolean isShown(Context context, String usageId) {
        return usageId != null && prefs(context).getBoolean(usageId, false);
    }

    public String getUsageId() {
        return usageId;
    }

    /** Adds the spotlight over the activity; false when its usage id was shown before. */
    boolean showOnce() {
        if (isShown(activity, usageId)) {
            return false;
        }
        if (usageId != null) {
            prefs(activity).edit().putBoolean(usageId, true).apply();
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        requestFocus();
        return true;
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
            if (performClick && target != null) {
                target.performClick();
            }
            if (listener != null) {
                listener.onUserClicked(usageId);
            }
        }
    }

    private void measureTarget() {
        int[] mine = new int[2];
        int[] its = new int[2];
        getLocationInWindow(mine);
        target.getLocationInWindow(its);
        targetBox[0] = its[0] - mine[0];
        targetBox[1] = its[1] - mine[1];
        targetBox[2] = target.getWidth();
        targetBox[3] = target.getHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (target == null) {
            return;
        }
        measureTarget();
        int height = bottom - top;
        int gap = dp(40);
        int blockHeight = textBlock.getMeasuredHeight();
        int centerY = targetBox[1] + targetBox[3] / 2;
        int y = centerY < height / 2 ? targetBox[1] + targetBox[3] + gap : targetBox[1] - gap - blockHeight;
        y = Math.max(0, Math.min(y, height - blockHeight));
        textBlock.layout(dp(16), y, right - left - dp(16), y + blockHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (target != null) {
            float cx = targetBox[0] + targetBox[2] / 2f;
            float cy = targetBox[1] + targetBox[3] / 2f;
            float radius = Math.max(targetBox[2], targetBox[3]) / 2f + dp(8);
            mask.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.drawPath(mask, maskPaint);
            canvas.drawCircle(cx, cy, radius, linePaint);
            float textY = textBlock.getTop() > cy ? textBlock.getTop() : textBlock.getBottom();
            canvas.drawLine(cx, cy + (textY > cy ? radius : -radius), cx, textY, linePaint);
        } else {
            canvas.drawPath(mask, maskPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && dismissOnBackPress) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static class Builder {
        private final SpotlightView view;

        public Builder(Activity activity) {
            view = new SpotlightView(activity);
        }

        /**
         * The five builder methods from here through enableDismissAfterShown ignore their argument
         * and only return the builder. In the Spotlight library, the durations and the reveal
         * switch drive the intro, text fade-in and line animations, and enableDismissAfterShown
         * holds off dismissal until the spotlight has finished showing. Here the spotlight appears
         * all at once, with no animation.
         */
        public Builder introAnimationDuration(long duration) {
            return this;
        }

        public Builder enableRevealAnimation(boolean enable) {
            return this;
        }

        public Builder fadeinTextDuration(long duration) {
            return this;
        }

        public Builder lineAnimDuration(long duration) {
            return this;
        }

        public Builder enableDismissAfterShown(boolean enable) {
            return this;
        }

        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        public Builder headingTvColor(int color) {
            view.headingView.setTextColor(color);
            return this;
        }

        public Builder headingTvSize(int sizeSp) {
            view.headingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            return this;
        }

        public Builder headingTvText(String text) {
            view.headingView.setText(text);
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            view.subHeadingView.setTextColor(color);
            return this;
        }

        public Builder subHeadingTvSize(int sizeSp) {
            view.subHeadingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            return this;
        }

        public Builder subHeadingTvText(String text) {
            view.subHeadingView.setText(text);
            return this;
        }

        public Builder maskColor(int color) {
            view.maskPaint.setColor(color);
            return this;
        }

        public Builder lineAndArcColor(int color) {
            view.linePaint.setColor(color);
            return this;
        }

        public Builder target(View target) {
            view.target = target;
            return this;
        }

        public Builder dismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder dismissOnBackPress(boolean dismissOnBackPress) {
            view.dismissOnBackPress = dismissOnBackPress;
            return this;
        }

        public Builder usageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public Builder setConfiguration(SpotlightConfig config) {
            maskColor(config.getMaskColor());
            headingTvColor(config.getHeadingTvColor());
            subHeadingTvColor(config.getSubHeadingTvColor());
            lineAndArcColor(config.getLineAndArcColor());
            dismissOnBackPress(config.isDismissOnBackpress());
            return this;
        }

        public Builder setListener(SpotlightListener listener) {
            view.listener = listener;
            return this;
        }

        /** Shows the spotlight unless its usage id was shown before. */
        public SpotlightView show() {
            view.showOnce();
            return view;
        }
    }
}
