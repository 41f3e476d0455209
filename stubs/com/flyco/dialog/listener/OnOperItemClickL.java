// Stand-in for the item listener of FlycoDialog (com.flyco.dialog), which no reachable registry serves.
// ActionSheetDialog reports the tapped item here.
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
