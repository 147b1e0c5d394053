/*
 * Sets up the about screen. The back button closes it, the version line shows "V" plus the
 * installed version name, and the agreement and privacy rows each hand a fixed page address to the
 * system's viewer.
 */
package com.example.lingo.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.lingo.BaseActivity;
import com.example.lingo.R;
import com.example.lingo.utils.DeviceUtil;

/**
 * Shows the app's logo, version and copyright, and opens the user agreement and privacy policy
 * pages in the browser.
 */
public class AboutUsActivity extends BaseActivity {
    private static final String AGREEMENT_URL = "https://www.app-terms.example/lingo/index_agreement.html";
    private static final String PRIVATE_URL = "https://www.app-terms.example/lingo/index_private.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        ImageButton backButton = findViewById(R.id.toolbar_aboutUs_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView versionView = findViewById(R.id.setting_aboutUs_version);
        // For a version name of 2.3.1, the line reads "V2.3.1".
        versionView.setText("V" + DeviceUtil.getVersionName(this));

        TextView agreementView = findViewById(R.id.setting_aboutUs_agreement);
        agreementView.setOnClickListener(v -> openUrl(AGREEMENT_URL));

        TextView privateView = findViewById(R.id.setting_aboutUs_private);
        privateView.setOnClickListener(v -> openUrl(PRIVATE_URL));
    }

    private void openUrl(String url) {
        // ACTION_VIEW lets the system choose the app that opens the page; this activity stays
        // underneath it on the back stack.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
}
