/*
 * Displays an HTML document passed in the "resultstr" intent extra inside a WebView, with zoom,
 * wide viewport and JavaScript turned on. Links followed from that page also load in the same
 * WebView, and the back arrow closes the activity.
 */
package com.gu.patientclient.tab.finddoctor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.gu.patientclient.R;

public class BuyWebViewActivity extends Activity implements View.OnClickListener {
	private ImageView arrow_back;
	
	WebView mWebview;
	
	String resultstr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("webview oncreate!!!");
		setContentView(R.layout.webview_layout);
		arrow_back = (ImageView)findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		
		resultstr = getIntent().getStringExtra("resultstr");
		System.out.println("resultstr="+resultstr);
		mWebview = (WebView) findViewById(R.id.webview);
		mWebview.getSettings().setSupportZoom(true);
		mWebview.getSettings().setBuiltInZoomControls(true);
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.setWebViewClient(new BuyWebViewClient());
		// Without the extra, the WebView is left empty.
		if(resultstr!=null){
		// The HTML string itself is loaded, not a URL. A null encoding means it is not read as
		// base64.
		mWebview.loadData(resultstr, "text/html; charset=UTF-8", null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// Keeps navigation inside this WebView
	class BuyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Returning true marks the navigation as handled, so only the loadUrl call above runs
			// for it.
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.arrow_back){
			finish();
		}
	}
}
