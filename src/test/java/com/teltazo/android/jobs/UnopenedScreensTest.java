/*
 * Opens activities that no in-app path starts, each through an explicit Intent built by screen(),
 * and checks the first content each one shows. Robolectric's setup() takes every activity through
 * creation and resume. title() inflates a tab cell from the grid's adapter to read its label. The
 * topic-space and web-page tests log in first, while the world and SMS screens are built without a
 * login.
 */
package com.teltazo.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.teltazo.android.AppTest;
import com.teltazo.android.R;
import com.teltazo.android.service.sms.SmsMessaging;
import com.teltazo.android.service.ws.URIs;
import com.teltazo.android.ux.WebPageActivity;
import com.teltazo.android.ux.im.TopicSpaceActivity;
import com.teltazo.android.ux.world.LandingFragment;
import com.teltazo.android.ux.world.WorldActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Screens that nothing in the app opens: each opens by its Intent and shows its content. */
public class UnopenedScreensTest extends AppTest {
	@Test
	public void worldShowsTheTabBarAndItsStartPage() {
		WorldActivity start = Robolectric.buildActivity(WorldActivity.class, screen(WorldActivity.class)).setup().get();
		// The start page is a fragment placed in R.id.details after setup, so the test waits for
		// it.
		waitFor(() -> start.getSupportFragmentManager().findFragmentById(R.id.details) instanceof LandingFragment);
		GridView bar = start.findViewById(R.id.tablebar);
		assertEquals(5, bar.getAdapter().getCount());
		assertEquals("首页", title(bar, 0).getText().toString());

		// The index extra 2 selects the third tab; the selected tab's title is drawn black and the
		// others are not.
		WorldActivity messages = Robolectric.buildActivity(WorldActivity.class, screen(WorldActivity.class).putExtra("index", 2)).setup().get();
		GridView tabs = messages.findViewById(R.id.tablebar);
		int black = messages.getResources().getColor(R.color.black);
		// The colour is applied after setup, hence the wait; tab 0 must then not be black.
		waitFor(() -> title(tabs, 2).getCurrentTextColor() == black);
		assertEquals("消息", title(tabs, 2).getText().toString());
		assertTrue(title(tabs, 0).getCurrentTextColor() != black);
	}

	@Test
	public void topicSpaceShowsItsTitle() {
		login(cloud.registerHome("北京", "123", new String[] { "爸爸", "王", "大" }), "123", 0);
		TopicSpaceActivity space = Robolectric.buildActivity(TopicSpaceActivity.class, screen(TopicSpaceActivity.class)).setup().get();
		assertEquals("分享空间", ((TextView) space.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void webPageShowsItsTitleAndLoadsItsUrl() {
		login(cloud.registerHome("北京", "123", new String[] { "爸爸", "王", "大" }), "123", 0);
		WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, screen(WebPageActivity.class)
				.putExtra("pageName", "帮助").putExtra("webUrl", "https://127.0.0.1/help.html")).setup().get();
		assertEquals("帮助", ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals("https://127.0.0.1/help.html", shadowOf((WebView) page.findViewById(R.id.html)).getLastLoadedUrl());
	}

	@Test
	public void smsMessagingShowsTheAccountAndCode() {
		SmsMessaging sms = Robolectric.buildActivity(SmsMessaging.class, screen(SmsMessaging.class)
				.putExtra("phoneNo", "13800138000").putExtra("curHomeAcct", 20001L).putExtra("curHomePwd", "123")).setup().get();
		assertEquals("13800138000", ((TextView) sms.findViewById(R.id.sms_recipient)).getText().toString());
		// The content line is built from the account and code extras, 20001 and 123, with exactly
		// this spacing.
		assertEquals("帐  号 : 20001 , 验证码: 123 ", ((TextView) sms.findViewById(R.id.sms_content)).getText().toString());
		assertEquals("APP 下载: " + URIs.APP_URL + " ", ((TextView) sms.findViewById(R.id.sms_url)).getText().toString());
		// With an empty recipient the send button shows a toast instead of sending.
		type(sms.findViewById(R.id.sms_recipient), "");
		click(sms.findViewById(R.id.sms_send_message));
		assertEquals("请输入号码.", ShadowToast.getTextOfLatestToast());
	}

	private static Intent screen(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	private static TextView title(GridView bar, int tab) {
		// A null convertView makes the adapter inflate a fresh cell on each call, so the label
		// reflects the adapter's current state.
		return bar.getAdapter().getView(tab, null, bar).findViewById(R.id.imageTitle);
	}
}
