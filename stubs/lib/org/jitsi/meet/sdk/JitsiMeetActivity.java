/*
 * Stand-in for the Jitsi Meet SDK (org.jitsi.meet.sdk), a live-video host that cannot be had here.
 * Written from the app's calls in JitsiLiveActivity only: it subclasses this activity, overrides
 * initializeView(), and calls setWelcomePageEnabled, onCreate and onKeyDown.
 */
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.os.Bundle;

public class JitsiMeetActivity extends Activity {

	private JitsiMeetView view;
	/** This stand-in has no welcome page: it goes straight to the view, so the flag changes nothing. */
	public void setWelcomePageEnabled(boolean enabled) {
	}

	protected JitsiMeetView initializeView() {
		return new JitsiMeetView(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = initializeView();
		setContentView(view);
	}

	@Override
	protected void onDestroy() {
		if (view != null) {
			view.leave();
		}
		super.onDestroy();
	}
}
