package com.obtetix.adsdk.publisher;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

// The ad page's JavaScript interface, registered as tpmn_android.
public class AndroidBridge {

	private final AdView adView;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AndroidBridge(AdView adView) {
		this.adView = adView;
	}

	@JavascriptInterface
	public void close() {
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				adView.viewClose();
			}
		});
	}
}
