/*
 * Stand-in for the Jitsi Meet SDK (org.jitsi.meet.sdk), a live-video host that cannot be had here.
 * Written from the app's calls in JitsiLiveActivity only: the six callbacks it overrides.
 */
package org.jitsi.meet.sdk;

import java.util.Map;

public interface JitsiMeetViewListener {

	void onConferenceFailed(Map<String, Object> data);

	void onConferenceJoined(Map<String, Object> data);

	void onConferenceLeft(Map<String, Object> data);

	void onConferenceWillJoin(Map<String, Object> data);

	void onConferenceWillLeave(Map<String, Object> data);

	void onLoadConfigError(Map<String, Object> data);
}
