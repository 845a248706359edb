/*
 * Provides the Falcon WebViewFactoryProvider backed by the platform WebView. createWebView builds
 * a new WebViewProviderSystemImpl on each call. Statics, geolocation permissions, cookie manager,
 * icon database, web storage, WebView database and service-worker controller are each built lazily
 * under mLock, cached, and implemented as anonymous adapters that forward to the platform
 * singleton. Calls that need a newer API level are guarded by SDK_INT checks and, below that
 * level, do nothing or return false or null. Falcon ValueCallbacks are wrapped in
 * ValueCallbackFalconProxy before reaching platform async methods, and hidden platform entry
 * points are reached through InvokeHelper reflection.
 */
package com.iqiyi.falcon.system_webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.iqiyi.falcon.utils.InvokeHelper;
import com.iqiyi.falcon.webkit.GeolocationPermissions;
import com.iqiyi.falcon.webkit.ServiceWorkerClient;
import com.iqiyi.falcon.webkit.ServiceWorkerController;
import com.iqiyi.falcon.webkit.TokenBindingService;
import com.iqiyi.falcon.webkit.WebIconDatabase;
import com.iqiyi.falcon.webkit.WebStorage;
import com.iqiyi.falcon.webkit.WebViewDatabase;
import com.iqiyi.falcon.webkit.WebViewFactoryProvider;
import com.iqiyi.falcon.webkit.WebViewProvider;

import java.util.Map;
import java.util.Set;

public class WebViewFactorySystemProvider implements WebViewFactoryProvider{

	/**
	 * One lock guards the creation of every cached adapter, so first-time creation of different
	 * adapters is serialized.
	 */
	private final Object mLock = new Object();

	/**
	 * Null until the first getStatics call, then reused for the life of this factory.
	 */
	private Statics mStaticMethods;
	@Override
	public Statics getStatics() {
		synchronized (mLock){
			// The check and the assignment both happen under mLock, so concurrent first calls
			// still build only one instance.
			if(mStaticMethods == null){
				mStaticMethods = new Statics() {
					@Override
					public String findAddress(String s) {
						return WebView.findAddress(s);
					}

					@Override
					public String getDefaultUserAgent(Context context) {
						// A fixed string is returned instead of the platform default, and the
						// context is ignored.
						return "Falcon System Webview";
					}

					@SuppressLint("NewApi")
					@Override
					public void setWebContentsDebuggingEnabled(boolean b) {
						// API 19 is KitKat; on older devices the call is silently skipped.
						if (Build.VERSION.SDK_INT >= 19){
							WebView.setWebContentsDebuggingEnabled(b);
						}
					}

					@SuppressLint("NewApi")
					@Override
					public void clearClientCertPreferences(Runnable runnable) {
						// Below API 21 nothing happens and the runnable is never invoked, so
						// callers that wait on it get no signal.
						if(Build.VERSION.SDK_INT >= 21){
							WebView.clearClientCertPreferences(runnable);
						}
					}

					@Override
					public void freeMemoryForTests() {
						// Reached by name through reflection with no arguments.
						InvokeHelper.invoke(WebView.class,"freeMemoryForTests");
					}

					@Override
					public void enableSlowWholeDocumentDraw() {
						if(Build.VERSION.SDK_INT >= 21){
							WebView.enableSlowWholeDocumentDraw();
						}
					}

					@Override
					public Uri[] parseFileChooserResult(int resultCode, Intent intent) {
						// The system provider's statics are hidden API, reached by reflection
						Object sysFactory = InvokeHelper.invoke("android.webkit.WebViewFactory", "getProvider");
						// The statics object is taken from the provider object returned by the
						// previous step.
						Object sysStaticMethodWrapper = InvokeHelper.invoke(sysFactory, "getStatics");
						// The explicit int and Intent parameter types select the exact method
						// overload; the reflective result is cast to Uri[].
						return (Uri[]) InvokeHelper.invoke(sysStaticMethodWrapper, "parseFileChooserResult", new Class[]{int.class, Intent.class}, resultCode, intent);
					}
				};
			}
		}
		return mStaticMethods;
	}

	@Override
	public WebViewProvider createWebView(com.iqiyi.falcon.webkit.WebView webView, com.iqiyi.falcon.webkit.WebView.PrivateAccess privateAccess) {
		// Not cached: each Falcon WebView gets its own provider, built with that view's private
		// access.
		return new WebViewProviderSystemImpl(webView, privateAccess);
	}

