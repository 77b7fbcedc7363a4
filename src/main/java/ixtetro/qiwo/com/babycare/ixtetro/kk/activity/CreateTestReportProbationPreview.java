/*
 * Shows a read-only preview of a test report held in the TestReportBean singleton, then submits
 * it. initView fills the header, the ratings, the texts and up to three images in each of three
 * groups, and the submit button starts uploading the first group that has images. uploadImageAsync
 * posts each local file through uploadMethod and records every other entry as it is. The success
 * callback counts finished items in imageIndex and, once a group is complete, moves imageTag on to
 * the next group. After the last group, setHttpData posts the report, and getHttpResultForTag
 * closes the screen with result 102 when the server answers with code 200.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.async.GetAsyncUplaod;
import ixtetro.qiwo.com.babycare.ixtetro.kk.bean.TestReportBean;
import ixtetro.qiwo.com.babycare.ixtetro.kk.globle.ConstantGloble;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.transform.CircleTransform;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.FileUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.JSONUtil;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.TimeUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;
import com.cyrorel.custom.library.weight.LoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateTestReportProbationPreview extends BaseActivity {

	@InjectView(R.id.iv_image)
	ImageView iv_image;

	@InjectView(R.id.tv_test_name)
	TextView tv_test_name;

	@InjectView(R.id.tv_test_title)
	TextView tv_test_title;

	@InjectView(R.id.tv_time)
	TextView tv_time;

	@InjectView(R.id.tv_preview_zonghe)
	TextView tv_preview_zonghe;

	@InjectView(R.id.rb_zonghe)
	RatingBar rb_zonghe;

	@InjectView(R.id.tv_preview_zonghe_1)
	TextView tv_preview_zonghe_1;

	@InjectView(R.id.tv_preview_zonghe_2)
	TextView tv_preview_zonghe_2;

	@InjectView(R.id.tv_preview_zonghe_3)
	TextView tv_preview_zonghe_3;

	@InjectView(R.id.tv_preview_title)
	TextView tv_preview_title;

	@InjectView(R.id.tv_preview_body_1)
	TextView tv_preview_body_1;

	@InjectView(R.id.tv_preview_body_2)
	TextView tv_preview_body_2;

	@InjectView(R.id.tv_preview_body_3)
	TextView tv_preview_body_3;

	@InjectView(R.id.iv_preview_image_1)
	ImageView iv_preview_image_1;

	@InjectView(R.id.iv_preview_image_2)
	ImageView iv_preview_image_2;

	@InjectView(R.id.iv_preview_image_3)
	ImageView iv_preview_image_3;

	@InjectView(R.id.iv_preview_image_4)
	ImageView iv_preview_image_4;

	@InjectView(R.id.iv_preview_image_5)
	ImageView iv_preview_image_5;

	@InjectView(R.id.iv_preview_image_6)
	ImageView iv_preview_image_6;

	@InjectView(R.id.iv_preview_image_7)
	ImageView iv_preview_image_7;

	@InjectView(R.id.iv_preview_image_8)
	ImageView iv_preview_image_8;

	@InjectView(R.id.iv_preview_image_9)
	ImageView iv_preview_image_9;

	@InjectView(R.id.tv_title)
	TextView tv_title;

	@InjectView(R.id.ib_back)
	ImageButton ib_back;

	@InjectView(R.id.btn_submit)
	Button btn_submit;

	/**
	 * Overall rating from the bean, shown as text and on the disabled rating bar; setHttpData does
	 * not send it, only the three part ratings.
	 */
	float count;

	float rating_1;
	float rating_2;
	float rating_3;

	String title;
	String body_1;
	String body_2;
	String body_3;

	/**
	 * Target height in pixels for preview images; it starts at ConstantGloble.IMAGE_KK_WIDTH, but
	 * setImageHeight overwrites it with the display width minus 50 on every call.
	 */
	int height = ConstantGloble.IMAGE_KK_WIDTH;

	/**
	 * Tag of the report post; getHttpResultForTag compares each reply tag with this entry.
	 */
	private String[] httpTag = { "add_TestReport" };

	/**
	 * Image entries per group as chosen earlier: local file paths or addresses, possibly wrapped
	 * in square brackets, which are stripped before use.
	 */
	Set<String> add_image_1;
	Set<String> add_image_2;
	Set<String> add_image_3;

	/**
	 * Final addresses per group that go into adImg_1 to adImg_3, filled both with entries that
	 * were not local files and with addresses returned by the upload server.
	 */
	HashSet<String> upload_image_uri_1;
	HashSet<String> upload_image_uri_2;
	HashSet<String> upload_image_uri_3;

	/**
	 * Reply counters used only by the GetAsyncUplaod path; the uploadMethod path counts with
	 * imageIndex instead.
	 */
	int upload_img_count_1;
	int upload_img_count_2;
	int upload_img_count_3;

	/**
	 * Completion flags per group, each set through setUpload_ok.
	 */
	boolean upload_img_count_ok_1 = false;
	boolean upload_img_count_ok_2 = false;
	boolean upload_img_count_ok_3 = false;

	/**
	 * Items of the current group that are finished: entries kept as they are plus upload replies.
	 * It is reset to 0 whenever a group starts or completes.
	 */
	int imageIndex = 0;

	/**
	 * Group being uploaded: 0, 1 or 2 for add_image_1, add_image_2 and add_image_3; onSuccess uses
	 * it to file the returned address and to pick the next group.
	 */
	int imageTag = 0;

	/**
	 * Created on the first upload start and then reused; it is shown in onStart and dismissed on
	 * every upload reply and on the report reply.
	 */
	LoadingDialog lodingDialog = null;

	/**
	 * Holds 1 while no file of the current group has been posted, and 0 once uploadImageAsync has
	 * posted at least one.
	 */
	int isSetUpload = 1;

	String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_report_probation_merits_preview);
		TestReportBean.getInstance().getType();
	}

	@Override
	protected void initView() {

		tv_title.setText(R.string.test_report_title5);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取数据
		HashMap<String, Object> getData = TestReportBean.getInstance().getTest_report_map();
		// The report name and the preview date are set only when the bean holds report data; the
		// date is the current time in the timeType_1 pattern.
		if (getData != null && Utils.isNotNull(getData)) {
			LogUtils.e("--------getData---------:" + getData.toString());

			String reportName = TestReportBean.getInstance().getReportName();
			if (reportName != null && Utils.isNotNull(reportName)) {
				tv_test_title.setText(reportName);
			}
			tv_time.setText(TimeUtils.getStringDate(getString(R.string.timeType_1)));
		}

		nickname = DeviceMessage.getInstance().getUserNickName(this);
		// Without a nickname, the header falls back to baby name + 的 + relation; setHttpData still
		// sends the raw nickname, not this fallback.
		if (nickname == null || !Utils.isNotNull(nickname)) {
			nickname = DeviceMessage.getInstance().getBaby_Name(this) + "的" + DeviceMessage.getInstance().getBaby_Relation(this);
		}
		tv_test_name.setText(nickname);

		String userImage = DeviceMessage.getInstance().getUserImage(this);
		// Without a user image, the view keeps its layout image; a loaded image is cropped round,
		// and image_user_default covers loading and failure.
		if (userImage != null && Utils.isNotNull(userImage)) {
			Picasso.with(this).load(userImage).transform(new CircleTransform()).placeholder(R.drawable.image_user_default).error(R.drawable.image_user_default).into(iv_image);
		}

		count = TestReportBean.getInstance().getRating_count();

		rating_1 = TestReportBean.getInstance().getRating_1();
		rating_2 = TestReportBean.getInstance().getRating_2();
		rating_3 = TestReportBean.getInstance().getRating_3();

		tv_preview_zonghe.setText(Html.fromHtml(getString(R.string.test_report_zonghepingfen_2, count)));
		rb_zonghe.setRating(count);
		// Disabled so the bar only shows the score and cannot be changed here.
		rb_zonghe.setEnabled(false);
		tv_preview_zonghe_1.setText(getString(R.string.test_report_waiguan_2, rating_1));
		tv_preview_zonghe_2.setText(getString(R.string.test_report_practicability_2, rating_2));
		tv_preview_zonghe_3.setText(getString(R.string.test_report_practicability_4, rating_3));

		title = TestReportBean.getInstance().getTv_preview_title();
		body_1 = TestReportBean.getInstance().getTv_preview_body_1();
		body_2 = TestReportBean.getInstance().getTv_preview_body_2();
		body_3 = TestReportBean.getInstance().getTv_preview_body_3();

		tv_preview_title.setText(title);
		tv_preview_body_1.setText(body_1);
		tv_preview_body_2.setText(body_2);
		tv_preview_body_3.setText(body_3);

		add_image_1 = TestReportBean.getInstance().getAdd_image_1();
		add_image_2 = TestReportBean.getInstance().getAdd_image_2();
		add_image_3 = TestReportBean.getInstance().getAdd_image_3();

		// Each group fills three fixed views: group 1 uses images 1 to 3, group 2 uses 4 to 6 and
		// group 3 uses 7 to 9.
		setImage_1(add_image_1);
		setImage_2(add_image_2);
		setImage_3(add_image_3);

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first group with entries is started here; later groups are chained from
				// the upload callback or, for type 1, from uploadImageAsync. imageTag must be set
				// before the upload so that onSuccess files replies under the right group.
				if (add_image_1 != null && add_image_1.size() > 0) {
					imageTag = 0;
					uploadImageAsync("upload_img_1", add_image_1);
				} else if (add_image_2 != null && add_image_2.size() > 0) {
					imageTag = 1;
					uploadImageAsync("upload_img_2", add_image_2);
				} else if (add_image_3 != null && add_image_3.size() > 0) {
					imageTag = 2;
					uploadImageAsync("upload_img_3", add_image_3);
				}
				// Posts the report at once when no group passes Utils.isNotNull, so that nothing
				// has to be uploaded first.
				if (!Utils.isNotNull(add_image_1) && !Utils.isNotNull(add_image_2) && !Utils.isNotNull(add_image_3)) {

					setHttpData();
				}
			}
		});
	}

	/**
	 * Gives the view full width and a height of display width minus 50, then shows the entry in
	 * it.
	 */
	private void setImageHeight(ImageView iv_image, String filePath) {
		height = Utils.getDisplayWidth(this) - 50;
		iv_image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

		// A local file is decoded at a size reduced towards the view height; anything else is
		// handed to Utils.setImageData as an address, with brackets removed.
		if (FileUtils.isFileExists(filePath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This first pass only reads the dimensions into options; no bitmap is allocated.
			BitmapFactory.decodeFile(filePath, options);
			int sampleSize = 1;
			// Doubles the sample size while both halved dimensions still reach the target.
			// Example: with height 1030 and a 4000x3000 photo, 2000 and 1500 both reach 1030, so
			// the size becomes 2; 1000 is below 1030, so decoding happens at 2000x1500. With
			// height 0 or less, the size stays 1.
			while (height > 0 && options.outWidth / (sampleSize * 2) >= height && options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			iv_image.setImageBitmap(BitmapFactory.decodeFile(filePath, options));
		} else {
			Utils.setImageData(filePath.replace("[", "").replace("]", ""), iv_image);
		}
	}

	/**
	 * Uploads one file through GetAsyncUplaod. Each reply counts towards its group and replaces
	 * that group's address set with the set from setListData, and the report is posted once every
	 * counter matches its group size.
	 */
	private void setHttpImage(String tag, String imagePath) {

		new GetAsyncUplaod(tag, CreateTestReportProbationPreview.this, "https://tryout.example/bbc_tryout/v1/ext/upload", null, imagePath) {
			public void getResponseHttps(String tag, HashMap<String, Object> getJson) {
				LogUtils.e("tag=" + tag + "__getJson:" + getJson);
				if (tag.equals("upload_img_1")) {
					upload_img_count_1++;
					upload_image_uri_1 = setListData(getJson);
				} else if (tag.equals("upload_img_2")) {
					upload_img_count_2++;
					upload_image_uri_2 = setListData(getJson);
				} else {
					upload_img_count_3++;
					upload_image_uri_3 = setListData(getJson);
				}

				LogUtils.e("upload_img_count_1:" + upload_img_count_1 + "__upload_img_count_2:" + upload_img_count_2 + "__upload_img_count_3:" + upload_img_count_3);

				// All three flags are recomputed on each reply, so empty groups count as done
				// through setUpload_ok.
				upload_img_count_ok_1 = setUpload_ok(add_image_1, upload_img_count_1);
				upload_img_count_ok_2 = setUpload_ok(add_image_2, upload_img_count_2);
				upload_img_count_ok_3 = setUpload_ok(add_image_3, upload_img_count_3);

				if (upload_img_count_ok_1 && upload_img_count_ok_2 && upload_img_count_ok_3) {
					setHttpData();
				}
			};
		}.execute();
	}

	/**
	 * Posts one local file as a multipart body together with the user id and the token; the reply
	 * is handled by the callback in uploadMethod.
	 */
	private void setHttpImage(String filePath) {
		LogUtils.e("========要上传的文件：" + filePath);
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", "" + DeviceMessage.getInstance().getUid(this));
		params.addBodyParameter("token", DeviceMessage.getInstance().getToken(this));
		params.addBodyParameter("upload_file", new File(filePath), FileUtils.getFileType(filePath));
		uploadMethod(params, "https://diary.example/v1/api/diary/upload/imgupload");
	}

	public void uploadMethod(RequestParams params, String uploadHost) {
		LogUtils.e("文件上传地址：" + uploadHost);
		// Timeout of 30 seconds; each file gets its own request, and replies are counted rather
		// than matched to files.
		HttpUtils http = new HttpUtils(30 * 1000);
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				LogUtils.e("开始上传图片...");
				if (!isFinishing()) {
					// A single dialog is reused for all uploads on this screen.
					if (lodingDialog == null) {
						lodingDialog = new LoadingDialog(CreateTestReportProbationPreview.this);
						lodingDialog.setDialogText(getString(R.string.upload_img_hint4));
					}
					lodingDialog.show();
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					LogUtils.e("upload: " + current + "/" + total);
				} else {
					LogUtils.e("reply: " + current + "/" + total);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if (!isFinishing() && lodingDialog != null) {
					lodingDialog.dismiss();
				}
				// Counted before the reply is checked, so a rejected reply also counts towards the
				// group; only a code 200 reply can complete a group and move on.
				imageIndex++;
				LogUtils.e("上传文件返回: " + responseInfo.result);
				LogUtils.e(imageTag + "----------------" + imageIndex);
				if (responseInfo.result != null) {
					try {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> getJson = (HashMap<String, Object>) JSONUtil.parseJsonResponse(responseInfo.result);
						if (getJson == null || !Utils.isNotNull(getJson)) {
							GToast.show(CreateTestReportProbationPreview.this, R.string.upload_file_error2);
							return;
						}
						if (getJson.get("_status") == null) {
							GToast.show(CreateTestReportProbationPreview.this, R.string.upload_file_error2);
							return;
						}
						int resultCode = Integer.parseInt(((HashMap<String, Object>) getJson.get("_status")).get("_code").toString());
						if (resultCode == 200) {
							HashMap<String, Object> getData = (HashMap<String, Object>) getJson.get("data");

							// Completion check for group 1. Example: with three entries, one
							// already an address and two local files, uploadImageAsync leaves
							// imageIndex at 1, and the two replies raise it to 2 and then 3, which
							// equals the size, so the group is done.
							if (imageTag == 0) {
								upload_img_count_ok_1 = setUpload_ok(add_image_1, imageIndex);
								if (getData.get("img_url") != null && Utils.isNotNull(getData.get("img_url"))) {
									// The address is img_base_url followed by img_url, with all
									// square brackets removed; a missing img_base_url puts the
									// text null in front.
									String imageurl = getData.get("img_base_url") + getData.get("img_url").toString();
									if (upload_image_uri_1 == null) {
										upload_image_uri_1 = new HashSet<String>();
									}
									imageurl = imageurl.replace("[", "").replace("]", "");
									upload_image_uri_1.add(imageurl);
								}

								// The next group is the first later group that has entries; if
								// there is none, the report is posted.
								if (upload_img_count_ok_1) {
									imageIndex = 0;
									if (add_image_2 != null && add_image_2.size() > 0) {
										imageTag = 1;
										uploadImageAsync("upload_img_2", add_image_2);
									} else if (add_image_3 != null && add_image_3.size() > 0) {
										imageTag = 2;
										uploadImageAsync("upload_img_3", add_image_3);
									} else {
										setHttpData();
									}
								}
							} else {
								// Group 2 takes the same steps and can hand on only to group 3.
								if (imageTag == 1) {
									upload_img_count_ok_2 = setUpload_ok(add_image_2, imageIndex);
									if (getData.get("img_url") != null && Utils.isNotNull(getData.get("img_url"))) {
										String imageurl = getData.get("img_base_url") + getData.get("img_url").toString();
										if (upload_image_uri_2 == null) {
											upload_image_uri_2 = new HashSet<String>();
										}
										imageurl = imageurl.replace("[", "").replace("]", "");
										upload_image_uri_2.add(imageurl);
									}

									if (upload_img_count_ok_2) {
										imageIndex = 0;
										if (add_image_3 != null && add_image_3.size() > 0) {
											imageTag = 2;
											uploadImageAsync("upload_img_3", add_image_3);
										} else {
											setHttpData();
										}
									}
								} else {
									// Group 3 is last, so completing it posts the report.
									upload_img_count_ok_3 = setUpload_ok(add_image_3, imageIndex);

									LogUtils.e(upload_img_count_ok_3 + "__---------__" + imageIndex);

									if (getData.get("img_url") != null && Utils.isNotNull(getData.get("img_url"))) {
										String imageurl = getData.get("img_base_url") + getData.get("img_url").toString();
										if (upload_image_uri_3 == null) {
											upload_image_uri_3 = new HashSet<String>();
										}
										imageurl = imageurl.replace("[", "").replace("]", "");
										upload_image_uri_3.add(imageurl);
									}
									if (upload_img_count_ok_3) {
										imageIndex = 0;
										setHttpData();
									}
								}
							}
						} else {
							GToast.show(CreateTestReportProbationPreview.this, R.string.upload_file_error2);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						GToast.show(CreateTestReportProbationPreview.this, R.string.upload_file_error2);
					}
				} else {
					GToast.show(CreateTestReportProbationPreview.this, R.string.upload_file_error2);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request shows an error but does not raise imageIndex, so this reply
				// cannot complete its group or post the report.
				LogUtils.e(error.getExceptionCode() + "======上传失败======" + msg);
				if (!isFinishing() && lodingDialog != null) {
					lodingDialog.dismiss();
				}
				GToast.show(CreateTestReportProbationPreview.this, R.string.upload_file_error);
			}
		});
	}

	/**
	 * add_image：是否有图片需上传 upload_img_count：上传图片完成count
	 * */
	private boolean setUpload_ok(Set<String> add_image, int upload_img_count) {
		// True when the group has no entries, or when the count equals its size exactly. Example:
		// size 3 with count 3 gives true, counts 2 or 4 give false, and a null group gives true
		// for any count.
		boolean upload_img_count_ok = false;
		if (add_image != null && add_image.size() > 0) {
			if (upload_img_count == add_image.size()) {
				upload_img_count_ok = true;
			}
		} else {
			upload_img_count_ok = true;
		}
		return upload_img_count_ok;
	}

	/**
	 * Builds a set from a GetAsyncUplaod reply: _data.uri when _status._code is 200, otherwise an
	 * empty set; a null or empty reply also gives an empty set.
	 */
	private HashSet<String> setListData(HashMap<String, Object> json) {
		HashSet<String> set = new HashSet<String>();
		if (json != null && Utils.isNotNull(json)) {
			HashMap<String, Object> getStatus = (HashMap<String, Object>) json.get("_status");
			if (set == null) {
				set = new HashSet<String>();
			}
			if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {
				HashMap<String, Object> getData = (HashMap<String, Object>) json.get("_data");
				if (getData.get("uri") != null && Utils.isNotNull(getData.get("uri"))) {
					set.add(getData.get("uri").toString());
				}
			}
		}
		return set;
	}

	/**
	 * Starts one group: it resets imageIndex and isSetUpload, posts every existing local file, and
	 * records every other entry under its group at once, counting it in imageIndex.
	 */
	private void uploadImageAsync(String tag, Set<String> add_image) {

		LogUtils.e(tag + "--------" + (add_image == null ? 0 : add_image.size()));
		imageIndex = 0;
		isSetUpload = 1;
		if (add_image != null && add_image.size() > 0) {

			for (String item : add_image) {
				// Brackets are stripped before the existence check, so a wrapped path still counts
				// as a local file, and addresses are stored without them.
				item = item.replace("[", "").replace("]", "");
				if (FileUtils.isFileExists(item)) {
					// The request starts while the loop goes on; its reply comes back through the
					// callback in uploadMethod.
					setHttpImage(item);
					isSetUpload = 0;
				} else {
					imageIndex++;
					if (tag.equals("upload_img_1")) {
						if (upload_image_uri_1 == null) {
							upload_image_uri_1 = new HashSet<String>();
						}
						upload_image_uri_1.add(item);
					} else if (tag.equals("upload_img_2")) {
						if (upload_image_uri_2 == null) {
							upload_image_uri_2 = new HashSet<String>();
						}
						upload_image_uri_2.add(item);
					} else {
						// Any tag other than the first two is filed under group 3.
						if (upload_image_uri_3 == null) {
							upload_image_uri_3 = new HashSet<String>();
						}
						upload_image_uri_3.add(item);
					}
				}
			}
		}

		LogUtils.e(tag + "--------isSetUpload=" + isSetUpload);

		// Only for type 1 (an update of an existing report) is the next group, or the submit,
		// triggered from here when nothing of this group is being posted; otherwise the upload
		// callback goes on once the group's files are up.
		if (TestReportBean.getInstance().getType() == 1) {

			// Example: groups 1 and 2 hold only addresses and group 3 holds a file. Group 1 starts
			// group 2, which starts group 3, and the reply for that file later posts the report
			// from onSuccess.
			if (tag.equals("upload_img_1")) {
				if (isSetUpload == 1) {
					imageTag = 1;
					uploadImageAsync("upload_img_2", add_image_2);
				}
			} else if (tag.equals("upload_img_2")) {
				if (isSetUpload == 1) {
					imageTag = 2;
					uploadImageAsync("upload_img_3", add_image_3);
				}
			} else {
				if (isSetUpload == 1) {
					setHttpData();
				}
			}
		}
	}

	/**
	 * Shows up to the first three entries in the set's iteration order; any further entries are
	 * not previewed.
	 */
	private void setImage_1(Set<String> add_image) {
		if (add_image != null && add_image.size() > 0) {
			if (add_image.toArray()[0] != null) {
				setImageHeight(iv_preview_image_1, add_image.toArray()[0].toString());
			}
			if (add_image.size() > 1) {
				setImageHeight(iv_preview_image_2, add_image.toArray()[1].toString());
			}
			if (add_image.size() > 2) {
				setImageHeight(iv_preview_image_3, add_image.toArray()[2].toString());
			}
		}
	}

	/**
	 * Same as setImage_1, for group 2 in views 4 to 6.
	 */
	private void setImage_2(Set<String> add_image) {
		if (add_image != null && add_image.size() > 0) {
			if (add_image.toArray()[0] != null) {
				setImageHeight(iv_preview_image_4, add_image.toArray()[0].toString());
			}
			if (add_image.size() > 1) {
				setImageHeight(iv_preview_image_5, add_image.toArray()[1].toString());
			}
			if (add_image.size() > 2) {
				setImageHeight(iv_preview_image_6, add_image.toArray()[2].toString());
			}
		}
	}

	/**
	 * Same as setImage_1, for group 3 in views 7 to 9.
	 */
	private void setImage_3(Set<String> add_image) {
		if (add_image != null && add_image.size() > 0) {
			if (add_image.toArray()[0] != null) {
				setImageHeight(iv_preview_image_7, add_image.toArray()[0].toString());
			}
			if (add_image.size() > 1) {
				setImageHeight(iv_preview_image_8, add_image.toArray()[1].toString());
			}
			if (add_image.size() > 2) {
				setImageHeight(iv_preview_image_9, add_image.toArray()[2].toString());
			}
		}
	}

	/**
	 * Builds the request: action update with doc_id for type 1 and add otherwise, a verify block
	 * with uid and token, and the data block. getHttpResultForTag handles the reply tagged
	 * httpTag[0].
	 */
	private void setHttpData() {
		setIsNeedLoadPressdialog(false);
		try {
			JSONObject jsonParams = new JSONObject();
			if (TestReportBean.getInstance().getType() == 1) {
				jsonParams.put("action", "update");
				jsonParams.put("doc_id", TestReportBean.getInstance().getReportId());
			} else {
				jsonParams.put("action", "add");
			}
			jsonParams.put("model", "Report");
			JSONObject jsonVerify = new JSONObject();
			jsonVerify.put("uid", DeviceMessage.getInstance().getUid(this) + "");
			jsonVerify.put("token", DeviceMessage.getInstance().getToken(this));
			jsonVerify.put("method", 1);
			jsonParams.put("verify", jsonVerify);

			JSONObject jsonData = new JSONObject();
			jsonData.put("uid", DeviceMessage.getInstance().getUid(this) + "");
			// 公测报告ID
			jsonData.put("tryOutDetailId", TestReportBean.getInstance().getTryOutDetailId());
			// 产品ID
			jsonData.put("productId", TestReportBean.getInstance().getProductId());
			// 公测ID
			jsonData.put("tryOutId", TestReportBean.getInstance().getTryOutId());
			// 外观评分
			jsonData.put("facadePoint", rating_1);
			// 实用性
			jsonData.put("practicalPoint", rating_2);
			// 易用性
			jsonData.put("usablePoint", rating_3);

			// Raw nickname from DeviceMessage; a null here leaves the nick key out, unlike the
			// header, which shows a fallback.
			jsonData.put("nick", DeviceMessage.getInstance().getUserNickName(this));

			jsonData.put("topic", title);
			jsonData.put("advice", body_1);
			jsonData.put("processDes", body_2);
			jsonData.put("advantage", body_3);
			// getImageJson gives null for an empty group, and JSONObject.put with a null value
			// removes the key, so a group without images leaves out its adImg key.
			jsonData.put("adImg_1", getImageJson(upload_image_uri_1));
			jsonData.put("adImg_2", getImageJson(upload_image_uri_2));
			jsonData.put("adImg_3", getImageJson(upload_image_uri_3));
			jsonData.put("status", 2);
			jsonParams.put("data", jsonData);
			LogUtils.e("---ggggggggg--->" + jsonParams);
			httpResquest(httpTag[0], "https://tryout.example/bbc_tryout/v1/index/index", jsonParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the set into a JSON array in the set's iteration order, and returns null rather than
	 * an empty array for a null or empty set.
	 */
	private JSONArray getImageJson(HashSet<String> upload_image_uri) {
		JSONArray imageurl = null;
		if (upload_image_uri != null && upload_image_uri.size() > 0) {
			if (upload_image_uri != null && Utils.isNotNull(upload_image_uri)) {
				LogUtils.e("upload_image_uri--1111---:" + upload_image_uri.toString());
				imageurl = new JSONArray();
				Iterator<?> iterator = upload_image_uri.iterator();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					imageurl.put(key);
				}
				LogUtils.e("imageurl--2222---:" + imageurl.toString());
			}
		}
		return imageurl;
	}

	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {

		// Dismissed for every reply, whatever its tag.
		if (!isFinishing() && lodingDialog != null) {
			lodingDialog.dismiss();
		}
		if (httpTag[0].equals(tag)) {
			// Only a code 200 reply to the report post ends the screen, with result code 102 for
			// the caller; any other code leaves the preview open.
			if (Integer.parseInt(((HashMap) result.get("_status")).get("_code").toString()) == 200) {
				GToast.show(CreateTestReportProbationPreview.this, R.string.submit_ok);
				setResult(102);
				finish();
			}
		}
		super.getHttpResultForTag(tag, result);
	}

	@Override
	protected void httpError(String tag) {
		// Only the dialog is handled here; the error itself goes to the base class first.
		super.httpError(tag);
		if (!isFinishing() && lodingDialog != null) {
			lodingDialog.dismiss();
		}
	}
}
