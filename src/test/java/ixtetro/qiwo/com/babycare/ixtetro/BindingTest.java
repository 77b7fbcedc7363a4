/*
 * Exercises camera binding end to end under Robolectric: DeviceWorld models the phone's Wi-Fi, the
 * camera and its BLE link, while State and Devices hold the backend's gateways and babies. Most
 * tests log in and add a baby through logIn, open a binding screen with the Wi-Fi name, password
 * and baby id as extras, then wait with until(), which ticks the world with that screen on top on
 * every poll so the camera can hear tones, receive BLE frames and come online. later() advances
 * the main looper's clock so the screens' delayed posts and polls fire without real waiting. Other
 * tests cover the Wi-Fi dialog, the QR code screen, the progress screen, screens that only pass
 * extras on, and the rule that only a baby's creator may reset its gateway.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static ixtetro.qiwo.com.babycare.AppTestSupport.click;
import static ixtetro.qiwo.com.babycare.AppTestSupport.nextStarted;
import static ixtetro.qiwo.com.babycare.AppTestSupport.type;
import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.DeviceWorld;
import ixtetro.qiwo.com.babycare.Thread.Gateway_reset_Thread;
import ixtetro.qiwo.com.babycare.Thread.Get_scan_device_Thread;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.ble.BluetoothLeService;
import ixtetro.qiwo.com.babycare.common.BHALD_Common;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import stub.backend.Devices;
import stub.backend.State;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding a camera: Wi-Fi, sending the Wi-Fi data by sound, BLE or QR code, waiting, unbinding (jobs 1 and 2). */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {
	/**
	 * Fetched again in each setUp, which also declares the network "Home" with password
	 * "homepass1"; tests that need the phone on it call join themselves.
	 */
	private DeviceWorld world;
	private int uid;
	private State.Baby baby;

	@Before
	public void setUp() {
		world = DeviceWorld.get();
		world.wifi("Home", "homepass1");
	}

	/** Logs in (the app then holds uid and token) with one baby of the user's own. */
	private void logIn(String phone) throws Exception {
		AppTestSupport.logIn(phone, "secret1");
		uid = AppTestSupport.user(phone).uid;
		baby = AppTestSupport.addBaby(uid, "乐乐");
	}

	/** Runs the main looper with the world ticking (the phone's Wi-Fi, the camera) until the condition holds. */
	private void until(String what, final Activity top, final AppTestSupport.Condition c) {
		waitFor(what, new AppTestSupport.Condition() {
			public boolean holds() {
				// The tick comes before the check so each poll first lets the world react to
				// whatever the screen has just sent.
				world.tick(top);
				return c.holds();
			}
		});
	}

	private static void later(int seconds) {
		// idleFor moves the looper's clock forward, so messages due within that many seconds run
		// at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String hex(int v) {
		// Eight upper-case hex digits, zero-padded: hex(255) gives "000000FF", the form in which
		// the BLE frames carry the ids.
		return String.format("%08X", v);
	}

	@Test
	public void theToneAndBleCarryTheWifiDataAndTheCameraThenShowsOnBabyAndDevices() throws Exception {
		logIn("13900000801");
		world.join("Home");
		world.camera();
		BluetoothLeService ble = Robolectric.buildService(BluetoothLeService.class).create().get();
		// Registers this service instance's binder for the BluetoothLeService component, so when
		// the screen binds to it, it talks to the service built here.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService.class), ble.onBind(null));
		final BindingDevice send = Robolectric.buildActivity(BindingDevice.class, new Intent()
				.putExtra("wifi_ssid", "Home").putExtra("wifi_pwd", "homepass1").putExtra("babyid", baby.id)).setup().get();
		// Picking a volume starts the sending; the wait needs both a gid and at least six recorded
		// BLE frames.
		click(send, R.id.tv_volume7);
		until("the camera online", send, new AppTestSupport.Condition() {
			public boolean holds() {
				return world.lastGid != null && world.bleFrames.size() >= 6;
			}
		});
		// Only the first frame's position is checked; the others may come in any order and are
		// looked up anywhere in the list.
		assertEquals("2a95:75BBCD12", world.bleFrames.get(0));
		assertTrue(world.bleFrames.contains("2a92:486F6D65" + "00".repeat(16)));
		// The uid and baby id frames are built with hex() between fixed marker bytes, so they
		// follow whichever user and baby this test created.
		assertTrue(world.bleFrames.contains("2a91:FA" + hex(uid) + "FD"));
		assertTrue(world.bleFrames.contains("2a94:686F6D657061737331"));
		assertTrue(world.bleFrames.contains("2a91:FB" + hex(baby.id) + "FE"));

		later(5); // the first poll: gid, then the gateway's devices
		waitFor("the success dialog", new AppTestSupport.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// Three more seconds of looper time must pass before the screen is finishing with result
		// 4001.
		later(3);
		assertTrue(send.isFinishing());
		assertEquals(4001, shadowOf(send).getResultCode());

		// The controller is kept so the activity can be taken through pause, stop and destroy at
		// the end.
		ActivityController<Activity_BabyOrDevices> c = Robolectric.buildActivity(Activity_BabyOrDevices.class).setup();
		final Activity_BabyOrDevices devices = c.get();
		waitFor("the camera on Baby and devices", new AppTestSupport.Condition() {
			public boolean holds() {
				// Both the camera's name and the delete label must be showing on the devices
				// screen before the wait ends.
				return "看宝摄像头".equals(((TextView) devices.findViewById(R.id.kbq_txt)).getText().toString())
						&& devices.getString(R.string.del).equals(((TextView) devices.findViewById(R.id.Device_Del)).getText().toString());
			}
		});
		c.pause().stop().destroy(); // ends its device polling
	}

	@Test
	public void aWrongWifiPasswordLeavesTheCameraOfflineAndItSaysSoAtTheNextBleHandshake() throws Exception {
		logIn("13900000802");
		world.camera();
		BluetoothLeService ble = Robolectric.buildService(BluetoothLeService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService.class), ble.onBind(null));
		// homepass2 differs from the homepass1 declared in setUp, so the camera cannot join the
		// network.
		BindingDevice send = Robolectric.buildActivity(BindingDevice.class, new Intent()
				.putExtra("wifi_ssid", "Home").putExtra("wifi_pwd", "homepass2").putExtra("babyid", baby.id)).setup().get();
		click(send, R.id.tv_volume7);
		// The same condition serves first as an early way out of the BLE wait and then as the
		// final wait.
		final AppTestSupport.Condition answered = new AppTestSupport.Condition() {
			public boolean holds() {
				return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("wifi连接不上");
			}
		};
		// the tones may reach the camera before the BLE handshake, which then is the next one
		until("the Wi-Fi data over BLE", send, new AppTestSupport.Condition() {
			public boolean holds() {
				return world.bleFrames.size() >= 6 || answered.holds();
			}
		});
		if (!answered.holds()) {
			click(send, R.id.tv_volume7); // send again: a new scan and handshake
		}
		until("the camera's answer", send, answered);
		// No gid means the camera never came online, and no gateway in State may point at this
		// baby.
		assertNull(world.lastGid);
		synchronized (State.get()) {
			for (State.Gateway g : State.get().gateways) {
				assertTrue(g.entityId != baby.id);
			}
		}
	}

	@Test
	public void theWifiDialogJoinsTheNetworkAndHandsItsKeyOn() throws Exception {
		logIn("13900000803");
		Activity_WifiDialog.REQUEST_CAMERA_ADD_OK_STATUS = true; // left over from an earlier binding
		final Activity_WifiDialog dialog = Robolectric.buildActivity(Activity_WifiDialog.class, new Intent()
				.putExtra("wifi_name", "Home").putExtra("babyid", baby.id)).setup().get();
		// Setting the dialog up clears the static flag that the QR code test later expects to be
		// set after a successful binding.
		assertFalse(Activity_WifiDialog.REQUEST_CAMERA_ADD_OK_STATUS);
		type(dialog, R.id.wifi_edit, "homepass1");
		click(dialog, R.id.wifi_create);
		until("the phone on the network", dialog, new AppTestSupport.Condition() {
			public boolean holds() {
				return "连接Wifi成功!".equals(((TextView) dialog.findViewById(R.id.wifi_connect_status)).getText().toString());
			}
		});
		// Two more seconds of looper time let the dialog start BindingDevice after its success
		// text.
		later(2);
		Intent next = nextStarted(dialog);
		assertEquals(BindingDevice.class.getName(), next.getComponent().getClassName());
		assertEquals("Home", next.getStringExtra("wifi_ssid"));
		assertEquals("homepass1", next.getStringExtra("wifi_pwd"));
		assertEquals(baby.id, next.getIntExtra("babyid", 0));
	}

	@Test
	public void theQrCodeCarriesTheWifiDataAndItsScreenWaitsForItsOwnBaby() throws Exception {
		logIn("13900000804");
		// A second baby is added while the stored current baby stays the first; the QR screen gets
		// the second baby's id, so it must bind for the baby in its extra, not the stored one.
		State.Baby other = AppTestSupport.addBaby(uid, "二宝");
		DeviceMessage.getInstance().setEntity_Id(RuntimeEnvironment.getApplication(), String.valueOf(baby.id));
		world.camera();
		world.join("Home");
		final Qcode_Binding qr = Robolectric.buildActivity(Qcode_Binding.class, new Intent()
				.putExtra("wifi_ssid", "Home").putExtra("wifi_pwd", "homepass1").putExtra("babyid", other.id)).setup().get();
		until("the camera reading the code", qr, new AppTestSupport.Condition() {
			public boolean holds() {
				return world.lastGid != null;
			}
		});
		later(5);
		waitFor("the success dialog", new AppTestSupport.Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		later(3);
		assertTrue(qr.isFinishing());
		// The same static flag that opening the Wi-Fi dialog clears.
		assertTrue(Activity_WifiDialog.REQUEST_CAMERA_ADD_OK_STATUS);
	}

	@Test
	public void theProgressScreenEndsWhenTheGatewayListsADeviceAndStopsPolling() throws Exception {
		logIn("13900000805");
		// Puts a gateway online for the baby so the screen's gid and device lookups find it.
		Devices.online(uid, baby.id);
		// The static startMainstate is set to 0 before the screen is built, so the outcome does
		// not depend on what an earlier test left there.
		BHALD_Common.startMainstate = 0;
		final Activity_Binding_F_s wait = Robolectric.buildActivity(Activity_Binding_F_s.class).setup().get();
		wait.getGid(); // what its fifth tick does
		waitFor("the gateway id", new AppTestSupport.Condition() {
			public boolean holds() {
				// The gateway id lands in the "b_user" preferences under "geteway_id"; any
				// positive value ends the wait.
				return wait.getSharedPreferences("b_user", 0).getInt("geteway_id", 0) > 0;
			}
		});
		// Called directly instead of waiting for the screen's timer; with a device listed it must
		// start Activity_Main, finish and clear Get_scan_device_Thread.state.
		wait.getCarmera();
		assertEquals(Activity_Main.class.getName(), nextStarted(wait).getComponent().getClassName());
		assertTrue(wait.isFinishing());
		assertFalse(Get_scan_device_Thread.state);
	}

	@Test
	public void theLegacyScreensHandTheirExtrasOn() {
		// These screens are only checked for the intents they start and the extras copied into
		// them.
		BindingVolumeTip tip = Robolectric.buildActivity(BindingVolumeTip.class, new Intent()
				.putExtra("wifi_ssid", "Home").putExtra("wifi_pwd", "homepass1").putExtra("babyid", 7)).setup().get();
		later(1);
		click(tip, R.id.btn_nextstep);
		Intent send = nextStarted(tip);
		assertEquals(BindingDevice.class.getName(), send.getComponent().getClassName());
		assertEquals("Home", send.getStringExtra("wifi_ssid"));
		assertEquals("homepass1", send.getStringExtra("wifi_pwd"));
		assertEquals(7, send.getIntExtra("babyid", 0));

		Activity_Binding_E scan = Robolectric.buildActivity(Activity_Binding_E.class, new Intent()
				.putExtra("wifi_name", "Home").putExtra("wifi_password", "homepass1")).setup().get();
		// Activity_Binding_E starts Activity_ScanDemo as soon as it is set up, before any click.
		assertEquals(Activity_ScanDemo.class.getName(), nextStarted(scan).getComponent().getClassName());
		click(scan, R.id.scan_a_next);
		Intent ble = nextStarted(scan);
		assertEquals(Activity_Binding_F.class.getName(), ble.getComponent().getClassName());
		assertEquals("Home", ble.getStringExtra("wifi_name"));

		Activity_Binding_B b = Robolectric.buildActivity(Activity_Binding_B.class, new Intent().putExtra("babyid", 7)).setup().get();
		click(b, R.id.binding_b_btn);
		assertEquals(7, nextStarted(b).getIntExtra("babyid", 0));
	}

	@Test
	public void onlyTheBabysCreatorUnbindsItsGateway() throws Exception {
		AppTestSupport.logIn("13900000806", "secret1");
		int owner = AppTestSupport.user("13900000806").uid;
		final State.Baby b = AppTestSupport.addBaby(owner, "乐乐");
		final String gid = Devices.online(owner, b.id);
		AppTestSupport.logIn("13900000807", "secret1");
		synchronized (State.get()) {
			// The second user joins the baby's relations as a member, which is not enough to reset
			// its gateway.
			b.relations.put(AppTestSupport.user("13900000807").uid, "爸爸");
		}
		// Expected codes: 1403 for a member who did not create the baby, 200 for the creator, then
		// 1404 once the gateway has already been reset.
		assertEquals(1403, reset(b, gid).getJSONObject("status").getInt("code"));

		AppTestSupport.logIn("13900000806", "secret1");
		assertEquals(200, reset(b, gid).getJSONObject("status").getInt("code"));
		assertEquals(1404, reset(b, gid).getJSONObject("status").getInt("code"));
	}

	/**
	 * Sends the reset through the app's own Gateway_reset_Thread as whoever is logged in now, and
	 * parses the reply as JSON.
	 */
	private static JSONObject reset(final State.Baby b, final String gid) throws Exception {
		return new JSONObject(String.valueOf(AppTestSupport.post(new AppTestSupport.ThreadFactory() {
			public Runnable create(Handler h) {
				return new Gateway_reset_Thread(String.valueOf(b.id), gid, h, BHALDApplication.context);
			}
		})));
	}
}
