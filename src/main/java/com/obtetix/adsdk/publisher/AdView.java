/*
 * Shows a banner ad inside an Android RelativeLayout that hosts a WebView. Attaching the view to a
 * window runs initialize, which checks permissions, adds a WebView sized from dp values, and
 * starts an AdContoller with viewAd(true). loadAd builds a GET URL from the ids, styling and
 * device parameters, reads the HTML response, and posts a runnable through updateHandler that
 * loads it into the WebView and notifies the listeners. Links and new windows opened in the
 * WebView go to doOpenUrl, which reports a click and starts an external activity. Visibility,
 * attach, detach, pause and resume are forwarded to the controller, and viewClose and destroy
 * close it.
 */
package com.obtetix.adsdk.publisher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Configuration comes from unprefixed XML attributes through setParams or from the setters. Most
 * of these values are read only when the WebView is created or when loadAd runs.
 */
public class AdView extends RelativeLayout {

	private static final String adTpmnUrl = "https://ads.publisher-sdk.example/adRequestAdApp";
	private AdContoller adContoller;
	/**
	 * Height in dp; getDensityPixcel converts it to pixels when initialize sizes the WebView.
	 */
	private int adHeight = 80;
	private OnAdClickedListener adClickedListener;
	private OnAdClosedListener adClosedListener;
	private OnAdFailedListener adFailedListener;
	private OnAdLoadedListener adLoadListener;
	/**
	 * Width in dp, sent as the width query value; getDensityAdWidth replaces this default with 320
	 * or 360.
	 */
	private int adWidth = 320;
	public static final int CONNECTION_TIMEOUT = 10000;

	private static final String className = AdView.class.getSimpleName();
	private String inventoryId = "";
	private String publisherId = "";
	/**
	 * Body of the last successful response, read later by the runnable posted in loadAd.
	 */
	private String requestData = "";
	private String userId = "";
	private String userAgent = "";
	private WebSettings webSettings;
	private Context mContext;
	private WebView mWebView;
	/**
	 * Mirrors the last setVisibility call (or the visibility at construction) and is what
	 * isInForeground returns.
	 */
	private boolean bVisible = false;
	/**
	 * Handler() binds to the looper of the thread that constructs the view, so every listener
	 * callback posted from loadAd runs on that thread.
	 */
	private final Handler updateHandler = new Handler();
	/**
	 * Filled by Utils.getParams on the first loadAd call and reused on later ones.
	 */
	private Map<String, Object> adParams = null;
	/**
	 * Stored within 20..120 by setRefreshInterval and exposed by getRefreshInterval.
	 */
	private int refreshInterval = 60;
	private boolean useClose = false;
	private String style = "a";
	public static final int SOCKET_TIMEOUT = 10000;
	private boolean useCache = true;
	
	public interface OnAdFailedListener {
		public void OnAdFailed(AdError error, String message);
	}

	public interface OnAdClickedListener {
		public void OnAdClicked();
	}

	public interface OnAdClosedListener {
		public void OnAdClosed();
	}

	public interface OnAdLoadedListener {
		public void OnAdLoaded();
	}

	/**
	 * Filled once by the static initializer; both stay null when the lookup fails, and setLayer
	 * then does nothing.
	 */
	private static Method mWebView_SetLayerType;
	private static Field mWebView_LAYER_TYPE_SOFTWARE;

	static {
		initCompatibility();
	}

	public AdView(final Context context) {
		this(context, null, 0);
		// With no attributes setParams is skipped, so this assignment is the only thing that
		// changes the width from its 320 default.
		this.adWidth = getDensityAdWidth();
	}
	