	private GeolocationPermissions mGeolocationPermisions;
	@Override
	public com.iqiyi.falcon.webkit.GeolocationPermissions getGeolocationPermissions() {
		synchronized (mLock){
			if(mGeolocationPermisions == null){
				mGeolocationPermisions = new com.iqiyi.falcon.webkit.GeolocationPermissions() {

					// The platform singleton is looked up once, when the adapter is first created.
					final android.webkit.GeolocationPermissions mSysInstance = android.webkit.GeolocationPermissions.getInstance();

					@Override
					public void getOrigins(com.iqiyi.falcon.webkit.ValueCallback<Set<String>> callback) {
						// The Falcon callback is wrapped so that the platform's asynchronous
						// result is delivered to it.
						mSysInstance.getOrigins(new ValueCallbackFalconProxy<Set<String>>(callback));
					}

					@Override
					public void getAllowed(String s, com.iqiyi.falcon.webkit.ValueCallback<Boolean> callback) {
						mSysInstance.getAllowed(s, new ValueCallbackFalconProxy<Boolean>(callback));
					}

					@Override
					public void clear(String s) {
						mSysInstance.clear(s);
					}

					@Override
					public void allow(String s) {
						mSysInstance.allow(s);
					}

					@Override
					public void clearAll() {
						mSysInstance.clearAll();
					}
				};
			}
		}
		return mGeolocationPermisions;
	}

	private com.iqiyi.falcon.webkit.CookieManager mCookieManager;
	@Override
	public com.iqiyi.falcon.webkit.CookieManager getCookieManager() {
		synchronized (mLock){
			if(mCookieManager == null){
				mCookieManager = new com.iqiyi.falcon.webkit.CookieManager() {

					// The platform cookie manager is captured once, at adapter creation.
					final android.webkit.CookieManager mSysCookieManager = android.webkit.CookieManager.getInstance();

					@Override
					public void setAcceptCookie(boolean b) {
						mSysCookieManager.setAcceptCookie(b);
					}

					@Override
					public boolean acceptCookie() {
						return mSysCookieManager.acceptCookie();
					}

					@Override
					public void setAcceptThirdPartyCookies(com.iqiyi.falcon.webkit.WebView webView, boolean b) {
						if (Build.VERSION.SDK_INT >= 21){
							try {
							    // The cast only succeeds when the Falcon WebView was created by
							    // this factory; any Throwable, including a ClassCastException, is
							    // printed and swallowed, so the setting is simply not applied.
							    WebView systemWebView = ((WebViewProviderSystemImpl) webView.getWebViewProvider()).getSystemWebView();
								mSysCookieManager.setAcceptThirdPartyCookies(systemWebView,b);
							} catch (Throwable throwable) {
								throwable.printStackTrace();
							}
						}
					}

					@Override
					public boolean acceptThirdPartyCookies(com.iqiyi.falcon.webkit.WebView webView) {
						if (Build.VERSION.SDK_INT >= 21){
							// The same cast as in the setter, but without a try block, so a
							// failing cast propagates to the caller.
							return mSysCookieManager.acceptThirdPartyCookies(((WebViewProviderSystemImpl) webView.getWebViewProvider()).getSystemWebView());
						}
						// Below API 21 third-party cookies are reported as not accepted.
						return false;
					}

					@Override
					protected boolean allowFileSchemeCookiesImpl() {
						// File-scheme cookies are always reported as disallowed, and the matching
						// setter ignores its value.
						return false;
					}

					@Override
					protected void setAcceptFileSchemeCookiesImpl(boolean b) {}

					@Override
					public void setCookie(String s, String s1) {
						mSysCookieManager.setCookie(s,s1);
					}

					@Override
					public void setCookie(String s, String s1, com.iqiyi.falcon.webkit.ValueCallback<Boolean> callback) {
						if (Build.VERSION.SDK_INT >= 21){
							// Below API 21 the cookie is not set at all and the callback is never
							// called.
							mSysCookieManager.setCookie(s,s1,new ValueCallbackFalconProxy(callback));
						}
					}

					@Override
					public String getCookie(String s) {
						return mSysCookieManager.getCookie(s);
					}

					@Override
					public String getCookie(String s, boolean b) {
						// The boolean argument is ignored; the result is the same as the
						// one-argument lookup.
						return getCookie(s);
					}

					@Override
					public void removeSessionCookie() {
						mSysCookieManager.removeSessionCookie();
					}

					@Override
					public void removeSessionCookies(com.iqiyi.falcon.webkit.ValueCallback<Boolean> callback) {
						if (Build.VERSION.SDK_INT >= 21){
							mSysCookieManager.removeSessionCookies(new ValueCallbackFalconProxy<Boolean>(callback));
						}
					}

					@Override
					public void removeAllCookie() {
						mSysCookieManager.removeAllCookie();
					}

					@Override
					public void removeAllCookies(com.iqiyi.falcon.webkit.ValueCallback<Boolean> callback) {
						if (Build.VERSION.SDK_INT >= 21){
							mSysCookieManager.removeAllCookies(new ValueCallbackFalconProxy<Boolean>(callback));
						}
					}

					@Override
					public boolean hasCookies() {
						return mSysCookieManager.hasCookies();
					}

					@Override
					public boolean hasCookies(boolean b) {
						// Returns false for either value of the argument, without consulting the
						// platform manager.
						return false;
					}

					@Override
					public void removeExpiredCookie() {
						mSysCookieManager.removeExpiredCookie();
					}

					@Override
					public void flush() {
						if (Build.VERSION.SDK_INT >= 21){
							// Below API 21 flush does nothing.
							mSysCookieManager.flush();
						}
					}
				};
			}
		}
		return mCookieManager;
	}

