/*
 * Passes JSON messages both ways between a WebView page and app code. The page calls onMessage
 * through WVJBInterface, and each message either answers a stored reply callback (when it has a
 * responseId) or goes to the single handler, whose reply is sent back under the page's callbackId.
 * Messages from send wait in startupMessageQueue until onPageFinished injects the page script.
 * After that they pass through dispatch, which calls the script's _handle.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// The JavaScript bridge: page to app through "WVJBInterface", app to page through window.WebViewJavascriptBridge.
public class WVJBWebViewClient extends WebViewClient {
	public interface WVJBHandler {
		void request(Object data, WVJBResponseCallback callback);
	}

	public interface WVJBResponseCallback {
		void callback(Object data);
	}

	/**
	 * This is the page half of the bridge: it numbers its own callbacks js_cb_1, js_cb_2, and so
	 * on, and sends each message as a JSON string to WVJBInterface.onMessage.
	 */
	private static final String SCRIPT = "(function(){var cbs={},id=0,handler;"
			+ "function post(m){WVJBInterface.onMessage(JSON.stringify(m))}"
			+ "window.WebViewJavascriptBridge={"
			+ "init:function(h){handler=h},"
			+ "send:function(data,cb){var m={data:data};if(cb){m.callbackId='js_cb_'+(++id);cbs[m.callbackId]=cb}post(m)},"
			+ "_handle:function(m){if(m.responseId){var cb=cbs[m.responseId];delete cbs[m.responseId];if(cb)cb(m.responseData)}"
			+ "else if(handler)handler(m.data,function(r){if(m.callbackId)post({responseId:m.callbackId,responseData:r})})}};"
			+ "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'))})()";
	private WebView webView;
	private WVJBHandler handler;
	private boolean logging;
	/**
	 * This stays non-null only until the first onPageFinished, and while it is non-null send
	 * queues its messages, because _handle does not exist in the page yet.
	 */
	private ArrayList<JSONObject> startupMessageQueue = new ArrayList<>();
	private HashMap<String, WVJBResponseCallback> responseCallbacks = new HashMap<>();
	private int uniqueId;

	public WVJBWebViewClient(WebView webView, WVJBHandler handler) {
		this.webView = webView;
		this.handler = handler;
		webView.addJavascriptInterface(this, "WVJBInterface");
	}

	public void enableLogging() {
		logging = true;
	}

	public void send(Object data, WVJBResponseCallback callback) {
		try {
			JSONObject message = new JSONObject().put("data", data);
			if (callback != null) {
				// The counter only grows, so the first callback gets java_cb_1 and the second gets
				// java_cb_2.
				String callbackId = "java_cb_" + (++uniqueId);
				responseCallbacks.put(callbackId, callback);
				message.put("callbackId", callbackId);
			}
			if (startupMessageQueue != null) {
				startupMessageQueue.add(message);
			} else {
				dispatch(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void dispatch(JSONObject message) {
		log("SEND", message);
		webView.evaluateJavascript("WebViewJavascriptBridge._handle(" + message + ")", null);
	}

	private void log(String action, JSONObject message) {
		if (logging) {
			Log.i("WVJBWebViewClient", action + ": " + message);
		}
	}

	@JavascriptInterface
	public void onMessage(final String json) {
		// JavascriptInterface calls arrive on a background thread, so posting moves the handling
		// onto the WebView's thread.
		webView.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject message = new JSONObject(json);
					log("RCVD", message);
					if (message.has("responseId")) {
						// It uses remove rather than get, so a callback fires at most once; a
						// repeated or unknown responseId finds nothing and is dropped.
						WVJBResponseCallback callback = responseCallbacks.remove(message.getString("responseId"));
						if (callback != null) {
							callback.callback(message.opt("responseData"));
						}
						return;
					}
					// Without a callbackId the handler still runs, but its reply is discarded
					// below.
					final String callbackId = message.optString("callbackId", null);
					handler.request(message.opt("data"), new WVJBResponseCallback() {
						@Override
						public void callback(Object data) {
							if (callbackId != null) {
								try {
									dispatch(new JSONObject().put("responseId", callbackId).put("responseData", data));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The script is injected after every finished page, because a newly loaded page no longer
		// has it.
		view.evaluateJavascript(SCRIPT, null);
		if (startupMessageQueue != null) {
			for (JSONObject message : startupMessageQueue) {
				dispatch(message);
			}
			// Setting the queue to null makes send dispatch directly from then on.
			startupMessageQueue = null;
		}
		super.onPageFinished(view, url);
	}
}
