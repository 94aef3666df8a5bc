/*
 * Drives MainActivity under Robolectric and checks what its WebView loads, serves, runs and hands
 * to the browser. Each test starts with launch, which writes the httpsStorage preference before
 * the activity is built, so that flag picks the first page: the legacy file page when false, the
 * HTTPS asset home when true. The helpers then call the captured WebViewClient with fake requests
 * and read back the last script the shadow WebView evaluated. The Play Games classes shown report
 * a player only while the playgames.player system property is set, and signOut clears it after
 * every test.
 */
package game.airshift.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Expected name scripts are NAME plus a JSON string and a closing parenthesis, for example
	 * NAME + "\"Ada\")".
	 */
	static final String ASSETS = "https://appassets.androidplatform.net/assets/", HOME = ASSETS + "index.html", IMPORT = ASSETS + "import.html", LEGACY = "file:///android_asset/index.html", NAME = "window.airShiftGames?.(\"name\",";
	ActivityController<MainActivity> controller;
	MainActivity activity;
	WebView game;
	void launch(boolean httpsStorage) {
		// commit writes synchronously, so onCreate inside setup already sees the flag; tests later
		// read the same value through activity.getPreferences(0).
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit().putBoolean("httpsStorage", httpsStorage).commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		game = (WebView) shadowOf(activity).getContentView();
	}
	static WebResourceRequest request(String url, boolean gesture) {
		// The proxy answers getUrl with the parsed url and hasGesture with the given flag; any
		// other call answers true.
		return (WebResourceRequest) Proxy.newProxyInstance(MainActivityTest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
			(proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : method.getName().equals("hasGesture") ? gesture : true);
	}
	WebViewClient client() { return shadowOf(game).getWebViewClient(); }
	String js() { return shadowOf(game).getLastEvaluatedJavascript(); }
	/**
	 * Captures the script the activity evaluates when a page finishes, then feeds answer to its
	 * callback as the JSON result, so tests can check both the script text and what the activity
	 * does next.
	 */
	String finish(String url, String answer) {
		client().onPageFinished(game, url);
		String script = js();
		shadowOf(game).getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
		return script;
	}
	String command(String url) {
		// Evaluating an empty script resets the last one to "", so a command that runs no script
		// reads back "" rather than a stale one.
		game.evaluateJavascript("", null);
		client().shouldOverrideUrlLoading(game, request(url, true));
		return js();
	}
	boolean immersive() { return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0; }

	@Test public void startsImmersiveOnLegacyThenOnHomeOnceMigrated() {
		launch(false);
		assertEquals(LEGACY, game.getUrl());
		assertTrue(immersive());
		var settings = game.getSettings();
		assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
		assertFalse(settings.getAllowFileAccess() || settings.getAllowContentAccess());
		assertEquals(0xff102323, shadowOf(game).getBackgroundColor());
		launch(true);
		assertEquals(HOME, game.getUrl());
	}
	@Test public void servesBundledPagesFromAssets() throws IOException {
		launch(true);
		// Without a gesture, as for ordinary subresource loads.
		var page = client().shouldInterceptRequest(game, request(HOME, false));
		assertEquals("text/html", page.getMimeType());
		assertArrayEquals(activity.getAssets().open("index.html").readAllBytes(), page.getData().readAllBytes());
		// Legacy, import, a path climbing out of assets with "..", and the home path without
		// /assets all get the same fixed minimal page.
		for (var url : new String[] {LEGACY, IMPORT, ASSETS + "../index.html", HOME.replace("/assets", "")})
			assertEquals("<!doctype html><title>Air Shift</title>", new String(client().shouldInterceptRequest(game, request(url, false)).getData().readAllBytes()));
		// A missing asset under the prefix gets an empty text/plain response, while a foreign host
		// gets null, leaving the load to the WebView.
		var missing = client().shouldInterceptRequest(game, request(ASSETS + "missing.js", false));
		assertEquals("text/plain", missing.getMimeType());
		assertNull(missing.getData());
		assertNull(client().shouldInterceptRequest(game, request("https://example.com/index.html", false)));
	}
	@Test public void migratesSettingsAndMarksOnlyAConfirmedImport() {
		launch(false);
		// A "null" answer from the legacy page leads to an import of an empty object; answering
		// false still goes home but leaves the flag unset. A stored setting is then passed through
		// import, and only the "true" answer sets httpsStorage.
		assertTrue(finish(LEGACY, "null").contains("'airshift.v1.'"));
		assertTrue(finish(IMPORT, "false").contains("Object.entries({})"));
		assertEquals(HOME, game.getUrl());
		assertFalse(activity.getPreferences(0).getBoolean("httpsStorage", false));
		finish(LEGACY, "{\"airshift.v1.sound\":\"off\"}");
		assertEquals(IMPORT, game.getUrl());
		assertTrue(finish(IMPORT, "true").contains("Object.entries({\"airshift.v1.sound\":\"off\"})"));
		assertEquals(HOME, game.getUrl());
		assertTrue(activity.getPreferences(0).getBoolean("httpsStorage", false));
	}
	@Test public void opensOnlyAllowedLinksInTheBrowser() {
		launch(true);
		for (var url : new String[] {"https://scores.example/scores/0123456789abcdef-0123456789abcdef-01", "https://www.cdc.gov/air"}) {
			assertTrue(client().shouldOverrideUrlLoading(game, request(url, true)));
			var intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(url, intent.getDataString());
		}
		// Links without a gesture, with a malformed score id, or over plain http are still
		// consumed but start nothing, and the page stays on HOME.
		for (var request : new WebResourceRequest[] {request("https://scores.example/leaderboard", false), request("https://scores.example/scores/0123", true), request("http://www.epa.gov/air", true)}) {
			assertTrue(client().shouldOverrideUrlLoading(game, request));
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		assertEquals(HOME, game.getUrl());
	}
	@Test public void handsPauseAndBackToThePage() {
		launch(true);
		controller.pause();
		assertEquals("window.pauseShift && window.pauseShift()", js());
		assertTrue(shadowOf(game).wasOnPauseCalled());
		controller.resume();
		assertTrue(shadowOf(game).wasOnResumeCalled());
		// Clearing the flags first shows that regaining focus reapplies immersive mode.
		activity.getWindow().getDecorView().setSystemUiVisibility(0);
		activity.onWindowFocusChanged(true);
		assertTrue(immersive());
		activity.onBackPressed();
		assertEquals("window.backShift && window.backShift()", js());
		// Back goes to the page script instead of closing the activity.
		assertFalse(activity.isFinishing());
	}
	@After public void signOut() { System.clearProperty("playgames.player"); }
	/**
	 * Finishing HOME sends "" when nobody is signed in; the sign-in command resends the name,
	 * achievements runs no script, and after relaunching on the legacy page sign-in runs no
	 * script.
	 */
	@Test public void tellsThePageThePlayersNameOnHomeOnly() {
		launch(true);
		client().onPageFinished(game, HOME);
		assertEquals(NAME + "\"\")", js());
		assertEquals(NAME + "\"\")", command("airshift-game://sign-in"));
		System.setProperty("playgames.player", "Ada");
		assertEquals(NAME + "\"Ada\")", command("airshift-game://sign-in"));
		assertEquals("", command("airshift-game://achievements"));
		launch(false);
		assertEquals("", command("airshift-game://sign-in"));
	}
}
