/*
 * Runs the kk screens with Robolectric against the diary service, reached through
 * AppTestSupport.call, and checks outcomes both on screen and by querying the service. signUp
 * leaves the new user's session current. A test that needs two users therefore posts as one and
 * then signs up the other, and useSession switches back. Waits use until with a Callable, and
 * toast() builds the common one that waits for a given string resource to be the latest toast.
 * ShadowRemoveDialog is installed for every test through the class's Config.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import static ixtetro.qiwo.com.babycare.AppTestSupport.call;
import static ixtetro.qiwo.com.babycare.AppTestSupport.token;
import static ixtetro.qiwo.com.babycare.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.ShadowRemoveDialog;
import ixtetro.qiwo.com.babycare.ixtetro.R;

/** kk: posting a photo with labels, the feed's like and follow, comments and messages, user pages, search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRemoveDialog.class)
public class KkTest {
	/**
	 * Base of the diary endpoints; each call appends a path such as add, follow/list or
	 * recommendation/diary_list.
	 */
	private static final String API = "https://api.diary-service.example/v1/api/diary/";

	/** A public post by a new user; leaves that user signed in. Returns {uid, d_id}. */
	private static String[] postByAnotherUser(String text) throws Exception {
		// signUp switches the session to the new user, so token() below belongs to that user and
		// the post is theirs.
		int uid = AppTestSupport.signUp();
		JSONObject r = call(API + "add", new JSONObject().put("userid", uid).put("token", token()).put("babyid", "1")
				.put("title", "kankan").put("content", text).put("is_public", "1"));
		// Returns the author's uid as text and the new post's d_id from the data object.
		return new String[] {"" + uid, r.getJSONObject("data").getString("d_id")};
	}

	/**
	 * Builds a wait condition that holds once the latest toast equals the given string resource.
	 */
	private static Callable<Boolean> toast(final int res) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return RuntimeEnvironment.getApplication().getString(res).equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * Takes keys and values in turn and puts them in a map under the send_data extra, so kv is
	 * expected in pairs.
	 */
	private static Intent sendData(Class<?> cls, String... kv) {
		HashMap<String, String> map = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("send_data", map);
	}

	@Test
	public void photoPostKeepsItsLabelsInStepAfterOneIsDeletedAndReachesTheFeed() throws Exception {
		AppTestSupport.signUp();
		File photo = AppTestSupport.photo("kk.jpg");
		final CreateKkBady c = Robolectric.buildActivity(CreateKkBady.class,
				new Intent().putExtra("filePath", photo.getPath())).setup().get();
		c.btn_ok.performClick();
		// With no label yet, posting is refused with a toast.
		assertEquals(c.getString(R.string.add_lable_1), ShadowToast.getTextOfLatestToast());
		for (String label : new String[] {"宝宝", "第一次坐车", "遛弯"}) {
			// Each label comes back as if from the label screen, with result code 1000 and the
			// text under lable.
			c.btn_add.performClick();
			shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, 1000,
					new Intent().putExtra("lable", label));
		}
		// Deleting label 0 shifts the rest down, so index 1 is now the third label added, and that
		// one is flipped.
		c.tagLable_content.getListView().get(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_lable_delete).performClick();
		c.tagLable_content.getListView().get(1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_lable_fan).performClick();
		c.et_body.setText("第一次坐婴儿车出门");
		c.btn_ok.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return c.isFinishing();
			}
		});
		// The screen finishes with result 1003 after the post is accepted.
		assertEquals(1003, shadowOf(c).getResultCode());

		JSONArray feed = call(API + "recommendation/diary_list", new JSONObject().put("token", token()))
				.getJSONArray("diary_list");
		JSONObject detail = feed.getJSONObject(0).getJSONObject("detail");
		assertEquals("第一次坐婴儿车出门", detail.getString("d_content"));
		JSONArray tags = detail.getJSONArray("tags");
		// Two labels remain, in order, after the delete; the trailing digit of coord is 0 for the
		// unflipped label and 1 for the flipped one.
		assertEquals(2, tags.length());
		assertEquals("第一次坐车", tags.getJSONObject(0).getString("define"));
		assertTrue(tags.getJSONObject(0).getString("coord").endsWith(",0"));
		assertEquals("遛弯", tags.getJSONObject(1).getString("define"));
		assertTrue(tags.getJSONObject(1).getString("coord").endsWith(",1"));
	}

	@Test
	public void filterScreenReportsBackOnlyOnceThePostIsDone() throws Exception {
		// The filter screen opens CreateKkBady for a result and stays open; only the result 1003
		// coming back makes it finish with that code.
		CreateKkImage f = Robolectric.buildActivity(CreateKkImage.class,
				new Intent().putExtra("filePath", "/sdcard/kk.jpg")).setup().get();
		f.findViewById(R.id.btn_ok).performClick();
		Intent next = shadowOf(f).getNextStartedActivityForResult().intent;
		assertEquals(CreateKkBady.class.getName(), next.getComponent().getClassName());
		assertFalse(f.isFinishing());
		shadowOf(f).receiveResult(next, 1003, null);
		assertTrue(f.isFinishing());
		assertEquals(1003, shadowOf(f).getResultCode());
	}

	@Test
	public void feedLikesOnceAndFollowsTheAuthor() throws Exception {
		final String[] post = postByAnotherUser("今天学会了翻身");
		// The second sign-up makes the viewer a different user from the author.
		AppTestSupport.signUp();
		final KkBady kk = Robolectric.buildActivity(KkBady.class).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the feed's first row is the author's post, compared by d_id.
				return kk.listData != null && !kk.listData.isEmpty() && post[1].equals(String.valueOf(kk.listData.get(0).get("d_id")));
			}
		});
		kk.mAdapter.getView(0, null, kk.listView).findViewById(R.id.tv_praise).performClick();
		until(toast(R.string.ixtetro_35));
		assertEquals("1", String.valueOf(kk.listData.get(0).get("d_praise_num")));
		// A second like on the same row is answered with a different toast.
		kk.mAdapter.getView(0, null, kk.listView).findViewById(R.id.tv_praise).performClick();
		until(toast(R.string.ixtetro_46));
		// Follows the author from the row; the follow list's first entry must then be the author's
		// uid.
		kk.mAdapter.getView(0, null, kk.listView).findViewById(R.id.ib_add).performClick();
		until(toast(R.string.ixtetro_19));
		assertEquals(post[0], String.valueOf(call(API + "follow/list", new JSONObject().put("token", token()))
				.getJSONArray("follow_list").getJSONObject(0).get("uid")));
	}

	@Test
	public void commentReachesTheAuthorsMessagesAndAnEmptyOneIsRefused() throws Exception {
		String[] post = postByAnotherUser("出去玩");
		// The author's token is kept before the next sign-up replaces the session, for useSession
		// later.
		String author = token();
		AppTestSupport.signUp();
		final DailyDetail d = Robolectric.buildActivity(DailyDetail.class, sendData(DailyDetail.class,
				"title", "作者", "uid", post[0], "daily_id", post[1], "gender", "0", "type", "1")).setup().get();
		// Besides the body text, the wait needs the screen's Volley queue to have no requests in
		// flight, read by reflection.
		until(new Callable<Boolean>() {
			public Boolean call() {
				// the entry, then its author's fans, then its comments: all answered
				return "出去玩".equals(((TextView) d.findViewById(R.id.tv_body)).getText().toString())
						&& ReflectionHelpers.<java.util.Set<?>>getField(ReflectionHelpers.getField(d, "mVolley"), "mCurrentRequests").isEmpty();
			}
		});
		d.findViewById(R.id.btn_send).performClick();
		// An empty comment is refused at once with a toast.
		assertEquals(d.getString(R.string.ixtetro_34), ShadowToast.getTextOfLatestToast());
		d.et_body.setText("好可爱");
		d.findViewById(R.id.btn_send).performClick();
		until(toast(R.string.ixtetro_39));
		// The count text is the Html form of ixtetro_17 filled with 1.
		assertEquals(Html.fromHtml(d.getString(R.string.ixtetro_17, 1)).toString(),
				((TextView) d.findViewById(R.id.tv_comment_num)).getText().toString());

		// Back in the author's session, the message screen must list the one comment.
		AppTestSupport.useSession(Integer.parseInt(post[0]), author);
		final PushMessage m = Robolectric.buildActivity(PushMessage.class).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return m.listData.size() == 1;
			}
		});
		assertEquals("好可爱", m.listData.get(0).get("content"));
	}

	@Test
	public void followingAUserOnTheirPageAddsOneToTheirFans() throws Exception {
		String[] post = postByAnotherUser("我的主页");
		AppTestSupport.signUp();
		final Daily page = Robolectric.buildActivity(Daily.class, sendData(Daily.class, "title", "作者", "uid", post[0],
				"gender", "1")).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the follow button exists and the author's one post is listed.
				return page.iv_attention != null && page.listData.size() == 1;
			}
		});
		page.iv_attention.performClick();
		until(toast(R.string.ixtetro_19));
		// After following, the fans count shows 1.
		assertEquals(Html.fromHtml(page.getString(R.string.ixtetro_29, 1)).toString(),
				((TextView) page.view.findViewById(R.id.tv_fans_num)).getText().toString());
	}

	@Test
	public void searchFindsAUserByPhoneAndRefusesAShortNumber() throws Exception {
		String phone = AppTestSupport.newPhone();
		AppTestSupport.register(phone, "secret1");
		AppTestSupport.signUp();
		final Search s = Robolectric.buildActivity(Search.class).setup().get();
		// A three-digit number is refused with a toast before any search.
		s.et_content.setText("139");
		s.tv_search.performClick();
		assertEquals(s.getString(R.string.edit_phone_error), ShadowToast.getTextOfLatestToast());
		// A registered full number finds exactly that one user.
		s.et_content.setText(phone);
		s.tv_search.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return s.listData.size() == 1;
			}
		});
	}
}
