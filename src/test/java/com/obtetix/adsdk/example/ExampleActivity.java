package com.obtetix.adsdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obtetix.adsdk.publisher.AdView;
import com.obtetix.adsdk.publisher.BannerAdView;
import com.obtetix.adsdk.publisher.R;

/**
 * The example app's activity: both views come from its layout, which sets them up,
 * and the activity hands its lifecycle on to them.
 */
public class ExampleActivity extends Activity {

	private static final String TAG = "ExampleActivity";

	private AdView adView;

	private BannerAdView bannerAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_example);

		this.adView = this.findViewById(R.id.ad_view);
		this.adView.setOnAdLoadedListener(() -> Log.i(TAG, "AdView loaded"));
		this.adView.setOnAdFailedListener((error, message) -> Log.w(TAG, "AdView failed: " + error + " " + message));
		this.adView.setOnAdClickedListener(() -> Log.i(TAG, "AdView clicked"));
		this.adView.setOnAdClosedListener(() -> Log.i(TAG, "AdView closed"));

		this.bannerAdView = this.findViewById(R.id.banner_ad_view);
		this.bannerAdView.setOnAdLoadedListener(() -> Log.i(TAG, "BannerAdView loaded"));
		this.bannerAdView.setOnAdFailedListener((error, message) -> Log.w(TAG, "BannerAdView failed: " + error + " " + message));
		this.bannerAdView.setOnAdClickedListener(() -> Log.i(TAG, "BannerAdView clicked"));
		this.bannerAdView.setOnAdClosedListener(() -> Log.i(TAG, "BannerAdView closed"));
		this.bannerAdView.loadAd();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.adView.pause();
		this.bannerAdView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.adView.resume();
		this.bannerAdView.resume();
	}

	@Override
	protected void onDestroy() {
		this.adView.destroy();
		this.bannerAdView.destroy();
		super.onDestroy();
	}
}
