/*
 * Callback by which the drawer list reports the index the user tapped.
 */
package com.bratato.smartupdate.navigation;

/**
 * Implemented by the activity that holds the navigation drawer. The position is the entry's index
 * in the drawer list.
 */
public interface DrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);
}
