/*
 * Drives the About settings screens under Robolectric against the stub backend's Account. The
 * version tests press the check button and poll with waitFor for a toast or an alert, then read
 * DeviceMessage's update flag. The feedback test follows the intents each screen starts, from
 * feedback to thanks to Activity_Main. The page test reads the URL each WebView last loaded.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static ixtetro.qiwo.com.babycare.AppTestSupport.click;
import static ixtetro.qiwo.com.babycare.AppTestSupport.nextStarted;
import static ixtetro.qiwo.com.babycare.AppTestSupport.type;
import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import stub.backend.Account;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** About: the version check, feedback, the product and Weibo pages (job 10). */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * Builds the About screen through its whole lifecycle and presses the version button; the
	 * answer arrives later, so callers must wait for it.
	 */
	private static Activity_About_Us_Setting checkVersion() {
		Activity_About_Us_Setting about = Robolectric.buildActivity(Activity_About_Us_Setting.class).setup().get();
		click(about, R.id.btn_version_updating);
		return about;
	}

	@Test
	public void theVersionCheckSaysTheAppIsUpToDate() throws Exception {
		AppTestSupport.logIn("13900000801", "secret1");
		final Activity_About_Us_Setting about = checkVersion();
		waitFor("the answer", new AppTestSupport.Condition() {
			public boolean holds() {
				return about.getString(R.string.setting_updata_item_1).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Unlike the next test, this one does not raise latestVersion, so DeviceMessage records no
		// pending update.
		assertFalse(DeviceMessage.getInstance().getUpdata_Version(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aNewerVersionIsOfferedForDownload() throws Exception {
		AppTestSupport.logIn("13900000802", "secret1");
		// Account.latestVersion is a static field shared by every test in the run. Raising it to 2
		// must therefore be undone in the finally block, even when an assertion fails.
		Account.latestVersion = 2;
		try {
			checkVersion();
			waitFor("the offer", new AppTestSupport.Condition() {
				public boolean holds() {
					return ShadowAlertDialog.getLatestAlertDialog() != null;
				}
			});
			assertTrue(DeviceMessage.getInstance().getUpdata_Version(RuntimeEnvironment.getApplication()));
		} finally {
			Account.latestVersion = 1;
		}
	}

	@Test
	public void feedbackIsSentAndTheThanksScreenLeadsBackToMain() throws Exception {
		AppTestSupport.logIn("13900000803", "secret1");
		Activity_About_Us_Setting_Feedback feedback = Robolectric.buildActivity(Activity_About_Us_Setting_Feedback.class).setup().get();
		click(feedback, R.id.feedback_send);
		// With an empty edit box, pressing send only shows a toast and starts no activity.
		assertEquals(feedback.getString(R.string.feedback_content_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(feedback).getNextStartedActivity());

		type(feedback, R.id.feedback_edit, "视频有点卡");
		click(feedback, R.id.feedback_send);
		// The thanks screen is built from the very intent that the feedback screen started.
		Activity_About_Us_Setting_Feedback_Succeed thanks = Robolectric
				.buildActivity(Activity_About_Us_Setting_Feedback_Succeed.class, nextStarted(feedback)).setup().get();
		// The stub records each piece of feedback as the user's uid, a colon and the text.
		assertTrue(Account.FEEDBACK.contains(AppTestSupport.user("13900000803").uid + ": 视频有点卡"));
		// Advancing the main looper by three seconds of fake time lets the thanks screen's pending
		// move to Activity_Main run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent toMain = nextStarted(thanks);
		assertEquals(Activity_Main.class.getName(), toMain.getComponent().getClassName());
		// Masking with FLAG_ACTIVITY_CLEAR_TOP checks only that bit, so any other flags on the
		// intent do not matter.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, toMain.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void theProductPageAndTheWeiboPageLoadTheirAddresses() {
		Activity_About_Us_Setting_Product product = Robolectric.buildActivity(Activity_About_Us_Setting_Product.class).setup().get();
		// Each screen loads a fixed page into webView_us during setup; the shadow's last loaded
		// URL shows which page.
		assertEquals("http://www.vendor.example/appforapp.html",
				shadowOf((WebView) product.findViewById(R.id.webView_us)).getLastLoadedUrl());
		Activity_About_Us_WeiBo weibo = Robolectric.buildActivity(Activity_About_Us_WeiBo.class).setup().get();
		assertEquals("http://weibo.com/exampleaccount", shadowOf((WebView) weibo.findViewById(R.id.webView_us)).getLastLoadedUrl());
	}
}
