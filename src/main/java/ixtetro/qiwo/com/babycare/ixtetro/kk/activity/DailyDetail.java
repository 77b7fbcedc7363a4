/*
 * Shows one diary entry with its author, media, praise count, fans and paged comments, and lets
 * the viewer praise it, comment on it or delete it. setViewData reads the entry's ids from the
 * launching intent. It then either fetches the entry from the server (type 1) or takes it from the
 * ImageBean cache, and it always requests the fans list. The fans response in turn starts the
 * first comment load. Every request goes through httpResquest with a tag from httpTag, and
 * getHttpResultForTag dispatches each response by that tag. listData is shared with
 * CommentAdapter, while isRefresh, curpage and isData decide which slice of comments is requested
 * and how it is merged.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.AudioReviewActivity;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.VideoReviewActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.adapter.CommentAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.adapter.FansImageAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.async.GetAsyncHttps;
import ixtetro.qiwo.com.babycare.ixtetro.kk.bean.ImageBean;
import ixtetro.qiwo.com.babycare.ixtetro.kk.globle.ConstantGloble;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.transform.CircleTransform;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.TimeUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ui.MyGridView;
import ixtetro.qiwo.com.babycare.ui.MyListView;

import com.squareup.picasso.Picasso;
import com.cyrorel.custom.library.weight.PullToRefreshView;
import com.cyrorel.custom.library.weight.PullToRefreshView.OnFooterRefreshListener;
import com.cyrorel.custom.library.weight.PullToRefreshView.OnHeaderRefreshListener;
import com.cyrorel.custom.library.weight.TagLable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Both pull listeners are implemented here: a header pull reloads every comment loaded so far, and
 * a footer pull fetches the next page.
 */
