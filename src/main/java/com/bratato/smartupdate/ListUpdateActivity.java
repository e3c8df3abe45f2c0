/*
 * Shows the package names handed in through the PkListUpdate intent extra and opens a detail
 * screen for the one tapped. It does no package scan of its own: updateListPK is taken from the
 * launching Intent and used as is, in its given order, by both ImageAdapter and onItemClick. The
 * extra has to be present, because getCount reads its size directly. A click sends the package
 * name and listTitle along to AppActivity.
 */
package com.bratato.smartupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

public class ListUpdateActivity extends Activity implements AdapterView.OnItemClickListener {

    ListView lv;
    ImageButton ib_back;
    /**
     * Package names from the launching Intent; row positions index into this list.
     */
    ArrayList<String> updateListPK;
    /**
     * Scratch slot written by getView for each row and read straight after, so it only holds the
     * package of the row last drawn.
     */
    PackageInfo info;
    PackageManager manager;
    String date;
    private AdRequest adRequest;
    private AdView adView;
    private InterstitialAd intAd;
    TextView textTitle;
    /**
     * Holds the same text as the title bar and is sent with every click.
     */
    String listTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_list);
        MobileAds.initialize(this, getResources().getString(R.string.id_ads_mobile));
        date = new SimpleDateFormat("yyyy").format(new Date());
        // Birthday is the current year minus 14, month index 1 (February, as GregorianCalendar
        // months start at 0), day 1; the banner and the interstitial share this request.
        adRequest = new AdRequest.Builder()
                .setBirthday(new GregorianCalendar(Integer.parseInt(date) - 14, 1, 1)
                        .getTime())
                .tagForChildDirectedTreatment(true)
                .build();
        adView = (AdView) findViewById(R.id.adsView);
        adView.loadAd(adRequest);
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
        textTitle.setText("Update List");
        listTitle = "Update List";

        lv = (ListView) findViewById(R.id.placelist);
        // The launching Intent must carry this extra; getCount calls size() on it with no null
        // check.
        updateListPK = getIntent().getStringArrayListExtra("PkListUpdate");

        ib_back = (ImageButton) findViewById(R.id.ib_back);

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                intAd.show();
                overridePendingTransition(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_right);
            }
        });

        // Must be assigned before the adapter is attached, since getView uses it.
        manager = getPackageManager();

        ImageAdapter img = new ImageAdapter(this);

        lv.setAdapter(img);
        lv.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AppActivity.class);
        intent.putExtra("DetailAPK", updateListPK.get(position));
        // Besides the package name under DetailAPK, the title goes under the key listTitle.
        intent.putExtra("listTitle", listTitle);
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

            // Row count follows the passed-in list exactly, including any duplicates it contains.
            return updateListPK.size();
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
            // a ViewHolder tag; recycled rows reuse that tag.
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
                // A name in the extra that is no longer installed throws here, and its row then
                // shows only the package name, with no icon, label or version.
                info = manager.getPackageInfo(updateListPK.get(position), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A missing package clears the row's name and version.
                info = null;
            }
            Drawable icon = null;
            try {
                icon = getPackageManager().getApplicationIcon(updateListPK.get(position));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            holder.imgIcon.setImageDrawable(icon);
            holder.txtName.setText(info == null ? "" : info.applicationInfo.loadLabel(getPackageManager()).toString() + "");
            holder.txtPackage.setText(updateListPK.get(position) + "");
            // Only this screen prefixes "Version "; a failed lookup leaves the field empty without
            // the prefix, and a null versionName shows as "Version null".
            holder.txtVersion.setText(info == null ? "" : "Version "+info.versionName + "");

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
