/*
 * Builds the drawer's list view in code and forwards each tap to the holding activity. setup finds
 * the drawer's container by id in the activity's layout, so it can run only after that layout
 * exists. isDrawerOpen and closeDrawer act on the layout and container saved by setup, so they
 * depend on setup having run.
 */
package com.bratato.smartupdate.navigation;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bratato.smartupdate.R;

/**
 * The drawer's list of entries. The order of R.array.drawer_items is the order in which the
 * holding activity's onNavigationDrawerItemSelected reads the positions.
 */
public class NavigationDrawerFragment extends Fragment implements AdapterView.OnItemClickListener {
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer view whose open state is queried and closed.
     */
    private View mFragmentContainerView;
    private ActionBarDrawerToggle mDrawerToggle;
    ListView mDrawerList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code rather than inflated, so this view has no layout file.
        mDrawerList = new ListView(getActivity());
        mDrawerList.setBackgroundColor(getResources().getColor(R.color.white, null));
        mDrawerList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_items)));
        mDrawerList.setOnItemClickListener(this);
        return mDrawerList;
    }

    /**
     * Joins the fragment to the drawer: the toolbar's navigation button opens and closes it.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The toggle both opens and closes the drawer from the toolbar button and animates that
        // button's icon.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Makes the toolbar icon match whether the drawer is already open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored when the activity does not implement DrawerCallbacks.
        if (getActivity() instanceof DrawerCallbacks) {
            ((DrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(position);
        }
    }

    public boolean isDrawerOpen() {
        // Returns false before setup has run.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }
}
