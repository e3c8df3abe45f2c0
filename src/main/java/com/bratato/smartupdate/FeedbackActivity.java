/*
 * Small screen with two actions. Back closes it with the right-slide transition. Send passes the
 * support address from resources, a subject made of the app name plus " Feedback", and this
 * activity to InfoPage.sendReportInEmail.
 */
package com.bratato.smartupdate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.bratato.smartupdate.info.InfoPage;

/**
 * Sends the user's feedback by e-mail to support, with the long system report, which ends in the
 * comment section the user fills in.
 */
public class FeedbackActivity extends Activity {
    ImageButton ib_back;
    Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            }
        });

        btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both strings come from resources, so the address and the app name in the subject
                // follow the app's configuration and locale.
                InfoPage.sendReportInEmail(getString(R.string.feedback_support_email),
                        getString(R.string.app_name) + " Feedback", FeedbackActivity.this, false);
            }
        });
    }
}
