/*
 * Robolectric tests for the quota screen and the thermometer reminder dialog, run against the
 * backend kept in State and Devices. Each test first calls logIn, which adds a baby, brings its
 * devices online, posts readings and stores the baby as the selected entity. The screens load in
 * the background, so every check polls through text or waitFor instead of asserting at once. The
 * first test also switches accounts within one process and follows the history button into
 * QuotaLineDialog; the second saves an interval and reads it back through Thread_TemperatureModel.
 */
package com.example.testsss;

import static ixtetro.qiwo.com.babycare.AppTestSupport.click;
import static ixtetro.qiwo.com.babycare.AppTestSupport.nextStarted;
import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import stub.backend.Devices;
import stub.backend.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The quota and temperature screens, started by the host (job 6). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1000dp")
public class QuotaTest {

	/** Logs in with a baby whose devices reported (heart rate last); the screens read the account as the app stored it. */
	private State.Baby logIn(String phone, String heartRate) throws Exception {
		AppTestSupport.logIn(phone, "secret1");
		State.Baby baby = AppTestSupport.addBaby(AppTestSupport.user(phone).uid, "乐乐");
		// Devices.online returns the gateway id that the following reports are sent to.
		String gid = Devices.online(baby.uid, baby.id, "187", "191");
		// Two type-7 reports with heartRate last, so the newest type-7 value the screen shows is
		// heartRate and not "118".
		Devices.report(gid, 7, "118");
		Devices.report(gid, 7, heartRate);
		// This type-2 value is what the quota_btn_g tab shows later ("62"), outside the range
		// shown beside it.
		Devices.report(gid, 2, "62");
		// Selects this baby in the stored settings that the screens read when they open.
		DeviceMessage.getInstance().setEntity_Id(RuntimeEnvironment.getApplication(), String.valueOf(baby.id));
		return baby;
	}

	/**
	 * Polls until the TextView with the given id shows exactly text; the expected text also serves
	 * as the wait's description.
	 */
	private static void text(final android.app.Activity a, final int id, final String text) {
		waitFor(text, new AppTestSupport.Condition() {
			public boolean holds() {
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		});
	}

	@Test
	public void theNewestReadingShowsWithItsRangeUnitAndArticlesAndTheHistoryOpens() throws Exception {
		logIn("13900001200", "140");
		// The first account's screen shows 140, its own newest heart rate.
		text(Robolectric.buildActivity(QuotaActivity.class).setup().get(), R.id.quota_data, "140");
		logIn("13900001201", "126"); // another account in the same process sees its own baby
		// Built after the second login, so it must show 126 and not the 140 of the first account.
		final QuotaActivity q = Robolectric.buildActivity(QuotaActivity.class).setup().get();
		// 126 lies inside 110~130, which is why the tip below reads as normal.
		text(q, R.id.quota_range, "110~130次/分钟");
		text(q, R.id.quota_data, "126");
		text(q, R.id.quota_tips, "宝宝的指标正常");
		// The article list loads on its own, so the test waits until it has an adapter with at
		// least one row.
		waitFor("the articles", new AppTestSupport.Condition() {
			public boolean holds() {
				ListView l = (ListView) q.findViewById(R.id.quota_listview);
				return l.getAdapter() != null && l.getAdapter().getCount() > 0;
			}
		});
		click(q, R.id.quota_btn_g);
		text(q, R.id.quota_data, "62");
		text(q, R.id.quota_tips, "宝宝的指标超出设定范围，请留意"); // outside the 40~60% shown beside it
		// The unit for this tab is a percent sign.
		assertEquals("%", ((TextView) q.findViewById(R.id.quota_data_company)).getText().toString());
		click(q, R.id.historical);
		// The history intent carries data_type 2, the same type as the report behind this tab.
		Intent history = nextStarted(q);
		assertEquals(QuotaLineDialog.class.getName(), history.getComponent().getClassName());
		assertEquals(2, history.getIntExtra("data_type", 0));

		// Opened with no intent extras at all; the test expects the error toast the dialog shows
		// in that case.
		Robolectric.buildActivity(QuotaLineDialog.class).setup();
		assertEquals("数据中断，请刷新再次尝试。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theThermometerReminderIntervalIsSavedAndReadBack() throws Exception {
		logIn("13900001202", "126");
		Temperature_BDialog set = Robolectric.buildActivity(Temperature_BDialog.class).setup().get();
		// Tapping frame_a saves an interval; success is signalled only by the toast, so the test
		// waits for it.
		click(set, R.id.frame_a);
		waitFor("the interval saved", new AppTestSupport.Condition() {
			public boolean holds() {
				return "设置成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(set.isFinishing());
		// AppTestSupport.post runs Thread_TemperatureModel with a Handler and returns what it
		// delivered; its text must hold alarm_time 3600, the interval frame_a saved.
		String got = String.valueOf(AppTestSupport.post(new AppTestSupport.ThreadFactory() {
			public Runnable create(Handler h) {
				return new Thread_TemperatureModel(h);
			}
		}));
		assertTrue(got, got.contains("\"alarm_time\":3600"));
	}
}
