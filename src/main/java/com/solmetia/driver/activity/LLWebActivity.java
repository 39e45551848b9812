/*
 * Shows a web page from the "driver_url" extra, titled from "top_name", and keeps link navigation
 * inside its WebView. A touch listener records both finger positions when the second finger lands.
 * On each two-finger move it compares the old and new finger distance to zoom the page one step.
 */
package com.solmetia.driver.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.android.car.R;
import com.solmetia.driver.LLBaseActivity;

public class LLWebActivity extends LLBaseActivity{
private TextView title;
private RelativeLayout back;
private WebView web;
/**
 * Old* hold the last compared finger positions and New* those of the current move; they persist
 * across touch events.
 */
private float NewX1,NewX2,NewY1,NewY2,OldX1,OldX2,OldY1,OldY2;
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_web);
	topInit();
	viewInit();
}
private void topInit() {
	title=(TextView)findViewById(R.id.title);
	back=(RelativeLayout)findViewById(R.id.back);
	back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			back();
		}
	});
}
private void viewInit() {
	web=(WebView)findViewById(R.id.web_url);
	title.setText(getIntent().getStringExtra("top_name"));
	getWeb();
}

private void getWeb() {
	web.getSettings().setJavaScriptEnabled(true);
	web.loadUrl(getIntent().getStringExtra("driver_url"));
	web.getSettings().setUseWideViewPort(true);
	web.getSettings().setLoadWithOverviewMode(true);
	web.setWebViewClient(new WebViewClient(){

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link click inside this WebView.
			view.loadUrl(url);
			return true;
		}
		
	});
	// Two-finger pinch: zoom the page in or out once the finger distance changes by 25px
	web.setOnTouchListener(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount()==2) {
					for (int i = 0; i < event.getPointerCount(); i++) {
						if (i==0) {
							NewX1=event.getX(i);
							NewY1=event.getY(i);
						}else if (i==1) {
							NewX2=event.getX(i);
							NewY2=event.getY(i);
						}
					}
					// Example: fingers 100px apart that move to 70px apart give disOld-disNew = 30
					// ≥ 25, so zoomOut runs; changes under 25 in either direction only update
					// Old*.
					float disOld=(float) Math.sqrt(Math.pow(OldX2-OldX1,2)+Math.pow(OldY2-OldY1,2));
					float disNew=(float) Math.sqrt(Math.pow(NewX2-NewX1,2)+Math.pow(NewY2-NewY1, 2));
					if (disOld-disNew>=25.0f) {
						web.zoomOut();
					}else if (disNew-disOld>=25.0f) {
						web.zoomIn();
					}
					// Storing the current positions means the next move is measured from here, so
					// each further 25px change gives one zoom step.
					OldX1=NewX1;
					OldX2=NewX2;
					OldY1=NewY1;
					OldY2=NewY2;
				}
				break;
			// Seeds Old* as the second finger lands, so the first move is compared with the real
			// starting spread.
			case MotionEvent.ACTION_POINTER_2_DOWN:
				System.out.println("====");
				if (event.getPointerCount()==2) {
					for (int i = 0; i < event.getPointerCount(); i++) {
						if (i==0) {
							OldX1=event.getX(i);
							OldY1=event.getY(i);
						}else if (i==1) {
							OldX2=event.getX(i);
							OldY2=event.getY(i);
						}
					}
				}
				break;
			default:
				break;
			}
			// Returning false leaves every event to the WebView's own handling, so scrolling still
			// works.
			return false;
		}
	});
}

}
