/*
 * Shows a web page in the activity, titled from the "pageName" extra and loaded from the "webUrl"
 * extra or a fixed default address. Link clicks stay inside the same WebView. A counter in its
 * client pairs the inherited startProgress and stopProgress calls around each clicked navigation.
 * The back key walks the WebView's history before leaving.
 */
package com.teltazo.android.ux;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.FamilyActivity;

public class WebPageActivity extends FamilyActivity {

	private WebView wView;
	private TextView header;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		
		String title = getIntent().getStringExtra("pageName");
		header = (TextView) findViewById(R.id.title);
		header.setText(title);
		
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		String url = getIntent().getStringExtra("webUrl");
		if (url == null) {
			// Used when the launching intent carries no "webUrl" extra.
			url = "http://www.portal.example:48560";
		}
		wView = (WebView) findViewById(R.id.html);
		WebSettings wSet = wView.getSettings();
		wSet.setJavaScriptEnabled(true);
		// Serves a cached copy whenever one exists, even a stale one, and goes to the network only
		// otherwise.
		wSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wView.loadUrl(url);
		wView.setWebViewClient(new WebViewClient() {
			// count is 1 when idle and 2 after a clicked link has started the progress indicator.
			int count = 1;
			boolean isFirst =true;
			
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("WebPageActivity", "shouldOverrideUrlLoading----count =" + count);
				view.loadUrl(url);
				// Only the first override while idle starts progress, so a redirect reaching here
				// before the page finishes does not start it again.
				if (count == 1) {
					startProgress();
					++count;
				}
				return true;
		    }
			
			@Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i("WebPageActivity", "onPageStarted");
		        super.onPageStarted(view, url, favicon);
		    }
			
			@Override
			public void onLoadResource(WebView view, String url) {
				Log.i("WebPageActivity", "onLoadResource");
				super.onLoadResource(view, url);
			};
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("WebPageActivity", "onPageFinished-------count=" + count);
				// Example: a click moves count from 1 to 2 and starts progress; the finished page
				// then sees 2, stops progress and resets count to 1.
				if (count == 3) {
					stopProgress();
					count = 1;
				} else if (count == 2 && isFirst) {
					stopProgress();
					count = 1;
					isFirst = false;
				} else if (count == 2 && !isFirst) {
					stopProgress();
					count = 1;
				}
				super.onPageFinished(view, url);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Before the view is set up, every key is consumed.
		if (wView == null)
			return true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK && wView.canGoBack()) {
			wView.goBack();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
