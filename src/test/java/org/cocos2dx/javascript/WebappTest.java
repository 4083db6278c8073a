package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.caihongxxxyl.apk.R;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebappTest {
	private Webapp webapp;
	private WebView webView;

	@Before
	public void start() {
		Intent intent = new Intent().putExtra("url", "http://h/");
		webapp = Robolectric.buildActivity(Webapp.class, intent).setup().get();
		webView = webapp.findViewById(R.id.user_webview);
	}

	private void page(String message) {
		((WVJBWebViewClient) shadowOf(webView).getJavascriptInterface("WVJBInterface")).onMessage(message);
		// onMessage only posts its work, so the looper must be idled before the handling has run
		// and the asserts can see it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensThePage() {
		assertEquals("详情", ((TextView) webapp.findViewById(R.id.header_title)).getText().toString());
		assertEquals(View.VISIBLE, webapp.findViewById(R.id.header_left_btn).getVisibility());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals("http://h/", shadowOf(webView).getLastLoadedUrl());
		assertTrue(new File(webapp.getCacheDir(), "ACache").isDirectory());
	}

	@Test
	public void leftButtonAndBackClose() {
		webapp.findViewById(R.id.header_left_btn).performClick();
		assertTrue(webapp.isFinishing());
		// The first activity is already finishing, so a new one is built to test the back key on
		// its own.
		start();
		webapp.onBackPressed();
		assertTrue(webapp.isFinishing());
	}

	@Test
	public void pageActs() {
		page("{'data':{'text':'t'}}");
		assertFalse(webapp.isFinishing());
		page("{'data':{'act':'back'}}");
		assertTrue(webapp.isFinishing());
	}

	@Test
	public void pageShares() {
		page("{'data':{'act':'share','text':'t','image':'i'}}");
		assertNull(shadowOf(webapp).getNextStartedActivity());
		page("{'data':{'act':'share','text':'t','image':'i','url':'u'}}");
		// The started intent wraps the ACTION_SEND intent under EXTRA_INTENT, and its text "t u"
		// is the text and the url joined by a space.
		Intent send = shadowOf(webapp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("t u", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void sendWaitsForThePageAndTakesItsAnswer() throws Exception {
		Object[] answer = new Object[1];
		webapp.webViewClient.send("hi", data -> answer[0] = data);
		// Before the page finishes, send only queues the message, so nothing has been evaluated
		// yet.
		assertNull(shadowOf(webView).getLastEvaluatedJavascript());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://h/");
		String js = shadowOf(webView).getLastEvaluatedJavascript();
		// The evaluated script has the form WebViewJavascriptBridge._handle({...}), and the text
		// between the first '(' and the last ')' is the message JSON.
		JSONObject message = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
		assertEquals("hi", message.get("data"));
		// Replying with the message's own callbackId, here java_cb_1, sends 'ok' to the callback
		// that was given to send.
		page("{'responseId':'" + message.get("callbackId") + "','responseData':'ok'}");
		assertEquals("ok", answer[0]);
	}

	@Test
	public void apkLinksGoToAndroid() {
		// A true result means the WebView does not load the link itself: the .apk url starts an
		// ACTION_VIEW activity, while the .html link returns false and starts nothing.
		assertTrue(webapp.webViewClient.shouldOverrideUrlLoading(webView, "http://h/a.apk"));
		Intent view = shadowOf(webapp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://h/a.apk", view.getDataString());
		assertFalse(webapp.webViewClient.shouldOverrideUrlLoading(webView, "http://h/a.html"));
		assertNull(shadowOf(webapp).getNextStartedActivity());
	}

	@Test
	public void loadWebViewUrlLoadsAnotherPage() {
		webapp.loadWebViewUrl("http://h/b");
		assertEquals("http://h/b", shadowOf(webView).getLastLoadedUrl());
	}
}
