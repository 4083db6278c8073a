/*
 * Shows a web page, taken from the "url" intent extra, in a WebView under a header with a back
 * button, and answers JavaScript bridge messages from that page. onCreate fills the cache, layout
 * and header, then findView looks up the WebView, applies the settings and clients in initWebView,
 * and only then loads the url. Bridge requests arrive as JSON objects whose "act" field picks the
 * action: "back" closes the screen, and "share" opens the system text-share chooser. Links ending
 * in ".apk" are passed to another app instead of loading in the view.
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.caihongxxxyl.apk.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Webapp extends Activity {
	private Context mContext;
	private WebView mWebView;
	private static final String APP_CACHE_DIRNAME = "/webcache";
	HashMap<String,Object> info;
	private static final String TAG = "Webapp";
	private String url;
	/**
	 * Static, so every instance shares one cache; each onCreate assigns it again.
	 */
	protected static ACache mcache;
	boolean blockLoadingNetworkImage = false;
	public WVJBWebViewClient webViewClient;
	/**
	 * Set only when the myWebapp() method is called; onCreate never sets it.
	 */
	public static Webapp myWebapp;
	public Webapp() {
		mContext = Webapp.this;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The cache is taken before the layout is inflated.
		 mcache = ACache.get(this);
		setContentView(R.layout.activity_home_webapp);
		// Without the extra, url stays null, and that null is what findView later loads.
		if (this.getIntent().hasExtra("url")) {
			url = this.getIntent().getStringExtra("url");
		} 

		((TextView) this.findViewById(R.id.header_title))
				.setText("详情");	
		Button backBtn = this.findViewById(R.id.header_left_btn);
		backBtn.setVisibility(Button.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		
		});
		// This must follow setContentView, since findView looks up user_webview, and initWebView
		// runs before loadUrl so the first load already uses these settings and the bridge client.
		findView();
		configPlatforms();
	}

	@SuppressLint("NewApi") private void findView() {
		mWebView = this.findViewById(R.id.user_webview);
		initWebView();
		mWebView.loadUrl(url);
	}

	private void configPlatforms() {
		 addQQQZonePlatform();
		 addWXPlatform();
	}

	// 添加QQ、QZone平台
	private void addQQQZonePlatform() {
	}

	// 添加微信平台分享
	private void addWXPlatform() {
	}
	
	@SuppressLint("SetJavaScriptEnabled") private void initWebView() {
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		try{
		  mWebView.getSettings().setJavaScriptEnabled(true);
		}catch(Exception e){
			System.out.println(e);
		}
		mWebView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
        // This resolves to the app's private files directory plus "/webcache", for example
        // <filesDir>/webcache.
        String appCachePath = getFilesDir().getAbsolutePath()+APP_CACHE_DIRNAME; 
        mWebView.getSettings().setAppCachePath(appCachePath); 
        mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		webViewClient = new JsWebViewClient(mWebView);
		webViewClient.enableLogging();
		mWebView.setWebViewClient(webViewClient);  // bridge for JavaScript
        
	}
	
public class WebChromeClient extends android.webkit.WebChromeClient {
	
	 public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
	  }
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        handler.cancel();//拒绝无效证书
     }
}
	class JsWebViewClient extends WVJBWebViewClient {

		public JsWebViewClient(WebView webView) {
			super(webView,new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback callback) {
					// getString throws JSONException when "act" is absent; the catch below only
					// prints the trace, so the request is dropped with no reply.
					final JSONObject temp = (JSONObject) data;
					try {
						if (temp.getString("act").equals("play")) {
							
						} else if(temp.getString("act").equals("back")){
							finish();
						}else if (temp.getString("act").equals("playtotime")) {
						
							
						}else if (temp.getString("act").equals("get_time")) {
						
							
						}else if(temp.getString("act").equals("download")){
							
							
						}else if(temp.getString("act").equals("download_theme")){
							
							
						}else if(temp.getString("act").equals("openUrl")){
							
							
						}else if(temp.getString("act").equals("share")){
							// All three keys must be present; if any is missing, getString throws
							// before the share chooser opens.
							String text = temp.getString("text");
							String image = temp.getString("image");
							String url = temp.getString("url");
							setShareContent(text,image,url);
						}else if(temp.getString("act").equals("aaa")){
						
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			this.enableLogging();
		}
		
		
		
		private Handler messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				if (msg.what == 1) {
					
					// Sends a fixed string through the bridge and shows the page's reply in a long
					// toast.
					JsWebViewClient.this.send("A string sent from ObjC before Webview has loaded.", new WVJBResponseCallback() {
						@Override
						public void callback(Object responseData) {
							Toast.makeText(Webapp.this, "ObjC got response! :" + responseData, Toast.LENGTH_LONG).show();
						}
					});
				}
				else if (msg.what == 2) {
					
				}
				else if (msg.what == msg.what) {
					
					
				}
			}
		};

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The match is case-sensitive, so "app.APK" does not match and loads in the WebView as
			// usual; a match returns true so the WebView does not load the file itself.
			if (url.endsWith(".apk")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			// Every other url goes to the bridge client's own handling.
			return super.shouldOverrideUrlLoading(view, url);
		}

		
	}

	
	public class MsgReceiver extends BroadcastReceiver {  
	    public void onReceive(Context context, Intent intent) {  
	    	String act = intent.getStringExtra("act");	
	    	if(act.equals("play_progress")){
	    		
				
	    		
	    	}
	    	if(act.equals("download")){
	    		
	    	}
	    	  
	    }  
	}


	private void setShareContent(String text ,String image,String url) {
		 // The url is appended after a space, so text "Hello" with url "u" is shared as "Hello u";
		 // the chooser is given a null title.
		 text += " "+ url;
		startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null));
	}
	

	@SuppressLint("NewApi") public void loadWebViewUrl(String url){
		mWebView.loadUrl(url);
	}
	/**
	 * This method has the same name as the static field and stores the current instance in it.
	 */
	public void myWebapp(){
		myWebapp = this;
		
	}
	
	@Override
	public void onBackPressed() {
		// finish runs before the default back handling, so back always closes this screen.
		finish();
		super.onBackPressed();
	}
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
	
		super.onNewIntent(intent);

	
		// setIntent replaces what getIntent returns, but the page is not reloaded, because url is
		// read only in onCreate.
		this.setIntent(intent);
		
	}
	
	
	
}
