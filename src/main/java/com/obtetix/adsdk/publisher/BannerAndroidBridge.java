package com.obtetix.adsdk.publisher;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

// The banner page's JavaScript interface, registered as tpmn_android.
public class BannerAndroidBridge {

	private final BannerAdView bannerAdView;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BannerAndroidBridge(BannerAdView bannerAdView) {
		this.bannerAdView = bannerAdView;
	}

	@JavascriptInterface
	public void close() {
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				bannerAdView.close();
			}
		});
	}
}
