/*
 * Builder-style setters configure the dialog, and showAfter later posts show to the main thread.
 * show inflates the rating layout and keeps its RatingBar in a field, which onClick reads when the
 * positive button is pressed. The negative button only closes the dialog and does not record a
 * rating.
 */
package com.bratato.smartupdate.ratingstar;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bratato.smartupdate.R;
import com.bratato.smartupdate.utils.PersistentUser;

/**
 * Asks the user to rate the app with five stars. A rating above the upper bound opens the app's
 * store page; one at or below it opens an e-mail to support, unless force mode sends every rating
 * to the store. Either way the user counts as having rated.
 */
public class FiveStarsDialog implements DialogInterface.OnClickListener {
    private final Context context;
    private final String supportEmail;
    private String title;
    private String rateText;
    private boolean forceMode = false;
    /**
     * With the default of 3, ratings of 3.5 or more go to the store and 3 or less go to e-mail.
     */
    private int upperBound = 3;
    private RatingBar ratingBar;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    /** Shows the dialog after the given delay in milliseconds. */
    public void showAfter(int delay) {
        // Posting to the main looper lets showAfter be called from any thread. The context must
        // still be able to host a dialog when the delay ends.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
            }
        }, delay);
    }

    private void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rating, null);
        ((TextView) view.findViewById(R.id.text_rate)).setText(rateText);
        // Kept so onClick and sendEmail can read the chosen rating.
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.rate_ok, this)
                .setNegativeButton(R.string.rate_not_now, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Force mode takes precedence over the rating.
        if (ratingBar.getRating() > upperBound || forceMode) {
            openStorePage();
        } else {
            sendEmail();
        }
        // Recorded after either path, even when no mail app could be opened.
        PersistentUser.setRating(context);
        dialog.dismiss();
    }

    private void openStorePage() {
        String pkg = context.getPackageName();
        try {
            // The market scheme opens the store app directly. Without one, the web page URL below
            // is used instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    private void sendEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail));
        intent.putExtra(Intent.EXTRA_SUBJECT, "App Report (" + context.getPackageName() + ")");
        // The cast drops the fraction, so a 3.5 rating is reported as "3 of 5".
        intent.putExtra(Intent.EXTRA_TEXT, "Rating: " + (int) ratingBar.getRating() + " of 5\n\n");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // No mail app: the rating still counts.
        }
    }
}
