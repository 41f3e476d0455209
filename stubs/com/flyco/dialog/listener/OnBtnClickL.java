// Stand-in for the button listener of FlycoDialog (com.flyco.dialog), which no reachable registry serves.
// MaterialDialog calls one per button.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
