package com.obtetix.adsdk.publisher;

import android.os.Handler;
import android.os.Looper;

public class BannerAdContoller {

	private final BannerAdView bannerAdView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean showing = false;
	private boolean closed = false;

	// The first banner comes from the app's own loadAd(); this reloads it after each refresh interval.
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			if (bannerAdView.isAutoRefresh()) {
				bannerAdView.loadAd();
			}
			handler.postDelayed(this, bannerAdView.getRefreshInterval() * 1000L);
		}
	};

	public BannerAdContoller(BannerAdView bannerAdView) {
		this.bannerAdView = bannerAdView;
	}

	public void viewAd(boolean show) {
		if (show) {
			if (!this.showing && !this.closed) {
				this.showing = true;
				this.handler.postDelayed(this.refresh, this.bannerAdView.getRefreshInterval() * 1000L);
			}
		} else {
			this.showing = false;
			this.handler.removeCallbacks(this.refresh);
		}
	}

	public void closeAd() {
		this.closed = true;
		viewAd(false);
	}
}
