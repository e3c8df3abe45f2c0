/*
 * Shows an interstitial ad built for a child-directed audience, then passes the scan result
 * straight on. The package list received under "PkListUpdate" is copied into a new intent for
 * ListUpdateActivity, and this screen finishes within the same onCreate, so it never stays on the
 * back stack.
 */
package com.bratato.smartupdate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The stop between the scan and its result: shows the interstitial ad, then opens
 * ListUpdateActivity with the packages that have updates, passed on under "PkListUpdate".
 */
public class AdsActivity extends Activity {
    private AdRequest adRequest;
    private InterstitialAd intAd;
    String date;
    ArrayList<String> updateListPK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mobile Ads is set up with the app id from resources before the request and the
        // interstitial are built.
        MobileAds.initialize(this, getResources().getString(R.string.id_ads_mobile));
        // If the current year is Y, the birthday is 1 February of Y-14, as on the other screens.
        date = new SimpleDateFormat("yyyy").format(new Date());
        // Every request carries the child-directed tag and the computed birthday; Integer.parseInt
        // cannot fail on the digits the yyyy pattern gives.
        adRequest = new AdRequest
                .Builder()
                .setBirthday(new GregorianCalendar(Integer.parseInt(date) - 14, 1, 1).getTime())
                .tagForChildDirectedTreatment(true)
                .build();
        intAd = new InterstitialAd(this);
        intAd.setAdUnitId(getResources().getString(R.string.id_ads_interstitial));
        intAd.loadAd(adRequest);
        intAd.show();

        // A missing extra arrives as null and is passed on as null, so ListUpdateActivity receives
        // exactly what this screen received.
        updateListPK = getIntent().getStringArrayListExtra("PkListUpdate");
        Intent intent = new Intent(this, ListUpdateActivity.class);
        intent.putStringArrayListExtra("PkListUpdate", updateListPK);
        startActivity(intent);
        finish();
        // The transition is set after finish, so the slide applies to leaving this screen for the
        // list.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
    }
}
