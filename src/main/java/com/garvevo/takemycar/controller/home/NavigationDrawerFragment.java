/*
 * Fills the drawer header with the signed-in user's image, name and email from Manager.shared().
 * It turns the four drawer buttons into onNavigationDrawerItemSelected calls on the host with
 * fixed positions 0, 2, 3 and 4. The host is cast and stored in onAttach and cleared in onDetach,
 * so those calls work only while the fragment is attached. HomeActivity finds this fragment in its
 * layout and then calls setUp and setContext.
 */
package com.garvevo.takemycar.controller.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvevo.takemycar.R;
import com.garvevo.takemycar.model.network.manager.Manager;
import com.garvevo.takemycar.model.utils.Configuration;
import com.squareup.picasso.Picasso;

public class NavigationDrawerFragment extends Fragment {

    /**
     * The host activity, set in onAttach and null after onDetach.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    /**
     * Set only through setContext and used to get Picasso for the profile image.
     */
    private Context context;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time with a
            // clearer message, rather than at the first button tap.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to container itself.
        return inflater.inflate(R.layout.drawer_home, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // getView returns the view just created, the same object as the view parameter.
        final View v = getView();

        if (v != null) {

            // The image loads only when the user has an address; the name and email below are
            // filled either way. The user must already be loaded into Manager, since this check
            // sits outside the try.
            if ( Manager.shared().getUser().getAddress() != null ) {
                try {
                    String profileImageUrl = Manager.shared().getUser().getImage();
                    // A null or empty URL skips loading and keeps the layout's default image.
                    if (profileImageUrl != null && !profileImageUrl.equalsIgnoreCase("")) {
                        ImageView profileImage = v.findViewById(R.id.profile_image);
                        Picasso.with(context).load(profileImageUrl).into(profileImage);
                    }
                } catch ( Exception e ){
                    // The error is logged with its message, and the name, email and buttons are
                    // still set up.
                    Log.e( Configuration.TAG, e.getLocalizedMessage());
                }
            }

            TextView menuUserName = v.findViewById(R.id.menuUserName);
            menuUserName.setText( Manager.shared().getUser().getFullname() );

            TextView menuUserEmail = v.findViewById(R.id.menuUserEmail);
            menuUserEmail.setText( Manager.shared().getUser().getEmail() );

            // menuItem is reused for three buttons. Each listener is attached before the variable
            // is reassigned, so each button keeps its own position.
            Button menuItem = v.findViewById(R.id.menuHowItWorks);

            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbacks.onNavigationDrawerItemSelected(2);
                }
            });

            Button profileButton = v.findViewById(R.id.menuProfile);

            profileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbacks.onNavigationDrawerItemSelected(0);
                }
            });

            menuItem = (Button) v.findViewById( R.id.menuLogout );
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbacks.onNavigationDrawerItemSelected(3);
                }
            });

            menuItem = (Button) v.findViewById( R.id.menuContactSupport );
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallbacks.onNavigationDrawerItemSelected(4);
                }
            });
        }
    }

    /**
     * Stores the context that Picasso uses. HomeActivity passes itself.
     */
    public void setContext(Context context_)
    {
        context = context_;
    }

    /**
     * Needs the fragment attached, since getActivity is used to find the container view by
     * fragmentId. It also keeps the drawer layout given.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    /**
     * Implemented by the host activity, which decides what each position number does.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
