// Stand-in for the list swipe library's callback: which rows may be swiped, and what a swipe does.
package com.libs;

import android.widget.ListView;

public interface TouchCallback {
    boolean isSwipeable(int position);

    void onSwipeLeft(ListView listView, int[] positions);

    void onSwipeRight(ListView listView, int[] positions);
}
