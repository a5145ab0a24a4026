package com.teltazo.android.jobs;

import static org.junit.Assert.assertEquals;

import com.teltazo.android.AppTest;
import com.teltazo.android.app.AppHelper;
import com.teltazo.android.ux.FamilyPlusActivity;

import org.junit.Test;

public class LoginTest extends AppTest {
	@Test
	public void loginFromTheCloud() {
		long home = cloud.registerHome("北京", "123", new String[] { "爸爸", "王", "大" }, new String[] { "妈妈", "李", "小" });
		FamilyPlusActivity main = login(home, "123", 1);
		assertEquals(home, AppHelper.getCloudSession().getMyHomePicCard().getHomeAccount().getHomeAcctNo().longValue());
	}
}
