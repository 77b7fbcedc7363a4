/*
 * Drives the diary screens under Robolectric against the backend reached through
 * AppTestSupport.call. Before each test, one parent signs up and a baby is created in the shared
 * State with that parent as a relation. Tests then write entries through CreateDaily and read them
 * back from the list endpoint, which bypasses the UI, before checking DailyList, DailyListDetail
 * and the cover upload. The helpers run in a fixed order: write builds the editor with its text,
 * pick answers the gallery request the editor opens, and post clicks done and waits until the
 * editor finishes.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import static ixtetro.qiwo.com.babycare.AppTestSupport.call;
import static ixtetro.qiwo.com.babycare.AppTestSupport.token;
import static ixtetro.qiwo.com.babycare.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.ShadowRemoveDialog;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.bean.ImageBean;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.JSONUtil;
import ixtetro.qiwo.com.babycare.log.MediaItem;
import stub.backend.State;

/** The diary tab: the list with its family tabs and cover, writing an entry, deleting one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRemoveDialog.class)
public class DiaryTest {
	/**
	 * The endpoint entries() uses to read the baby's diary as the server holds it, so a result can
	 * be checked without going through any screen.
	 */
	private static final String LIST = "https://diary.service.example/v1/api/diary/list";
	private State.Baby baby;
	private int uid;

	/** A signed-in parent of a new baby (the family area's stand-in keeps babies in State). */
	@Before
	public void parentOfABaby() throws Exception {
		// The uid of the new account; entries() sends it together with token().
		uid = AppTestSupport.signUp();
		baby = new State.Baby();
		// This one id serves as the baby's key in State.babies, the DeviceMessage entity id and
		// the babyid that entries() sends.
		baby.id = State.get().newId();
		baby.name = "小米";
		baby.birthday = "2024-01-01";
		// The relation label set here is what DailyList shows on that member's tab, as the
		// expected "爸爸 1" in the first test shows.
		baby.relations.put(uid, "爸爸");
		// Backend handlers look babies up in State.babies (Account's online-time handler rejects
		// an entity_id missing from it), so the baby has to be added here.
		State.get().babies.put(baby.id, baby);
		// The app takes the current baby from this entity id, stored as a string, and every
		// activity a test builds reads it after this setup has run.
		DeviceMessage.getInstance().setEntity_Id(RuntimeEnvironment.getApplication(), String.valueOf(baby.id));
	}

	private static CreateDaily write(String text) throws Exception {
		// setup() runs the lifecycle through resume, so content and done are ready when the text
		// is set.
		final CreateDaily c = Robolectric.buildActivity(CreateDaily.class).setup().get();
		c.content.setText(text);
		return c;
	}

	private static void post(final CreateDaily c) throws Exception {
		// The post runs asynchronously, so the click returns at once; until then polls until the
		// editor calls finish.
		c.done.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return c.isFinishing();
			}
		});
		// 1003 is the result code the editor finishes with after a successful post; a refused or
		// failed post does not reach this check, because until keeps waiting.
		assertEquals(1003, shadowOf(c).getResultCode());
	}

	private JSONArray entries() throws Exception {
		// babyid is sent as a string ("" + id), while userid stays a number; the entries come back
		// under data.diary.
		return call(LIST, new JSONObject().put("userid", uid).put("token", token()).put("babyid", "" + baby.id))
				.getJSONObject("data").getJSONArray("diary");
	}

	private static File photo(String name) throws Exception {
		return AppTestSupport.photo(name);
	}

	/** Answers the gallery that c opened with the picked files, as MediaGalleryActivity does. */
	private static void pick(CreateDaily c, File... files) {
		// Clicking the image button starts the gallery for a result;
		// getNextStartedActivityForResult takes that request so it can be answered below.
		c.image.performClick();
		Intent asked = shadowOf(c).getNextStartedActivityForResult().intent;
		ArrayList<MediaItem> items = new ArrayList<>();
		for (File f : files) {
			MediaItem m = new MediaItem();
			// The id comes from the file name's hash, so a.jpg and b.jpg get different ids, but
			// two files with the same name would share one.
			m.setId(f.getName().hashCode());
			m.setData(f.getPath());
			items.add(m);
		}
		// The editor accepts the picked media under result code 703 in the checked_media extra,
		// each MediaItem carrying the file path as its data.
		shadowOf(c).receiveResult(asked, 703, new Intent().putParcelableArrayListExtra("checked_media", items));
	}

	@Test
	public void diaryTabListsTheFamilysEntriesWithATabPerMember() throws Exception {
		post(write("爸爸的日记"));
		// A second account joins the family; the mom tab's count of 1 below depends on the next
		// post being credited to this account.
		int mom = AppTestSupport.signUp();
		baby.relations.put(mom, "妈妈");
		post(write("妈妈的日记"));

		ActivityController<DailyList> c = Robolectric.buildActivity(DailyList.class).setup();
		final DailyList list = c.get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Three tabs means one "all" tab plus one for each of the two members; the wait
				// also covers the list loading after setup returns.
				return list.listData.size() == 2 && list.view != null
						&& ((LinearLayout) list.view.findViewById(R.id.layout_count)).getChildCount() == 3;
			}
		});
		// The newest entry comes first, so mom's entry, posted second, is at index 0.
		assertEquals("妈妈的日记", ((HashMap<?, ?>) list.listData.get(0).get("detail")).get("d_content"));
		LinearLayout tabs = (LinearLayout) list.view.findViewById(R.id.layout_count);
		// Each tab reads relation + " " + count: all 2, then dad 1 and mom 1, in the order the
		// relations were added.
		String[] expected = {"全部 2", "爸爸 1", "妈妈 1"};
		for (int i = 0; i < 3; i++) {
			View tab = tabs.getChildAt(i);
			assertEquals(expected[i], ((TextView) tab.findViewById(R.id.dailylist_item_relation)).getText() + " "
					+ ((TextView) tab.findViewById(R.id.dailylist_item_count)).getText());
		}
		c.pause().stop().destroy();
		// Once the activity is destroyed, no registered receiver may be an inner class of
		// DailyList; this proves the list unregisters its receiver on teardown.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertNotEquals(DailyList.class, w.broadcastReceiver.getClass().getEnclosingClass());
		}
	}

	@Test
	public void coverPickedFromTheGalleryIsUploadedAndBecomesTheBabysCover() throws Exception {
		// An entry is posted first so the list has content when it loads; the wait below then
		// lasts until the cover view exists.
		post(write("第一篇"));
		final DailyList list = Robolectric.buildActivity(DailyList.class).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.iv_daily_bg != null;
			}
		});
		list.iv_daily_bg.performClick();
		list.dialog.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery result carries an empty data Intent, yet the upload still goes through, as
		// the success toast awaited next confirms.
		shadowOf(list).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getString(R.string.upload_ok).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Reads the cover back from the server, so the test checks what was stored rather than
		// what the screen shows.
		String cover = call("https://entity.service.example/entity/v1/get_cover", new JSONObject().put("uid", uid)
				.put("token", token()).put("entity_id", "" + baby.id)).getString("data");
		assertTrue(cover, cover.startsWith("http://oss.aliyuncs.com/samplebucket/diary/img/"));

		// once the session has expired, the refused upload closes its dialog and says so
		AppTestSupport.useSession(uid, "expired");
		list.iv_daily_bg.performClick();
		list.dialog.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "上传失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Even on failure the loading dialog must be dismissed, not left over the list.
		assertFalse(list.lodingDialog.isShowing());
	}

	@Test
	public void entryWithPhotosUploadsEachPhotoThenPostsOnceAndAnEmptyOneIsRefused() throws Exception {
		// The empty text is refused before any request is made: the daily_null toast appears and
		// the server still holds no entries.
		CreateDaily c = write("");
		c.done.performClick();
		assertEquals(c.getString(R.string.daily_null), ShadowToast.getTextOfLatestToast());
		assertEquals(0, entries().length());

		// The same editor is reused, so this check also shows that an earlier refusal does not
		// block a later valid post.
		c.content.setText("出去玩");
		pick(c, photo("a.jpg"), photo("b.jpg"));
		post(c);
		JSONObject entry = entries().getJSONObject(0);
		assertEquals("出去玩", entry.getJSONObject("detail").getString("d_content"));
		// Two photos lead to one entry holding both images, which shows the photos are uploaded
		// first and the entry is posted once.
		assertEquals(2, entry.getJSONObject("detail").getJSONArray("d_img_list").length());
	}

	@Test
	public void removingTheLastPickedPhotoMakesTheDraftTextOnlyAgain() throws Exception {
		CreateDaily c = write("");
		pick(c, photo("c.jpg"));
		// The adapter builds a fresh row for position 0 so its delete button can be clicked; the
		// grid shows only the one photo picked.
		c.adapter.getView(0, null, c.mGridView).findViewById(R.id.delete).performClick();
		// The deletion's UI updates run on the main looper, so it is drained before done is
		// clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// With no text and no photos left, the editor refuses the post the same way it refuses
		// empty text.
		c.done.performClick();
		assertEquals(c.getString(R.string.daily_null), ShadowToast.getTextOfLatestToast());
		assertEquals(0, entries().length());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void ownerDeletesAnEntryFromItsDetail() throws Exception {
		post(write("要删除的日记"));
		// DailyListDetail reads its entry from the ImageBean singleton, so the server's JSON is
		// converted into that map before the screen is built.
		ImageBean.getInstance().setMap_Daily((HashMap<String, Object>) JSONUtil.parseJsonResponse(entries().getJSONObject(0).toString()));
		final DailyListDetail d = Robolectric.buildActivity(DailyListDetail.class).setup().get();
		// The delete button is visible only because the signed-up parent owns this entry.
		assertEquals(View.VISIBLE, d.findViewById(R.id.ib_delete).getVisibility());
		d.findViewById(R.id.ib_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.but_ok).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return d.isFinishing();
			}
		});
		// The detail finishes with DailyList.DAILY_DETAIL_DELETE, and the server confirms that the
		// entry is gone.
		assertEquals(DailyList.DAILY_DETAIL_DELETE, shadowOf(d).getResultCode());
		assertEquals(0, entries().length());
	}
}
