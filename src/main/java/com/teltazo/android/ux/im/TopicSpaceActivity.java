/*
 * Shows a static screen from the im_share_space layout with a fixed title and a back arrow that
 * finishes the activity; onKeyDown only delegates to the superclass, so back keys behave as in any
 * activity.
 */
package com.teltazo.android.ux.im;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltazo.android.R;
import com.teltazo.android.app.FamilyActivity;

public class TopicSpaceActivity extends FamilyActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_share_space);

		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("分享空间");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
