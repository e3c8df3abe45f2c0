/*
 * Lists the installed packages that lack FLAG_SYSTEM and have a non-empty label, and opens a
 * detail screen for the one tapped. onCreate builds one child-directed ad request for both the
 * banner and the interstitial, and wires the back button. It then fills listPk from a scan of
 * installed packages before attaching ImageAdapter, so the adapter starts from a finished list.
 * ImageAdapter rows and onItemClick both index listPk by position, so row n and its click always
 * refer to the same package name. Each row's label, icon and version are fetched again from the
 * PackageManager whenever the row is drawn.
 */
package com.bratato.smartupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ListApplicationActivity extends Activity implements AdapterView.OnItemClickListener {

    ListView lv;
    ImageButton ib_back;
    ArrayList<String> updateListPK;
    List<PackageInfo> packs;
    /**
     * Package names shown in the list, in the order getInstalledPackages returned them; a row
     * position is an index into this list.
     */
    List<String> listPk = new ArrayList<>();
    /**
     * Scratch slot written by getView for each row and read straight after, so it only holds the
     * package of the row last drawn.
     */
    PackageInfo info;
    List<ApplicationInfo> packages;
    /**
     * Assigned in onCreate before the adapter is attached; getView relies on it being set.
     */
    PackageManager manager;
    String date;
    private AdRequest adRequest;
    private AdView adView;
    private InterstitialAd intAd;
    TextView textTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_list);
        MobileAds.initialize(this, getResources().getString(R.string.id_ads_mobile));
        // Only the four-digit current year is kept, as the base for the birthday below.
        date = new SimpleDateFormat("yyyy").format(new Date());
        // Birthday is the current year minus 14, month index 1 (February, as GregorianCalendar
        // months start at 0), day 1; this one request feeds both the banner and the interstitial.
        adRequest = new AdRequest.Builder()
                .setBirthday(new GregorianCalendar(Integer.parseInt(date) - 14, 1, 1)
                        .getTime())
                .tagForChildDirectedTreatment(true)
                .build();
        adView = (AdView) findViewById(R.id.adsView);
        adView.loadAd(adRequest);
        // The banner is switched to visible only once an ad has arrived; until then it keeps
        // whatever visibility the layout gives it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        intAd = new InterstitialAd(this);
        intAd.setAdUnitId(getResources().getString(R.string.id_ads_interstitial));
        intAd.loadAd(adRequest);

        textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText("Application List");

        lv = (ListView) findViewById(R.id.placelist);
        updateListPK = getIntent().getStringArrayListExtra("PkListUpdate");

        ib_back = (ImageButton) findViewById(R.id.ib_back);

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                intAd.show();
                // This screen slides out to the right, the reverse of the leftward slide used when
                // a row is opened.
                overridePendingTransition(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_right);
            }
        });

        manager = getPackageManager();

        packs = manager.getInstalledPackages(0);

        // Null entries and anything carrying FLAG_SYSTEM are skipped, so updated system apps,
        // which keep that flag, are left out as well.
        for (PackageInfo packInfo : packs) {
            if (packInfo == null || (packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }

            CharSequence labelCS = packInfo.applicationInfo.loadLabel(manager);
            Log.e("pkgMgr",""+labelCS.length());
            if (labelCS == null) {
                continue;
            }

            String labelStr = labelCS.toString();
            // An app whose label loads as an empty string is dropped, so every listed row had a
            // visible name at scan time.
            if (labelStr.length() == 0) {
                continue;
            }
            listPk.add(packInfo.packageName);
            Log.e("pkgMgr", packInfo.packageName);
        }

        // The adapter is created only after listPk is complete; it reads the list live, so any
        // later change to listPk would need notifyDataSetChanged to show.
        ImageAdapter img = new ImageAdapter(this);

        lv.setAdapter(img);
        lv.setOnItemClickListener(this);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AppActivity.class);
        // The tapped row's package name is sent under the key DetailAPK; position is in range
        // because getCount reports listPk's size.
        intent.putExtra("DetailAPK", listPk.get(position));
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left,
                R.anim.anim_slide_out_left);
    }

    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ImageAdapter(Context c) {

            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {

            return listPk.size();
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

            // With no recycled row, the layout is inflated and its four child views are cached in
            // a ViewHolder tag; recycled rows reuse that tag instead of searching the view tree
            // again.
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
                // The package is looked up again rather than kept from the scan, so one removed
                // since onCreate throws NameNotFoundException here.
                info = manager.getPackageInfo(listPk.get(position), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A missing package clears the row's name and version.
                info = null;
            }
            // Starting from null means a failed lookup clears the icon left over from the row's
            // previous use.
            Drawable icon = null;
            try {
                icon = getPackageManager().getApplicationIcon(listPk.get(position));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            holder.imgIcon.setImageDrawable(icon);
            // The + "" only turns values into text; a null versionName shows as the word null,
            // while a failed lookup leaves both fields empty.
            holder.txtName.setText(info == null ? "" : info.applicationInfo.loadLabel(getPackageManager()).toString() + "");
            holder.txtPackage.setText(listPk.get(position) + "");
            holder.txtVersion.setText(info == null ? "" : info.versionName + "");

            return convertView;
        }

        class ViewHolder {
            ImageView imgIcon;
            TextView txtName;
            TextView txtPackage;
            TextView txtVersion;
        }

    }
}
