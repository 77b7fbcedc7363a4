/*
 * Walks the profile editor Activity_Details, opened for a result from the settings hub
 * Activity_Family_circle_Setting, through its name, sex, area and avatar choices and back.
 * openFromHub returns a two-element array, with the hub at 0 and the profile at 1, and
 * saveBackToHub relies on that order. Each sub-screen is built by next from the intent its parent
 * started. The final state is checked both in the hub header and in the backend's user record.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import static ixtetro.qiwo.com.babycare.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.AppTestSupport.Condition;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stub.backend.State;

/** J7: the user's profile is edited from the settings hub, whose header then shows it. */
@RunWith(RobolectricTestRunner.class)
public class Activity_DetailsTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sex and avatar choices live in popup windows; this taps a button in the application's latest
	 * one.
	 */
	static void tapInPopup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/**
	 * Builds the screen that from has just started, using the started intent so its extras pass
	 * through.
	 */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		return Robolectric.buildActivity(screen, AppTestSupport.started(from, screen)).setup().get();
	}

	/**
	 * Clicks a row of listView1 with a view built by the adapter, so the list need not be laid
	 * out.
	 */
	static void pickItem(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.listView1);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The hub, and the profile screen it opened for a result. */
	static Activity[] openFromHub() throws Exception {
		// Tapping layout_details asks for Activity_Details for a result. The profile is then
		// waited on until text_area shows a single space, which is the loaded state for this new
		// user.
		Activity hub = Robolectric.buildActivity(Activity_Family_circle_Setting.class).setup().get();
		hub.findViewById(R.id.layout_details).performClick();
		IntentForResult details = AppTestSupport.asked(hub, Activity_Details.class.getName(), 5000);
		final Activity profile = Robolectric.buildActivity(Activity_Details.class, details.intent).setup().get();
		waitFor("the profile loaded", new Condition() {
			public boolean holds() {
				return text(profile, R.id.text_area).equals(" ");
			}
		});
		return new Activity[] {hub, profile};
	}

	static void saveBackToHub(final Activity[] screens) throws Exception {
		// Saving must finish the profile. Its result code and intent are then delivered to the
		// hub, with the profile's own intent as the request.
		screens[1].findViewById(R.id.btn_save).performClick();
		waitFor("the profile screen to close", new Condition() {
			public boolean holds() {
				return screens[1].isFinishing();
			}
		});
		shadowOf(screens[0]).receiveResult(screens[1].getIntent(), shadowOf(screens[1]).getResultCode(),
				shadowOf(screens[1]).getResultIntent());
	}

	@Test
	public void editsNicknameSexAreaAndAvatarThenTheHubShowsThem() throws Exception {
		int uid = AppTestSupport.login("13900000061", "secret1");
		final Activity[] screens = openFromHub();
		final Activity_Details details = (Activity_Details) screens[1];
		details.findViewById(R.id.layout_name).performClick();
		Activity name = next(details, Activity_Details_Name.class);
		// Saving an empty nickname is refused with a toast, before Lily is entered and saved.
		name.findViewById(R.id.btn_save).performClick();
		AppTestSupport.toast("请输入昵称");
		((EditText) name.findViewById(R.id.auto_edit)).setText("Lily");
		name.findViewById(R.id.btn_save).performClick();
		details.findViewById(R.id.layout_sex).performClick();
		tapInPopup(R.id.btn_woman);
		details.findViewById(R.id.layout_area).performClick();
		Activity provinces = next(details, Activity_Details_Area.class);
		// Province row 10, then row 4 of the next list, give the area 江苏 苏州, shown with a space
		// between the two parts.
		pickItem(provinces, 10);
		pickItem(next(provinces, Activity_Details_Area2.class), 4);
		waitFor("the name and area chosen", new Condition() {
			public boolean holds() {
				return text(details, R.id.text_area).equals("江苏 苏州") && text(details, R.id.text_name).equals("Lily");
			}
		});
		assertEquals(details.getString(R.string.woman), text(details, R.id.text_sex));

		details.findViewById(R.id.layout_image).performClick();
		tapInPopup(R.id.btn_pick_photo);
		IntentForResult gallery = AppTestSupport.asked(details, Intent.ACTION_GET_CONTENT, 5000);
		File picture = new File(details.getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(details).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// imageUrl is set once the upload returns an http URL.
		waitFor("the avatar upload", new Condition() {
			public boolean holds() {
				return details.imageUrl != null && details.imageUrl.startsWith("http");
			}
		});
		saveBackToHub(screens);
		assertEquals("Lily", text(screens[0], R.id.tv_username));
		State.User user = State.get().users.get(uid);
		// Woman is stored as gender 2. Province and area are stored as separate fields, and image
		// holds the uploaded URL.
		assertEquals("Lily 2 江苏 苏州 " + details.imageUrl, user.nickname + " " + user.gender + " " + user.province + " "
				+ user.area + " " + user.image);
	}
}
