/*
 * Lets the user write a diary entry with text and at most one kind of attachment (a set of gallery
 * images, one recorded video or one audio clip) and posts it to the diary service. Picker and
 * recorder screens return their results through onActivityResult, which sets isFileType and shows
 * the matching preview. The done button then either posts text directly through setHttpData or
 * first uploads the file(s) with setPostFile and uploadMethod, whose success callback chains the
 * next image upload or hands the returned URL to setHttpData. The server's reply arrives by tag in
 * getHttpResultForTag, which closes the screen on success.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.Activity_Login;
import ixtetro.qiwo.com.babycare.ixtetro.MediaGalleryActivity;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.SoundRecordingActivity;
import ixtetro.qiwo.com.babycare.ixtetro.VideoPlaybackActivity;
import ixtetro.qiwo.com.babycare.ixtetro.VideoRecorderActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.BitmapCompress;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.FileUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.JSONUtil;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.log.AutoWrapGridView;
import ixtetro.qiwo.com.babycare.log.CheckedMediaItemAdapter;
import ixtetro.qiwo.com.babycare.log.MediaItem;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.cyrorel.custom.library.weight.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * The static mediaItems list and mapImage map outlive any one instance, so every path that leaves
 * the screen normally (back button, successful post) clears both.
 */
@SuppressLint("UseSparseArrays")
public class CreateDaily extends BaseActivity
{
	private static final int DIALOG_CREATE_DAILY = 1000;

	@InjectView(R.id.back)
	ImageButton back;

	@InjectView(R.id.tv_title)
	TextView tv_title;

	@InjectView(R.id.imageButton_kankan)
	ImageButton imageButton_kankan;

	@InjectView(R.id.image)
	ImageButton image;

	@InjectView(R.id.video)
	ImageButton video;

	@InjectView(R.id.audio)
	ImageButton audio;

	@InjectView(R.id.done)
	Button done;

	@InjectView(R.id.content)
	EditText content;

	@InjectView(R.id.mGridView)
	AutoWrapGridView mGridView;

	@InjectView(R.id.ib_add_view)
	ImageButton ib_add_view;
	@InjectView(R.id.ib_add_emoji)
	ImageButton ib_add_emoji;
	@InjectView(R.id.linear)
	LinearLayout parent;

	/**
	 * Shared, static selection of gallery images; it is replaced wholesale by the gallery result,
	 * by the adapter's handler2 messages and by adapter.getListData() on submit.
	 */
	public static ArrayList<MediaItem> mediaItems = new ArrayList<>();
	CheckedMediaItemAdapter adapter;
	String body;
	/**
	 * Server URLs collected one per uploaded image, in upload order, then joined for the imgurl
	 * field.
	 */
	ArrayList<String> imagePathList = new ArrayList<>();
	String[] imageThumbUrls, imageUrls;
	/**
	 * Sent as "0" or "1" in the is_public field; toggled by imageButton_kankan.
	 */
	int is_public = 0;
	/**
	 * Counts images still to upload: set to the list size on submit and decremented in each
	 * upload's onStart, so it reaches 0 once the last upload has begun.
	 */
	int imageIndex = 0;

	public static HashMap<Long, Integer> mapImage = new HashMap<Long, Integer>();
	@InjectView(R.id.ib_pay_audio)
	ImageButton ib_pay_audio;

	String videoPath, audioPath, audioTime;
	long audioDuration;
	/**
	 * 0 means text only; each picker result overwrites it, so only the most recently chosen kind
	 * of media is submitted.
	 */
	int isFileType = 0;// 多媒体类型
	// 1上传视频,2上传图片,3上传录音
	@InjectView(R.id.layout_video)
	LinearLayout layout_video;
	@InjectView(R.id.layout_audio)
	LinearLayout layout_audio;
	@InjectView(R.id.btn_audio_delete)
	Button btn_audio_delete;
	@InjectView(R.id.ib_video_delete)
	ImageButton ib_video_delete;
	@InjectView(R.id.iv_video_thumb)
	ImageView iv_video_thumb;
	@InjectView(R.id.tv_audio_time)
	TextView tv_audio_time;

