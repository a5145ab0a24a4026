/*
 * Opens a video conference room in the Jitsi Meet SDK view, taking the room id, a JWT and an
 * audience flag from the launching intent. onCreate must read the intent before super.onCreate,
 * because initializeView builds the room URL from roomId and jwtJitsi. The view listener logs
 * conference events and, only when the user is not audience, reports join, leave and failure to
 * LivePlusService with a status number; leaving the conference also closes the activity.
 */
package com.teltazo.android.ux.live;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.teltazo.android.service.live.LivePlusService;

import java.util.Map;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetView;
import org.jitsi.meet.sdk.JitsiMeetViewListener;

public class JitsiLiveActivity extends JitsiMeetActivity
{
	private boolean isAudience = true;
	private String roomId;
	private String jwtJitsi;

	@Override
	protected JitsiMeetView initializeView() {
		JitsiMeetView view = super.initializeView();

		if (view != null) {
			view.setListener(new JitsiMeetViewListener() {

				// Writes each event name and its data map to the debug log under the ReactNative
				// tag.
				private void on(String name, Map<String, Object> data) {
					Log.d("ReactNative", JitsiMeetViewListener.class.getSimpleName() + " " +
							name + " " +
							data);
				}

				@Override
				public void onConferenceFailed(Map<String, Object> data) {
					on("CONFERENCE_FAILED Testing", data);

					if(!isAudience) {
						LivePlusService.pushLiveRoomInfo(roomId, 2);
					}
				}


				@Override
				public void onConferenceJoined(Map<String, Object> data) {
					on("CONFERENCE_JOINED", data);

					if(!isAudience) {
						LivePlusService.pushLiveRoomInfo(roomId, 0);
					}
				}

				@Override
				public void onConferenceLeft(Map<String, Object> data) {
					if(!isAudience){
						LivePlusService.pushLiveRoomInfo(roomId, 1);
					}
					JitsiLiveActivity.this.finish();
				}

				@Override
				public void onConferenceWillJoin(Map<String, Object> data) {
					on("CONFERENCE_WILL_JOIN", data);
				}

				@Override
				public void onConferenceWillLeave(Map<String, Object> data) {
					on("CONFERENCE_WILL_LEAVE", data);
				}

				@Override
				public void onLoadConfigError(Map<String, Object> data) {
					on("LOAD_CONFIG_ERROR", data);
				}
			});
		}
		// The JWT travels as a query parameter; a null roomId or token becomes the text "null" in
		// the URL.
		String jwtUrl = "https://meet.example/"+ roomId + "?jwt="+ jwtJitsi;
		view.loadURLString(jwtUrl);
		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		handleIntent(getIntent());
		setWelcomePageEnabled(false);
		super.onCreate(savedInstanceState);
	}

	protected void handleIntent(Intent intent) {
		// Defaults to audience when the extra is absent, so status reports are pushed only when
		// the launcher passes false.
		isAudience = intent.getBooleanExtra("isAudience", true);
		roomId = intent.getStringExtra("roomId");
		jwtJitsi = intent.getStringExtra("jwtJitsi");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and returns true, so the key never reaches the SDK
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backpage(false);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void backpage(Boolean isEdit) {
		finish();
	}

}
