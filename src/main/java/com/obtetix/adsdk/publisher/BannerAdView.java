/*
 * Shows a banner ad inside a WebView that this RelativeLayout creates when it is attached or asked
 * to load. loadAd builds a GET query from the inventory and publisher ids, device data from Utils
 * and the settings fields. It fetches the HTML on a background thread and posts back through
 * updateHandler to render the page and fire the loaded or failed listener. Links starting with
 * http or market, and every URL opened in a new window, go to an external activity through
 * doOpenUrl, which reports a click first. Attach, detach, visibility, pause and resume pass a
 * shown or hidden flag to BannerAdContoller through viewAd, while close and destroy shut that
 * controller down.
 */
package com.obtetix.adsdk.publisher;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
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
 * Settings come from XML attributes in the constructor or from setters, and loadAd reads them when
 * it runs, so a change applies to the next request.
 */
public class BannerAdView extends RelativeLayout {

	/**
	 * Base endpoint; loadAd appends the whole query string to it.
	 */
	private static final String adTpmnUrl = "https://ad.adserver.example/adRequestBannerAdApp.do";
	private static final String className = BannerAdView.class.getSimpleName();
	/**
	 * Both timeouts are in milliseconds, as HttpURLConnection expects, so each is ten seconds.
	 */
	public static final int CONNECTION_TIMEOUT = 10000;
	public static final int SOCKET_TIMEOUT = 10000;

	/**
	 * Looked up once by reflection in the static block and left null when the lookup fails, in
	 * which case setLayer does nothing.
	 */
	private static Method mWebView_SetLayerType = null;
	private static Field mWebView_LAYER_TYPE_SOFTWARE = null;
	private AdView.OnAdClickedListener adClickedListener;
	private AdView.OnAdClosedListener adClosedListener;
	private AdView.OnAdFailedListener adFailedListener;
	private AdView.OnAdLoadedListener adLoadListener;

	private BannerAdContoller bannerAdContoller;
	private WebView mWebView;
	private Context mContext;

	/**
	 * Banner height in dp; initialize converts it to pixels for the WebView's layout height.
	 */
	private int adHeight = 50;
	private String inventoryId = "";
	private String publisherId = "";
	private String userId = "";
	/**
	 * Holds the last HTML body; written on the worker thread and read inside the runnable posted
	 * to load it.
	 */
	private String requestData = "";
	private String userAgent = "";
	/**
	 * Bound to the looper of the thread that built the view, so runnables posted from the loadAd
	 * worker run there, where the WebView and listeners are touched.
	 */
	private final Handler updateHandler = new Handler();
	/**
	 * Filled on the first loadAd so Utils.getParams runs once per view; the keys read are
	 * androidId, limitTracking, packageName, versionCode and versionName.
	 */
	private Map<String, Object> adParams = null;
	private WebSettings webSettings;

	/**
	 * Seconds; setRefreshInterval clamps it to 20..120.
	 */
	private int refreshInterval = 60;
	private boolean autoRefresh = true;
	/**
	 * Set true in onAttachedToWindow and not reset in this class; loadAd uses it to leave
	 * initialization to attach.
	 */
	public boolean isAttach = false;
	private boolean bVisible = false;
	private boolean useClose = false;
	/**
	 * Stays false for views built in code; views built from XML get true unless the useCache
	 * attribute says otherwise, because setParams defaults it to true.
	 */
	private boolean useCache = false;

	static {
		initCompatibility();
	}

	/**
	 * Takes the first public method named setLayerType instead of matching a signature, then reads
	 * the LAYER_TYPE_SOFTWARE constant; if either is missing, the fields stay null.
	 */
	private static void initCompatibility() {
		try {
			for (Method m : WebView.class.getMethods()) {
				if (m.getName().equals("setLayerType")) {
					mWebView_SetLayerType = m;
					break;
				}
			}
			mWebView_LAYER_TYPE_SOFTWARE = WebView.class.getField("LAYER_TYPE_SOFTWARE");
		} catch (SecurityException e) {
			return;
		} catch (NoSuchFieldException e) {
			return;
		}
	}

