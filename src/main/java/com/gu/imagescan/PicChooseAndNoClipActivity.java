package com.gu.imagescan;

/**
 * Like PicChooseAndClipActivity, but keeps the whole picked image (only scaled down).
 */
public class PicChooseAndNoClipActivity extends PicChooseAndClipActivity {
	public PicChooseAndNoClipActivity() {
		clip = false;
	}
}