	/**
	 * Created lazily on the first upload start and reused for every later upload; dismissed by the
	 * error paths and by the final post result.
	 */
	LoadingDialog lodingDialog=null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_diary);
		
	}

	@Override
	protected void initView()
	{
		tv_title.setText(R.string.create_daily);

		back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The static state is cleared here so a later CreateDaily does not start with this
				// entry's images.
				if(mediaItems!=null)
				{
					mediaItems.clear();
				}
				mapImage.clear();
				CreateDaily.this.finish();
			}

		});
		imageButton_kankan.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Each tap swaps both the icon and the value, keeping them in step.
				if (is_public == 1)
				{
					imageButton_kankan.setImageResource(R.drawable.icon_no_);
					is_public = 0;
				}
				else
				{
					imageButton_kankan.setImageResource(R.drawable.icon_yes_);
					is_public = 1;
				}
			}
		});
		image.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View attach)
			{
				// Request code 703 is matched in onActivityResult; media_type 601 and the ids of
				// images already chosen are passed to the gallery.
				Intent intent = new Intent(CreateDaily.this, MediaGalleryActivity.class);
				intent.putExtra("media_type", 601);
				if (mediaItems != null && mediaItems.size() > 0)
				{
					long[] ids = new long[mediaItems.size()];
					for (int i = 0; i < mediaItems.size(); i++)
					{
						ids[i] = mediaItems.get(i).getId();
					}
					intent.putExtra("media_ids", ids);
				}
				startActivityForResult(intent, 703);
			}
		});

		// 录制视频
		video.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(CreateDaily.this, VideoRecorderActivity.class);
				startActivityForResult(intent, 704);

			}
		});

		// 录制音频
		audio.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(CreateDaily.this, SoundRecordingActivity.class);
				startActivityForResult(intent, 705);
			}
		});

		done.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Text is trimmed, so input of only spaces counts as empty.
				body = content.getText().toString().trim();
				// Text-only entries need a non-empty body; entries with media are uploaded even
				// with empty text.
				if (isFileType == 0)
				{
					if (Utils.isNotNull(body))
					{
						// Disabled to block a second submit; httpError and getHttpResultForTag
						// re-enable it.
						done.setEnabled(false);
						setHttpData(null);
					}
					else
					{
						GToast.show(CreateDaily.this, R.string.daily_null);
					}
				}
				else
				{
					switch (isFileType)
					{
					case 1:
						setPostFile(videoPath);
						break;
					case 2:
						// The adapter's list is taken as the source because the user may have
						// removed images from the grid since picking them.
						mediaItems = adapter.getListData();
						if (mediaItems != null && mediaItems.size() > 0)
						{
							imagePathList.clear();
							// Uploads start from the last item and walk backwards: with 3 images,
							// index 2 is sent first, onStart drops imageIndex to 2, the next call
							// sends index 1, then index 0, and when imageIndex is 0 after a
							// success all three URLs are posted.
							imageIndex = mediaItems.size();
							LogUtils.e(imageIndex+":--------上传日志图片--------:");
							setPostFile(mediaItems.get(imageIndex-1).getData());
						}
						else
						{
							// An empty image list falls back to a text-only post.
							setHttpData(null);
						}
						break;
					case 3:
						setPostFile(audioPath);
						break;

					}
				}

			}
		});

		btn_audio_delete.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clearing isFileType makes the next submit a text-only post.
				isFileType = 0;
				audioPath = null;
				layout_audio.setVisibility(View.GONE);
			}
		});

		ib_video_delete.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				isFileType = 0;
				videoPath = null;
				layout_video.setVisibility(View.GONE);
			}
		});

		/*** 弹框 */
		ib_add_view.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Shows the chooser built by createkk through onCreateDialog.
				showDialog(DIALOG_CREATE_DAILY);
			}
		});
		// 表情按钮暂无操作
		ib_add_emoji.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
			}
		});
		parent.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				// The difference between the root view and this layout grows when the window is
				// resized, for example by an on-screen keyboard; above 150 px the image grid is
				// hidden. Example: root 1920 and layout 1100 give 820, so the grid is hidden.
				int heightDiff = parent.getRootView().getHeight() - parent.getHeight();
				LogUtils.d("view", "get height:" + heightDiff);
				if (heightDiff > 150)
				{
					if (mGridView != null) mGridView.setVisibility(View.GONE);
				}
				else
				{
					if (mGridView != null) mGridView.setVisibility(View.VISIBLE);
				}
			}
		});

		iv_video_thumb.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (videoPath != null)
				{
					Intent intent = new Intent(CreateDaily.this, VideoPlaybackActivity.class);
					intent.putExtra("video_path", videoPath);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Builds a multipart request carrying the user id, token and the file, then picks the upload
	 * endpoint from isFileType: 1 video, 2 image, anything else audio.
	 */
	private void setPostFile(String filePath)
	{
		LogUtils.e("====daily====要上传的文件：" + filePath);
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", DeviceMessage.getInstance().getUid(this) + "");
		params.addBodyParameter("token", DeviceMessage.getInstance().getToken(this));
		// Large images are checked and possibly compressed before the file is attached, so the
		// check must stay ahead of the addBodyParameter call.
		if (isFileType == 2)
		{
			getImageSize(filePath);
		}

		// The content type passed with the file comes from FileUtils.getFileType on its path.
		params.addBodyParameter("upload_file", new File(filePath), FileUtils.getFileType(filePath));
		if (isFileType == 1)
		{
			uploadMethod(params, "https://api.diary-service.example/v1/api/diary/upload/videoUpload");
		}
		else if (isFileType == 2)
		{
			uploadMethod(params, "https://api.diary-service.example/v1/api/diary/upload/imgupload");
		}
		else
		{
			uploadMethod(params, "https://api.diary-service.example/v1/api/diary/upload/audioUpload");

		}
	}

	/**
	 * Reads the file's size through available(); files over 2,000,000 bytes are handed to
	 * BitmapCompress.compressForDiDi. Read errors are only logged, and the upload goes ahead
	 * either way.
	 */
	private void getImageSize(String imagePath)
	{
		if (imagePath != null)
		{
			try
			{
				InputStream inStream = new FileInputStream(imagePath);
				LogUtils.e(imagePath + "__这张图片大小：" + inStream.available());
				if (inStream.available() > 2000000)
				{
					if (BitmapCompress.compressForDiDi(CreateDaily.this, imagePath))
					{
					}
					else
					{
						inStream.close();
					}
				}
			}
			catch (IOException e)
			{
				LogUtils.e(e.getMessage());
			}
		}
	}

	/**
	 * Sends one POST and drives the multi-step flow from its callbacks: success either starts the
	 * next image upload or calls setHttpData, while every failure path dismisses the loading
	 * dialog, re-enables done and shows upload_file_error.
	 */
	public void uploadMethod(RequestParams params, String uploadHost)
	{
		LogUtils.e("文件上传地址：" + uploadHost);
		// 60000 is passed to the HttpUtils constructor and applies to this single request.
		HttpUtils http = new HttpUtils(60000);
		http.send(HttpMethod.POST, uploadHost, params, new RequestCallBack<String>()
		{
			@Override
			public void onStart()
			{
				LogUtils.e("开始上传图片..."+imageIndex);
				// The dialog is not shown on a finishing activity; the imageIndex decrement sits
				// inside this check as well.
				if (!isFinishing())
				{
					if (lodingDialog == null)
					{
						lodingDialog = new LoadingDialog(CreateDaily.this);
						lodingDialog.setDialogText(getString(R.string.upload_img_hint));
					}
	
					lodingDialog.show();
					if (isFileType == 2)
					{
						// Decrementing here, at the start of each image upload, is what lets
						// onSuccess use imageIndex both as the stop test (0) and to find the next
						// item (imageIndex - 1).
						imageIndex--;
					}
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
				if (isUploading)
				{
					LogUtils.e("upload: " + current + "/" + total);
				}
				else
				{
					LogUtils.e("reply: " + current + "/" + total);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				LogUtils.e("上传文件返回: " + responseInfo.result);
				if (responseInfo.result != null)
				{
					try
					{
						// The reply is expected to hold a _status map with a numeric _code and, on
						// success, a data map with video_path, img_url or audio_path for the
						// matching upload type.
						HashMap<String, Object> getJson = (HashMap<String, Object>) JSONUtil.parseJsonResponse(responseInfo.result);
						if (getJson != null && Utils.isNotNull(getJson))
						{
							if (getJson.get("_status") != null)
							{
								HashMap<String, Object> getStatus = (HashMap<String, Object>) getJson.get("_status");
								if (Integer.parseInt(getStatus.get("_code").toString()) == 200)
								{
									HashMap<String, Object> getData = (HashMap<String, Object>) getJson.get("data");
									if (isFileType == 1)
									{
										setHttpData(getData.get("video_path").toString().trim());
									}
									else if (isFileType == 2)
									{
										LogUtils.e(imageIndex+"====imagePathList======" + imagePathList.toString());
										// The URL is added before the index test, so on the last
										// success the list is already complete when it is posted.
										imagePathList.add(getData.get("img_url").toString().trim());
										if(imageIndex == 0)
										{
											// The list's toString form, such as "[u1, u2]", is
											// passed here; setHttpData strips the brackets.
											setHttpData(imagePathList.toString());
										}
										else
										{
											// The next upload is started only from this success
											// callback, so images go up strictly one at a time.
											setPostFile(mediaItems.get(imageIndex-1).getData());
										}
									}
									else
									{
										setHttpData(getData.get("audio_path").toString().trim());
									}
								}
								else if (Integer.parseInt(getStatus.get("_code").toString()) == 3114)
								{
									GToast.show(CreateDaily.this, R.string.token_timeout);
									IntentUtils.startActivity(CreateDaily.this, Activity_Login.class);
									CreateDaily.this.finish();
								}
								else
								{
									if (!isFinishing())
									{
										if (lodingDialog != null)
										{
											lodingDialog.dismiss();
										}
										done.setEnabled(true);
										GToast.show(CreateDaily.this, R.string.upload_file_error);
									}
								}
							}
							else
							{
								if (!isFinishing())
								{
									if (lodingDialog != null)
									{
										lodingDialog.dismiss();
									}
									done.setEnabled(true);
									GToast.show(CreateDaily.this, R.string.upload_file_error);
								}
							}
						}
						else
						{
							if (!isFinishing())
							{
								if (lodingDialog != null)
								{
									lodingDialog.dismiss();
								}
								done.setEnabled(true);
								GToast.show(CreateDaily.this, R.string.upload_file_error);
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						if (!isFinishing())
						{
							if (lodingDialog != null)
							{
								lodingDialog.dismiss();
							}
							done.setEnabled(true);
							GToast.show(CreateDaily.this, R.string.upload_file_error);
						}
					}
				}
				else
				{
					if (!isFinishing())
					{
						if (lodingDialog != null)
						{
							lodingDialog.dismiss();
						}
						done.setEnabled(true);
						GToast.show(CreateDaily.this, R.string.upload_file_error);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				// A failed image upload stops the chain; the next submit clears imagePathList and
				// restarts from the full list.
				LogUtils.e(error.getExceptionCode() + "======上传失败======" + msg);
				if (!isFinishing())
				{
					if (lodingDialog != null)
					{
						lodingDialog.dismiss();
					}
					done.setEnabled(true);
					GToast.show(CreateDaily.this, R.string.upload_file_error);
				}
				if (isFileType == 2)
				{
					if (imageIndex == 0)
					{
						LogUtils.e("====imagePathList.toString()======" + imagePathList.toString());
					}
				}

			}
		});
	}

	/**
	 * Builds the diary-add request from the device's user, token and baby ids, the body text, the
	 * visibility flag and the uploaded file URL, using the field name that matches isFileType.
	 */
	private void setHttpData(String fileUrl)
	{
		setIsNeedLoadPressdialog(false);
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("userid", DeviceMessage.getInstance().getUid(this));
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		heads.put("babyid", DeviceMessage.getInstance().getEntity_Id(this));
		heads.put("title", "daily_title");
		heads.put("content", body);
		if (isFileType == 1)
		{
			heads.put("videourl", fileUrl);
		}
		else if (isFileType == 2)
		{
			if (fileUrl != null && Utils.isNotNull(fileUrl))
			{
				// Removes the first and last characters of the list string, so "[u1, u2]" becomes
				// "u1, u2".
				heads.put("imgurl", fileUrl.substring(1, fileUrl.length() - 1));
			}

		}
		else if (isFileType == 3)
		{
			// The audio path also sends the duration text returned by the recorder.
			heads.put("voiceurl", fileUrl);
			heads.put("voicetime", audioTime);
		}
		heads.put("is_public", is_public + "");

		String nickName = DeviceMessage.getInstance().getUserNickName(this);
		// With no stored nickname, one is formatted from the baby's name and the user's relation
		// through the _of_ string resource.
		if (nickName == null || !Utils.isNotNull(nickName))
		{
			nickName = getString(R.string._of_, DeviceMessage.getInstance().getBaby_Name(this),
					DeviceMessage.getInstance().getBaby_Relation(this));
		}

		heads.put("nickname", nickName);
		heads.put("avatar", DeviceMessage.getInstance().getUserImage(this));
		// The tag ties this request to the check in getHttpResultForTag.
		httpResquest(httpTag[0], "https://api.diary-service.example/v1/api/diary/add", heads);

	}

	/**
	 * Single-element tag array; index 0 is the tag of the diary-add request.
	 */
	private String[] httpTag = { "CreateDaily" };

	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result)
	{
		if (httpTag[0].equals(tag))
		{
			HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
			
			if (!isFinishing())
			{
				if (lodingDialog != null)
				{

					lodingDialog.dismiss();
				}
			}
			// Done is re-enabled for any reply code; only 200 clears the static state, returns
			// 1003 to the caller and closes the screen.
			done.setEnabled(true);
			if (Integer.parseInt(getStatus.get("_code").toString()) == 200)
			{
				if(mediaItems!=null)
				{
					mediaItems.clear();
				}
				mapImage.clear();
				GToast.show(CreateDaily.this, R.string.submit_ok);
				setResult(1003);
				CreateDaily.this.finish();
			}
		}
		// The base class still receives every result, including this one.
		super.getHttpResultForTag(tag, result);
	}

	@Override
	protected void httpError(String tag)
	{
		super.httpError(tag);
		if (!isFinishing())
		{
			if (lodingDialog != null)
			{

				lodingDialog.dismiss();
			}
		}
		done.setEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.e(requestCode + "=====返回Daily====" + resultCode);
		// Results without data are ignored, so cancelling a picker leaves the current attachment
		// in place.
		if (data != null)
		{
			switch (requestCode)
			{
			case 703:
				// Picking images replaces any video or audio choice: the type changes and the
				// other previews are hidden.
				isFileType = 2;

				mediaItems = data.getParcelableArrayListExtra("checked_media");
				LogUtils.e("11111111选择图片完成》》》》》》》》》》》》" + mediaItems.size());
				mGridView.setVisibility(View.VISIBLE);
				layout_video.setVisibility(View.GONE);
				layout_audio.setVisibility(View.GONE);
				for (int i = 0; i < mediaItems.size(); i++)
				{
					LogUtils.e(i + "=====返回的图片222======" + mediaItems.get(i).getData());
				}
				// A new adapter is built on each pick; it gets handler2 so it can report changes
				// to the list.
				adapter = new CheckedMediaItemAdapter(this, R.layout.checked_media_grid_image_cell, mediaItems,
						mGridView, handler2);
				mGridView.setAdapter(adapter);

				break;
			case 704:
				// The video result is accepted only when the recorder returns result code 704.
				if (resultCode == 704 && data != null)
				{
					isFileType = 1;
					videoPath = data.getStringExtra("video_path");
					LogUtils.e("----视频--videoPath:" + videoPath);
					if (videoPath != null)
					{
						mGridView.setVisibility(View.GONE);
						layout_video.setVisibility(View.VISIBLE);
						layout_audio.setVisibility(View.GONE);
						// A thumbnail of the MINI_KIND size is made from the file for the preview.
						Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
								MediaStore.Images.Thumbnails.MINI_KIND);
						iv_video_thumb.setImageBitmap(bitmap);
					}
				}
				break;
			case 705:
				if (data != null)
				{
					isFileType = 3;
					audioPath = data.getStringExtra("audio_path");
					// Duration defaults to 0 when the extra is missing; only audioTime is shown
					// and sent.
					audioDuration = data.getLongExtra("audio_duration", 0);
					audioTime = data.getStringExtra("audio_time");
					LogUtils.e(audioTime + "-------" + audioDuration + "----录音--audioPath:" + audioPath);
					if (audioPath != null)
					{
						mGridView.setVisibility(View.GONE);
						layout_video.setVisibility(View.GONE);
						layout_audio.setVisibility(View.VISIBLE);
						tv_audio_time.setText(audioTime);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Receives the updated image list from the adapter as msg.obj; when it becomes empty the entry
	 * falls back to text only.
	 */
	Handler handler2 = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			mediaItems = (ArrayList<MediaItem>) msg.obj;
			LogUtils.e("---------shanxss---" + msg.toString());
			if (mediaItems.size() == 0)
			{
				isFileType = 0;
			}
		}

	};

	/**
	 * Builds the chooser dialog sized to the full display width and height and anchored to the
	 * bottom.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case DIALOG_CREATE_DAILY:
			dialog = new Dialog(this, R.style.MyDialog_Fullscreen);
			dialog.setContentView(createkk());

			Window dialogWindow = dialog.getWindow();
			LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.BOTTOM);
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			lp.height = display.getHeight(); 
			lp.width = display.getWidth(); 
			dialogWindow.setAttributes(lp);
			break;
		}
		return dialog;
	}

	/** 创建选择视频、图片、录音的弹框视图 */
	private View createkk()
	{
		View productView = LayoutInflater.from(this).inflate(R.layout.dialog_view_create_daily, null);
		Button btn_vedio = (Button) productView.findViewById(R.id.btn_vedio);
		Button btn_camera = (Button) productView.findViewById(R.id.btn_camera);
		Button btn_audio = (Button) productView.findViewById(R.id.btn_audio);
		Button btn_cancel = (Button) productView.findViewById(R.id.btn_cancel);

		btn_vedio.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Each button removes the dialog rather than dismissing it, so onCreateDialog
				// builds a fresh one on the next showDialog call.
				removeDialog(DIALOG_CREATE_DAILY);
				Intent intent = new Intent(CreateDaily.this, VideoRecorderActivity.class);
				// Unlike the toolbar video button, this path passes type "1" to the recorder.
				intent.putExtra("type", "1");
				startActivityForResult(intent, 704);
			}
		});

		btn_camera.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				removeDialog(DIALOG_CREATE_DAILY);
				
				// Nine images is the limit here; at nine only a toast is shown and the gallery is
				// not opened.
				if(adapter!=null&&adapter.getListData().size()==9)
					{
						GToast.show(getApplicationContext(),R.string.image_count_max);
					}
					else
					{
						Intent intent = new Intent(CreateDaily.this, MediaGalleryActivity.class);
						intent.putExtra("media_type", 601);
						if (mediaItems != null && mediaItems.size() > 0)
						{
							long[] ids = new long[mediaItems.size()];
							for (int i = 0; i < mediaItems.size(); i++)
							{
								ids[i] = mediaItems.get(i).getId();
							}
							intent.putExtra("media_ids", ids);
						}
						startActivityForResult(intent, 703);
					}

			}
		});
		btn_audio.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				removeDialog(DIALOG_CREATE_DAILY);
				Intent intent = new Intent(CreateDaily.this, SoundRecordingActivity.class);
				startActivityForResult(intent, 705);
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				removeDialog(DIALOG_CREATE_DAILY);
			}
		});

		return productView;
	}

}
