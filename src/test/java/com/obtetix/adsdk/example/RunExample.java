package com.obtetix.adsdk.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obtetix.adsdk.publisher.R;
import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import adserver.AdServer;

/**
 * Runs the example app under Robolectric against the ad server's stand-in:
 * mvn test -Dtest=RunExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	@Test
	public void run() throws Exception {
		AdServer server = AdServer.start(0);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(server.socketFactory());
		ShadowLog.stream = System.out;
		try {
			ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).create().start().resume().visible();
			ExampleActivity activity = controller.get();
			long end = System.currentTimeMillis() + 10000;
			while ((page(activity, R.id.ad_view) == null || page(activity, R.id.banner_ad_view) == null) && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			for (int id : new int[] { R.id.ad_view, R.id.banner_ad_view }) {
				assertTrue("no page loaded in " + activity.getResources().getResourceEntryName(id), page(activity, id) != null);
				System.out.println(activity.getResources().getResourceEntryName(id) + " page:\n" + page(activity, id));
			}
			controller.pause().resume().pause().stop().destroy();
		} finally {
			server.stop();
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	private static String page(ExampleActivity activity, int id) {
		ViewGroup view = activity.findViewById(id);
		if (view.getChildCount() == 0) {
			return null;
		}
		ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view.getChildAt(0)).getLastLoadDataWithBaseURL();
		return data == null ? null : data.data;
	}
}
