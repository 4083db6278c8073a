package org.cocos2dx.javascript;

import android.content.Context;

import java.io.File;

// The app's cache: a folder under the context's cache dir, made when missing.
public class ACache {
	/**
	 * Creates the folder on each call; an existing folder is kept.
	 */
	public static ACache get(Context ctx) {
		new File(ctx.getCacheDir(), "ACache").mkdirs();
		return new ACache();
	}
}
