package com.obtetix.adsdk.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.obtetix.adsdk.example.ExampleActivity;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

	private AdServer server;
	private Activity activity;
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		this.server = AdServer.start(0);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(this.server.getPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(this.server.socketFactory());
		this.activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		this.server.stop();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	// An attached AdView asks the ad endpoint (over HTTPS, all the stand-in serves), shows the page and reports OnAdLoaded.
	@Test
	public void adViewLoadsAdWhenAttached() {
		AdView adView = adView("inv-1", "pub-1");
		this.activity.setContentView(adView);
		awaitEvents(1);
		assertEquals("[loaded]", this.events.toString());
		assertTrue(page(adView), page(adView).contains("ad ii=inv-1 pi=pub-1 style=a width=320 locale=en"));
	}

	// Refresh every refreshInterval seconds while shown; pause/GONE stop it, resume/VISIBLE restart it, destroy ends it.
	@Test
	public void adViewRefreshesWhileShown() {
		AdView adView = adView("inv-2", "pub-2");
		adView.setRefreshInterval(5);
		assertEquals(20, adView.getRefreshInterval());
		adView.setRefreshInterval(500);
		assertEquals(120, adView.getRefreshInterval());
		adView.setRefreshInterval(30);
		this.activity.setContentView(adView);
		awaitEvents(1);
		advance(30);
		awaitEvents(2);
		adView.pause();
		advance(120);
		assertEquals(2, settledEvents());
		adView.resume();
		awaitEvents(3);
		adView.setVisibility(View.GONE);
		advance(120);
		assertEquals(3, settledEvents());
		adView.setVisibility(View.VISIBLE);
		awaitEvents(4);
		adView.destroy();
		advance(120);
		assertEquals(4, settledEvents());
	}

	// Empty ids, an unreachable server and missing permissions each reach OnAdFailed.
	@Test
	public void adViewReportsFailures() throws Exception {
		this.activity.setContentView(adView("", "pub-3"));
		assertEquals(1, settledEvents());
		assertEquals("[failed:AD_DOWNLOAD_ERROR_INVALIDAD]", this.events.toString());

		this.events.clear();
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("https.proxyPort", String.valueOf(socket.getLocalPort()));
		}
		this.activity.setContentView(adView("inv-3", "pub-3"));
		awaitEvents(1);
		assertEquals("[failed:AD_DOWNLOAD_ERROR_HTTPFAILED]", this.events.toString());

		this.events.clear();
		shadowOf(this.activity.getPackageManager()).getInternalMutablePackageInfo(this.activity.getPackageName()).requestedPermissions = new String[0];
		AdView denied = adView("inv-3", "pub-3");
		this.activity.setContentView(denied);
		assertEquals("[failed:AD_DOWNLOAD_ERROR_PERMISSION_DENIED]", this.events.toString());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, denied.getChildCount());
	}

	// A followed link reports OnAdClicked and opens the URL in the browser that getBrowser finds.
	@Test
	public void adViewOpensClickedLinkInBrowser() {
		AdView adView = adView("inv-4", "pub-4");
		this.activity.setContentView(adView);
		awaitEvents(1);
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page(adView));
		assertTrue(link.find());
		String url = link.group(1);
		installBrowser(url, "com.example.browser");

		assertTrue(shadowOf(webView(adView)).getWebViewClient().shouldOverrideUrlLoading(webView(adView), url));
		assertEquals("[loaded, clicked]", this.events.toString());
		Intent started = shadowOf(this.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(url, started.getDataString());
		assertEquals("com.example.browser", started.getPackage());
	}

	// The page's close button closes the AdView for good.
	@Test
	public void adViewClosesFromPage() throws Exception {
		AdView adView = adView("inv-5", "pub-5");
		adView.setUseClose(true);
		this.activity.setContentView(adView);
		awaitEvents(1);
		WebView webView = webView(adView);
		assertTrue(page(adView).contains("onclick=\"tpmn_android.close()\""));
		callClose(shadowOf(webView).getJavascriptInterface("tpmn_android"));
		assertEquals("[loaded, closed]", this.events.toString());
		assertEquals(View.GONE, adView.getVisibility());
		assertEquals(0, adView.getChildCount());
		assertTrue(shadowOf(webView).wasDestroyCalled());
		advance(120);
		assertEquals(2, settledEvents());
	}

	// BannerAdView.loadAd() before or after attaching shows a banner (over HTTPS); an empty id fails.
	@Test
	public void bannerLoadsBeforeAndAfterAttach() {
		BannerAdView before = bannerAdView("inv-6", "pub-6");
		before.loadAd();
		awaitEvents(1);
		assertTrue(page(before), page(before).contains("banner ii=inv-6 pi=pub-6 locale=en"));

		BannerAdView after = bannerAdView("inv-7", "pub-7");
		this.activity.setContentView(after);
		after.loadAd();
		awaitEvents(2);
		assertTrue(page(after).contains("banner ii=inv-7 pi=pub-7"));

		bannerAdView("inv-8", "").loadAd();
		awaitEvents(3);
		assertEquals("[loaded, loaded, failed:AD_DOWNLOAD_ERROR_INVALIDAD]", this.events.toString());
	}

	// The banner reloads every refreshInterval seconds while auto refresh is on and it is not paused.
	@Test
	public void bannerRefreshesWhileAutoRefresh() {
		BannerAdView banner = bannerAdView("inv-9", "pub-9");
		banner.setRefreshInterval(20);
		this.activity.setContentView(banner);
		banner.loadAd();
		awaitEvents(1);
		advance(20);
		awaitEvents(2);
		banner.setAutoRefresh(false);
		advance(40);
		assertEquals(2, settledEvents());
		banner.setAutoRefresh(true);
		advance(20);
		awaitEvents(3);
		banner.pause();
		advance(40);
		assertEquals(3, settledEvents());
	}

	// The banner page's close button closes the banner.
	@Test
	public void bannerClosesFromPage() throws Exception {
		BannerAdView banner = bannerAdView("inv-10", "pub-10");
		banner.setUseClose(true);
		this.activity.setContentView(banner);
		banner.loadAd();
		awaitEvents(1);
		assertTrue(page(banner).contains("onclick=\"tpmn_android.close()\""));
		callClose(shadowOf(webView(banner)).getJavascriptInterface("tpmn_android"));
		assertEquals("[loaded, closed]", this.events.toString());
		assertEquals(View.GONE, banner.getVisibility());
	}

	// getPackagename() names an installed browser, or "" when there is none.
	@Test
	public void bannerFindsInstalledBrowserPackage() {
		BannerAdView banner = new BannerAdView(this.activity);
		assertEquals("", banner.getPackagename());
		PackageInfo browser = new PackageInfo();
		browser.packageName = "org.example.browser";
		shadowOf(this.activity.getPackageManager()).installPackage(browser);
		assertEquals("org.example.browser", banner.getPackagename());
	}

	// The example layout's plain attributes configure both views; refreshInterval is kept in 20-120.
	@Test
	public void layoutAttributesConfigureViews() {
		ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		AdView adView = example.findViewById(R.id.ad_view);
		BannerAdView banner = example.findViewById(R.id.banner_ad_view);
		assertEquals("example-inventory example-publisher example-user b 30 false true", adView.getInventoryId() + " " + adView.getPublisherId()
				+ " " + adView.getUserId() + " " + adView.getStyle() + " " + adView.getRefreshInterval() + " " + adView.isUseCache() + " " + adView.isUseClose());
		assertEquals("example-banner example-publisher example-user 20 true", banner.getInventoryId() + " " + banner.getPublisherId()
				+ " " + banner.getUserId() + " " + banner.getRefreshInterval() + " " + banner.isUseCache());
		await(() -> !page(adView).isEmpty() && !page(banner).isEmpty());
		assertTrue(page(adView), page(adView).contains("style=b width=300"));
		assertEquals(100, webView(adView).getLayoutParams().height);
	}

	// The connection type, blank ids and permission rules the requests rest on.
	@Test
	@SuppressWarnings("deprecation")
	public void utilsRules() {
		ConnectivityManager manager = this.activity.getSystemService(ConnectivityManager.class);
		shadowOf(manager).setActiveNetworkInfo(null);
		assertEquals("", Utils.getConntectType(this.activity));
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(manager).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
			assertEquals(type == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile", Utils.getConntectType(this.activity));
		}
		assertTrue(Utils.NVL(" "));
		assertEquals(false, Utils.NVL("x"));
		assertEquals(true, Utils.checkSelfPermission(Manifest.permission.INTERNET, this.activity));
		assertEquals(false, Utils.checkSelfPermission(Manifest.permission.CAMERA, this.activity));
	}

	private AdView adView(String inventoryId, String publisherId) {
		AdView adView = new AdView(this.activity);
		adView.setInventoryId(inventoryId);
		adView.setPublisherId(publisherId);
		adView.setOnAdLoadedListener(() -> this.events.add("loaded"));
		adView.setOnAdFailedListener((error, message) -> this.events.add("failed:" + error));
		adView.setOnAdClickedListener(() -> this.events.add("clicked"));
		adView.setOnAdClosedListener(() -> this.events.add("closed"));
		return adView;
	}

	private BannerAdView bannerAdView(String inventoryId, String publisherId) {
		BannerAdView banner = new BannerAdView(this.activity);
		banner.setInventoryId(inventoryId);
		banner.setPublisherId(publisherId);
		banner.setOnAdLoadedListener(() -> this.events.add("loaded"));
		banner.setOnAdFailedListener((error, message) -> this.events.add("failed:" + error));
		banner.setOnAdClosedListener(() -> this.events.add("closed"));
		return banner;
	}

	private void installBrowser(String url, String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = "Browser";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		Intent browse = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.parse(url));
		shadowOf(this.activity.getPackageManager()).addResolveInfoForIntent(browse, info);
	}

	// The WebView calls the bridge on a thread of its own; the bridge hands close to the main thread.
	private void callClose(Object bridge) throws Exception {
		Thread javascript = new Thread(() -> {
			try {
				bridge.getClass().getMethod("close").invoke(bridge);
			} catch (ReflectiveOperationException exception) {
				throw new IllegalStateException(exception);
			}
		});
		javascript.start();
		javascript.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView webView(View adView) {
		return (WebView) ((android.view.ViewGroup) adView).getChildAt(0);
	}

	private static String page(View adView) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView(adView)).getLastLoadDataWithBaseURL();
		return data == null ? "" : data.data;
	}

	private static void advance(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void awaitEvents(int count) {
		await(() -> this.events.size() >= count);
		assertEquals(this.events.toString(), count, this.events.size());
	}

	// Lets any worker thread finish and its result reach the main thread, then counts the events.
	private int settledEvents() {
		long end = System.currentTimeMillis() + 500;
		await(() -> System.currentTimeMillis() > end);
		return this.events.size();
	}

	private static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException exception) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