	private WebIconDatabase mWebIconDatabase;
	@Override
	public com.iqiyi.falcon.webkit.WebIconDatabase getWebIconDatabase() {
		synchronized (mLock){
			if(mWebIconDatabase == null){
				mWebIconDatabase = new com.iqiyi.falcon.webkit.WebIconDatabase() {

					final android.webkit.WebIconDatabase mSysStorage = android.webkit.WebIconDatabase.getInstance();

					@Override
					public void open(String s) {
						mSysStorage.open(s);
					}

					@Override
					public void close() {
						mSysStorage.close();
					}

					@Override
					public void removeAllIcons() {
						mSysStorage.removeAllIcons();
					}

					@Override
					public void requestIconForPageUrl(String s, final IconListener listener) {
						// The Falcon listener is adapted to the platform listener type; it must be
						// final so the anonymous class can capture it.
						mSysStorage.requestIconForPageUrl(s, new android.webkit.WebIconDatabase.IconListener() {
							@Override
							public void onReceivedIcon(String s, Bitmap bitmap) {
								listener.onReceivedIcon(s,bitmap);
							}
						});
					}

					@Override
					public void bulkRequestIconForPageUrl(ContentResolver contentResolver, String s, IconListener iconListener) {}

					@Override
					public void retainIconForPageUrl(String s) {
						mSysStorage.retainIconForPageUrl(s);
					}

					@Override
					public void releaseIconForPageUrl(String s) {
						mSysStorage.releaseIconForPageUrl(s);
					}
				};
			}
		}
		return mWebIconDatabase;
	}

	private WebStorage mWebStorage;
	@Override
	public com.iqiyi.falcon.webkit.WebStorage getWebStorage() {
		synchronized (mLock){
			if(mWebStorage == null){
				mWebStorage = new com.iqiyi.falcon.webkit.WebStorage() {

					// The platform WebStorage singleton is captured once; every method forwards to
					// it.
					final android.webkit.WebStorage mSysStorage = android.webkit.WebStorage.getInstance();

					@Override
					public void getOrigins(com.iqiyi.falcon.webkit.ValueCallback<Map> callback) {
						// Origins arrive asynchronously through the wrapped callback.
						mSysStorage.getOrigins(new ValueCallbackFalconProxy<Map>(callback));
					}

					@Override
					public void getUsageForOrigin(String s, com.iqiyi.falcon.webkit.ValueCallback<Long> callback) {
						mSysStorage.getUsageForOrigin(s,new ValueCallbackFalconProxy<Long>(callback));
					}

					@Override
					public void getQuotaForOrigin(String s, final com.iqiyi.falcon.webkit.ValueCallback<Long> callback) {
						mSysStorage.getQuotaForOrigin(s,new ValueCallbackFalconProxy<Long>(callback));
					}

					@Override
					public void setQuotaForOrigin(String s, long l) {
						mSysStorage.setQuotaForOrigin(s,l);
					}

					@Override
					public void deleteOrigin(String s) {
						mSysStorage.deleteOrigin(s);
					}

					@Override
					public void deleteAllData() {
						mSysStorage.deleteAllData();
					}
				};
			}
		}
		return mWebStorage;
	}

