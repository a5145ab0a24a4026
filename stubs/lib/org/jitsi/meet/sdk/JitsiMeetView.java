/*
 * Stand-in for the Jitsi Meet SDK (org.jitsi.meet.sdk), a live-video host that cannot be had here.
 * Written from the app's calls in JitsiLiveActivity only: setListener and loadURLString. It shows
 * no video. It records the URL it was asked to load (getURLString) and reports joining it to the
 * listener on the main looper, and leaving it when its activity is destroyed.
 */
package org.jitsi.meet.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class JitsiMeetView extends FrameLayout {

	private JitsiMeetViewListener listener;
	private String url;
	private boolean joined = false;
	private boolean left = false;

	public JitsiMeetView(Context context) {
		super(context);
	}

	public void setListener(JitsiMeetViewListener listener) {
		this.listener = listener;
	}

	public String getURLString() {
		return url;
	}

	public void loadURLString(String urlString) {
		url = urlString;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (left || listener == null) {
					return;
				}
				listener.onConferenceWillJoin(data());
				joined = true;
				listener.onConferenceJoined(data());
			}
		});
	}

	/** Called by JitsiMeetActivity when it is destroyed. */
	void leave() {
		left = true;
		if (joined && listener != null) {
			joined = false;
			listener.onConferenceWillLeave(data());
			listener.onConferenceLeft(data());
		}
	}

	private Map<String, Object> data() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("url", url);
		return data;
	}
}
