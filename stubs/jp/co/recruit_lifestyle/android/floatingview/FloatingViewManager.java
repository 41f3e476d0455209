// Stand-in for FloatingViewManager of the FloatingView library (jp.co.recruit_lifestyle.android.floatingview),
// which no reachable registry serves. Puts each given view in its own overlay window (TYPE_PHONE: the app targets
// SDK 25) that the user can drag. While dragging, a trash icon shows at the bottom of the screen (the action
// icon when the view is over it). When a touch ends the listener hears onTouchFinished; a view dropped on the
// trash is removed, and once no view is left the listener hears onFinishFloatingView. A tap without a drag
// reaches the view's own click listener. Display modes: SHOW_ALWAYS shows the views, HIDE_ALWAYS hides them,
// HIDE_FULLSCREEN shows them (this stand-in cannot see other apps going full screen).
package jp.co.recruit_lifestyle.android.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FloatingViewManager {

    public static final int DISPLAY_MODE_SHOW_ALWAYS = 1;
    public static final int DISPLAY_MODE_HIDE_ALWAYS = 2;
    public static final int DISPLAY_MODE_HIDE_FULLSCREEN = 3;

    /** Where and how a floating view is placed. */
    public static class Options {
        /** How far (px) the view may stick out past the screen edges. */
        public int overMargin;
        /** Start position (px from the left and top); MIN_VALUE means the default place. */
        public int floatingViewX = Integer.MIN_VALUE;
        public int floatingViewY = Integer.MIN_VALUE;
    }

    private final Context context;
    private final FloatingViewListener listener;
    private final WindowManager windowManager;
    private final List<FloatingFrame> floatingViews = new ArrayList<>();
    private int fixedTrashIconId;
    private int actionTrashIconId;
    private ImageView trashView;
    private WindowManager.LayoutParams trashParams;
    private int displayMode = DISPLAY_MODE_SHOW_ALWAYS;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.context = context;
        this.listener = listener;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setFixedTrashIconImage(int resId) {
        fixedTrashIconId = resId;
    }

    public void setActionTrashIconImage(int resId) {
        actionTrashIconId = resId;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        for (FloatingFrame frame : floatingViews) {
            frame.setVisibility(displayMode == DISPLAY_MODE_HIDE_ALWAYS ? View.GONE : View.VISIBLE);
        }
    }

    private DisplayMetrics metrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    private static WindowManager.LayoutParams overlayParams(int flags) {
        @SuppressWarnings("deprecation")
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, flags, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    public void addViewToWindow(View view, Options options) {
        DisplayMetrics metrics = metrics();
        WindowManager.LayoutParams params = overlayParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        params.x = options.floatingViewX != Integer.MIN_VALUE ? options.floatingViewX : -options.overMargin;
        params.y = options.floatingViewY != Integer.MIN_VALUE ? options.floatingViewY : metrics.heightPixels / 2;
        FloatingFrame frame = new FloatingFrame(context, params, options.overMargin);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frame.addView(view);
        frame.setVisibility(displayMode == DISPLAY_MODE_HIDE_ALWAYS ? View.GONE : View.VISIBLE);
        floatingViews.add(frame);
        windowManager.addView(frame, params);
    }

    /** Removes the floating view that holds this view; with none left, the listener hears onFinishFloatingView. */
    public void removeViewToWindow(View view) {
        for (FloatingFrame frame : new ArrayList<>(floatingViews)) {
            if (frame == view || frame.indexOfChild(view) >= 0) {
                floatingViews.remove(frame);
                windowManager.removeViewImmediate(frame);
            }
        }
        if (floatingViews.isEmpty() && listener != null) {
            listener.onFinishFloatingView();
        }
    }

    public void removeAllViewToWindow() {
        hideTrash();
        for (FloatingFrame frame : floatingViews) {
            windowManager.removeViewImmediate(frame);
        }
        floatingViews.clear();
    }

    private void showTrash() {
        if (trashView != null || fixedTrashIconId == 0) {
            return;
        }
        DisplayMetrics metrics = metrics();
        int size = (int) (64 * metrics.density);
        trashView = new ImageView(context);
        trashView.setImageResource(fixedTrashIconId);
        trashParams = overlayParams(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        trashParams.width = size;
        trashParams.height = size;
        trashParams.x = (metrics.widthPixels - size) / 2;
        trashParams.y = metrics.heightPixels - size - (int) (32 * metrics.density);
        windowManager.addView(trashView, trashParams);
    }

    private void hideTrash() {
        if (trashView != null) {
            windowManager.removeViewImmediate(trashView);
            trashView = null;
        }
    }

    private boolean isOverTrash(FloatingFrame frame, WindowManager.LayoutParams params) {
        if (trashView == null) {
            return false;
        }
        float cx = params.x + frame.getWidth() / 2f;
        float cy = params.y + frame.getHeight() / 2f;
        float tx = trashParams.x + trashParams.width / 2f;
        float ty = trashParams.y + trashParams.height / 2f;
        return Math.hypot(cx - tx, cy - ty) < trashParams.width;
    }

    /** The window of one floating view: drags it, and passes a tap on to the view. */
    private class FloatingFrame extends FrameLayout {
        private final WindowManager.LayoutParams params;
        private final int overMargin;
        private final int touchSlop;
        private float downRawX;
        private float downRawY;
        private int downX;
        private int downY;
        private boolean dragging;

        FloatingFrame(Context context, WindowManager.LayoutParams params, int overMargin) {
            super(context);
            this.params = params;
            this.overMargin = overMargin;
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = ev.getRawX();
                    downRawY = ev.getRawY();
                    downX = params.x;
                    downY = params.y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getRawX() - downRawX;
                    float dy = ev.getRawY() - downRawY;
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        showTrash();
                    }
                    if (dragging) {
                        DisplayMetrics metrics = metrics();
                        params.x = clamp(downX + (int) dx, -overMargin, metrics.widthPixels - getWidth() + overMargin);
                        params.y = clamp(downY + (int) dy, -overMargin, metrics.heightPixels - getHeight() + overMargin);
                        windowManager.updateViewLayout(this, params);
                        if (trashView != null) {
                            trashView.setImageResource(isOverTrash(this, params) && actionTrashIconId != 0
                                    ? actionTrashIconId : fixedTrashIconId);
                        }
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // In this stub a dropped view stays exactly where it was released. The
                    // FloatingView library, by default, moves a released view to the nearer side
                    // edge of the screen.
                    if (dragging) {
                        dragging = false;
                        boolean finishing = isOverTrash(this, params);
                        hideTrash();
                        if (listener != null) {
                            listener.onTouchFinished(finishing, params.x, params.y);
                        }
                        if (finishing) {
                            removeViewToWindow(this);
                        }
                        return true;
                    }
                    if (listener != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        listener.onTouchFinished(false, params.x, params.y);
                    }
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }

        private int clamp(int value, int min, int max) {
            return Math.max(min, Math.min(value, Math.max(min, max)));
        }
    }
}
