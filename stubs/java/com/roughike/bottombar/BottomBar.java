package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garvevo.takemycar.R;

/**
 * Stand-in for BottomBar of com.roughike:bottom-bar (not served by any registry): a horizontal bar
 * whose tabs are the child views its layout declares, in order. Tapping a tab or
 * selectTabAtPosition selects it and tells the listener the tab's id. The selected tab stands on
 * orange (colorAccent); the others show the bar's own background, and every tab keeps the text
 * colour its layout gives.
 */
public class BottomBar extends LinearLayout {

    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabAtPosition(position);
                }
            });
        }

        // The first tab starts selected; the screen shows its content itself.
        showSelected(0);
    }

    /**
     * The listener is not called here: the screen shows its first tab itself.
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void selectTabAtPosition(int position) {
        showSelected(position);

        if (listener != null)
            listener.onTabSelected(getChildAt(position).getId());
    }

    public View getTabWithId(int tabId) {
        return findViewById(tabId);
    }

    private void showSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            boolean selected = i == position;

            tab.setSelected(selected);
            tab.setBackgroundColor(selected ? getResources().getColor(R.color.colorAccent, null) : Color.TRANSPARENT);
        }
    }
}
