/*
 * Scans the installed non-system apps for store updates, shows each app as it is checked, and
 * hands the packages that have updates to AdsActivity. onCreate counts the packages first, starts
 * a rudder rotation whose length comes from that count, then starts a worker thread that feeds the
 * packages one at a time to a single UpdateChecker. Each UpdateCheckerResult callback reads the
 * shared pkName, updates counters and views, and releases resultShown so the worker can go on. The
 * end of the rotation, not the worker, closes the screen: it removes duplicates from updatePk and
 * passes the list on.
 */
package com.bratato.smartupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.bratato.smartupdate.ripple.RippleBackground;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.UpdateCheckerResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Semaphore;

public class ScanActivity extends Activity implements UpdateCheckerResult {
    private AdView adView;
    private AdRequest adRequest;
    private InterstitialAd intAd;
    ImageView icon;
    Animation topDown, botUp;
    ImageView iv1, iv2;
    TextView namePk, numUpdate;
    TextView stopBtn;
    String date;


    /**
     * Package names found to have an update, filled by the two found-update callbacks; duplicates
     * are removed only when the rotation ends, through hashSet.
     */
    List<String> updatePk = new ArrayList<>();
    HashSet<String> hashSet = new HashSet<>();
    /**
     * While true, the two-image bounce set up in onScanStarted keeps restarting itself.
     */
    private boolean flag = true;
    Thread thread;
    RippleBackground rippleBackground;
    List<ApplicationInfo> packages;
    List<PackageInfo> packs;
    PackageInfo info;
    PackageManager manager;
    String pkName;
    /**
     * sizeList counts the non-system packages and is the divisor for both progress bars. num
     * counts the packages actually sent to the checker.
     */
    int num = 0, sizeList = 0;
    private RoundCornerProgressBar progressScan;
    private ImageView im_rudder;
    private CircleProgressBar solid_progress;
    /**
     * nUpdate is what numUpdate displays; nNoUpdate counts every other kind of result, network and
     * store errors included.
     */
    int nUpdate = 0, nNoUpdate = 0;
    /** Released by each result callback once it is done with pkName; the worker waits for it. */
    Semaphore resultShown = new Semaphore(0);
    ImageButton ib_back;

    boolean shutdown = true;

