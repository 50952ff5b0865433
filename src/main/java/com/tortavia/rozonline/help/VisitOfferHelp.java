/*
 * Shows the offer help screen and, if Utils gives a banner unit id, adds and loads a banner ad in
 * the layout's ad container; with no id the container is hidden. The banner's listener passes
 * leaving the app to Utils.setLastTimeB, and onDestroy frees the banner.
 */
package com.tortavia.rozonline.help;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tortavia.rozonline.R;
import com.tortavia.rozonline.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class VisitOfferHelp extends AppCompatActivity {
    /**
     * This activity, stored in onCreate and passed as context to the AdView and every Utils.
     */
    AppCompatActivity activity;
    LinearLayout adContainer;
    AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_offer_help);
        activity = VisitOfferHelp.this;
        adContainer = findViewById(R.id.adView);

        // A null id hides the container instead of creating a banner, leaving mAdView null.
        if (new Utils(activity).bId() != null) {
            addBannerLoding();
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Guards against the no-banner case where mAdView was never assigned.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Runs only when bId() was non-null; the unit id is read again through a new Utils.
     */
    public void addBannerLoding() {

        mAdView = new AdView(activity);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(new Utils(activity).bId());
        adContainer.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("").build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Fires when a tap on the banner leaves the app.
                new Utils(activity).setLastTimeB();
            }
        });
    }
}
