package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.caihongxxxyl.apk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: does Android's part (Robolectric is its host here), starting Webapp with the url of -Durl=...
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		// Without -Durl the extra is null.
		Intent intent = new Intent().putExtra("url", System.getProperty("url"));
		Webapp webapp = Robolectric.buildActivity(Webapp.class, intent).setup().get();
		// Prints the title and the loaded url so the run shows what Webapp opened.
		System.out.println(((TextView) webapp.findViewById(R.id.header_title)).getText());
		System.out.println(shadowOf((WebView) webapp.findViewById(R.id.user_webview)).getLastLoadedUrl());
	}
}