    /**
     * Milliseconds the worker pauses on each package; one rudder turn lasts twice this.
     */
    int timeScan = 2000;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        MobileAds.initialize(this, getResources().getString(R.string.id_ads_mobile));
        // Only the current year is kept; it is parsed back to an int and fourteen is subtracted to
        // build the birthday sent with the child-directed ad request.
        date = new SimpleDateFormat("yyyy").format(new Date());
        adRequest = new AdRequest
                .Builder()
                .setBirthday(new GregorianCalendar(Integer.parseInt(date) - 14, 1, 1).getTime())
                .tagForChildDirectedTreatment(true)
                .build();
        adView = (AdView) findViewById(R.id.adsView);
        adView.loadAd(adRequest);
        // The banner becomes visible only once an ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

        });
        // The interstitial is loaded now so that it is ready to show when the user leaves through
        // stop, back or the back key.
        intAd = new InterstitialAd(this);
        intAd.setAdUnitId(getResources().getString(R.string.id_ads_interstitial));
        intAd.loadAd(adRequest);
        icon = (ImageView) findViewById(R.id.icon_app);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        botUp = AnimationUtils.loadAnimation(this, R.anim.bot_up);
        topDown = AnimationUtils.loadAnimation(this, R.anim.top_down);
        progressScan = (RoundCornerProgressBar) findViewById(R.id.progress_bar_scan);
        rippleBackground = (RippleBackground) findViewById(R.id.content);
        rippleBackground.startRippleAnimation();
        im_rudder = (ImageView) findViewById(R.id.im_rudder);
        solid_progress = (CircleProgressBar) findViewById(R.id.solid_progress);
        namePk = (TextView) findViewById(R.id.namePk);
        numUpdate = (TextView) findViewById(R.id.numUpdate);
        stopBtn = (TextView) findViewById(R.id.btn_stop);
        // Stop and the back arrow both close the screen, show the interstitial and slide out;
        // closing leads to onDestroy, which interrupts the worker.
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                intAd.show();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });


        // Back Button
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                intAd.show();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });


        // Scan Setting
        final UpdateChecker checker = new UpdateChecker(this, this);
        // One checker is shared by every package; the worker sets it up again and restarts it for
        // each package in turn.
        manager = getPackageManager();
        packs = manager.getInstalledPackages(0);
        // This first pass only sizes the scan. It must finish before simulateProgress1, which
        // reads sizeList for the repeat count.
        for (PackageInfo packInfo : packs) {
            if (packInfo != null)
                if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    sizeList++;
                    Log.e("pkgMgr", sizeList + "");
                }
        }
        // The rotation is started before the worker, and its end, not the worker's, decides when
        // the results move on to AdsActivity.
        simulateProgress1();
        onScanStarted();

        // Runs off the UI thread because it sleeps and blocks on the semaphore; the view update it
        // makes goes through runOnUiThread.
        thread = new Thread() {
            @Override
            public void run() {
                try {
                    for (PackageInfo packInfo : packs) {
                        if (packInfo != null) {
                            if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                // Packages whose label is empty are skipped without raising num,
                                // so num can end below sizeList and the circle then stops short of
                                // 100.
                                CharSequence appName = packInfo.applicationInfo.loadLabel(manager);
                                Log.e("pkgMgr", appName.length() + "");
                                if (appName != null) {
                                    String name = appName.toString();
                                    if (name.length() > 0) {
                                        // The result callbacks find their package through pkName.
                                        // A result must therefore arrive before the next package
                                        // overwrites it, so the worker waits for it below.
                                        pkName = packInfo.packageName;
                                        checker.setSuccessfulChecksRequired(2);
                                        checker.start(packInfo.versionName, packInfo.packageName);
                                        num++;
                                        // Integer percent of the counted packages: the 3rd of 8
                                        // gives 300 / 8 = 37. sizeList is at least 1 here, because
                                        // this package passed the same non-system test that
                                        // counted it.
                                        final int progress = num * 100 / sizeList;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                solid_progress.setProgress(progress);
                                            }
                                        });
                                        // Each package therefore takes at least timeScan, plus
                                        // whatever time is still left before its result arrives.
                                        Thread.sleep(timeScan);
                                        // Takes the permit that a result callback releases; with
                                        // no release the worker stays here until it is
                                        // interrupted.
                                        resultShown.acquire();

                                        Log.e("pkgMgr", packInfo.packageName);
                                    }
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt from onDestroy lands here and ends the whole loop, not just the
                    // current package.
                    e.printStackTrace();
                }
            }
        };
        thread.start();

    }

    /**
     * Total rotation time is (sizeList / 2 + 1) × timeScan × 2. For 10 packages: repeat 5, so 6
     * turns × 4000 ms = 24 s, against 20 s of pauses. For 7 packages: repeat 3, so 4 turns = 16 s,
     * against 14 s. With no packages, it makes one 4 s turn and moves on with an empty list.
     */
    private void simulateProgress1() {
        // Turns the rudder image once around its own centre.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(timeScan * 2);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(sizeList / 2);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The round trip through hashSet drops duplicate package names; the resulting
                // order follows the set's iteration, not the order of the scan.
                hashSet.addAll(updatePk);
                updatePk.clear();
                updatePk.addAll(hashSet);
                Intent intent = new Intent(ScanActivity.this, AdsActivity.class);
                // The cast holds because updatePk was created as an ArrayList.
                intent.putStringArrayListExtra("PkListUpdate", (ArrayList<String>) updatePk);
                startActivity(intent);
                // finish leads to onDestroy, which interrupts a worker that is still checking
                // packages.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        im_rudder.startAnimation(rotate);
    }


    /**
     * botUp's end starts topDown and topDown's end starts botUp while flag is true; each
     * animation's start shows its own image and hides the other.
     */
    public void onScanStarted() {
        iv1.startAnimation(botUp);
        topDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv2.setVisibility(View.VISIBLE);
                iv1.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (flag) {
                    iv1.startAnimation(botUp);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        botUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (flag) {
                    iv2.startAnimation(topDown);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Sets shutdown to false and logs how many packages have been sent to the checker so far.
     */
    public void stopScan() {
        shutdown = false;
        Log.e("Stop ", "" + num);
    }

    /**
     * If the package is no longer installed, icon stays null and the image view is cleared.
     */
    public void showIcon(String pkName) {
        Drawable icon = null;
        try {
            icon = getPackageManager().getApplicationIcon(pkName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.icon.setImageDrawable(icon);
    }

    /**
     * If the package is not found, info is null and the name is cleared.
     */
    public void showName(String pkName) {
        try {
            info = manager.getPackageInfo(pkName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            info = null;
        }
        namePk.setText(info == null ? "" : info.applicationInfo.loadLabel(getPackageManager()).toString());
        // Uses num as it stands when the result arrives, so 5 of 20 gives 25.
        progressScan.setProgress(num * 100 / sizeList);
    }

    @Override
    public void foundUpdateAndShowIt(final String version, final String changelog) {
        // Both found-update callbacks do the same: record pkName, raise and show nUpdate, show the
        // app, then release the worker.
        updatePk.add(pkName);
        nUpdate++;
        numUpdate.setText("Update Wait : " + nUpdate);
        showName(pkName);
        showIcon(pkName);
        // Released last, after pkName has been read, so the worker cannot move pkName on to the
        // next package while this callback still uses it.
        resultShown.release();
    }

    @Override
    public void foundUpdateAndDontShowIt(final String version, final String changelog) {
        updatePk.add(pkName);
        nUpdate++;
        numUpdate.setText("Update Wait : " + nUpdate);
        showName(pkName);
        showIcon(pkName);
        resultShown.release();
    }

    @Override
    public void returnUpToDate(String version, String changelog) {
        // This and the remaining callbacks, errors included, count as no update and only show the
        // app before releasing the worker.
        nNoUpdate++;
        showName(pkName);
        showIcon(pkName);
        resultShown.release();
    }

    @Override
    public void returnMultipleApksPublished() {
        nNoUpdate++;
        showName(pkName);
        showIcon(pkName);
        resultShown.release();
    }

    @Override
    public void returnNetworkError() {
        nNoUpdate++;
        showName(pkName);
        showIcon(pkName);
        resultShown.release();
    }

    @Override
    public void returnAppUnpublished() {
        nNoUpdate++;
        showName(pkName);
        showIcon(pkName);
        resultShown.release();
    }

    @Override
    public void returnStoreError() {
        nNoUpdate++;
        showName(pkName);
        showIcon(pkName);
        resultShown.release();
    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes the activity; the interstitial and slide-out
        // then run as they do for the buttons.
        super.onBackPressed();
        finish();
        intAd.show();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /**
     * Stops the worker, so it checks no further packages for a finished screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        thread.interrupt();
    }


}