	public AdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			// Runs before mContext is set; this is safe here because setParams reaches resources
			// through getContext.
			setParams(context, attrs);
		}

		mContext = context;
		bVisible = getVisibility() == View.VISIBLE;
		try {
			// If Utils fails, userAgent stays empty and that empty string is used for both the
			// WebView and the HTTP header.
			userAgent = Utils.getUserAgent(getContext());
		} catch (Exception exception) {
		}
	}
	

	@SuppressLint("InlinedApi")
	private boolean checkPermission() {
		// All three permissions must be granted; if any one is missing the result is false.
		boolean hasPermission = Utils.checkSelfPermission(Manifest.permission.INTERNET ,this.getContext());

		if (!Utils.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE, this.getContext())) {
			hasPermission = false;
		}

		if (!Utils.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE, this.getContext())) {
			hasPermission = false;
		}

		return hasPermission;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private WebView createWebView(final Context context, final AdView adView) {
		final WebView adWebView = new WebView(this.getContext()){
			@Override
			public void draw(final Canvas canvas) {
				
				// Skips drawing while the view has zero width or height.
				if (this.getWidth() > 0 && this.getHeight() > 0) {
					super.draw(canvas);
				}
			}
		};

		this.webSettings = adWebView.getSettings();
		
		this.webSettings.setJavaScriptEnabled(true);
		this.webSettings.setSupportMultipleWindows(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			this.webSettings.setDomStorageEnabled(true);
		}
		this.webSettings.setUserAgentString(this.userAgent);
		this.webSettings.setSavePassword(false);
		this.webSettings.setDefaultTextEncodingName("utf-8");
		this.webSettings.setLoadsImagesAutomatically(true);

		this.webSettings.setBuiltInZoomControls (false);
		this.webSettings.setSupportZoom (false);

		this.webSettings.setAllowFileAccess(true);

		this.webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Same branches as setUseCache. This block applies the flag at creation time, and
		// setUseCache applies later changes to an existing WebView.
		if(this.useCache) {
			adWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			adWebView.clearCache(true);
			adWebView.setDrawingCacheEnabled(true);
		}
		else {
			adWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			adWebView.clearCache(true);
			adWebView.setDrawingCacheEnabled(false);
		}
		// Page scripts reach AndroidBridge under the name tpmn_android, so renaming it breaks ad
		// pages that call it.
		adWebView.addJavascriptInterface (new AndroidBridge(adView), "tpmn_android");

		adWebView.setBackgroundColor(Color.TRANSPARENT);


		this.setLayer(adWebView);

		adWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
				super.onReceivedError(view, errorCode, description, failingUrl);
				// loadAd calls notifyAdLoaded as soon as loading starts, so a listener can receive
				// a loaded event and then this failure for the same ad.
				notifyAdFailed(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED");
			}
			
			@Override			
			public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {

				boolean isLoad = false;
				// Any URL starting with http (which includes https) or market is opened outside
				// the view. Returning true keeps the banner from navigating away. Other schemes
				// use the default handling.
				if (url.startsWith("http") || url.startsWith("market")) {
					doOpenUrl(url);
					isLoad = true;
				} 
				else {
					isLoad = super.shouldOverrideUrlLoading(webView, url);
					
				}

				return isLoad;
			}
		});
		
		adWebView.setWebChromeClient(new WebChromeClient(){

			@SuppressWarnings({ "deprecation", "unchecked" })
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
				// New windows are never shown; their URL is handed to an external browser.
				WebView newView = new WebView(view.getContext());
				// The new view is never displayed. Its first navigation is caught here and sent to
				// doOpenUrl.
				newView.setWebViewClient(new WebViewClient(){

					@Override
					public boolean shouldOverrideUrlLoading(WebView webView, String url) {
						doOpenUrl(url);
						return true;
					}
				});

				((WebView.WebViewTransport)message.obj).setWebView(newView);
				// The transport must be given newView and the message sent; otherwise the window's
				// URL is never delivered to newView.
				message.sendToTarget();
				return true;
			} 
		});

		adWebView.setVerticalScrollBarEnabled(false);
	 	adWebView.setHorizontalScrollBarEnabled(false);


		return adWebView;
	}

	private void doOpenUrl(String url) {

		// The click is reported before the activity starts, so listeners hear about it even when
		// no app can open the URL.
		notifyAdClicked();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(url));
			// The new-task flag allows startActivity to work when the context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String browserPackageName = getBrowser(url);
			// An empty name means no browsable activity matched, so the system chooses the
			// handler.
			if (!browserPackageName.equals("")) {
				intent.setPackage(browserPackageName);
			}
			getContext().startActivity(intent);
		} catch (Exception exception) {
			;
		}
	}
	
	private int getDensityAdWidth(){
		
		DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
		// For example, 1080 px at density 3.0 gives 360 dp, so the result is 360. 480 px at
		// density 1.5 gives 320 dp, so the result is 320.
		int dpWidth = (int)(dm.widthPixels / dm.density);
		
		if(dpWidth < 360){
			return 320;
		}else{
			return 360;
		}
	}
	
	private int getDensityPixcel(int dp){
		
		DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
		// For example, 80 dp at density 2.75 gives 220 px. Fractions are truncated.
		return (int)(dp * dm.density);
	}

	// Looks up setLayerType reflectively so the class still loads on API levels without it.
	private static void initCompatibility() {
		try {
			// The first method named setLayerType is taken. getField throws NoSuchFieldException
			// where the constant is absent.
			for (Method method : WebView.class.getMethods()) {
				if (method.getName().equals("setLayerType")) {
					mWebView_SetLayerType = method;
					break;
				}
			}
			mWebView_LAYER_TYPE_SOFTWARE = WebView.class.getField("LAYER_TYPE_SOFTWARE");
		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		}
	}

	private void initialize() {

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		// No WebView or controller is created on this path, so the next onAttachedToWindow checks
		// the permissions again.
		if (!checkPermission()) {
			notifyAdFailed(AdError.AD_DOWNLOAD_ERROR_PERMISSION_DENIED, "Ensure that you add the INTERNET, ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE permissions in your AndroidManifest.xml");
			new AlertDialog.Builder(this.getContext()).
			setIcon(android.R.drawable.ic_dialog_alert).setTitle("Publisher Android SDK").
			setMessage("Ensure that you add the INTERNET, ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE permissions in your AndroidManifest.xml").
			setCancelable(false).show();
		} else {

			// These null checks let a repeated call create only the missing pieces instead of
			// adding a second WebView.
			if (this.mWebView == null) {
				
				this.mWebView = this.createWebView(mContext, this);
				
				FrameLayout.LayoutParams webViewLayout = new FrameLayout.LayoutParams(
						this.getDensityPixcel(this.adWidth), this.getDensityPixcel(this.adHeight));
				
				webViewLayout.gravity = Gravity.CENTER;
				this.addView(this.mWebView, webViewLayout);
			}

			if (this.adContoller == null) {
				this.adContoller = new AdContoller(this);
				this.adContoller.viewAd(true);
			}			
		}
	}

	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();

		// After a detach both are kept, so reattaching skips initialize. The ad is resumed through
		// onWindowVisibilityChanged instead.
		if (this.adContoller == null || this.mWebView == null) {
			this.initialize();
		}	
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (this.adContoller != null) {
			this.adContoller.viewAd(false);		
			
		}		
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	
		// Only the VISIBLE state is forwarded here; other window visibility changes do not pause
		// the controller.
		if (visibility == View.VISIBLE && this.adContoller != null) {

			this.adContoller.viewAd(true);
		}
	}
	
	private void notifyAdClicked(){

		if (this.adClickedListener != null) {
			this.adClickedListener.OnAdClicked();
		}
	}
	
	private void notifyAdClosed(){

		if (this.adClosedListener != null) {
			this.adClosedListener.OnAdClosed();
		}
	}

	private void notifyAdFailed(AdError error, String message){

		if (this.adFailedListener != null) {
			this.adFailedListener.OnAdFailed(error, message);
		}		
	}
	
	private void notifyAdLoaded(){

		if (this.adLoadListener != null) {
			this.adLoadListener.OnAdLoaded();
		}		
	}

	private static void setLayer(WebView webView) {

		if (mWebView_SetLayerType == null || mWebView_LAYER_TYPE_SOFTWARE == null) {
			return;
		}
		try {
			// getInt reads the static LAYER_TYPE_SOFTWARE constant. The null second argument means
			// no Paint is passed to setLayerType.
			mWebView_SetLayerType.invoke(webView, new Object[] {mWebView_LAYER_TYPE_SOFTWARE.getInt(WebView.class), null});
		} catch (InvocationTargetException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}
	
	private void setParams(final Context context, final AttributeSet attrs) {		
		if (context == null || attrs == null) {
			return;
		}

		// The null namespace reads unprefixed attributes. setRefreshInterval clamps the value, so
		// refreshInterval="5" becomes 20.
		this.setRefreshInterval(attrs.getAttributeIntValue(null, "refreshInterval", 60));
		String inventoryId = attrs.getAttributeValue(null, "inventoryId");
		String publisherId = attrs.getAttributeValue(null, "publisherId");
		String userId = attrs.getAttributeValue(null, "userId");
		String style = attrs.getAttributeValue(null, "style");
		
		adWidth = attrs.getAttributeIntValue(null, "adWidth", getDensityAdWidth());		
		adHeight = attrs.getAttributeIntValue(null, "adHeight", 80);
		
		// Missing or blank attributes leave the field at its default.
		if (inventoryId != null && !inventoryId.trim().equals("")) {
			setInventoryId(inventoryId);
		}

		if (publisherId != null && !publisherId.trim().equals("")) {
			setPublisherId(publisherId);
		}
		
		if (style != null && !style.trim().equals("")) {
			setStyle(style);
		}

		if (userId != null && !userId.trim().equals("")) {
			setUserId(userId);
		}
		
		this.setUseCache(attrs.getAttributeBooleanValue(null, "useCache", true));
		this.setUseClose(attrs.getAttributeBooleanValue(null, "useClose", false));
	}

	public void destroy() {
		try {
			if (this.adContoller != null) {
				this.adContoller.closeAd();
				// With the controller cleared, later pause, resume and visibility calls become
				// no-ops.
				this.adContoller = null;
			}
		} catch (Exception exception) {
		
		}
	}

	public String getBrowser(String url) {
		PackageManager packageManager = this.mContext.getPackageManager();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(url));
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		// Returns the package of the first activity that resolves the URL, or "" when none does.
		if (activities.size() > 0) {
			Iterator<ResolveInfo> iterator = activities.iterator();
			if (iterator.hasNext())
				return iterator.next().activityInfo.applicationInfo.packageName;
		}
		return "";
	}

	public String getInventoryId() {
		return this.inventoryId;
	}

	public String getPublisherId() {
		return this.publisherId;
	}

	public int getRefreshInterval() {
		return this.refreshInterval;
	}
	
	public String getStyle() {
		return this.style;
	}	
	
	public String getUserId() {
		return this.userId;
	}

	public boolean isInForeground() {
		return this.bVisible;
	}

	public void loadAd() {
	
		// When Utils.NVL reports true for either id, the failure is posted through updateHandler
		// and no request is made.
		if (Utils.NVL(inventoryId) || Utils.NVL(publisherId)) {

			this.updateHandler.post(new Runnable() {
				
				@Override
				public void run() {					
					notifyAdFailed(AdError.AD_DOWNLOAD_ERROR_INVALIDAD, "Check Your InventoryId or PublisherID!");						
				}
			});
			return;
		}
		
		if (this.adParams == null) {
			this.adParams = Utils.getParams(mContext);			
		}
	
		String url = adTpmnUrl;

		// Only device_model goes through URLEncoder; every other value is appended as it is.
		url += "?ii=" + this.inventoryId;
		url += "&pi=" + this.publisherId;
		url += "&close_yn=" + ((this.useClose) ? "Y" : "N");
		url += "&style=" + this.style;
		url += "&locale=" + Utils.getLanguage(this.getContext());
		
		url += "&width=" + this.adWidth;
			
		try {
			// A missing key appends the text null rather than skipping the parameter.
			url += "&googleadid=" + this.adParams.get("androidId");
			url += "&googlednt=" + this.adParams.get("limitTracking");
		} catch (Exception exception) {
		}
		
		url += "&os=android";
		url += "&api=" + Utils.apiVersion;

		try {
			url += "&os_version=" + Build.VERSION.RELEASE;
			url += "&device_model=" + URLEncoder.encode(Build.MODEL, "UTF-8");
		} catch (Exception e) {

		}
		// Makes each request URL differ. A value such as 42153000.5 is appended as 4.21530005E7,
		// because Java formats doubles of 1E7 or more in exponent form.
		url += "&rand=" + (Math.random() * 1E08);
		
		url += "&uid=" + Utils.nvl(userId,"");
		url += "&connect_type=" + Utils.getConntectType(this.mContext);
		url += "&package_name=" + this.adParams.get("packageName");		
		url += "&version_code=" + this.adParams.get("versionCode");
		url += "&version_name=" + this.adParams.get("versionName");
	
		try {
			URL getUrl = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) getUrl.openConnection();
			urlConnection.setRequestMethod("GET"); 
			urlConnection.setConnectTimeout(CONNECTION_TIMEOUT); 
			urlConnection.setReadTimeout(SOCKET_TIMEOUT); 
			urlConnection.setRequestProperty("User-Agent", this.userAgent);
			
			// Only a 200 response is read; any other status is reported as a failure.
			if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {				
				StringBuilder result = new StringBuilder();
				BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				
				String line;
				
				// readLine drops line breaks, so the HTML is joined into a single line.
				while( (line = br.readLine()) != null ) {
					result.append(line);
				}
				
				br.close();
				
				requestData = result.toString();
						
				if(requestData != null) {
					
					// The WebView is touched only inside the posted runnable, which runs on
					// updateHandler's thread.
					updateHandler.post(new Runnable() {
						public void run() {
							try {			
								
								// The null base URL loads the HTML without a page origin.
								mWebView.loadDataWithBaseURL(null, requestData, "text/html", "utf-8", null);
								notifyAdLoaded();
							} catch(Exception except) {
								notifyAdFailed(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED");
							}	
						}
					});
				}
			}
			else {				
				updateHandler.post(new Runnable() {
					
					@Override
					public void run() {
						notifyAdFailed(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED");						
					}
				});
			}
		}
		catch(Exception exception) {
			
			updateHandler.post(new Runnable() {
				
				@Override
				public void run() {
					notifyAdFailed(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED");					
				}
			});
		}
	}

	public void pause() {
		
		// Stops the controller with viewAd(false) but keeps it, so resume can restart it.
		if (this.adContoller != null) {
			this.adContoller.viewAd(false);  
		}
	}

	public void resume() {
		
		if (this.adContoller != null) {
			this.adContoller.viewAd(true);  
		}
	}
  
	public void setInventoryId(String id) {
		this.inventoryId = id;  
 	}
	public void setOnAdClickedListener(OnAdClickedListener listener) {
		this.adClickedListener = listener;
	}
	public void setOnAdClosedListener(OnAdClosedListener listener) {
		this.adClosedListener = listener;
	}
	public void setOnAdFailedListener(OnAdFailedListener listener) {
		this.adFailedListener = listener;
	}
	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
		this.adLoadListener = listener;
	}
	public void setPublisherId(String id) {
		this.publisherId = id;
	}

	public void setRefreshInterval(int value) {
		
		// For example, 10 becomes 20, 300 becomes 120, and 60 is kept.
		if (value < 20) {
			value = 20;
		}
		else if (value > 120) {
			value = 120;
		}

		this.refreshInterval = value;
	}
	
	public void setStyle(String value) {
		this.style = value;
	}

	public void setUseCache(boolean use) {
		this.useCache = use;
		// Applies the change at once to a WebView that already exists. Both branches clear the
		// cache.
		if(this.mWebView != null) {
			if(use) {
				this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				this.mWebView.clearCache(true);
				this.mWebView.setDrawingCacheEnabled(true);
			}
			else {
				this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				this.mWebView.clearCache(true);
				this.mWebView.setDrawingCacheEnabled(false);
			}
		}
	}
	
	public void setUseClose(boolean value) {
		this.useClose = value;
	}
	
	public boolean isUseCache() {
		return useCache;
	}

	public boolean isUseClose() {
		return useClose;
	}
	
	public void setUserId(String value) {
		this.userId = value;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// bVisible is updated before being forwarded, so isInForeground matches the value the
		// controller receives.
		this.bVisible = visibility == View.VISIBLE;
		if (this.adContoller != null) {
			this.adContoller.viewAd(this.bVisible);
		}
	}

	public void viewClose(){	
		// The controller is cleared first, so a second viewClose call does nothing.
		if (this.adContoller != null) {
			try {
				if (this.adContoller != null) {
					this.adContoller.closeAd();
					this.adContoller = null;
				}	
				
				// Because the controller is already null, this setVisibility call updates bVisible
				// without forwarding to it.
				this.setVisibility(View.GONE);
				this.notifyAdClosed();
					removeAllViews();
			    mWebView.destroy();      	
			    // destroy finds the controller null here, so it has nothing left to close.
			    destroy();	
			
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
