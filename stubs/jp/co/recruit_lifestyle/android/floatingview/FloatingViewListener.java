// Stand-in for FloatingViewListener of the FloatingView library (jp.co.recruit_lifestyle.android.floatingview),
// which no reachable registry serves. FloatingViewManager tells its owner when a drag ends and when no floating
// view is left.
package jp.co.recruit_lifestyle.android.floatingview;

public interface FloatingViewListener {
    void onFinishFloatingView();

    void onTouchFinished(boolean isFinishing, int x, int y);
}
