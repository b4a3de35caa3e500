/*
 * A singleton LRU memory cache of bitmaps keyed by URL, sized to an eighth of the heap limit, plus
 * two decoders. Each decoder reads the image bounds first and then decodes at a power-of-two
 * sample size. The cache and the decoders do not call each other, so callers decode and then put
 * the result into the cache themselves.
 */
package com.gu.appapplication.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Singleton memory cache of downloaded pictures keyed by their URL, plus decoding helpers that
 * scale pictures down to the size the screens show them at.
 */
public class ImageLoader {
	/** 解码后图片的最大边长（像素） */
	private static final int MAX_SIDE = 240;
	private static ImageLoader instance;
	private LruCache<String, Bitmap> memCache;

	private ImageLoader() {
		// The cache budget is in KB; for example, a 64 MB heap limit gives 65536 / 8 = 8192 KB,
		// and sizeOf reports each bitmap in KB to match.
		int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memCache = new LruCache<String, Bitmap>(cacheKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return memCache.get(url);
	}

	public void addBitmapToMemoryCache(String url, Bitmap bitmap) {
		memCache.put(url, bitmap);
	}

	public void clearItem(String url) {
		memCache.remove(url);
	}

	/** 读取本地头像文件，按比例缩小；解码失败返回null */
	public Bitmap decodeHeaderBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This first pass fills only outWidth and outHeight and allocates no pixels.
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 解码下载的图片数据，按比例缩小；解码失败返回null */
	public Bitmap decodeHtmlBitmap(byte[] data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		opts.inSampleSize = sampleSize(opts);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private int sampleSize(BitmapFactory.Options opts) {
		int size = 1;
		// Doubles as long as halving again still leaves the longer side at 240 or more. A 1000 px
		// side gives 2 (500), then 4 (250), and stops before 8 (125). Data that cannot be read
		// leaves outWidth at -1, so the size stays 1.
		while (Math.max(opts.outWidth, opts.outHeight) / (size * 2) >= MAX_SIDE) {
			size *= 2;
		}
		return size;
	}
}
