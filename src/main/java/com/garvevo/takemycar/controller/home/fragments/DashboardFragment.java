/*
 * Home dashboard with four buttons and a menu image. Two buttons start activities (history and
 * current services). The other two switch the host's bottom bar to another tab, and the image
 * opens the navigation drawer. It uses HomeActivity's bottomBar and drawerLayout fields directly,
 * so it must be hosted by that activity.
 */
package com.garvevo.takemycar.controller.home.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.controller.history.HistoryActivity;
import com.garvevo.takemycar.controller.home.CurrentServicesActivity;
import com.garvevo.takemycar.controller.home.HomeActivity;

public class DashboardFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the view built in onCreateView, so the null check only guards against
        // a missing layout.
        View rootView = this.getView();
        if (rootView != null) {
            Button dashboardHistory = rootView.findViewById(R.id.dashboardHistory);
            dashboardHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DashboardFragment.this.getActivity(), HistoryActivity.class);
                    DashboardFragment.this.startActivity(intent);
                }
            });
            Button dashboardTodayServices = rootView.findViewById(R.id.dashboardTodayServices);
            dashboardTodayServices.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DashboardFragment.this.getActivity(), CurrentServicesActivity.class);
                    DashboardFragment.this.startActivity(intent);
                }
            });
            Button dashboardAddService = rootView.findViewById(R.id.dashboardAddService);
            // This button starts no activity; it selects tab index 3 on the host's bottom bar,
            // which swaps the shown fragment there.
            dashboardAddService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomeActivity)DashboardFragment.this.getActivity()).bottomBar.selectTabAtPosition(3);
                }
            });
            Button dashboardFutureServices = rootView.findViewById(R.id.dashboardFutureServices);
            // Selects tab index 2 on the host's bottom bar instead of starting an activity.
            dashboardFutureServices.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((HomeActivity)DashboardFragment.this.getActivity()).bottomBar.selectTabAtPosition(2);
                }
            });

            final ImageView dashboardMenuImage = rootView.findViewById(R.id.dashboardMenuImage);
            // A touch listener, not a click listener, so openDrawer runs for each touch event
            // delivered to the image, not only for a completed tap.
            dashboardMenuImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ((HomeActivity)DashboardFragment.this.getActivity()).drawerLayout.openDrawer(Gravity.LEFT);
                    // Returning false leaves the event unconsumed, so the image's own touch
                    // handling still gets it.
                    return false;
                }
            });
        }
    }
}
