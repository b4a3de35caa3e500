package com.gu.imagescan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image, crops it to a centred square, scales it down and returns the path
 * of the JPEG it writes to the cache folder as the "clippath" extra; a cancelled pick returns
 * RESULT_CANCELED.
 */
public class PicChooseAndClipActivity extends Activity {
	private static final int REQUEST_PICK = 1;
	private static final int MAX_SIZE = 640;
	/** Whether the picked image is cropped to a centred square. */
	protected boolean clip = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				path = savePic(data.getData());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (path == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("clippath", path));
		}
		finish();
	}

	/** Writes the picked image, cropped and scaled, as a JPEG; null when it cannot be decoded. */
	private String savePic(Uri uri) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(uri, opts);
		// sample down while the side that is kept stays at least MAX_SIZE
		opts.inSampleSize = (clip ? Math.min(opts.outWidth, opts.outHeight) : Math.max(opts.outWidth, opts.outHeight)) / MAX_SIZE;
		opts.inJustDecodeBounds = false;
		Bitmap bm = decode(uri, opts);
		if (bm == null) {
			return null;
		}
		int w = bm.getWidth(), h = bm.getHeight();
		if (clip) {
			int side = Math.min(w, h);
			bm = Bitmap.createBitmap(bm, (w - side) / 2, (h - side) / 2, side, side);
			w = h = side;
		}
		float scale = Math.min(1f, (float) MAX_SIZE / Math.max(w, h));
		bm = Bitmap.createScaledBitmap(bm, Math.round(w * scale), Math.round(h * scale), true);
		File f = new File(getCacheDir(), "pic_" + System.currentTimeMillis() + ".jpg");
		try (OutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getPath();
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options opts) throws IOException {
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in, null, opts);
		}
	}
}
