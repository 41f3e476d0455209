// Stand-in for SwipeMenuCreator of SwipeMenuListView (com.baoyz.swipemenulistview), which no reachable registry
// serves. The list asks it to fill the menu of each new row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