public class DailyDetail extends BaseActivity implements OnHeaderRefreshListener,
		OnFooterRefreshListener {
	/**
	 * isMunicipality checks a province against these four names, and a match is shown as the
	 * location instead of the area.
	 */
	private static final String Municipality[] = { "北京", "重庆", "天津", "上海" };
	/**
	 * Request tags in index order are entry info, praise, delete, add comment, comment list and
	 * fans list; getHttpResultForTag compares against the same indices, so reordering this array
	 * changes which handler runs.
	 */
	private String[] httpTag = { "daily_detail","laud", "delete","add_comment", "comment","fans" };
	TextView tv_title, tv_name, tv_time, tv_body, tv_fond, tv_comment_num;
	@InjectView(R.id.tv_location)
	TextView tv_location;
	@InjectView(R.id.tv_baby)
	TextView tv_baby;
	@InjectView(R.id.tv_baby_time)
	TextView tv_baby_time;
	@InjectView(R.id.daily_image)
	ImageView daily_image;
	ImageView iv_user, iv_start;
	@InjectView(R.id.iv_thumb)
	ImageView iv_thumb;
	@InjectView(R.id.iv_sex)
	ImageView iv_sex;

	EditText et_body;
	InputMethodManager imm;
	/**
	 * The same list instance is handed to CommentAdapter in setData, so later changes only need
	 * notifyDataSetChanged rather than a new adapter.
	 */
	ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Page size and current page drive the offset and length sent in getHttpComment.
	 */
	private int pagesize = ConstantGloble.MAX_DATA;
	private int curpage = ConstantGloble.MIN_CURPAGE;
	/**
	 * isRefresh records whether the last comment load was a header pull, and it also picks which
	 * refresh indicator a response or error completes; isData turns false once a short page shows
	 * no more comments remain.
	 */
	boolean isRefresh = false, isData = true;
	PullToRefreshView mPullToRefreshView;
	MyListView listView;

	@InjectView(R.id.tagLable_content)
	TagLable tagLable_content;
	MyGridView mGridView, mGridViewFans;
	/**
	 * uid is the entry author's id as a string, and it is parsed as an int wherever it is compared
	 * with the current user's id.
	 */
	String title = null, daily_id = null, uid = null, babyid = null, content;
	Button btn_delete, ib_delete, btn_praise, btn_reply;
	CommentAdapter mAdapter;
	HashMap<String, Object> intentMap, mapDetail;

	/**
	 * height holds the display width and serves as both sides of the square media area;
	 * comment_num and praise_num are local counters updated after successful requests.
	 */
	int height, gender = 0, comment_num = 0, praise_num = 0;
	/**
	 * isComment makes both back paths return the comment count to the caller; isGone alternates
	 * the value passed to the tag labels on each image tap.
	 */
	boolean isComment = false, isGone = true;
	@InjectView(R.id.layout_vedio)
	FrameLayout layout_vedio;
	/**
	 * type 1 means the entry must be fetched from the server; any other value reads it from the
	 * ImageBean cache.
	 */
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_detail);
		// Using the display width as the height makes the video frame, thumbnail, tag layer and
		// image all square.
		height = Utils.getDisplayWidth(this);
		layout_vedio.setLayoutParams(
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		iv_thumb.setLayoutParams(
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		tagLable_content.setLayoutParams(
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		daily_image.setLayoutParams(
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		// This step runs only after the media views are sized, so setViewDailyData finds them
		// already square.
		setViewData(height);
	}
	/**
	 * Fetches the author's profile by uid, and it fills the author area through setViewUserData
	 * only when the nested status code is 1212.
	 */
	private void getHttpUserData() {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", uid);
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		new GetAsyncHttps(this, "https://account.example/v1/user/get", heads) {
			@Override
			public void setIsNeedLoadPressdialog(boolean isNeed) {
				// The override always passes false, so this request never shows the loading dialog
				// whatever the caller asks.
				super.setIsNeedLoadPressdialog(false);
			}

			@Override
			public void getResponseHttps(HashMap<String, Object> getJson) {
				LogUtils.e("getJson:" + getJson);
				if (getJson != null && Utils.isNotNull(getJson)) {
					HashMap<String, Object> getStatus = (HashMap<String, Object>) getJson
							.get("status");
					HashMap<String, Object> getUser = (HashMap<String, Object>) getStatus
							.get("user");
					if (Integer.parseInt(getStatus.get("code") + "") == 1212) {
						setViewUserData(getUser);
					}
				}
			}

		}.execute();
	}

	@Override
	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.ixtetro_13));
		findViewById(R.id.ib_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The caller receives result code 1001 with the current comment count as a string
				// only after a comment was added or praise returned code 3002; otherwise it gets
				// no result.
				if (isComment) {
					setResult(1001, getIntent().putExtra("send_data", comment_num + ""));
				}
				finish();
			}
		});
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_baby = (TextView) findViewById(R.id.tv_baby);
		tv_baby_time = (TextView) findViewById(R.id.tv_bady_time);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_body = (TextView) findViewById(R.id.tv_body);
		tv_fond = (TextView) findViewById(R.id.tv_fond);
		tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
		iv_user = (ImageView) findViewById(R.id.iv_user);
		iv_thumb = (ImageView) findViewById(R.id.iv_thumb);
		iv_start = (ImageView) findViewById(R.id.iv_start);
		mGridView = (MyGridView) findViewById(R.id.mGridView);
		mGridViewFans = (MyGridView) findViewById(R.id.mGridViewFans);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		ib_delete = (Button) findViewById(R.id.ib_delete);
		btn_praise = (Button) findViewById(R.id.btn_praise);
		btn_reply = (Button) findViewById(R.id.btn_reply);
		et_body = (EditText) findViewById(R.id.et_body);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mPullToRefreshView);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		listView = (MyListView) findViewById(R.id.mListView);

		layout_vedio = (FrameLayout) findViewById(R.id.layout_vedio);
		btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int userId = DeviceMessage.getInstance().getUid(DailyDetail.this);
				// The author uid must be numeric for this comparison, and only the author may send
				// the delete request.
				int daily_uid = Integer.parseInt(uid);
				if (userId == daily_uid) {
					getHttpDel();
				} else {
					GToast.show(DailyDetail.this, R.string.no_delete_daily);
				}
			}
		});
		ib_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int userId = DeviceMessage.getInstance().getUid(DailyDetail.this);
				int daily_uid = Integer.parseInt(uid);
				if (userId == daily_uid) {
					getHttpDel();
				} else {
					GToast.show(DailyDetail.this, R.string.no_delete_daily);
				}
			}
		});
		// 点赞
		btn_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getHttpLaud();
			}
		});
		// The input manager is kept so the keyboard can be hidden before a comment is sent.
		imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The text is trimmed first, so input made only of spaces counts as empty and
				// shows a toast instead of being sent.
				content = et_body.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					imm.hideSoftInputFromWindow(et_body.getWindowToken(), 0);
					getHttpAddComment(content);// 添加评论
				} else {
					GToast.show(DailyDetail.this, R.string.ixtetro_34);
				}

			}
		});

		// The labels start at zero and are updated later by the fans and comment responses.
		tv_fond.setText(Html.fromHtml(getString(R.string.ixtetro_16, 0)));
		tv_comment_num.setText(Html.fromHtml(getString(R.string.ixtetro_17, 0)));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before super handles the key, so the hardware back key returns the
		// same data as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && isComment) {
			setResult(1001, getIntent().putExtra("send_data", comment_num + ""));
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull keeps curpage, so getHttpComment reloads every page loaded so far from
		// offset 0.
		isRefresh = true;
		getHttpComment();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Footer loads run without the progress dialog. curpage advances before the request is
		// sent; httpError gives it back if the request fails.
		setIsNeedLoadPressdialog(false);
		isRefresh = false;
		if (isData) {
			curpage++;
			getHttpComment();
		} else {
			mPullToRefreshView.onHiddenFooter();
			GToast.show(this, getString(R.string.pull_to_refresh_footer_add_data_more_null));
		}
	}

	private static String isMunicipality(String city) {
		String rcity = null;
		// The loop returns the first of the four names the text contains, or null when none match.
		for (int i = 0; i < 4; i++) {
			if (city.contains(Municipality[i])) {
				rcity = Municipality[i];
				break;
			}
		}
		return rcity;
	}

	private void setViewData(int height) {
		LogUtils.e("-----------------------height:" + height);
		// Two launch forms are accepted: a serialized map under send_data, or separate string
		// extras.
		intentMap = (HashMap<String, Object>) getIntent().getSerializableExtra("send_data");
		LogUtils.e("intentMap==" + intentMap);
		if (intentMap != null) {
			title = String.valueOf(intentMap.get("title"));
			daily_id = String.valueOf(intentMap.get("daily_id"));
			if (intentMap.get("uid") != null) {
				uid = intentMap.get("uid").toString();
			} else {
				uid = "0";
			}
			// gender must be present in either form, because parsing a missing value throws.
			gender = Integer.parseInt(intentMap.get("gender").toString());
			if (intentMap.get("type") != null) {
				type = Integer.parseInt(intentMap.get("type").toString());
			}
			if (intentMap.get("babyid") != null) {
				babyid = intentMap.get("babyid").toString();
			}
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				title = intent.getStringExtra("title");
				daily_id = intent.getStringExtra("daily_id");
				uid = intent.getStringExtra("uid");
				gender = Integer.parseInt(intent.getStringExtra("gender"));
				if (intent.getStringExtra("type") != null) {
					type = Integer.parseInt(intent.getStringExtra("type").toString());
				}
				if (intent.getStringExtra("babyid") != null) {
					babyid = intent.getStringExtra("babyid").toString();
				}
			}
		}
		// The server path fills both the entry and the author from one response; the cache path
		// reads the entry at the stored index and the cached author map.
		if (type == 1) {
			getHttpData();
		} else {
			int index = ImageBean.getInstance().getIndex_Daily();
			ArrayList<HashMap<String, Object>> listData_Daily = ImageBean.getInstance()
					.getListData_Daily();
			HashMap<String, Object> mapUser = ImageBean.getInstance().getMapUser_Daily();
			setViewUserData(mapUser);
			setViewDailyData(listData_Daily.get(index));
		}
		// The fans request is sent on both paths, and its response triggers the first comment
		// load.
		getHttpFans();
	}

	private void setViewUserData(HashMap<String, Object> mapUser) {
		if (mapUser != null) {
			if (Utils.isNotNull(mapUser.get("image"))) {
				Picasso.with(this).load(mapUser.get("image") + "")
						.transform(new CircleTransform()).skipMemoryCache()
						.placeholder(R.drawable.image_user_default)
						.error(R.drawable.image_user_default).into(iv_user);
			}
			if (Utils.isNotNull(mapUser.get("gender"))) {
				// A gender in the user map overrides the one from the intent; 1 and 2 choose the
				// two icons, and any other value hides the icon.
				gender = Integer.parseInt(mapUser.get("gender").toString());
			}
			iv_sex.setVisibility(View.VISIBLE);
			if (gender == 1) {
				iv_sex.setImageResource(R.drawable.man);
			} else if (gender == 2) {
				iv_sex.setImageResource(R.drawable.woman);
			} else {
				iv_sex.setVisibility(View.GONE);
			}

			String address = "";
			// For example, a province containing one of the four names shows that name, any other
			// province shows the area, and a missing province or area falls back to the fixed text
			// below.
			if (mapUser.get("province") != null && Utils.isNotNull(mapUser.get("province"))) {
				String rcity = isMunicipality(mapUser.get("province").toString());
				if (TextUtils.isEmpty(rcity)) {
					if (mapUser.get("area") != null && Utils.isNotNull(mapUser.get("area"))) {
						address = mapUser.get("area").toString();
					}
				} else {
					address = rcity;
				}
			}
			if (!Utils.isNotNull(address)) {
				address = "未知";
			}

			tv_location.setText(address);

			// Baby name and age are set only when the user map has a baby map; the age text is
			// derived from the birthday by TimeUtils.getBabysAge.
			if (mapUser.get("baby") != null && Utils.isNotNull(mapUser.get("baby"))) {
				HashMap<String, Object> map_baby = (HashMap<String, Object>) mapUser.get("baby");
				if (map_baby.get("name") != null && Utils.isNotNull(map_baby.get("name"))) {
					tv_baby.setText(map_baby.get("name").toString());// 宝宝名字
				}

				if (map_baby.get("birthday") != null
						&& Utils.isNotNull(map_baby.get("birthday"))) {
					tv_baby_time.setText(
							TimeUtils.getBabysAge(map_baby.get("birthday").toString()));
				}
			}
		}

	}

	private void setViewDailyData(HashMap<String, Object> listData_Daily) {
		LogUtils.e("=====listData_Daily=====" + listData_Daily);
		if (listData_Daily != null) {
			LogUtils.e(">>>>>>>>>>>>>>>>>>>>>listData_Daily:" + listData_Daily);
			mapDetail = (HashMap<String, Object>) listData_Daily.get("detail");
			if (mapDetail != null) {
				ArrayList<HashMap<String, Object>> mapImage = (ArrayList<HashMap<String, Object>>) mapDetail
						.get("d_img_list");

				LogUtils.e(">>>>>>>>>>>>>>>>>>>>>>>>time_interval:"
						+ listData_Daily.get("time_interval"));

				// d_time is in seconds, so it is multiplied by 1000 before formatting; 1500000000
				// becomes 1500000000000 ms.
				long time = Long.parseLong(String.valueOf(listData_Daily.get("d_time")));
				LogUtils.e("====time====" + time);
				tv_time.setText(Utils.stampOrTime(time * 1000,
						getString(R.string.get_time_item4)));
				tv_body.setText(String.valueOf(mapDetail.get("d_content")));
				// Media are chosen in priority order: a video URL wins over a voice URL, which
				// wins over the first image, and an entry with none of them hides the media area.
				if (Utils.isNotNull(mapDetail.get("d_video_url"))) {
					LogUtils.e("我是视频");
					layout_vedio.setVisibility(View.VISIBLE);
					iv_start.setVisibility(View.VISIBLE);
					iv_thumb.setVisibility(View.VISIBLE);
					tagLable_content.setVisibility(View.GONE);
					layout_vedio.setLayoutParams(
							new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
					if (Utils.isNotNull(mapDetail.get("d_video_thumb_url"))) {
						Picasso.with(this)
								.load(mapDetail.get("d_video_thumb_url") + "")
								.placeholder(R.drawable.default_video)
								.error(R.drawable.default_video).into(iv_thumb);
					}
					iv_start.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The URL is read again at tap time from mapDetail, which a later
							// server response may have replaced.
							if (Utils.isNotNull(mapDetail.get("d_video_url"))) {
								Intent intent = new Intent();
								intent.setClass(DailyDetail.this, VideoReviewActivity.class);
								intent.putExtra("video_url",
										String.valueOf(mapDetail.get("d_video_url")));
								startActivity(intent);
							}
						}
					});
				} else if (Utils.isNotNull(mapDetail.get("d_voice_url"))) {
					LogUtils.e("我是音频");
					layout_vedio.setVisibility(View.VISIBLE);
					iv_thumb.setVisibility(View.GONE);
					iv_start.setVisibility(View.VISIBLE);
					iv_start.setImageResource(R.drawable.btn_voice_panel_play);
					iv_start.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (Utils.isNotNull(mapDetail.get("d_voice_url"))) {
								Intent intent = new Intent(DailyDetail.this,
										AudioReviewActivity.class);
								intent.putExtra("voice_url",
										String.valueOf(mapDetail.get("d_voice_url")));
								startActivity(intent);
							}
						}
					});
				} else if (mapImage != null && mapImage.size() > 0
						&& Utils.isNotNull(mapImage.get(0).get("img_url"))) {
					LogUtils.e("我是图片:" + mapImage);
					iv_start.setVisibility(View.GONE);
					iv_thumb.setVisibility(View.GONE);
					layout_vedio.setVisibility(View.GONE);
					tagLable_content.setVisibility(View.VISIBLE);
					daily_image.setVisibility(View.VISIBLE);
					tagLable_content.setLayoutParams(
							new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
					daily_image.setLayoutParams(
							new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
					Utils.setImageData(mapImage.get(0).get("img_url").toString().trim(),
							daily_image, R.drawable.image_error);
					// The tags field can hold the text false instead of a list, so that value is
					// skipped along with empty ones.
					if (mapDetail.get("tags") != null && Utils.isNotNull(mapDetail.get("tags"))
							&& !mapDetail.get("tags").toString().equals("false")) {
						ArrayList<HashMap<String, Object>> tagList = (ArrayList<HashMap<String, Object>>) mapDetail
								.get("tags");
						if (tagList != null && tagList.size() > 0) {
							int length = tagList.size();
							// Existing labels are removed first, so filling the view a second time
							// does not duplicate tags.
							if (tagLable_content.getListView() != null) {
								tagLable_content.setLableAllDelete();
							}
							for (int i = 0; i < length; i++) {
								// Every tag needs numeric id and coordinate parts; a non-numeric
								// part throws during parsing.
								int tagId = Integer.parseInt(tagList.get(i).get("id").toString());
								String lable = tagList.get(i).get("define").toString();
								// "x,y[,type]" where x and y are percentages of the image side
								String coord[] = tagList.get(i).get("coord").toString()
										.trim().split(",");
								int x = Integer.parseInt(coord[0]);
								int y = Integer.parseInt(coord[1]);
								int type = 0;
								if (coord.length > 2 && coord[2] != null) {
									type = Integer.parseInt(coord[2]);
								}
								// Both coordinates scale by height because the image is square;
								// with x = 25 and height = 1080, ratioX is 270.0 and endX is 270.
								double ratioX = (double) (x / 100.0) * height;
								double ratioY = (double) (y / 100.0) * height;
								// DecimalFormat with pattern 0 rounds half-even, so 356.4 becomes
								// 356 and 356.5 becomes 356.
								int endX = Integer.parseInt(new DecimalFormat("0").format(ratioX));
								int endY = Integer.parseInt(new DecimalFormat("0").format(ratioY));
								tagLable_content.addTextTag(tagId, lable, endX, endY, type, height);
							}
							// Labels are added non-clickable, so this screen only displays them.
							tagLable_content.setLableAllClick(false);
						}
						daily_image.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The first tap passes true and the second passes false,
								// alternating on every later tap.
								if (isGone) {
									tagLable_content.setLableAllStaus(isGone);
									isGone = false;
								} else {
									tagLable_content.setLableAllStaus(isGone);
									isGone = true;
								}

							}
						});

					}
				} else {
					layout_vedio.setVisibility(View.GONE);
					mGridView.setVisibility(View.GONE);
					LogUtils.e("我是什么都乜有。。。");
				}

			}
			// The praise count is read from the entry map, outside the detail map, so it is set
			// even when the detail is missing.
			praise_num = Integer.parseInt(String.valueOf(listData_Daily.get("d_praise_num")));
			btn_praise.setText(String.valueOf(praise_num));
		}

		tv_name.setText(title);

		LogUtils.e(uid + "---uid---" + DeviceMessage.getInstance().getUid(this));

		// The header delete button is visible only to the author; INVISIBLE keeps its space in the
		// layout.
		if (Integer.parseInt(uid) == DeviceMessage.getInstance().getUid(this)) {
			ib_delete.setVisibility(View.VISIBLE);
		} else {
			ib_delete.setVisibility(View.INVISIBLE);
		}
	}

	private void getHttpData() {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		heads.put("did", daily_id);
		// When no baby id came with the intent, the device's entity id is sent instead.
		if (babyid == null || !Utils.isNotNull(babyid)) {
			babyid = DeviceMessage.getInstance().getEntity_Id(this);
		}
		heads.put("babyid", babyid);
		httpResquest(httpTag[0], "https://diary.example/v1/api/diary/info", heads);
	}

	private void getHttpLaud() {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("userid", DeviceMessage.getInstance().getUid(this));
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		heads.put("diaryid", daily_id);
		httpResquest(httpTag[1], "https://diary.example/v1/api/diary/laud/add", heads);
	}

	private void getHttpDel() {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("userid", DeviceMessage.getInstance().getUid(this));
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		heads.put("did", daily_id);
		httpResquest(httpTag[2], "https://diary.example/v1/api/diary/del", heads);
	}

	private void getHttpAddComment(String content) {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("userid", DeviceMessage.getInstance().getUid(this));
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		heads.put("diaryid", daily_id);
		heads.put("content", content);
		httpResquest(httpTag[3], "https://diary.example/v1/api/diary/comment/add", heads);
	}

	private void getHttpComment() {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("userid", DeviceMessage.getInstance().getUid(this));
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		heads.put("diaryid", daily_id);
		// A header refresh asks for everything up to the current page; with pagesize 10 and
		// curpage 3 it sends local 0 and len 30, while a footer load sends local 20 and len 10.
		if (isRefresh) {
			heads.put("local", "0");
			heads.put("len", pagesize * curpage + "");
		} else {
			heads.put("local", pagesize * (curpage - 1) + "");
			heads.put("len", pagesize + "");
		}
		httpResquest(httpTag[4], "https://diary.example/v1/api/diary/comment/list", heads);
	}
	private void getHttpFans() {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		// The fans list is requested for the entry's author, not for the current user, and only
		// the first page is requested.
		heads.put("userid", uid);
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		heads.put("local", "0");
		heads.put("len", pagesize + "");
		httpResquest(httpTag[5], "https://diary.example/v1/api/diary/fans/list", heads);
	}

	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		// Every response completes whichever indicator isRefresh names, including responses
		// unrelated to comments.
		if (isRefresh) {
			mPullToRefreshView.onHeaderRefreshComplete();
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
		}
		if (httpTag[0].equals(tag)) {
			int code = Integer
					.parseInt(((HashMap<String, Object>) result.get("_status")).get("_code").toString());
			if (code == 200) {
				ArrayList<HashMap<String, Object>> listDaily = (ArrayList<HashMap<String, Object>>) result
						.get("diary_list");
				setViewDailyData(listDaily.get(0));
				// The same response also carries the author, which fills the author area after the
				// entry.
				HashMap<String, Object> mapUser = (HashMap<String, Object>) result.get("user");
				setViewDailyData(listDaily.get(0));
				setViewUserData(mapUser);
			}

		} else if (httpTag[1].equals(tag)) {
			HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
			int code = Integer.parseInt(getStatus.get("_code").toString());
			if (code == 200) {
				// On success the count is raised locally instead of being refetched.
				btn_praise.setText(String.valueOf(++praise_num));
				GToast.show(this, R.string.ixtetro_35);
			} else if (code == 3002) {
				// Code 3002 shows its own toast and also sets isComment, so leaving the screen
				// returns the comment count.
				isComment = true;
				GToast.show(this, R.string.ixtetro_46);
			} else {
				GToast.show(this, R.string.ixtetro_36);
			}

		} else if (httpTag[2].equals(tag)) {
			int code = Integer
					.parseInt(((HashMap<String, Object>) result.get("_status")).get("_code").toString());
			if (code == 200) {
				GToast.show(this, R.string.ixtetro_37);
				Intent intent = new Intent();
				intent.putExtra("isDelete", "1");
				intent.putExtra("daily_id", daily_id + "");
				// The caller gets isDelete 1 with the entry id under result code 1001, and the
				// screen closes.
				setResult(1001, intent);
				finish();
			} else {
				GToast.show(this, R.string.ixtetro_38);
			}
		} else if (httpTag[3].equals(tag)) {
			int code = Integer
					.parseInt(((HashMap<String, Object>) result.get("_status")).get("_code").toString());
			if (code == 200) {
				GToast.show(this, R.string.ixtetro_39);
				et_body.setText(null);
				// The new comment is counted and shown locally, and setFansListData puts it at the
				// top of the list without reloading.
				isComment = true;
				comment_num++;
				tv_comment_num.setText(Html.fromHtml(getString(R.string.ixtetro_17, comment_num)));
				setFansListData();
			} else {
				GToast.show(this, R.string.ixtetro_40);
			}
		} else if (httpTag[4].equals(tag)) {
			int code = Integer
					.parseInt(((HashMap<String, Object>) result.get("_status")).get("_code").toString());
			if (code == 200) {
				ArrayList<HashMap<String, Object>> getData = (ArrayList<HashMap<String, Object>>) result
						.get("comment_list");
				HashMap<String, Object> page = (HashMap<String, Object>) result.get("page");
				if (page != null) {
					if (page.get("total") != null && Utils.isNotNull(page.get("total"))) {
						// The server total replaces the local count whenever the page info carries
						// one.
						comment_num = Integer.parseInt(page.get("total") + "");
						tv_comment_num.setText(
								Html.fromHtml(getString(R.string.ixtetro_17, comment_num)));
					}
				}
				if (getData != null && getData.size() > 0) {
					// A header refresh replaces the whole list with the reloaded range instead of
					// appending.
					if (isRefresh) {
						if (listData != null) {
							listData.clear();
						}
						listData.addAll(getData);
						if (listData != null && listData.size() > 0) {
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							} else {
								setData();
							}

						}
					} else {
						if (isData) {
							// A full page keeps isData true; a short page appends and marks the
							// end, so the next footer pull only shows the no-more toast.
							if (getData.size() == pagesize) {
								isData = true;
								listData.addAll(getData);
							} else if (getData.size() > 0 && getData.size() < pagesize) {
								isData = false;
								listData.addAll(getData);
								mPullToRefreshView.onHiddenFooter();
							} else {
								// A page longer than pagesize is not appended; this branch shows a
								// toast and hides the footer.
								GToast.show(this, R.string.ixtetro_30);
								mPullToRefreshView.onHiddenFooter();
							}
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							} else {
								setData();
							}
						}
					}

				}

			}
		}
		else if (httpTag[5].equals(tag)) {
			HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
			LogUtils.e("-------粉丝列表---------getStatus="+getStatus.toString());
			int code = Integer.parseInt(getStatus.get("_code").toString());
			if (code == 200) {
				ArrayList<HashMap<String, Object>> getData = (ArrayList<HashMap<String, Object>>) result
						.get("fans_list");
				LogUtils.e((getData == null ? 0 : getData.size())+"-------粉丝列表---------getData="+getData);
				if (getData != null && getData.size() > 0) {
					// The label shows how many fans came back, which is at most the requested page
					// size.
					tv_fond.setText(Html.fromHtml(getString(R.string.ixtetro_16, getData.size())));
					mGridViewFans.setAdapter(new FansImageAdapter(this, getData));
					mGridViewFans.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
							// Position 5 opens the Attention screen, and any other position opens
							// that fan's Daily screen with their nickname and uid.
							if (arg2 == 5) {
								IntentUtils.startActivity(DailyDetail.this, Attention.class);
							} else {
								HashMap<String, String> map = new HashMap<>();
								map.put("title", getData.get(arg2).get("nickname") + "");
								map.put("uid", getData.get(arg2).get("uid") + "");
								IntentUtils.startActivity(DailyDetail.this, Daily.class, map);
							}
						}
					});
				}
			}
			// The comment load starts after the fans response whatever its status code, so
			// comments follow fans in order.
			getHttpComment();
		}
		// The base handler runs after the tag handling here.
		super.getHttpResultForTag(tag, result);
	}
	/**
	 * A local entry for the new comment is built from the sent text and the current user's
	 * nickname and image, then put at index 0 of listData so it shows first.
	 */
	private void setFansListData() {
		LogUtils.e(comment_num + "===========" + Html
				.fromHtml(getString(R.string.ixtetro_17, comment_num)) + "==========" + tv_comment_num);
		if (tv_comment_num != null) {
			tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
		}
		tv_comment_num.setText(Html.fromHtml(getString(R.string.ixtetro_17, comment_num)));
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);
		String nickname = DeviceMessage.getInstance().getUserNickName(this);
		LogUtils.e("11111111>>>>>>>>>>>>>>" + nickname);
		// When the user has no nickname, the stored baby relation is shown instead.
		if (!Utils.isNotNull(nickname)) {
			nickname = DeviceMessage.getInstance().getBaby_Relation(this);
			LogUtils.e("22222222>>>>>>>>>>>>>>" + nickname);
		}
		map.put("nickname", nickname);
		map.put("image", DeviceMessage.getInstance().getUserImage(this));
		// time_interval is left empty because the local entry has no server time.
		map.put("time_interval", "");
		listData.add(0, map);
		LogUtils.e("--------》" + mAdapter);
		setData();
	}

	@Override
	protected void httpError(String tag) {
		// The indicator is completed on failure too, otherwise the pull view would keep spinning.
		if (isRefresh) {
			mPullToRefreshView.onHeaderRefreshComplete();
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
			// A failed load-more gives its page back, so the next one asks for it again.
			if (httpTag[4].equals(tag) && curpage > ConstantGloble.MIN_CURPAGE) {
				curpage--;
			}
		}
		super.httpError(tag);
	}

	private void setData() {
		// The adapter is created once over listData; later calls only notify it, although the
		// empty item listener is set again each time.
		if (mAdapter == null) {
			mAdapter = new CommentAdapter(this, listData);
			listView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});
	}
}
