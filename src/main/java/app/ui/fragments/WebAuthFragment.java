/*
 * Shows a web page in a WebView; the address and options come in as fragment arguments from
 * newInstance. onActivityCreated reads the arguments, builds and configures the WebView inside the
 * auth_root container, and then loads the URL. When cookie clearing is requested, it first removes
 * all cookies, and the removal callback restores cookies saved in GeneralPrefs before loading. As
 * pages start, WebAuthClient saves matching cookie strings to preferences, and it passes some URL
 * schemes to other apps. The options menu can reload the page or open it in an external browser.
 */
package app.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import api.IntentFactory;
import app.prefs.GeneralPrefs;
import app.util.AppLog;
import androidx.appcompat.content.res.AppCompatResources;

import com.welvevik.vkfree.R;
import com.welvevik.vkfree.TheApp;
import com.welvevik.vkfree.utils.ExceptionWithErrorCode;

public class WebAuthFragment extends BaseFragment {

	private ViewGroup webContainer;
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Null until a load starts, either in onActivityCreated or in continueAfterCookieClear.
	 * Open-in-browser reads it.
	 */
	private String url;
	private boolean showOpenInBrowser;
	private boolean noLogin;
	private boolean clearCookies;
	
	/**
	 * The keys written here must match those that onActivityCreated reads. The refresh flag
	 * enables the options menu. The overview flag drives overview mode and wide viewport. The
	 * clear_cookie flag chooses the clear-then-load path. The no_login flag skips restoring saved
	 * cookies.
	 */
	public static WebAuthFragment newInstance(String url, boolean refresh, boolean overview, boolean open_in_browser, boolean clear_cookie, boolean no_login) {
		WebAuthFragment f = new WebAuthFragment();

		Bundle bundle = new Bundle();
		bundle.putString("arg.EXTRA_URL", url);
		bundle.putBoolean("arg.EXTRA_HAS_REFRESH", refresh);
		bundle.putBoolean("arg.EXTRA_HAS_OVERVIEW", overview);
		bundle.putBoolean("arg.EXTRA_HAS_OPEN_ACTION", open_in_browser);
		bundle.putBoolean("arg.EXTRA_CLEAR_COOKIE", clear_cookie);
		bundle.putBoolean("arg.EXTRA_NO_LOGIN", no_login);
		f.setArguments(bundle);
		return f;
	}
	
