/*
 * Shows one installed app's icon, name, version and package name, and asks the store whether it
 * has an update. onCreate reads the package name from the launching intent, fills the views, wires
 * two cards that open the app's store page, and starts an UpdateChecker with the installed
 * version. A result callback then sets the update card: enabled, with red text and the green
 * colour, when an update exists; disabled and gray otherwise, with a sub-line naming the version
 * or the kind of error.
 */
package com.bratato.smartupdate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.UpdateCheckerResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class SystemActivity extends Activity implements UpdateCheckerResult {
    private AdRequest adRequest;
    NativeExpressAdView adView;
    ImageView icon;
    TextView name, version, apk, updateMain, updateSubMain;
    UpdateChecker checker;
    PackageInfo info;
    PackageManager manager;
    CardView googleplay, update;
    String appDetail;
    ImageButton ib_back;
    String date;
    /**
     * Request code that onActivityResult answers to.
     */
    int UNINSTALL_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);

        icon = (ImageView) findViewById(R.id.app_icon);
        name = (TextView) findViewById(R.id.app_name);
        version = (TextView) findViewById(R.id.app_version);
        apk = (TextView) findViewById(R.id.app_apk);
        updateMain = (TextView) findViewById(R.id.updateMain);
        updateSubMain = (TextView) findViewById(R.id.updateSubMain);
        googleplay = (CardView) findViewById(R.id.id_card);
        // The store card starts disabled, and nothing in this class enables it again.
        googleplay.setEnabled(false);
        update = (CardView) findViewById(R.id.update_card);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });

        MobileAds.initialize(this, getResources().getString(R.string.id_ads_mobile));

        date = new SimpleDateFormat("yyyy").format(new Date());
        // Same ad request as the scan screen: a birthday fourteen years before the current year,
        // plus the child-directed tag.
        adRequest = new AdRequest
                .Builder()
                .setBirthday(new GregorianCalendar(Integer.parseInt(date) - 14, 1, 1).getTime())
                .tagForChildDirectedTreatment(true)
                .build();

        adView = (NativeExpressAdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);
        // The native ad view stays hidden until an ad loads.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        // The caller must pass a package name in "DetailAPK". Both the lookup and the store links
        // are built from it. A package that is not installed closes the screen.
        appDetail = getIntent().getStringExtra("DetailAPK");
        manager = getPackageManager();
        try {
            info = manager.getPackageInfo(appDetail, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            finish();
            // The return stops onCreate at once, so info is never read as null after finish.
            return;
        }
        Drawable iconApp = null;
        try {
            // Looked up on its own: a missing icon leaves the image view empty but does not close
            // the screen.
            iconApp = getPackageManager().getApplicationIcon(appDetail);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        icon.setImageDrawable(iconApp);
        name.setText(info.applicationInfo.loadLabel(getPackageManager()).toString());
        version.setText(info.versionName);
        apk.setText(appDetail);
        // Opens the app's page in the store app; if no activity handles the market link, the store
        // website is opened instead.
        googleplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appDetail)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appDetail)));
                }
            }
        });
        // Both cards lead to the same store page; this one becomes usable only when a found-update
        // callback enables it.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                try {
                    // app page in the store app
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appDetail));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    // app page on the store website
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appDetail));
                    startActivity(intent);
                }
            }
        });

        // Started last, once the views are in place, because the result callbacks write to
        // updateMain, updateSubMain and the update card.
        checker = new UpdateChecker(this, this);
        checker.setSuccessfulChecksRequired(2);
        checker.start(info.versionName, appDetail);

    }

    @Override
    public void foundUpdateAndShowIt(String version, String changelog) {
        updateMain.setText("Click to Update");
        // Shows the version string that the checker passes in.
        updateSubMain.setText("Version Update: " + version);
        update.setEnabled(true);
        updateMain.setTextColor(Color.RED);
        updateSubMain.setTextColor(Color.RED);
        // The getColor overload that takes a theme exists from API 23 (M); older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            update.setCardBackgroundColor(getResources().getColor(R.color.green, getTheme()));
        } else {
            update.setCardBackgroundColor(getResources().getColor(R.color.green));
        }
    }

    @Override
    public void foundUpdateAndDontShowIt(String version, String changelog) {
        updateMain.setText("Click to Update");
        updateSubMain.setText("Version Update: " + version);
        update.setEnabled(true);
        updateMain.setTextColor(Color.RED);
        updateSubMain.setTextColor(Color.RED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            update.setCardBackgroundColor(getResources().getColor(R.color.green, getTheme()));
        } else {
            update.setCardBackgroundColor(getResources().getColor(R.color.green));
        }
    }

    @Override
    public void returnUpToDate(String version, String changelog) {
        updateMain.setText("No Update");
        updateSubMain.setText("Last Version: " + version);
        // The disabled card holds the gray colour, so its store link is not offered.
        update.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            update.setCardBackgroundColor(getResources().getColor(R.color.gray, getTheme()));
        } else {
            update.setCardBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void returnMultipleApksPublished() {
        updateMain.setText("No Update");
        // Multiple published APKs is reported as a plain error, with no version shown.
        updateSubMain.setText("Error");
        update.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            update.setCardBackgroundColor(getResources().getColor(R.color.gray, getTheme()));
        } else {
            update.setCardBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void returnNetworkError() {
        updateMain.setText("No Update");
        updateSubMain.setText("Network Error");
        update.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            update.setCardBackgroundColor(getResources().getColor(R.color.gray, getTheme()));
        } else {
            update.setCardBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void returnAppUnpublished() {
        updateMain.setText("No Update");
        updateSubMain.setText("App unpublished");
        update.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            update.setCardBackgroundColor(getResources().getColor(R.color.gray, getTheme()));
        } else {
            update.setCardBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void returnStoreError() {
        updateMain.setText("No Update");
        updateSubMain.setText("Store Error");
        update.setEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            update.setCardBackgroundColor(getResources().getColor(R.color.gray, getTheme()));
        } else {
            update.setCardBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of Uninstall app
        if (requestCode == UNINSTALL_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Log.i("App", "OK");
                finish();

            } else if (resultCode == RESULT_CANCELED) {
                Log.i("App", "CANCEL");

            }
        }
    }
}
