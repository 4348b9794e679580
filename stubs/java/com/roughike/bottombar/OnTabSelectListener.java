package com.roughike.bottombar;

import android.support.annotation.IdRes;

/**
 * Stand-in for OnTabSelectListener of com.roughike:bottom-bar (not served by any registry): told
 * the id of the tab that BottomBar selected.
 */
public interface OnTabSelectListener {
    void onTabSelected(@IdRes int tabId);
}
