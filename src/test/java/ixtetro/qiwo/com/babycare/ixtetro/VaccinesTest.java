/*
 * Tests the vaccine and check-up schedule screens against the backend of a family from
 * Area4Support. The list screen holds two adapters, one for vaccines and one for check-ups.
 * Tapping a row's button toggles its done state, which the tests confirm by asking the server
 * through schedule(). The detail screen's date dialog saves a new date, and a refused save shows
 * up as the row or the date text reverting, with a failure toast.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.models.MyVaccin;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Vaccines and check-ups: the schedule, done and undone, a changed date, refused saves. */
@RunWith(RobolectricTestRunner.class)
public class VaccinesTest {

	private static Activity_Vaccine open() throws Exception {
		final Activity_Vaccine a = Robolectric.buildActivity(Activity_Vaccine.class).setup().get();
		// The schedule is ready once both adapters are filled: 16 vaccine rows and 8 check-up
		// rows.
		Area4Support.until(() -> a.vaccinAdapter1.getCount() == 16 && a.vaccinAdapter2.getCount() == 8);
		return a;
	}

	private static JSONArray schedule(Area4Support f, int catid) throws Exception {
		// catid chooses which list the server returns; the tests read 18, the same value the
		// detail screen returns as its type extra.
		return Area4Support.call("/entity/v1/event/vaccinelist", "token", f.momToken, "uid", f.momUid,
				"entity_id", f.babyId, "catid", catid).getJSONArray("vaccine_list");
	}

	/** Opens the date dialog of the detail screen, spins year, month and day (-1: as they are), OK. */
	private static void setDate(Activity_Vaccin_Content a, int year, int month, int day) {
		// The click posts the dialog, so the main looper is idled before the latest alert dialog
		// is taken; -1 leaves that field as shown.
		a.findViewById(R.id.text_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		Area4Support.pick(d, year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theScheduleListsVaccinesAndCheckUpsAndATapMarksOneDoneAndUndone() throws Exception {
		final Area4Support f = Area4Support.family("13820000001", "13920000001", Area4Support.day(-130));
		Activity_Vaccine a = open();
		assertEquals("乙肝疫苗 第1针", a.vaccinAdapter1.getDatas().get(0).getVaccine_name());
		assertEquals("满月体检", a.vaccinAdapter2.getDatas().get(0).getVaccine_name());
		// The first tap marks the first vaccine done (status 1 on the server), and the second tap
		// marks it undone (0).
		a.vaccinAdapter1.getView(0, null, a.list_Vaccine).findViewById(R.id.btn_vaccin).performClick();
		Area4Support.until(() -> schedule(f, 18).getJSONObject(0).getInt("vaccine_status") == 1);
		a.vaccinAdapter1.getView(0, null, a.list_Vaccine).findViewById(R.id.btn_vaccin).performClick();
		Area4Support.until(() -> schedule(f, 18).getJSONObject(0).getInt("vaccine_status") == 0);
	}

	@Test
	public void aRefusedCheckUpSaveRevertsTheCheckUpRowNotAVaccineRow() throws Exception {
		Area4Support.family("13820000002", "13920000002", Area4Support.day(-130));
		final Activity_Vaccine a = open();
		// Replacing the stored token makes the save fail.
		DeviceMessage.getInstance().setToken(RuntimeEnvironment.getApplication(), "expired");
		a.vaccinAdapter2.getView(0, null, a.list_Physical).findViewById(R.id.btn_vaccin).performClick();
		// The check-up row shows done at once, before the server answers, and goes back to 0 once
		// the save is refused; the vaccine row at the same index stays 0.
		assertEquals(1, a.vaccinAdapter2.getDatas().get(0).getVaccine_status());
		Area4Support.until(() -> a.vaccinAdapter2.getDatas().get(0).getVaccine_status() == 0);
		assertEquals(0, a.vaccinAdapter1.getDatas().get(0).getVaccine_status());
		assertEquals(a.getString(R.string.save_no_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aChangedDateIsSavedAndADateBeforeTheBirthdayIsRefusedAndShownBack() throws Exception {
		final Area4Support f = Area4Support.family("13820000003", "13920000003", Area4Support.day(-130));
		Activity_Vaccine list = open();
		// Row 9 of the vaccine schedule is opened, and its date is kept to compare against later.
		MyVaccin v = list.vaccinAdapter1.getDatas().get(9);
		String opened = v.getVaccine_time();
		final Activity_Vaccin_Content a = Robolectric.buildActivity(Activity_Vaccin_Content.class,
				new Intent().putExtra("MyVaccin", v)).setup().get();
		final TextView time = (TextView) a.findViewById(R.id.text_time);

		// Setting this year is expected to give a date before the birthday, so the save is refused
		// and the text shows the opened date again.
		setDate(a, 2025, -1, -1);
		Area4Support.until(() -> a.getString(R.string.save_no_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(opened, time.getText().toString());

		String[] ymd = opened.split("-");
		// The month is raised by one and padded to two digits, so a month part of 03 gives 04; the
		// year and day stay as they were.
		final String later = ymd[0] + "-" + String.format("%02d", Integer.parseInt(ymd[1]) + 1) + "-" + ymd[2];
		setDate(a, -1, Integer.parseInt(ymd[1]) + 1, -1);
		Area4Support.until(() -> a.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(later, time.getText().toString());
		assertEquals(later, schedule(f, 18).getJSONObject(9).getString("vaccine_time"));
		// Going back returns RESULT_OK and type 18 to the caller.
		a.findViewById(R.id.image_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(18, shadowOf(a).getResultIntent().getIntExtra("type", 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