	private void reloadWebView() {
		if (webView != null) {
			webView.reload();
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// Lifecycle
	// ///////////////////////////////////////////////////////////////////////
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.refresh, menu);
		MenuItem refresh = menu.findItem(R.id.action_refresh);
		refresh.setIcon(AppCompatResources.getDrawable(TheApp.getAppContext(), R.drawable.ic_bar_refresh_svg));
		MenuItem open_in_browser = menu.findItem(R.id.action_open_in_browser);
		// With the open action enabled, refresh moves to the overflow and the open_in_browser item
		// becomes visible. Otherwise that item stays as the menu resource defines it.
		if (showOpenInBrowser) {
			refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			open_in_browser.setVisible(true);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		AppLog.verbose(32);
		View view = inflater.inflate(R.layout.fragment_web_auth, container, false);
		webContainer = (ViewGroup) view.findViewById(R.id.auth_root);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		return view;
		
	}

	@Override
	public void onDestroy() {
		AppLog.verbose(32);
		if (webView != null) {
			webView.destroy();
			// Setting the field to null makes later callbacks, such as the cookie-removal
			// continuation, skip loadUrl.
			webView = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns true when a history step was taken, and false so the caller can handle back itself.
	 */
	public boolean goBackInWebView() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	protected void setWebVisible(boolean visible) {
		if (webView != null) {
			webView.setVisibility(visible ? View.VISIBLE : View.GONE);
			if (visible)
				webView.requestFocus();
		}
	}

	private class WebAuthClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			AppLog.debug(32, url);
			
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			AppLog.debug(32, url);

			// Each page start reads the cookies for that URL. If they contain the checked name,
			// the whole string is saved, and continueAfterCookieClear later splits it on ';' and
			// applies the parts again.
			String cookies = CookieManager.getInstance().getCookie(url);
			if (cookies != null && cookies.contains("remixsid")) {
				GeneralPrefs.setVideoCookie(cookies, false);
			}

			
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			AppLog.error(32, errorCode, description, failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			ExceptionWithErrorCode ex = new ExceptionWithErrorCode();
			
			switch (errorCode) {
			case WebViewClient.ERROR_TOO_MANY_REQUESTS:
			case WebViewClient.ERROR_FILE_NOT_FOUND:
			case WebViewClient.ERROR_FILE:
			case WebViewClient.ERROR_BAD_URL:
			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
			case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
			case WebViewClient.ERROR_REDIRECT_LOOP:
			case WebViewClient.ERROR_PROXY_AUTHENTICATION:
			case WebViewClient.ERROR_AUTHENTICATION:
			case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
				ex.setErrorCode(2);
				break;

			case WebViewClient.ERROR_TIMEOUT:
			case WebViewClient.ERROR_IO:
			case WebViewClient.ERROR_CONNECT:
			case WebViewClient.ERROR_HOST_LOOKUP:
				ex.setErrorCode(1);
				break;
				
			default:
				ex.setErrorCode(13);
				break;

			}
			
			ex.setErrorMessage(description);
			ex.setErrorSubcode(errorCode);
			ex.setTag(failingUrl);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			AppLog.debug(32, host, realm);
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
			dlg.setMessage(TheApp.getAppContext().getString(R.string.label_ssl_error));
			dlg.setPositiveButton(TheApp.getAppContext().getString(R.string.label_yes), (d, w) -> handler.proceed());
			dlg.setNegativeButton(TheApp.getAppContext().getString(R.string.label_cancel), (d, w) -> handler.cancel());
			dlg.create().show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// These schemes open through ACTION_VIEW in another app. If no app handles the intent,
			// default WebView handling applies.
			if (url.startsWith("tg:") || url.startsWith("tel:") || url.startsWith("geo:") || url.startsWith("maps:") || url.startsWith("sms:")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					getActivity().startActivity(intent);

					return false;
				} catch (ActivityNotFoundException ex) {
					return super.shouldOverrideUrlLoading(view, url);
				}
			} else if (url.startsWith("mailto:")) {
				Activity activity = getActivity();
				if (activity != null) {
					MailTo mailTo = MailTo.parse(url);
					Intent intent = createMailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
					try {
						activity.startActivity(intent);
					} catch (ActivityNotFoundException ignored) {
						// No suitable activity
					}
					return true;
				}
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	private Intent createMailIntent(String to, String subject, String body, String cc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, cc);
		// The message/rfc822 type limits the chooser to apps that handle email.
		intent.setType("message/rfc822");

		return intent;
	}

	// ///////////////////////////////////////////////////////////////////////
	// UI
	// ///////////////////////////////////////////////////////////////////////

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case R.id.action_refresh:
			reloadWebView();
			return true;
		case R.id.action_open_in_browser:
			// IntentFactory may return null, and in that case nothing opens.
			Intent intent = IntentFactory.openUrlInBrowser(url);
			if (intent != null) {
				startActivity(intent);
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		AppLog.verbose(32);

		super.onActivityCreated(savedInstanceState);
		// The options menu exists only when the refresh argument is set.
		setHasOptionsMenu(getArguments().getBoolean("arg.EXTRA_HAS_REFRESH"));

		showOpenInBrowser = getArguments().getBoolean("arg.EXTRA_HAS_OPEN_ACTION");
		clearCookies = getArguments().getBoolean("arg.EXTRA_CLEAR_COOKIE");
		noLogin = getArguments().getBoolean("arg.EXTRA_NO_LOGIN");

		// The WebView is built in code rather than inflated, and is added to the container found
		// in onCreateView.
		webView = new WebView(getActivity());
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new WebAuthClient());
		webView.getSettings().setJavaScriptEnabled(true);
		boolean overview = getArguments().getBoolean("arg.EXTRA_HAS_OVERVIEW");
		webView.getSettings().setLoadWithOverviewMode(overview);
		webView.getSettings().setUseWideViewPort(overview);
		// Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webContainer.addView(webView);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress callbacks can arrive after the fragment is detached; they are ignored
				// then.
				if (getActivity() == null)
					return;

				// The bar disappears once progress reaches 100.
				progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
				progressBar.setProgress(progress);
			}
		});

		try {
			// On the clearing path, loading waits for the removeAllCookies callback, so the page
			// never loads until the cookies have been removed.
			if (clearCookies) {
				CookieSyncManager.createInstance(webView.getContext());
				CookieManager.getInstance().removeAllCookies(value -> {
					continueAfterCookieClear();
				});
			} else {
				// url is assigned inside the log call, before loadUrl uses it.
				AppLog.debug(32, url = getArguments().getString("arg.EXTRA_URL"));
				webView.loadUrl(url);
			}
		} catch (Exception ignored) {
		}

		setWebVisible(true);
	}

	private void continueAfterCookieClear() {
		// With noLogin set, or with no saved string, nothing is restored. For example, a saved
		// "a=1; b=2" splits into "a=1" and " b=2", keeping the leading space. Each part is set on
		// four fixed hosts, and flush then persists the cookies.
		String cookiesStr = noLogin ? null : GeneralPrefs.getVideoCookie();
		String [] cookies = cookiesStr != null && !cookiesStr.isEmpty() ? cookiesStr.split(";") : null;
		if (cookies != null) {
			for (String cookie : cookies) {
				CookieManager.getInstance().setCookie("https://vk.ru", cookie);
				CookieManager.getInstance().setCookie("https://m.vk.ru", cookie);
				CookieManager.getInstance().setCookie("https://login.vk.ru", cookie);
				CookieManager.getInstance().setCookie("https://queuev4.vk.ru", cookie);
			}
			CookieManager.getInstance().flush();
		}

		AppLog.debug(32, url = getArguments().getString("arg.EXTRA_URL"));
		// The fragment may be destroyed before the cookie callback runs; the WebView is then null
		// and nothing loads.
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

}