	public BannerAdView(Context context) {
		this(context, null, 0);
	}

	public BannerAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * attrs is null when the view is built in code, so settings keep their field defaults; the
	 * WebView is not created here but on attach or in loadAd.
	 */
	public BannerAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			setParams(context, attrs);
		}
		mContext = context;
		// Starts from the inherited visibility so isInForeground is right before any setVisibility
		// call.
		this.bVisible = getVisibility() == VISIBLE;
		try {
			// A failure leaves userAgent empty, and that empty value is then used for the WebView
			// and the request header.
			this.userAgent = Utils.getUserAgent(getContext());
		} catch (Exception exception) {
		}
	}

	/**
	 * Returns false at the first of INTERNET, ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE that
	 * Utils reports as not granted; true only when all three pass.
	 */
	private boolean checkPermission() {
		boolean hasPermission = true;
		if (!Utils.checkSelfPermission(Manifest.permission.INTERNET, getContext())) {
			hasPermission = false;
			return hasPermission;
		}
		if (!Utils.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE, getContext())) {
			hasPermission = false;
			return hasPermission;
		}
		if (!Utils.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE, getContext())) {
			hasPermission = false;
			return hasPermission;
		}
		return hasPermission;
	}

	private WebView createWebView(Context ctx, final BannerAdView adView) {
		// Skips drawing while either dimension is zero, for example before layout has given the
		// view bounds.
		WebView webView = new WebView(getContext()) {
			public void draw(Canvas canvas) {
				if ((getWidth() > 0) && (getHeight() > 0)) {
					super.draw(canvas);
				}
			}
		};

		// 웹뷰 생성후 세팅
		this.webSettings = webView.getSettings();
		this.webSettings.setJavaScriptEnabled(true);
		// With multiple windows on, page requests for a new window reach onCreateWindow below.
		this.webSettings.setSupportMultipleWindows(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			this.webSettings.setDomStorageEnabled(true); // web storage
		}
		this.webSettings.setUserAgentString(this.userAgent); // userAgent설정
		this.webSettings.setSavePassword(false);// 패스워드 저장위험 처리
		this.webSettings.setDefaultTextEncodingName("utf-8");
		this.webSettings.setLoadsImagesAutomatically(true);
		this.webSettings.setBuiltInZoomControls(false);
		this.webSettings.setSupportZoom(false);
		this.webSettings.setAllowFileAccess(true);
		this.webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Same setup as setUseCache; clearCache runs in both branches, so each new WebView starts
		// with an empty cache.
		if (this.useCache) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			webView.clearCache(true);
			webView.setDrawingCacheEnabled(true);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.clearCache(true);
			webView.setDrawingCacheEnabled(false);
		}

		// Exposes a BannerAndroidBridge bound to this view to page scripts under the name
		// tpmn_android.
		webView.addJavascriptInterface(new BannerAndroidBridge(adView), "tpmn_android");
		webView.setBackgroundColor(Color.TRANSPARENT);
		setLayer(webView);

		// WebViewClient 클라이언튼 부분 add
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any error this callback receives becomes AD_DOWNLOAD_ERROR_HTTPFAILED for the
				// failed listener; nothing is reloaded here.
				notifyAdFailed(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// https also starts with http, so web and market links leave the banner and
				// returning true keeps the banner page in place; other schemes get default
				// handling.
				if (url.startsWith("http") || url.startsWith("market")) {
					doOpenUrl(url);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// WebChromeClient 부분 add
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// 새 창은 별도 웹뷰로 받아서 외부 브라우저로 연다
				WebView newWebView = new WebView(view.getContext());
				// This extra WebView is never added to a layout; its first navigation, whatever
				// the scheme, is handed to doOpenUrl.
				newWebView.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						doOpenUrl(url);
						return true;
					}
				});
				((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
				// Sending the message gives the new WebView back to the opener, and returning true
				// tells the platform a window was supplied.
				resultMsg.sendToTarget();
				return true;
			}
		});
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		return webView;
	}

	/**
	 * The click listener fires before the launch, so a click is reported even when no activity can
	 * open the URL and the exception is swallowed.
	 */
	private void doOpenUrl(String url) {
		notifyAdClicked();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK lets startActivity work from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String browserPack = this.getBrowser(url);
			// An empty result leaves the intent without a package, so the system picks the
			// handler.
			if (!browserPack.equals("")) {
				intent.setPackage(browserPack);
			}
			getContext().startActivity(intent);
		} catch (Exception exception) {
		}
	}

	/**
	 * Converts dp to pixels and truncates, e.g. 50 at density 2.75 gives 137.5, returned as 137.
	 */
	private int getDensityPixcel(int value) {
		float density = getContext().getResources().getDisplayMetrics().density;
		return (int) (value * density);
	}

	/**
	 * Called from onAttachedToWindow and loadAd; the null checks make the WebView get added and
	 * the controller get created only once, while a missing permission fails again on each call.
	 */
	private void initialize() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		// 권한 여부 체크
		if (!checkPermission()) {
			/**
			 * <uses-permission android:name="android.permission.INTERNET" />
			 * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />
			 * <uses-permission android:name="android.permission.ACCESS_WIFI_STATE" />
			 */
			notifyAdFailed(AdError.AD_DOWNLOAD_ERROR_PERMISSION_DENIED,
					"Ensure that you add the INTERNET, ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE permissions in your AndroidManifest.xml");
			// The dialog has no buttons and cannot be cancelled.
			new AlertDialog.Builder(this.getContext()).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Tpmn Android SDK")
					.setMessage("Ensure that you add the INTERNET, ACCESS_NETWORK_STATE and ACCESS_WIFI_STATE permissions in your AndroidManifest.xml").setCancelable(false)
					.show();

		} else {
			if (mWebView == null) {
				mWebView = createWebView(this.mContext, this);
				// webView 크기값 동적 생성
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getDensityPixcel(this.adHeight));
				lp.gravity = Gravity.CENTER;
				addView(mWebView, lp);
			}
			if (this.bannerAdContoller == null) {
				this.bannerAdContoller = new BannerAdContoller(this);
				// A new controller is told at once that the banner is shown.
				this.bannerAdContoller.viewAd(true);
			}
		}

	}

	private void notifyAdClicked() {
		if (this.adClickedListener != null) {
			adClickedListener.OnAdClicked();
		}
	}

	private void notifyAdClosed() {
		if (this.adClosedListener != null) {
			adClosedListener.OnAdClosed();
		}
	}

	private void notifyAdFailed(AdError adError, String errorMsg) {
		if (this.adFailedListener != null) {
			adFailedListener.OnAdFailed(adError, errorMsg);
		}
	}

	private void notifyAdLoaded() {
		if (this.adLoadListener != null) {
			adLoadListener.OnAdLoaded();
		}
	}

	// set webView LayeyType
	private static void setLayer(WebView webView) {
		// Returns quietly when either reflective lookup failed.
		if (mWebView_SetLayerType == null || mWebView_LAYER_TYPE_SOFTWARE == null) {
			return;
		}
		try {
			// getInt ignores its argument for a static field; the null is the Paint argument of
			// setLayerType.
			mWebView_SetLayerType.invoke(webView, mWebView_LAYER_TYPE_SOFTWARE.getInt(WebView.class), null);
		} catch (InvocationTargetException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	/**
	 * 환경셋팅 함수, XML속성으로부터 초기화
	 * 
	 * @param context
	 * @param attrs
	 */
	private void setParams(Context context, AttributeSet attrs) {
		// Attributes are read with a null namespace, so they must appear without a prefix in
		// layout XML; blank or whitespace-only ids are ignored and keep their current values.
		if ((context != null) && (attrs != null)) {
			// A missing refreshInterval means 60, and every value then goes through the 20..120
			// clamp.
			setRefreshInterval(attrs.getAttributeIntValue(null, "refreshInterval", 60));
			String inventoryId = attrs.getAttributeValue(null, "inventoryId");
			String publisherId = attrs.getAttributeValue(null, "publisherId");
			String userId = attrs.getAttributeValue(null, "userId");
			if ((inventoryId != null) && (!inventoryId.trim().equals(""))) {
				setInventoryId(inventoryId);
			}
			if ((publisherId != null) && (!publisherId.trim().equals(""))) {
				setPublisherId(publisherId);
			}
			if ((userId != null) && (!userId.trim().equals(""))) {
				setUserId(userId);
			}

			setUseCache(attrs.getAttributeBooleanValue(null, "useCache", true));
		}
	}

	/**
	 * BannerAd Close
	 */
	public void close() {

		// Acts only while a controller exists, so a second call or a call after destroy does
		// nothing; it stops the controller, hides the view, notifies the listener, removes the
		// children, then destroys the WebView.
		if (this.bannerAdContoller != null) {
			try {
				if (this.bannerAdContoller != null) {
					this.bannerAdContoller.closeAd();
					this.bannerAdContoller = null;
				}
				this.setVisibility(GONE);
				this.notifyAdClosed();
				removeAllViews();
				// 기존에 잡혀있는 리소스 해제
				mWebView.destroy();
				destroy();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

	}

	/**
	 * BannerAd WebView Destroy
	 */
	public void destroy() {
		// Stops and drops the controller but leaves the WebView in place; exceptions from closeAd
		// are swallowed.
		if (this.bannerAdContoller != null) {
			try {
				if (this.bannerAdContoller != null) {
					this.bannerAdContoller.closeAd();
					this.bannerAdContoller = null;
				}
			} catch (Exception exception) {
			}
		}

	}

	/**
	 * Queries BROWSABLE activities that can view this URL and returns the package of the first
	 * match in the returned list, or an empty string when there is none.
	 */
	public String getBrowser(String url) {
		PackageManager manager = mContext.getPackageManager();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(url));
		List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
		if (list.size() > 0) {// 기본 브라우저 정보가 있다면
			Iterator<ResolveInfo> iter = list.iterator();
			while (iter.hasNext()) {
				return iter.next().activityInfo.applicationInfo.packageName;
			}
		}
		return "";
	}

	/**
	 * get inventoryId 값 출력
	 * 
	 * @return
	 */
	public String getInventoryId() {
		return this.inventoryId;
	}

	/**
	 * 설치되어 있는 브라우저 패키지명 출력
	 * 
	 * @return
	 */
	public String getPackagename() {
		// Walks installed packages in the order the package manager returns them and returns the
		// first whose name contains browser or equals the fixed name in the check, else an empty
		// string.
		String pckName = "";
		List<PackageInfo> packs = mContext.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			pckName = packs.get(i).packageName;
			if (pckName.contains("browser") || pckName.equals("com.android.chrome")) {
				return pckName;
			}
		}
		return "";
	}

	/**
	 * PublisherId 값 출력
	 * 
	 * @return
	 */
	public String getPublisherId() {
		return this.publisherId;
	}

	/**
	 * 리프레쉬 인터벌 데이터 출력
	 * 
	 * @return
	 */
	public int getRefreshInterval() {
		return this.refreshInterval;
	}

	/**
	 * userId 값 출력
	 * 
	 * @return
	 */
	public String getUserId() {
		return this.userId;
	}

	/**
	 * 광고 자동 재요청
	 * 
	 * @return
	 */
	public boolean isAutoRefresh() {
		return this.autoRefresh;
	}

	/**
	 * Reflects the last visibility set on this view, not whether its window is showing.
	 */
	public boolean isInForeground() {
		return this.bVisible;
	}

	/**
	 * WebView Cache 사용 유무
	 * 
	 * @return
	 */
	public boolean isUseCache() {
		return this.useCache;
	}

	/**
	 * useClose=Y 닫기버튼 강제 처리
	 * 
	 * @return
	 */
	public boolean isUseClose() {
		return this.useClose;
	}

	/**
	 * Initialization runs here only before the view is attached; after attach, onAttachedToWindow
	 * has already run it.
	 */
	public void loadAd() {
		if (!isAttach && (this.bannerAdContoller == null || mWebView == null)) {
			initialize();
		}
		// Each call starts its own thread; every result goes back through updateHandler so
		// listeners and the WebView are used on the handler's thread.
		new Thread(new Runnable() {
			public void run() {
				// When Utils.NVL returns true for either id, no request is sent and only a failure
				// is posted.
				if (Utils.NVL(BannerAdView.this.inventoryId) || Utils.NVL(BannerAdView.this.publisherId)) {
					updateHandler.post(new Runnable() {
						public void run() {
							notifyAdFailed(AdError.AD_DOWNLOAD_ERROR_INVALIDAD, "Check Your InventoryId or PublisherID!");
						}
					});
					return;
				}

				if (adParams == null) {
					adParams = Utils.getParams(mContext);
				}
				// Only device_model is URL-encoded; the other values are appended as they are.
				String adUri = adTpmnUrl + "?ii=" + inventoryId;
				adUri += "&pi=" + publisherId;
				adUri += "&close_yn=" + (useClose ? "Y" : "N");
				adUri += "&locale=" + Utils.getLanguage(getContext());

				// An exception here only drops the advertising parameters not yet appended.
				try {
					adUri += "&googleadid=" + adParams.get("androidId");
					adUri += "&googlednt=" + adParams.get("limitTracking");
				} catch (Exception e) {
				}

				adUri += "&os=" + "android";
				adUri += "&api=" + Utils.apiVersion;

				try {
					adUri += "&os_version=" + Build.VERSION.RELEASE;
					adUri += "&device_model=" + URLEncoder.encode(Build.MODEL, "UTF-8");
				} catch (Exception er) {
				}
				// rand is a double below 100000000 written by string concatenation, so 42000000.0
				// appears as 4.2E7 and 12345.678 stays in decimal form.
				adUri += "&rand=" + (Math.random() * 100000000);
				adUri += "&uid=" + Utils.nvl(userId, "");
				adUri += "&connect_type=" + Utils.getConntectType(mContext);
				adUri += "&package_name=" + adParams.get("packageName");
				adUri += "&version_code=" + adParams.get("versionCode");
				adUri += "&version_name=" + adParams.get("versionName");

				try {
					URL url = new URL(adUri);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
					urlConnection.setReadTimeout(SOCKET_TIMEOUT);
					urlConnection.setRequestProperty("User-Agent", userAgent);

					// Only 200 counts as success; any other code, and any exception, posts a
					// failure.
					int responseCode = urlConnection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						String line = "";
						StringBuilder result = new StringBuilder();
						BufferedReader inStreamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
						// readLine strips line breaks, so the HTML is joined into one line.
						while ((line = inStreamReader.readLine()) != null) {
							result.append(line);
						}
						inStreamReader.close();
						requestData = result.toString();
						if (requestData == null) {
							return;
						}
						// The loaded listener fires before the HTML reaches the WebView, so a
						// failure callback can follow a loaded one.
						updateHandler.post(new Runnable() {
							public void run() {
								notifyAdLoaded();
								try {
									// The markup is loaded as UTF-8 text/html with null base and
									// history URLs.
									mWebView.loadDataWithBaseURL(null, requestData, "text/html", "utf-8", null);
								} catch (Exception exception) {
									notifyAdFailed(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED_1");
								}
							}
						});
						return;
					}
					updateHandler.post(new Runnable() {
						public void run() {
							notifyAdFailed(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED_2");
						}
					});

				} catch (Exception exception) {
					updateHandler.post(new Runnable() {
						public void run() {
							notifyAdFailed(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "AD_DOWNLOAD_ERROR_HTTPFAILED_3 : " + exception.toString());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Attach is where setup normally happens; a controller created here starts as shown.
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttach = true;
		if (this.bannerAdContoller == null || mWebView == null) {
			initialize();
		}
	}

	/**
	 * Detach only tells the controller the banner is hidden; the WebView and controller are kept
	 * for a later attach.
	 */
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (this.bannerAdContoller != null) {
			this.bannerAdContoller.viewAd(false);
		}
	}

	/**
	 * View 창에 보여지는지 여부에 따라서 view 부분 처리
	 * 
	 * @param visibility
	 */
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Only a visible window resumes the controller; other values are ignored here.
		if ((visibility == VISIBLE) && (this.bannerAdContoller != null)) {
			this.bannerAdContoller.viewAd(true);
		}
	}

	/**
	 * pause control
	 */
	public void pause() {
		if (this.bannerAdContoller != null) {
			this.bannerAdContoller.viewAd(false);
		}
	}

	/**
	 * reusme control
	 */
	public void resume() {
		if (this.bannerAdContoller != null) {
			this.bannerAdContoller.viewAd(true);
		}
	}

	/**
	 * 광고 자동 재요청 유무 지정
	 * 
	 * @param enabled
	 */
	public void setAutoRefresh(boolean enabled) {
		this.autoRefresh = enabled;
	}

	/**
	 * 광고 인벤토리 ID 지정
	 * 
	 * @param inventoryId
	 */
	public void setInventoryId(String inventoryId) {
		this.inventoryId = inventoryId;
	}

	/**
	 * 광고 클릭시 처리되는 Listener
	 * 
	 * @param listener
	 */
	public void setOnAdClickedListener(AdView.OnAdClickedListener listener) {
		this.adClickedListener = listener;
	}

	/**
	 * 광고 닫기 버튼을 눌럿을 경우 처리되는 Listener
	 * 
	 * @param listener
	 */
	public void setOnAdClosedListener(AdView.OnAdClosedListener listener) {
		this.adClosedListener = listener;
	}

	/**
	 * 광고 실패시 처리되는 Listener
	 * 
	 * @param listener
	 */
	public void setOnAdFailedListener(AdView.OnAdFailedListener listener) {
		this.adFailedListener = listener;
	}

	/**
	 * 광고 정상 수신시 처리되는 Listener
	 * 
	 * @param listener
	 */
	public void setOnAdLoadedListener(AdView.OnAdLoadedListener listener) {
		this.adLoadListener = listener;
	}

	/**
	 * 퍼블리셔 ID 지정
	 * 
	 * @param publisherId
	 */
	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	/**
	 * 광고를 자동 재호출 할때 주기를 지정<br> 지정범위 : 20~120 초<br>
	 * 
	 * @param seconds
	 */
	public void setRefreshInterval(int seconds) {
		// Clamps to 20..120 seconds, e.g. 10 becomes 20 and 300 becomes 120.
		if (seconds < 20) {
			seconds = 20;
		} else if (seconds > 120) {
			seconds = 120;
		}
		this.refreshInterval = seconds;
	}

	/**
	 * 광고 캐시 사용여부
	 * 
	 * @param useCache
	 *            true이면 사용, false 이면 미사용
	 */
	public void setUseCache(boolean useCache) {
		// Stores the flag for WebViews made later and applies it at once to an existing one; both
		// branches clear the cache.
		this.useCache = useCache;
		if (this.mWebView != null) {
			if (useCache) {
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				mWebView.clearCache(true);
				mWebView.setDrawingCacheEnabled(true);
			} else {
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				mWebView.clearCache(true);
				mWebView.setDrawingCacheEnabled(false);
			}
		}
	}

	/**
	 * 광고 닫기 버튼 강제 적용 여부
	 * 
	 * @param useClose
	 *            true이면 사용, false 이면 미사용
	 */
	public void setUseClose(boolean useClose) {
		this.useClose = useClose;
	}

	/**
	 * 유저 ID 지정
	 * 
	 * @param userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Every visibility change updates bVisible and calls viewAd, with false for GONE or INVISIBLE
	 * and true for VISIBLE.
	 */
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		this.bVisible = (visibility == VISIBLE);
		if (this.bannerAdContoller != null) {
			this.bannerAdContoller.viewAd(this.bVisible);
		}
	}
}
