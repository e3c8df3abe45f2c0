/*
 * Shows the user agreement page in a web view and shows an interstitial ad on the way out.
 * onCreate builds the same child-directed ad request as the other screens, preloads the
 * interstitial, then loads the link from the uag_policy_link string with JavaScript enabled.
 */
package com.bratato.smartupdate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class UserAgreementActivity extends Activity {
    private AdRequest adRequest;
    private InterstitialAd intAd;
    String date;
    WebView userAgreementWebView;
    ImageButton ib_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed here because requestWindowFeature has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_agreement);

        userAgreementWebView = (WebView) findViewById(R.id.user_agreement_webview);
        MobileAds.initialize(this, getResources().getString(R.string.id_ads_mobile));
        date = new SimpleDateFormat("yyyy").format(new Date());
        adRequest = new AdRequest
                .Builder()
                .setBirthday(new GregorianCalendar(Integer.parseInt(date) - 14, 1, 1).getTime())
                .tagForChildDirectedTreatment(true)
                .build();
        intAd = new InterstitialAd(this);
        intAd.setAdUnitId(getResources().getString(R.string.id_ads_interstitial));
        // Loaded on entry so that the interstitial can be shown when the page is closed.
        intAd.loadAd(adRequest);

        // Back Button
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // The ad is shown after finish, on the same path as the back key below.
                intAd.show();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });

        initUserAgreementWebView();
    }

    private void initUserAgreementWebView() {
        // JavaScript is turned on before the page is loaded, so scripts run from the first load.
        userAgreementWebView.getSettings().setJavaScriptEnabled(true);
        String policyLink = getString(R.string.uag_policy_link);
        userAgreementWebView.loadUrl(policyLink);
    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes the activity; the interstitial and the
        // slide-out transition follow it.
        super.onBackPressed();
        finish();
        intAd.show();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }
}
