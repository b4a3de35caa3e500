/*
 * Downloads an image from a URL on a background thread, decodes it through the shared ImageLoader
 * and caches it in memory under that URL, then shows it in the given ImageView on the UI thread. A
 * missing download or a failed decode yields null, and the view is then left unchanged.
 */
package com.gu.patientclient.tab.finddoctor.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;

public class DownLoadDoctorPicTask extends AsyncTask<Void, Void, Bitmap> {
	private String url;
	ImageView iv;

	public DownLoadDoctorPicTask(String url, ImageView iv) {
		this.url = url;
		this.iv = iv;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		byte[] imagedata = HttpController.download(url);
		if (imagedata != null) {
			ImageLoader imgloader = ImageLoader.getInstance();
			Bitmap bitmap = imgloader.decodeHtmlBitmap(imagedata);
			if (bitmap != null) {
				// Keying the cache by the URL lets a later request for the same URL find this
				// bitmap without downloading again.
				imgloader.addBitmapToMemoryCache(url, bitmap);
				return bitmap;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(null);
		if (result != null) {
			if (iv != null) {
				iv.setImageBitmap(result);
			}
			iv = null;
		}

	}

}
