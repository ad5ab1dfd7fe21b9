package com.obtetix.adsdk.publisher;

import android.os.Handler;
import android.os.Looper;

public class AdContoller {

	private final AdView adView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean showing = false;
	private boolean closed = false;

	// Loads an ad on a worker thread (loadAd blocks on the network), then again after each refresh interval.
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					adView.loadAd();
				}
			}).start();
			handler.postDelayed(this, adView.getRefreshInterval() * 1000L);
		}
	};

	public AdContoller(AdView adView) {
		this.adView = adView;
	}

	public void viewAd(boolean show) {
		if (show) {
			if (!this.showing && !this.closed) {
				this.showing = true;
				this.handler.post(this.refresh);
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
