/*
 * Checks the live camera path in two steps. The home tab finds the baby's camera and, on its first
 * session report, opens the full-screen video with that camera's p2p uid and channel 0. The
 * full-screen activity then plays, toggles its btn2 control and quality, saves a snapshot and
 * closes. MyCamera.init runs before either screen is built, and the first test also stores the
 * current baby so the home tab looks up the camera of the baby whose gateway is online. Fields
 * such as mCamera, isgq and mFilePath are read by reflection.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static ixtetro.qiwo.com.babycare.AppTestSupport.click;
import static ixtetro.qiwo.com.babycare.AppTestSupport.nextStarted;
import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.util.MyCamera;
import stub.backend.Devices;
import stub.backend.State;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The live camera: pre-connected on the home tab and watched full screen (job 3). */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	@Test
	public void theHomeTabWaitsThroughConnectingAndOpensTheVideoOfTheBabysCamera() throws Exception {
		AppTestSupport.logIn("13900000901", "secret1");
		State.Baby baby = AppTestSupport.addBaby(AppTestSupport.user("13900000901").uid, "乐乐");
		String gid = Devices.online(baby.uid, baby.id);
		DeviceMessage.getInstance().setEntity_Id(RuntimeEnvironment.getApplication(), String.valueOf(baby.id));
		MyCamera.init(); // as the main screen does at its start
		final Activity_baby_home home = Robolectric.buildActivity(Activity_baby_home.class).setup().get();
		home.onTestClick("topVideo", "", "", "", ""); // the page's video tile, before any camera is known
		waitFor("the camera of the baby", new AppTestSupport.Condition() {
			public boolean holds() {
				return ReflectionHelpers.getField(home, "mCamera") != null;
			}
		});
		MyCamera camera = ReflectionHelpers.getField(home, "mCamera");
		home.receiveSessionInfo(camera, 1); // the SDK reports CONNECTING first
		// Session status 1 alone must start the video screen; no connected report is ever sent.
		Intent video = nextStarted(home);
		assertEquals(Activity_Video_Full_Screen.class.getName(), video.getComponent().getClassName());
		String p2pUid;
		synchronized (State.get()) {
			// The p2p uid comes from the last gateway in State's list, read under the State lock.
			p2pUid = State.get().gateways.get(State.get().gateways.size() - 1).p2pUid;
		}
		// If Devices.online returned an empty gid, the video intent is expected to carry no
		// dev_uid at all.
		assertEquals(gid.length() > 0 ? p2pUid : null, video.getStringExtra("dev_uid"));
		assertEquals("0", video.getStringExtra("camera_channel"));
		// The connect-timeout toast must not have shown, so the early tap waited through
		// connecting instead of failing.
		assertFalse(home.getString(R.string.connect_timeout).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theFullScreenPlaysListensSwitchesQualityAndTakesASnapshot() {
		MyCamera.init();
		// External storage is marked mounted so the snapshot can be written under the IxteTro
		// folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Built straight from an intent with a fixed 20-character uid, view credentials and an
		// empty conn_status, without going through the home tab.
		final Activity_Video_Full_Screen video = Robolectric.buildActivity(Activity_Video_Full_Screen.class, new Intent()
				.putExtra("dev_uid", "ABCDEFGHIJKLMNOPQRST").putExtra("view_acc", "admin").putExtra("view_pwd", "123456")
				.putExtra("conn_status", "").putExtra("camera_channel", "0")).setup().get();
		waitFor("the first frame", new AppTestSupport.Condition() {
			public boolean holds() {
				return video.findViewById(R.id.tv_loading).getVisibility() == View.GONE;
			}
		});
		// btn1 toggles btn2's visibility: shown after the first click, hidden after the second.
		click(video, R.id.btn1);
		assertEquals(View.VISIBLE, video.findViewById(R.id.btn2).getVisibility());
		click(video, R.id.btn1);
		assertEquals(View.GONE, video.findViewById(R.id.btn2).getVisibility());

		// The quality flag is read before the click, so the check holds whatever value the screen
		// starts with.
		boolean hd = ReflectionHelpers.getField(video, "isgq");
		click(video, R.id.btn5);
		assertEquals(!hd, ReflectionHelpers.getField(video, "isgq"));

		click(video, R.id.btn3);
		// mFilePath is set by the snapshot click, but the file is written later, so its length is
		// polled until it is non-zero.
		final String path = ReflectionHelpers.getField(video, "mFilePath");
		assertTrue(path.startsWith(new File(Environment.getExternalStorageDirectory(), "IxteTro").getAbsolutePath()));
		waitFor("the snapshot file", new AppTestSupport.Condition() {
			public boolean holds() {
				return new File(path).length() > 0;
			}
		});
		// btn4 closes the screen.
		click(video, R.id.btn4);
		assertTrue(video.isFinishing());
	}
}
