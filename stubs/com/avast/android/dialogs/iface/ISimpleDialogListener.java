// Stand-in for the listener of the Android Styled Dialogs library (com.avast:android-styled-dialogs),
// which no reachable registry serves. The activity that shows a SimpleDialogFragment hears its buttons here.
package com.avast.android.dialogs.iface;

public interface ISimpleDialogListener {
    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
