/*
 * Extends SystemActivity's detail screen with a title taken from the launching intent and a
 * visible uninstall button. The button starts the system uninstaller for the package held in
 * appDetail and asks for the result, which comes back under UNINSTALL_REQUEST_CODE.
 */
package com.bratato.smartupdate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Detail screen of a user app: SystemActivity's detail and update check, with the caller's list
 * title as its title and an uninstall button. SystemActivity.onActivityResult closes the screen
 * once the uninstall succeeded.
 */
public class AppActivity extends SystemActivity {
    TextView textTitle;
    Button btnUninstall;
    String listTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppActivity sets no content view of its own, so the views looked up below must exist
        // once super.onCreate has run.
        super.onCreate(savedInstanceState);

        // Only MainActivity and ListUpdateActivity send a title; otherwise the layout's stays.
        listTitle = getIntent().getStringExtra("listTitle");
        textTitle = (TextView) findViewById(R.id.textTitle);
        if (listTitle != null) {
            textTitle.setText(listTitle);
        }

        btnUninstall = (Button) findViewById(R.id.btn_uninstall);
        btnUninstall.setVisibility(View.VISIBLE);
        btnUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // appDetail, inherited from SystemActivity, fills the package: URI;
                // EXTRA_RETURN_RESULT makes the uninstaller report success or failure back through
                // onActivityResult.
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + appDetail));
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
            }
        });
    }
}
