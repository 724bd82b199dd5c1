/*
 * Shows a donation screen whose single button logs an analytics event and then opens the donation
 * web link, read from a string resource, in whatever app handles ACTION_VIEW.
 */
package com.priredor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.priredor.R;
import com.priredor.base.PrireDorBaseActivity;
import com.priredor.eventtracker.GATracking;

public class DonateActivity extends PrireDorBaseActivity {
    private String TAG = "DonateActivity";
    private Button mGoToPrireDorDonate;
    @Override
    public Boolean showGenericToolbar() {
        return true;
    }

    @Override
    public String getPageTitle() {
        return "Donate";
    }

    @Override
    public Boolean showToolbarTitle() { return true; }

    @Override
    public Boolean showHamburger() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);

        mGoToPrireDorDonate = findViewById(R.id.go_to_woodland_trust_donate);
        mGoToPrireDorDonate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                GATracking.setEventTag(DonateActivity.this, GATracking.ACTION, GATracking.EVENT_WEBSITE_DONATE);
                // The link is parsed again on each tap and stored in donateUri.
                donateUri = Uri.parse(getString(R.string.link_priredor_donate));
                Intent intent = new Intent(Intent.ACTION_VIEW, donateUri);
                // If no installed app can handle the view intent, startActivity throws
                // ActivityNotFoundException.
                startActivity(intent);
            }
        });
        // The page tag is sent once per creation, not on each resume as the other screens do.
        GATracking.setPageTag(this, GATracking.DONATE_SCREEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Back uses the same slide-out animation as the app's other screens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.out_to_left, R.anim.out_to_left);
    }

    private Uri donateUri;

    private final static int REQUEST_CODE_MASKED_WALLET = 1001;
}