	private WebViewDatabase mWebViewDatabase;
	@Override
	public com.iqiyi.falcon.webkit.WebViewDatabase getWebViewDatabase(Context context) {
		synchronized (mLock){
			if(mWebViewDatabase == null){
				mWebViewDatabase = new com.iqiyi.falcon.webkit.WebViewDatabase() {

					// The context from the first call builds the cached instance; contexts passed
					// in later calls are ignored.
					final android.webkit.WebViewDatabase mSysDatabase = android.webkit.WebViewDatabase.getInstance(context);

					@Override
					public boolean hasUsernamePassword() {
						return mSysDatabase.hasUsernamePassword();
					}

					@Override
					public void clearUsernamePassword() {
						mSysDatabase.clearUsernamePassword();
					}

					@Override
					public boolean hasHttpAuthUsernamePassword() {
						return mSysDatabase.hasHttpAuthUsernamePassword();
					}

					@Override
					public void clearHttpAuthUsernamePassword() {
						mSysDatabase.clearHttpAuthUsernamePassword();
					}

					@Override
					public boolean hasFormData() {
						return mSysDatabase.hasFormData();
					}

					@Override
					public void clearFormData() {
						mSysDatabase.clearFormData();
					}
				};
			}
		}
		return mWebViewDatabase;
	}

	@Override
	public TokenBindingService getTokenBindingService() {
		// Token binding is not provided; callers always receive null.
		return null;
	}

	private ServiceWorkerController mWebViewSWController;
	@SuppressLint("NewApi")
	@Override
	public ServiceWorkerController getServiceWorkerController() {
		// API 24 is Nougat; older devices get null, and nothing is cached, so each call repeats
		// this check.
		if (Build.VERSION.SDK_INT < 24){
			return null;
		}
		synchronized (mLock){
			if(mWebViewSWController == null){
				mWebViewSWController = new ServiceWorkerController() {

					final android.webkit.ServiceWorkerController mSysSWController = android.webkit.ServiceWorkerController.getInstance();

					@SuppressLint("NewApi")
					@Override
					public com.iqiyi.falcon.webkit.ServiceWorkerWebSettings getServiceWorkerWebSettings() {
						// Fetched fresh on every call, and a new wrapper is built each time rather
						// than cached.
						final android.webkit.ServiceWorkerWebSettings swWebSettings = mSysSWController.getServiceWorkerWebSettings();
						if (swWebSettings == null){
							return null;
						}else{
							// Each setter and getter forwards directly to the platform settings
							// object captured above.
							return new com.iqiyi.falcon.webkit.ServiceWorkerWebSettings() {
								@Override
								public void setCacheMode(int i) {
									swWebSettings.setCacheMode(i);
								}

								@Override
								public int getCacheMode() {
									return swWebSettings.getCacheMode();
								}

								@Override
								public void setAllowContentAccess(boolean b) {
									swWebSettings.setAllowContentAccess(b);
								}

								@Override
								public boolean getAllowContentAccess() {
									return swWebSettings.getAllowContentAccess();
								}

								@Override
								public void setAllowFileAccess(boolean b) {
									swWebSettings.setAllowFileAccess(b);
								}

								@Override
								public boolean getAllowFileAccess() {
									return swWebSettings.getAllowFileAccess();
								}

								@Override
								public void setBlockNetworkLoads(boolean b) {
									swWebSettings.setBlockNetworkLoads(b);
								}

								@Override
								public boolean getBlockNetworkLoads() {
									return swWebSettings.getBlockNetworkLoads();
								}
							};
						}
					}

					@Override
					public void setServiceWorkerClient(final ServiceWorkerClient client) {
						// Guards against a null platform controller before installing the client.
						if (mSysSWController != null){
							// A platform client is installed even when the Falcon client is null;
							// it then intercepts nothing.
							mSysSWController.setServiceWorkerClient(new android.webkit.ServiceWorkerClient() {
								@TargetApi(Build.VERSION_CODES.N)
								@Override
								public WebResourceResponse shouldInterceptRequest(WebResourceRequest webResourceRequest) {
									// With no Falcon client, or when the client returns null, the
									// platform receives null and loads the request normally.
									if (client != null){
										com.iqiyi.falcon.webkit.WebResourceResponse falconClientRet = client.shouldInterceptRequest(new WebResourceRequestSysProxy(webResourceRequest));
										return (falconClientRet != null) ? falconClientRet.toSysType() : null;
									}
									return null;
								}
							});
						}
					}
				};
			}
		}
		// Reached only on API 24 and later; returns the cached controller.
		return mWebViewSWController;
	}

}
