/*
 * Loads images into ImageViews with Picasso, center-cropped to fill the view; errors thrown while
 * building a request are only printed.
 */
package com.obneno.ring.bizzaroplus.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.obneno.ring.bizzaroplus.R;

/**
 * picasso 工具类
 */
@Deprecated
public class PicassoUtils {

	/**
	 * 加载网络图片
	 */
	public static void loadNetImage(Context context, String url, ImageView view) {
		// An empty url is replaced with a bare scheme, so load never receives an empty string.
		if (android.text.TextUtils.isEmpty(url)) {
			url = "http://";
		}

		try {
			// Tagging by context groups these requests so they can be paused or cancelled
			// together.
			Picasso.with(context).load(url).fit().centerCrop().tag(context)
					.into(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载头像图片
	 */
	public static void loadHeadImage(Context context, String url, ImageView view) {
		if (android.text.TextUtils.isEmpty(url)) {
			url = "http://";
		}
		try {
			// The head drawable shows while loading and stays if loading fails.
			Picasso.with(context).load(url).fit().centerCrop().tag(context)
					.placeholder(R.drawable.head).error(R.drawable.head)
					.into(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载本地图片
	 */
	public static void loadLocalImage(Context context, String path,
			ImageView view) {
		try {
			Picasso.with(context).load("file://" + path).fit().centerCrop()
					.into(view);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
