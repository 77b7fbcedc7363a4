package ixtetro.qiwo.com.babycare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The on/off switches report a change made by the user, with its new state, and stay silent when
 * the screen sets their state (Activity_Status and Activity_Message_Update rely on both).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SlipButtonTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void tapTogglesAndReportsNameAndState_setCheckIsSilent() {
		MessageSlipButton button = new MessageSlipButton(context);
		final List<String> reports = new ArrayList<String>();
		// Called before any listener exists, so this call cannot report anything.
		button.setCheck(true);
		button.setOnChangedListener("switch", new MessageSlipButton.OnChangedListener() {
			@Override
			public void onChanged(String name, boolean checkState) {
				reports.add(name + "=" + checkState);
			}
		});

		// Even with a listener set, setCheck reports nothing.
		button.setCheck(false);
		assertTrue(reports.isEmpty());
		assertFalse(button.isChecked());

		button.performClick();
		assertTrue(button.isChecked());
		button.performClick();
		assertFalse(button.isChecked());
		// Each tap reports the name given with the listener and the new state.
		assertEquals("[switch=true, switch=false]", reports.toString());
	}

	@Test
	public void vaccineSwitchReportsTheChosenPartOnly() {
		SwitchView_Vaccine view = new SwitchView_Vaccine(context);
		view.setText("疫苗", "体检");
		final List<Boolean> reports = new ArrayList<Boolean>();
		view.setOnCheckedChangeListener(new SwitchView_Vaccine.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				reports.add(isChecked);
			}
		});

		view.getChildAt(0).performClick(); // the left part is chosen at first: no change
		// Choosing the right part reports false; choosing the left part again reports true.
		view.getChildAt(1).performClick();
		view.getChildAt(0).performClick();
		view.setChecked(false); // set by the screen: not reported
		view.getChildAt(1).performClick(); // already chosen now: no change
		assertEquals("[false, true]", reports.toString());
	}
}
