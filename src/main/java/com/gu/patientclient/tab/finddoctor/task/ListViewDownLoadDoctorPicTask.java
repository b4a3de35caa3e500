/*
 * Downloads an image, decodes it, caches it in memory under its URL, and then finds the target
 * ImageView by tag inside a container view on the UI thread. The lookup uses keytag and happens
 * only after the download. If no child carries that tag any more, nothing is shown, but the bitmap
 * still stays in the cache under its URL.
 */
package com.gu.patientclient.tab.finddoctor.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gu.appapplication.controller.HttpController;
import com.gu.appapplication.controller.ImageLoader;

public class ListViewDownLoadDoctorPicTask extends
		AsyncTask<Void, Void, Bitmap> {

	private String url;
	private String keytag;
	ViewGroup lv;

	public ListViewDownLoadDoctorPicTask(String url, String keytag,
			ViewGroup lv) {
		this.url = url;
		this.keytag = keytag;
		this.lv = lv;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		byte[] imagedata = HttpController.download(url);
		if (imagedata != null) {
			ImageLoader imgloader = ImageLoader.getInstance();
			Bitmap bitmap = imgloader.decodeHtmlBitmap(imagedata);
			if (bitmap != null) {
				// The cache entry is written on the background thread before delivery, so it is
				// kept even when no view is found later.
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
			if (lv != null) {
				// findViewWithTag searches the container's hierarchy for a view whose tag equals
				// keytag, so the key must match the tag set on the row's ImageView.
				ImageView iv=(ImageView) lv.findViewWithTag(keytag);
				if (iv != null) {
					iv.setImageBitmap(result);
				}
			}
			lv = null;
		}

	}

}
