/*
 * Callable that, when type is 1, opens the URL and decodes its stream into a Bitmap, closing the
 * stream even if decoding throws; any other type returns null without touching the network.
 */
package com.belriza.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

public class CommunicationNetwork implements Callable<Bitmap> {
	private String url;
	private int type;

	public CommunicationNetwork(String url, int type) {
		this.url = url;
		this.type = type;
	}

	@Override
	public Bitmap call() throws Exception {
		Bitmap bit = null;
		if (type == 1) {// 1是获取网络图片
			InputStream is = new URL(url).openStream();
			try {
				bit = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		}
		return bit;
	}
}
