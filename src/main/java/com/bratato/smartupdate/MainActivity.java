/*
 * Shows a drawer-driven list of installed packages and hands the tapped package name to a detail
 * screen. onCreate starts crash reporting, wires the drawer and toolbar, may show a rating prompt,
 * loads ads, then calls listApplication. listApplication and listSystem each refill listAppSystem
 * and attach a new adapter. Both adapters read listAppSystem and the shared manager and info
 * fields, so the list and manager must be set before an adapter is attached. Drawer positions 0
 * and 1 switch between the two lists; the other positions open further screens, device settings or
 * a share chooser.
 */
package com.bratato.smartupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.bratato.smartupdate.navigation.DrawerCallbacks;
import com.bratato.smartupdate.navigation.NavigationDrawerFragment;
import com.bratato.smartupdate.ratingstar.FiveStarsDialog;
import com.bratato.smartupdate.utils.PersistentUser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener, DrawerCallbacks {
    /**
     * Scratch list for listSystem: it holds the user-installed package names that are then removed
     * from listAppSystem. listApplication only clears it.
     */
    List<String> listInstall = new ArrayList<>();
    /**
     * Backing list for both adapters and for onItemClick. A ListView position indexes straight
     * into it, so it must not change while an adapter built on it is shown.
     */
    List<String> listAppSystem = new ArrayList<>();
    /**
     * Assigned by both list methods and read by the adapters' getView, so a list method must run
     * before any row is bound.
     */
    PackageManager manager;
    List<ApplicationInfo> packages;
    List<PackageInfo> packs;
    /**
     * Either "Application List" or "System List", passed as an extra so the detail screen knows
     * which list the tap came from.
     */
    String listTitle;
    TextView textSubTitle;
    int launchCount;
    public static SharedPreferences preferences;
    /**
     * Static, so it outlives a recreated activity in the same process. It is true after a
     * successful increment and false again once the dialog is shown.
     */
    public static boolean valueOfLaunchCountModified = false;
    /**
     * Overwritten on every row bind by whichever adapter is active, so it only holds the package
     * of the last bound row.
     */
    PackageInfo info;
    private InterstitialAd intAd;
    private AdView adView;
    /**
     * One request object serves both the banner and the interstitial.
     */
    private AdRequest adRequest;
    String date;
    ListView lv;
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        setContentView(R.layout.activity_main);
        mContext = this;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mNavigationNavDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        mNavigationNavDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);
        /* for rating */
        if (!PersistentUser.isRating(mContext)) {
            // The stored count is read on every onCreate, so a recreated activity that skips the
            // increment still tests the count of its launch.
            preferences = getPreferences(MODE_PRIVATE);
            // A missing key reads as 0, so the first counted launch stores 1.
            launchCount = preferences.getInt("launchCount", 0);
            if (!valueOfLaunchCountModified) {
                // commit() writes synchronously and returns whether it succeeded. The flag is
                // raised only on success, so a failed write never triggers the dialog. Example:
                // stored 2, ++ gives 3, commit succeeds, flag true, and the check below shows the
                // dialog.
                if (preferences.edit().putInt("launchCount", ++launchCount).commit()) {
                    valueOfLaunchCountModified = true;
                }
            }
            if (launchCount % 3 == 0 && valueOfLaunchCountModified) {
                // Cleared before showing, so the next onCreate counts again. Example: the count
                // goes 3 (dialog), then 4, 5, then 6 (dialog).
                valueOfLaunchCountModified = false;
                ShowDialog();
            }
        }
        /* for ad */
        MobileAds.initialize(this, getResources().getString(R.string.id_ads_mobile));
        date = new SimpleDateFormat("yyyy").format(new Date());
        // Sets the birthday to February 1 of the current year minus 14, because GregorianCalendar
        // months start at 0. The request is also tagged for child-directed treatment.
        adRequest = new AdRequest.Builder().setBirthday(new GregorianCalendar((Integer.parseInt(date)) - 14, 1, 1).getTime()).tagForChildDirectedTreatment(true).build();
        adView = (AdView) findViewById(R.id.adsView);
        adView.loadAd(adRequest);
        // The banner becomes visible only once an ad has loaded, so a failed load leaves its view
        // as the layout set it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        intAd = new InterstitialAd(this);
        intAd.setAdUnitId(getResources().getString(R.string.id_ads_interstitial));
        intAd.loadAd(adRequest);
        // The user-installed list is the screen shown at start.
        listApplication();
    }

    /**
     * Lists packages that lack the system flag and have a non-empty label, then shows them with
     * ImageAdapterApplication.
     */
    public void listApplication() {
        listAppSystem.clear();
        listInstall.clear();
        listTitle = "Application List";
        textSubTitle = (TextView) findViewById(R.id.textSubView);
        textSubTitle.setText("Application List By Droid Art Studio");
        lv = (ListView) findViewById(R.id.placelist);
        manager = getPackageManager();
        // Flags 0 request basic package info only; the application flags and labels used below
        // come from applicationInfo.
        packs = manager.getInstalledPackages(0);

        for (PackageInfo packInfo : packs) {
            if (packInfo != null) {
                // Bitwise test of FLAG_SYSTEM: a zero result means the package is not a system
                // app.
                if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    CharSequence labelCS = packInfo.applicationInfo.loadLabel(manager);
                    Log.e("pkgMgr", labelCS.length() + "");
                    if (labelCS != null) {
                        String labelStr = labelCS.toString();
                        // A package whose label loads as an empty string is left out of this list.
                        if (labelStr.length() > 0) {
                            listAppSystem.add(packInfo.packageName);
                            Log.e("pkgMgr", packInfo.packageName);
                        }
                    }
                }
            }
        }
        // A fresh adapter per call. It reads listAppSystem live rather than taking a copy.
        ImageAdapterApplication imgApp = new ImageAdapterApplication(this);
        lv.setAdapter(imgApp);
        lv.setOnItemClickListener(this);
    }

    /**
     * Shows every installed application minus the ones listApplication would show. Example:
     * installed {a, b, c} where only a is non-system with a label gives listInstall {a} and shows
     * {b, c}. Non-system packages with an empty label therefore land here.
     */
    public void listSystem() {
        listAppSystem.clear();
        listInstall.clear();
        listTitle = "System List";
        textSubTitle = (TextView) findViewById(R.id.textSubView);
        textSubTitle.setText("System List By Droid Art Studio");
        lv = (ListView) findViewById(R.id.placelist);
        manager = getPackageManager();
        // Every installed application's package name goes into listAppSystem first; the loop below
        // picks out which to drop.
        packages = manager.getInstalledApplications(PackageManager.GET_META_DATA);
        packs = manager.getInstalledPackages(0);
        for (ApplicationInfo packageInfo : packages) {
            listAppSystem.add(packageInfo.packageName);
        }

        for (PackageInfo packInfo : packs) {
            if (packInfo != null) {
                if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    CharSequence labelCS = packInfo.applicationInfo.loadLabel(manager);
                    Log.e("pkgMgr", labelCS.length() + "");
                    if (labelCS != null) {
                        String labelStr = labelCS.toString();
                        if (labelStr.length() > 0) {
                            listInstall.add(packInfo.packageName);
                            Log.e("pkgMgr", packInfo.packageName);
                        }
                    }
                }
            }
        }
        for (int i = 0; i < listInstall.size(); i++) {
            // Passing a String selects List.remove(Object), which removes the first equal element
            // rather than an index.
            listAppSystem.remove(listInstall.get(i));
        }
        Log.e("pkgSize", listAppSystem.size() + "");
        ImageAdapterSystem imgSys = new ImageAdapterSystem(this);
        lv.setAdapter(imgSys);
        lv.setOnItemClickListener(this);
    }

    /**
     * The position is valid for listAppSystem because both adapters report its size as their
     * count.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(this, AppActivity.class);
        // The receiving activity reads the package name under "DetailAPK" and the list title under
        // "listTitle".
        intent.putExtra("DetailAPK", listAppSystem.get(position));
        intent.putExtra("listTitle", listTitle);
        startActivity(intent);

        // Called after startActivity so that the slide animation applies to this transition.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }

    /**
     * Both are assigned in onCreate, and the drawer fragment must be found there before
     * onBackPressed or drawer callbacks can use it.
     */
    private NavigationDrawerFragment mNavigationNavDrawerFragment;
    private Toolbar mToolbar;

    /**
     * Binds one row per name in listAppSystem, showing icon, label, package name and version. Its
     * logic is the same as ImageAdapterApplication.
     */
    public class ImageAdapterSystem extends BaseAdapter {

        private LayoutInflater mInflater;

        public ImageAdapterSystem(Context c) {
            mInflater = LayoutInflater.from(c);
        }


        @Override
        public int getCount() {
            return listAppSystem.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null and 0 for items; clicks depend on the position alone, so nothing reads
            // these.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when no recycled view is offered. Its child views are
            // cached in a ViewHolder stored as the tag, which avoids repeated findViewById on
            // reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_update, null);
                holder = new ViewHolder();
                holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                holder.txtPackage = (TextView) convertView.findViewById(R.id.txtPackage);
                holder.txtVersion = (TextView) convertView.findViewById(R.id.txtVersion);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // info is an activity field shared by both adapters. If the lookup throws, it is set
            // to null, which clears the row's name and version.
            try {
                info = manager.getPackageInfo(listAppSystem.get(position), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                info = null;
            }
            // The icon stays null if the package is gone, and setImageDrawable(null) then clears a
            // recycled row's old icon.
            Drawable icon = null;
            try {
                icon = getPackageManager().getApplicationIcon(listAppSystem.get(position));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            holder.imgIcon.setImageDrawable(icon);
            // The label is loaded again on each bind. A null info shows an empty name instead of
            // throwing.
            holder.txtName.setText(info == null ? "" : "" + info.applicationInfo.loadLabel(getPackageManager()).toString());
            holder.txtPackage.setText("" + listAppSystem.get(position));
            holder.txtVersion.setText(info == null ? "" : "Version " + info.versionName);
            return convertView;
        }

        class ViewHolder {
            ImageView imgIcon;
            TextView txtName;
            TextView txtPackage;
            TextView txtVersion;
        }
    }

    /**
     * Same binding as ImageAdapterSystem, used for the user-installed list. It also writes the
     * shared info field.
     */
    public class ImageAdapterApplication extends BaseAdapter {

        private LayoutInflater mInflater;

        public ImageAdapterApplication(Context c) {
            mInflater = LayoutInflater.from(c);
        }


        @Override
        public int getCount() {
            return listAppSystem.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_update, null);
                holder = new ViewHolder();
                holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                holder.txtPackage = (TextView) convertView.findViewById(R.id.txtPackage);
                holder.txtVersion = (TextView) convertView.findViewById(R.id.txtVersion);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                info = manager.getPackageInfo(listAppSystem.get(position), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                info = null;
            }
            // Missing packages leave a null icon, which blanks the image view of a reused row.
            Drawable icon = null;
            try {
                icon = getPackageManager().getApplicationIcon(listAppSystem.get(position));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            holder.imgIcon.setImageDrawable(icon);
            holder.txtName.setText(info == null ? "" : "" + info.applicationInfo.loadLabel(getPackageManager()).toString());
            holder.txtPackage.setText("" + listAppSystem.get(position));
            holder.txtVersion.setText(info == null ? "" : "Version " + info.versionName);
            return convertView;
        }

        class ViewHolder {
            ImageView imgIcon;
            TextView txtName;
            TextView txtPackage;
            TextView txtVersion;
        }
    }

    /**
     * The case numbers must match the drawer's item order. Positions 0 and 1 rebuild the list in
     * place. Positions 3 and 5 do not close the drawer, and any other position does nothing.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                listApplication();
                mNavigationNavDrawerFragment.closeDrawer();
                break;
            case 1:
                listSystem();
                mNavigationNavDrawerFragment.closeDrawer();
                break;
            case 2:
                Intent intentScan = new Intent(MainActivity.this, ScanActivity.class);
                startActivity(intentScan);
                mNavigationNavDrawerFragment.closeDrawer();
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case 3:
                // Opens the system device-info settings screen in a new task.
                startActivity(new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case 4:
                Intent intentSysInfo = new Intent(MainActivity.this, SystemDetailsActivity.class);
                startActivity(intentSysInfo);
                mNavigationNavDrawerFragment.closeDrawer();
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case 5:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Your body here";
                String shareSub = "Your subject here";
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // A chooser lets the user pick the app that receives the plain-text subject and
                // body.
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
                break;
            case 6:
                Intent intentFeed = new Intent(MainActivity.this, FeedbackActivity.class);
                startActivity(intentFeed);
                mNavigationNavDrawerFragment.closeDrawer();
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case 7:
                Intent intentUse = new Intent(MainActivity.this, UserAgreementActivity.class);
                startActivity(intentUse);
                mNavigationNavDrawerFragment.closeDrawer();
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press, so only a second press leaves the activity.
        if (mNavigationNavDrawerFragment.isDrawerOpen()) {
            mNavigationNavDrawerFragment.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the rating dialog with the feedback support email resource and configures it through
     * chained setters, force mode off and upper bound 4, then calls showAfter(0).
     */
    public void ShowDialog() {
        new FiveStarsDialog(this, getText(R.string.feedback_support_email).toString()).
                setTitle("Rate your experience").
                setRateText("How would you rate our app?").
                setForceMode(false).
                setUpperBound(4).
                showAfter(0);
    }
}
