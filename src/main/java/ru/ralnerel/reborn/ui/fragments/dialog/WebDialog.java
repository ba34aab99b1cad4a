/*
 * Hosts a Facebook login page in a WebView inside a sized, frameless dialog. The URL, theme and
 * account handle travel in the arguments Bundle. On first creation the cookies are cleared, and
 * the WebView stays hidden until a page finishes loading. OurWebClient fills in the stored
 * credentials with JavaScript when the login page appears. It catches the fbconnect redirect,
 * saves it and forwards it to the core, then dismisses the dialog. Links to other hosts are handed
 * to an external app.
 */
package ru.ralnerel.reborn.ui.fragments.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.net.URLDecoder;
import java.util.Locale;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.AccountInfo;
import ru.ralnerel.reborn.util.DebugHelper;
import ru.ralnerel.reborn.util.SettingsHelper;
import ru.ralnerel.reborn.util.StringUtils;
import ru.ralnerel.reborn.util.UIHelper;

public class WebDialog extends DialogFragment {

	private static final String KEY_URL = "url";
	private static final String KEY_THEME_ID = "theme_id";
	private static final String KEY_ACCOUNT_HANDLE = "account_handle";
	public static final String DIALOG_TAG = "web_dialog";
	private WebView webView = null;
	private ProgressBar loadingProgress = null;
	/**
	 * Copied from the arguments in onCreateView so the client's callbacks can read it directly.
	 */
	private int accountHandle = 0;

	private class OurWebClient extends WebViewClient {
		/**
		 * Counts how often the login page has finished loading inside this client. Because the
		 * client lives as long as the dialog, the count lasts across page loads.
		 */
		private int passwordRetries = 0;

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);

			DebugHelper.d(DIALOG_TAG, "Loading url " + url);

			// The fbconnect redirect is watched both here and in shouldOverrideUrlLoading, so it
			// is caught whichever path the WebView reports it on.
			if (url.startsWith("fbconnect:")) {
				SettingsHelper.setLastTokenResponse(accountHandle, url);
				QipRebornApplication.getQipCore().sendFacebookRedirectUrl(accountHandle, url);
				WebDialog.this.dismiss();
			}

			if (url.contains("presence_")) {
				DebugHelper.d(DIALOG_TAG, "We need to load url from " + getArguments().getString(KEY_URL));
				String originalUrl = getArguments().getString(KEY_URL);
				// Unwrap the checkpoint redirect to get the target URL
				String pattern = "https://m.facebook.com/checkpoint/?next=";
				if (originalUrl.startsWith(pattern)) {
					originalUrl = URLDecoder.decode(originalUrl.substring(pattern.length()));
				}
				view.loadUrl(originalUrl);
			}
		}

		@Override
		public void onPageFinished(final WebView view, String url) {
			super.onPageFinished(view, url);

			DebugHelper.d(DIALOG_TAG, "Page finished: " + url);

			// The page counts as the login page only if its host is Facebook and the URL contains
			// login.php?.
			if (isFacebookUrl(url) && url.contains("facebook.com/login.php?")) {
				AccountInfo account = QipRebornApplication.getContacts().getAccountInfo(accountHandle, false);

				if (account != null) {
					passwordRetries++;
					// The first three login-page loads inject the credentials. The fourth shows
					// the page to the user and resets the counter to 0, so the cycle can start
					// again.
					if (passwordRetries > 3) {
						DebugHelper.e(DIALOG_TAG, "Invalid password or serious changes in facebook");
						loadingProgress.setVisibility(View.INVISIBLE);
						view.setVisibility(View.VISIBLE);
						passwordRetries = 0;
					} else {
						DebugHelper.d(DIALOG_TAG, "Running javascript...");
						// Both values are escaped for JavaScript before being formatted into the
						// string resource, and that result is then loaded into the page.
						String login = StringUtils.escapeJavascript(account.getUin());
						String password = StringUtils.escapeJavascript(account.getPassword());
						String js = getString(R.string.javascript_login_to_facebook, login, password);
						view.loadUrl(js);
						view.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// Any other finished page hides the spinner and reveals the WebView.
				loadingProgress.setVisibility(View.INVISIBLE);
				view.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			DebugHelper.d(DIALOG_TAG, "Overriding url " + url);
			// Returning true keeps the WebView from loading the URL. fbconnect URLs are handled
			// and close the dialog. URLs containing "touch", or on a Facebook host, load in place.
			// Everything else opens through ACTION_VIEW.
			boolean retval = true;
			if (url.startsWith("fbconnect")) {
				SettingsHelper.setLastTokenResponse(accountHandle, url);
				QipRebornApplication.getQipCore().sendFacebookRedirectUrl(accountHandle, url);
				WebDialog.this.dismiss();
			} else if (url.contains("touch")) {
				retval = false;
			} else if (isFacebookUrl(url)) {
				retval = false;
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			return retval;
		}
	}

	private static boolean isFacebookUrl(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("facebook.com") || host.endsWith(".facebook.com");
	}

	private OurWebClient webClient = new OurWebClient();
	
	public static WebDialog newInstance(Context context, String url, int accountHandle) {
		WebDialog df = new WebDialog();

		Bundle args = new Bundle();
		args.putString(KEY_URL, url);

		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.qipDialogTheme, outValue, true);
		args.putInt(KEY_THEME_ID, outValue.resourceId);
		args.putInt(KEY_ACCOUNT_HANDLE, accountHandle);
		df.setArguments(args);

		return df;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NO_FRAME, getArguments().getInt(KEY_THEME_ID));
	}

	@Override
	public void onStart() {
		super.onStart();

		// getDialog returns null when the fragment is shown as a plain fragment instead of a
		// dialog, and then there is no window to size.
		if (getDialog() != null) {
			Window w = getDialog().getWindow();
			w.setGravity(Gravity.CENTER);
			int hLayout =  UIHelper.getDialogWidthForScreen();
			int vLayout = UIHelper.getDialogHeightForScreen();
			w.setLayout(hLayout, vLayout);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		accountHandle = getArguments().getInt(KEY_ACCOUNT_HANDLE);

		View v = inflater.inflate(R.layout.web_dialog, null);

		// Cookies are cleared only on a fresh creation, not on a restore. CookieSyncManager is
		// created first, before CookieManager is used.
		if (savedInstanceState == null) {
			CookieSyncManager.createInstance(QipRebornApplication.getInstance());
			CookieManager.getInstance().removeAllCookie();
		}

		webView = (WebView) v.findViewById(R.id.web_content);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// The client is attached before loadUrl so the first navigation already goes through it.
		webView.setWebViewClient(webClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getArguments().getString(KEY_URL));
		webView.getSettings().setSavePassword(false);
		

		loadingProgress = (ProgressBar) v.findViewById(R.id.progress_loading);
		// The WebView stays hidden until onPageFinished makes it visible.
		webView.setVisibility(View.INVISIBLE);

		return v;
	}

	@Override
	public void dismiss() {
		// Unload the current page
		try {
			// Loading about:blank stops the current page. webView is still null if dismiss is
			// called before onCreateView, and the catch absorbs that case.
			webView.loadUrl("about:blank");
		} catch (Throwable t) {
		}

		super.dismiss();
	}
  
	
}
