/*
 * Runs the game inside a full-screen WebView that serves bundled assets from a virtual HTTPS host.
 * Every request to that host is answered here, with an asset stream or a blank page. Until a
 * stored flag is set, launch first loads the legacy file URL, collects its airshift.v1.*
 * localStorage entries, then loads the import page on the HTTPS origin to copy them, sets the flag
 * and goes home. In-page navigation is always refused: airshift-game commands go to PlayNames, and
 * a few https links open in another app.
 */
package game.airshift.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class MainActivity extends Activity {
	private static final String ASSET_HOST = "appassets.androidplatform.net";
	private static final String HOME = "https://" + ASSET_HOST + "/assets/index.html";
	private static final String IMPORT = "https://" + ASSET_HOST + "/assets/import.html";
	private static final String LEGACY = "file:///android_asset/index.html";
	private WebView game;
	private PlayNames playNames;
	private String previousSettings = "{}";
	/**
	 * Calls the page's optional airShiftGames handler only while home is showing, so migration
	 * pages never receive events; JSONObject.quote turns both strings into JavaScript string
	 * literals.
	 */
	void gameEvent(String event, String value) {
		if (!HOME.equals(game.getUrl())) return;
		game.evaluateJavascript("window.airShiftGames?.("
			+ JSONObject.quote(event) + "," + JSONObject.quote(value) + ")", null);
	}
	private void immersive() { getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); }
	/**
	 * Served for the legacy and import URLs and for rejected paths, so those loads complete and
	 * onPageFinished runs on that origin.
	 */
	private WebResourceResponse blankPage() {
		return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream("<!doctype html><title>Air Shift</title>".getBytes(StandardCharsets.UTF_8)));
	}
	@Override public void onCreate(Bundle state) {
		super.onCreate(state);
		immersive();
		game = new WebView(this);
		playNames = new PlayNames(this);
		game.setBackgroundColor(0xff102323);
		var settings = game.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowContentAccess(false);
		settings.setAllowFileAccess(false);
		game.setWebViewClient(new WebViewClient() {
			@Override public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				var uri = request.getUrl();
				// These pages are only needed for their origin's storage, never for content.
				if(LEGACY.equals(uri.toString()) || IMPORT.equals(uri.toString())) return blankPage();
				// Null lets any other host load normally.
				if(!ASSET_HOST.equals(uri.getHost())) return null;
				var path = uri.getPath();
				// Keeps reads inside the assets folder.
				if(path == null || !path.startsWith("/assets/") || path.contains("..")) return blankPage();
				// For example, /assets/index.html gives text/html, while /assets/data.json falls
				// through to text/plain.
				String type = path.endsWith(".js") ? "text/javascript" : path.endsWith(".css") ? "text/css" : path.endsWith(".svg") ? "image/svg+xml" : path.endsWith(".webp") ? "image/webp" : path.endsWith(".woff2") ? "font/woff2" : path.endsWith(".html") ? "text/html" : "text/plain";
				// /assets/js/game.js opens js/game.js; a missing file gives a text/plain response
				// with no body.
				try { return new WebResourceResponse(type, null, getAssets().open(path.substring(8))); } // strip "/assets/"
				catch (IOException e) { return new WebResourceResponse("text/plain", "UTF-8", null); }
			}
			@Override public void onPageFinished(WebView view, String url) {
				if(HOME.equals(url)) playNames.ready();
				if(LEGACY.equals(url)) view.evaluateJavascript("Object.fromEntries(Object.entries(localStorage).filter(([k])=>k.startsWith('airshift.v1.')))", values -> {
					// A null or non-object result becomes an empty object so the import script
					// stays valid.
					previousSettings = values != null && values.startsWith("{") ? values : "{}";
					view.loadUrl(IMPORT);
				});
				else if(IMPORT.equals(url)) view.evaluateJavascript("(()=>{for(const [k,v] of Object.entries(" + previousSettings + "))if(localStorage.getItem(k)===null)localStorage.setItem(k,v);return true})()", ok -> {
					// Without a literal true the flag stays unset, so the next launch repeats the
					// migration.
					if("true".equals(ok)) getPreferences(MODE_PRIVATE).edit().putBoolean("httpsStorage", true).apply();
					// Cleared so the collected values are not kept after the import.
					previousSettings = "{}";
					view.loadUrl(HOME);
				});
			}
			@Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				var url = request.getUrl();
				if("airshift-game".equals(url.getScheme())) {
					// Commands are acted on only from the main frame of the home page.
					if(request.isForMainFrame() && HOME.equals(view.getUrl())) playNames.handle(url);
					return true;
				}
				boolean score = request.hasGesture() && "scores.example".equals(url.getHost())
					&& url.getPath()!=null && ("/leaderboard".equals(url.getPath()) || url.getPath().matches("/scores/[a-f0-9-]{36}"));
				// Opens externally only over https: the two named hosts, or a tapped leaderboard
				// link or score page whose id is 36 hex digits or dashes.
				if("https".equals(url.getScheme()) && (score || "www.epa.gov".equals(url.getHost()) || "www.cdc.gov".equals(url.getHost())))
					try { startActivity(new Intent(Intent.ACTION_VIEW, url)); } catch(ActivityNotFoundException ignored) {}
				// Always true, so the WebView never leaves the current page.
				return true;
			}
		});
		setContentView(game);
		// The flag set by the import step decides whether migration runs.
		game.loadUrl(getPreferences(MODE_PRIVATE).getBoolean("httpsStorage", false) ? HOME : LEGACY); // no fallback once HTTPS storage succeeded
	}
	@Override public void onWindowFocusChanged(boolean focus) { super.onWindowFocusChanged(focus); if(focus) immersive(); }
	@Override protected void onPause() { game.evaluateJavascript("window.pauseShift && window.pauseShift()", null); game.onPause(); super.onPause(); }
	@Override protected void onResume() { super.onResume(); game.onResume(); }
	/**
	 * Back goes to the page's backShift only; super is not called, so the activity stays open.
	 */
	@Override public void onBackPressed() { game.evaluateJavascript("window.backShift && window.backShift()", null); }
}
