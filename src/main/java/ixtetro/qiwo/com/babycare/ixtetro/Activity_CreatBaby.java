/*
 * Runs the form for creating a baby profile. The form takes a name, a birth date and time, a
 * relation, a gender, a blood type and an optional avatar. The avatar comes from the camera or the
 * gallery: it is cropped, saved, shown as a circle and uploaded, and the upload's reply sets the
 * avatar field. addBaby checks the form and starts an Event_Baby_Add_Data worker thread, which
 * gets the current avatar value, so an upload still running at that moment is not sent. The worker
 * reports back through handler, whose msg.what picks the next screen: the device binding step or
 * the main screen.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.Event_Baby_Add_Data;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.handler.BabyEventHandler;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.globle.ConstantGloble;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.transform.CircleTransform;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.FileUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.JSONUtil;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.models.Baby;
import ixtetro.qiwo.com.babycare.ui.Details_Image_Dialog;
import ixtetro.qiwo.com.babycare.util.DatepickerDialogUtil;
import ixtetro.qiwo.com.babycare.util.TimePickerDialogUtil;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyrorel.custom.library.weight.LoadingDialog;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;

public class Activity_CreatBaby extends BaseActivity implements OnClickListener {

	private final static String Tag = "Activity_CreatBaby";
	private TextView Experience;
	private ImageView create_baby_back;
	private LinearLayout create_baby_boy;
	private LinearLayout create_baby_girl;
	private ImageView create_baby_boy_image;
	private ImageView create_baby_girl_image;
	private EditText create_baby_name;
	private EditText create_baby_birth;
	private EditText create_baby_time;
	private TextView create_baby_relation;
	private Button create_baby_btn;

	private TextView Blood_A;
	private TextView Blood_B;
	private TextView Blood_AB;
	private TextView Blood_O;
	/**
	 * Codes 1 to 4 stand for A, B, AB and O; setBlood stores one in BloodDate, and addBaby turns
	 * it into the letter string it sends.
	 */
	private final int BloodACode = 1;
	private final int BloodBCode = 2;
	private final int BloodABCode = 3;
	private final int BloodOCode = 4;

	private int Baby_gender = 0; // 0 未选 1 男 2 女
	/**
	 * Zero means no blood type has been tapped yet, and addBaby refuses to submit while it stays
	 * zero.
	 */
	private int BloodDate = 0; // 默认血型值
	/**
	 * Starts from the "Baby_Relation" intent extra, is replaced on screen by the relation picker's
	 * result, and is read again from the text view in addBaby.
	 */
	private String Baby_Relation = null;

	@InjectView(R.id.main)
	LinearLayout layout_main;
	@InjectView(R.id.iv_baby_image)
	ImageView iv_baby_image;
	@InjectView(R.id.layout_baby_detail)
	LinearLayout layout_baby_detail;
	@InjectView(R.id.ib_back)
	ImageButton ib_back;

	/**
	 * addBaby passes one of these two codes to the worker, and handler branches on msg.what being
	 * equal to it.
	 */
	private static final int ADD_BABY_SUCCEED = 101;
	private static final int ADD_BABY_SUCCEED_EXPERIENCE = 102;
	/**
	 * onActivityResult compares this value with resultCode, not requestCode, so the relation
	 * screen must finish with this number as its result code for its answer to be read.
	 */
	public static final int CREATE_BABY_RELATION_CODE = 1153;
	private static final int BOYCODE = 1;
	private static final int GIRLCODE = 2;

	/**
	 * Set by either success branch of handler; after that, leaving through the back key or the
	 * back image reports RESULT_OK to the caller.
	 */
	private boolean addBabySucc = false;

	// 为1时显示返回按钮
	int type = 0;
	/* 1:启动相机并将照片保存到SD卡；2：裁剪相机照片；3：裁剪相册 */
	private static final int CAMERA_WITH_DATA = 2000;
	/**
	 * Request code for cropping a camera shot; onActivityResult reads the crop from
	 * cameraImageUri.
	 */
	private static final int CAMERA_PICK_PHOTO = 2001;
	/**
	 * Request code for a gallery pick that is cropped into imageUri.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 2002;

	/**
	 * Map taken from the "send_data" extra; when it is present, its "type" entry must parse as an
	 * int.
	 */
	HashMap<String, String> intentMap;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The handler is created in a field initializer on the main thread, so this runs on the UI
		// thread even though the worker sends from its own thread. Re-enabling Experience undoes
		// the setEnabled(false) in addBaby.
		public void handleMessage(Message msg) {
			Experience.setEnabled(true);
			// A new baby's id (msg.obj) becomes the stored entity id; the failure code -1 carries none.
			final String entity_id = String.valueOf(msg.obj);
			if (msg.obj != null) DeviceMessage.getInstance().setEntity_Id(
					getApplicationContext(), entity_id);
			switch (msg.what) {
			case (-1): {
				GToast.show(Activity_CreatBaby.this,
						"创建宝宝失败!");
			}
				break;
			case ADD_BABY_SUCCEED: {
				addBabySucc = true;
				// The screens already open (the main screen's baby list) hear of the new baby.
				Baby baby = new Baby();
				// Integer.valueOf throws unless the id in msg.obj is a decimal integer string.
				baby.setId(Integer.valueOf(entity_id));
				BabyEventHandler.getInstance().triggerBabyAdd(baby);

				// Request code 100 makes onActivityResult finish this screen with RESULT_OK once
				// the binding screen returns, whatever that screen's result was.
				startActivityForResult(
						new Intent(Activity_CreatBaby.this,
								Activity_Binding_B_s.class)
								.putExtra("bindingacode", 1)
								.putExtra("babyid", Integer.valueOf(entity_id)),
						100);

				break;
			}
			// The Experience button's path skips device binding and opens the main screen
			// directly.
			case ADD_BABY_SUCCEED_EXPERIENCE: {
				addBabySucc = true;
				BHALDApplication.destructionActivity();
				IntentUtils.startActivity(Activity_CreatBaby.this, Activity_Main.class);
				finish();
				break;
			}
			default: {
				break;
			}
			}
		}
	};
	Details_Image_Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("Tag", Tag);
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_baby);
		addWidget();
	}

	@Override
	protected void initView() {
		// clickListener_image is a field initialized when the object is built, so it is already
		// set when the dialog is built here.
		dialog = new Details_Image_Dialog(this, clickListener_image);
		intentMap = (HashMap<String, String>) getIntent().getSerializableExtra(
				"send_data");
		if (intentMap != null) {
			// Integer.parseInt throws NumberFormatException if the map lacks "type" or holds a
			// non-numeric value.
			type = Integer.parseInt(intentMap.get("type"));
		}
		// Only type 1 makes ib_back visible; any other value leaves the visibility the layout
		// gives it.
		if (type == 1) {
			ib_back.setVisibility(View.VISIBLE);
		}
		ib_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout_baby_detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//点击了头像
				dialog.showAtLocation(layout_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}
	public void addWidget() {
		create_baby_back = (ImageView) findViewById(R.id.create_baby_back);
		create_baby_boy_image = (ImageView) findViewById(R.id.create_baby_boy_image);
		create_baby_girl_image = (ImageView) findViewById(R.id.create_baby_girl_image);
		create_baby_name = (EditText) findViewById(R.id.create_baby_name);
		create_baby_birth = (EditText) findViewById(R.id.create_baby_birth);
		create_baby_time = (EditText) findViewById(R.id.create_baby_time);
		create_baby_boy = (LinearLayout) findViewById(R.id.create_baby_boy);
		create_baby_girl = (LinearLayout) findViewById(R.id.create_baby_girl);
		create_baby_relation = (TextView) findViewById(R.id.create_baby_relation);

		Experience = (TextView) findViewById(R.id.Experience);
		Blood_A = (TextView) findViewById(R.id.blood_A);
		Blood_B = (TextView) findViewById(R.id.blood_B);
		Blood_AB = (TextView) findViewById(R.id.blood_AB);
		Blood_O = (TextView) findViewById(R.id.blood_O);

		create_baby_btn = (Button) findViewById(R.id.create_baby_btn);
		create_baby_btn.setEnabled(true);

		create_baby_birth.setOnClickListener(this);
		create_baby_time.setOnClickListener(this);

		create_baby_boy.setOnClickListener(this);
		create_baby_girl.setOnClickListener(this);
		create_baby_btn.setOnClickListener(this);
		create_baby_back.setOnClickListener(this);
		create_baby_relation.setOnClickListener(this);

		Blood_A.setOnClickListener(this);
		Blood_B.setOnClickListener(this);
		Blood_AB.setOnClickListener(this);
		Blood_O.setOnClickListener(this);
		Experience.setOnClickListener(this);

		Baby_Relation = getIntent().getStringExtra("Baby_Relation");
		// When the extra is absent, TextView treats the null text as empty, so addBaby then
		// refuses the relation.
		create_baby_relation.setText(Baby_Relation);
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key still falls through to the default handling below, which closes the
			// screen; this only adds the OK result.
			if (addBabySucc) {
				setResult(RESULT_OK);
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.create_baby_back:
			if (addBabySucc) {
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.create_baby_birth:
			// The picker writes the chosen date into create_baby_birth, which addBaby later trims
			// and sends.
			DatepickerDialogUtil dateTimePicKDialog = new DatepickerDialogUtil(
					this, "");
			dateTimePicKDialog.dateTimePicKDialog(create_baby_birth);
			break;

		case R.id.create_baby_time:
			TimePickerDialogUtil timepickerDialog = new TimePickerDialogUtil(
					this, "");
			timepickerDialog.dateTimePicKDialog(create_baby_time);
			break;

		case R.id.create_baby_boy:
			setGender(BOYCODE);
			break;
		case R.id.create_baby_girl:
			setGender(GIRLCODE);
			break;

		case R.id.blood_A:
			setBlood(BloodACode);
			break;
		case R.id.blood_B:
			setBlood(BloodBCode);
			break;
		case R.id.blood_AB:
			setBlood(BloodABCode);
			break;
		case R.id.blood_O:
			setBlood(BloodOCode);
			break;

		case R.id.create_baby_relation:
			startActivityForResult(new Intent(Activity_CreatBaby.this,
					Activity_CreatBaby_Relation.class).putExtra(
					"Activity_CreatBaby_Relation", "1"),
					CREATE_BABY_RELATION_CODE);
			break;
		case R.id.create_baby_btn:
			addBaby(ADD_BABY_SUCCEED);
			break;

		case R.id.Experience:
			addBaby(ADD_BABY_SUCCEED_EXPERIENCE);
			break;
		}
	}

	String avatar;
	/**
	 * Checks run in a fixed order (name, birth date, time, relation, blood type), and the first
	 * empty one shows its own toast and stops. Gender is not checked, so 0 is passed on when no
	 * gender was tapped. The time field is tested without trimming, so text made only of spaces
	 * passes. For example, name "Tom", a filled date and time, relation "Mum" and BloodDate 4 send
	 * blood "O" with the avatar field as it stands, null if no upload has succeeded.
	 */
	public void addBaby(int code) {
		Baby_Relation = create_baby_relation.getText().toString().trim();

		if (!TextUtils.isEmpty(create_baby_name.getText().toString().trim())) {

				if (!TextUtils.isEmpty(create_baby_birth.getText().toString()
						.trim())) {

					if (!TextUtils
							.isEmpty(create_baby_time.getText().toString())) {

						// Baby_Relation was just read from the relation field; an empty one is refused.
						if (!TextUtils.isEmpty(Baby_Relation)) {
							

								if (BloodDate != 0) {
									String blood = "";
									switch (BloodDate) {
									case BloodACode:
										blood = "A";
										break;
									case BloodBCode:
										blood = "B";
										break;
									case BloodABCode:
										blood = "AB";
										break;
									case BloodOCode:
										blood = "O";
										break;
									}

									// Disabling Experience stops a second worker from being
									// started from that button until handler answers;
									// create_baby_btn stays enabled.
									Experience.setEnabled(false);
									// Name and time are sent untrimmed while the birth date is
									// trimmed; code tells the handler which success path to take.
									new Thread(new Event_Baby_Add_Data(
											blood,
											create_baby_time
													.getText()
													.toString(),
											create_baby_name
													.getText()
													.toString()

											,
											create_baby_birth.getText()
													.toString().trim(),
											Baby_Relation, Baby_gender,
											getApplicationContext(), handler,
											code, avatar, 1)).start();
								} else {
									Toast.makeText(
											getApplicationContext(),
											getResources()
													.getString(
															R.string.T_create_baby_d),
											Toast.LENGTH_SHORT).show();
								}

						} else {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.T_create_baby_r),
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.T_create_baby_s),
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.T_create_baby_b),
							Toast.LENGTH_SHORT).show();
				}

		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.T_create_baby_n),
					Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("HandlerLeak")
	public void defaultBG() {

		// Both gender markers are reset to off, so setGender can then light exactly one of them.
		create_baby_boy_image
				.setBackgroundResource(R.drawable.radiobtn_off);

		create_baby_girl_image
				.setBackgroundResource(R.drawable.radiobtn_off);
	}

	@SuppressLint("HandlerLeak")
	public void defaultBloodBG() {

		// All four blood markers are reset, leaving setBlood to light only the chosen one.
		Blood_A.setBackgroundResource(R.drawable.blood_off);
		Blood_B.setBackgroundResource(R.drawable.blood_off);
		Blood_AB.setBackgroundResource(R.drawable.blood_off);
		Blood_O.setBackgroundResource(R.drawable.blood_off);

	}

	/**
	 * Stores the code first, then redraws; a value other than BOYCODE or GIRLCODE is stored but
	 * leaves both markers off.
	 */
	public void setGender(int gender) {

		Baby_gender = gender;

		defaultBG();

		switch (gender) {
		case BOYCODE:
			create_baby_boy_image
					.setBackgroundResource(R.drawable.radiobtn_on);

			break;

		case GIRLCODE:
			create_baby_girl_image
					.setBackgroundResource(R.drawable.radiobtn_on);
			break;

		}

	}

	/**
	 * Same pattern as setGender: the value is stored, every marker is cleared, then the matching
	 * one is lit; an unknown code is kept with nothing lit.
	 */
	public void setBlood(int bloodType) {

		BloodDate = bloodType;

		defaultBloodBG();

		switch (bloodType) {

		case BloodACode:
			Blood_A.setBackgroundResource(R.drawable.blood_on);
			break;

		case BloodBCode:
			Blood_B.setBackgroundResource(R.drawable.blood_on);
			break;

		case BloodABCode:
			Blood_AB.setBackgroundResource(R.drawable.blood_on);
			break;

		case BloodOCode:
			Blood_O.setBackgroundResource(R.drawable.blood_on);
			break;
		}

	}

	public void Next() {

	}

	/**
	 * Returns true for null, for "" and for strings made only of spaces, tabs, CRs and LFs; for
	 * example " \t" gives true and " a" gives false at its second character.
	 */
	public boolean isEmpty(String str) {
		if (str == null || "".equals(str))
			return true;

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * A fixed target for gallery crops; the PHOTO_PICKED_WITH_DATA branch first tries to decode
	 * the picture from this path.
	 */
	private Uri imageUri = IntentUtils
			.getImagePath(ConstantGloble.IMAGE_PATH_BABY);// 拍照保存后,获取大图,然后设置圆角,显示小图
	/**
	 * Holds the raw capture's URI until the crop request is sent, then the crop output's URI,
	 * which the CAMERA_PICK_PHOTO branch decodes.
	 */
	private Uri cameraImageUri = null; //图片
	/**
	 * Passed as both the crop width and the crop height, so avatars are cropped square.
	 */
	private int width = ConstantGloble.IMAGE_USER_WIDTH;

	/**
	 * Serves the two buttons of the avatar dialog; the dialog is dismissed after any click,
	 * including on other views.
	 */
	OnClickListener clickListener_image = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_photo:
				// 拍照成功后保存并返回
				cameraImageUri = IntentUtils.getPath();
				IntentUtils.doTakePhoto(Activity_CreatBaby.this,
						cameraImageUri, CAMERA_WITH_DATA);// 用户点击了从相机获取
				break;
			case R.id.btn_pick_photo:
				// 设置剪切
				IntentUtils.doPickPhotoFromGallery(Activity_CreatBaby.this,
						imageUri, width, width, PHOTO_PICKED_WITH_DATA);// 从相册中去获取
				break;
			default:
				break;
			}
			dialog.dismiss();
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.e("", "requestCode:" + requestCode + "   resultCode:"
				+ resultCode);
		// Return from the device binding step started by handler; the rest of this method still
		// runs after finish().
		if (requestCode == 100) {// 绑定设备页面返回
			setResult(RESULT_OK);
			finish();
		}

		if (resultCode == CREATE_BABY_RELATION_CODE) {

			// data and its extras must be present here, because a null data would throw before the
			// relation is read.
			Bundle bundle = data.getExtras();

			String Baby_Relation_result = bundle
					.getString("Activity_CreatBaby_Relation");
			create_baby_relation.setText(Baby_Relation_result);

		} else {
			Bitmap photo;
			switch (requestCode) {

			case CAMERA_WITH_DATA:
				// Cropping takes two steps: the capture is cropped into a new outUri, and
				// cameraImageUri is moved to outUri only after the old URI has been passed as the
				// crop source.
				if (resultCode == RESULT_OK) {
					addCameraImage(cameraImageUri);
					Uri outUri = IntentUtils.getPath();
					// 裁剪相机照片
					IntentUtils.doTakePhoto(this, cameraImageUri, outUri,
							width, width, CAMERA_PICK_PHOTO);
					cameraImageUri = outUri;
				}
				break;
			case CAMERA_PICK_PHOTO:
				if (cameraImageUri != null) {
					// The file is decoded even when the crop was cancelled, but only an OK result
					// goes on to be saved and uploaded; a missing file decodes to null, which
					// getPhotoImage ignores.
					photo = BitmapFactory.decodeFile(cameraImageUri.getPath());
					if (resultCode == RESULT_OK) {
						getPhotoImage(cameraImageUri.getPath(), photo);
					}
				}

				break;
			case PHOTO_PICKED_WITH_DATA:// 调用Gallery返回的

				if (resultCode == RESULT_OK) {
					if (imageUri != null) {
						addCameraImage(cameraImageUri);
						photo = BitmapFactory
								.decodeFile(imageUri.getPath());
						// If nothing can be decoded at imageUri, the path behind the returned
						// content URI is used instead, which needs data to be non-null.
						if (photo != null) {
							getPhotoImage(imageUri.getPath(), photo);

						} else {
							String pickPath = getPickPhotoPath(data.getData());
							photo = BitmapFactory.decodeFile(pickPath);
							getPhotoImage(pickPath, photo);
						}
					}

				}
				break;
			}

		}
	}
	private LoadingDialog lodingDialog = null;
	/**
	 * 获取照片,并且保存
	 * 
	 * @param photo
	 */
	private void getPhotoImage(String fileStr, Bitmap photo) {
		if (photo != null) {
			// 保存到文件
			boolean isSave = Utils.saveMyBitmap(Activity_CreatBaby.this, photo,
					fileStr);
			LogUtils.e("保存头像：" + isSave);
			if (isSave) {
				CircleTransform transform = new CircleTransform();
				iv_baby_image.setImageBitmap(transform.transform(photo));
				setHttpImage(fileStr);
			}
		}
	}
	private void setHttpImage(String filePath) {
		// Builds a multipart body with the user id, the token and the image file, whose content
		// type FileUtils works out from the path.
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", DeviceMessage
				.getInstance().getUid(this) + "");
		params.addBodyParameter("token", DeviceMessage.getInstance()
				.getToken(this));
		params.addBodyParameter("upload_file", new File(filePath),
				FileUtils.getFileType(filePath));
		uploadMethod(params, "https://upload.example/v1/api/diary/upload/imgupload");
	}
	/**
	 * 上传文件的方法
	 * @param params
	 * @param uploadHost
	 */
	public void uploadMethod(final RequestParams params, String uploadHost) {
		LogUtils.e("文件上传地址：" + uploadHost);
		// 10 * 6000 gives 60000, the timeout value handed to HttpUtils.
		HttpUtils http = new HttpUtils(10 * 6000);
		http.send(HttpRequest.HttpMethod.POST,
				uploadHost,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						LogUtils.e("开始上传图片...");

						// The loading dialog is built once and reused for later uploads, and is
						// not shown while the activity is finishing.
						if (!isFinishing()) {
							if (lodingDialog == null) {
								lodingDialog = new LoadingDialog(
										Activity_CreatBaby.this);
								lodingDialog
										.setDialogText(getString(R.string.upload_img_hint3));
							}
							lodingDialog.show();
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Progress is only logged; isUploading tells sending the body apart from
						// reading the reply.
						if (isUploading) {
							LogUtils.e("upload: " + current + "/" + total);
						} else {
							LogUtils.e("reply: " + current + "/" + total);
						}
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						if (!isFinishing() && lodingDialog != null) {
							lodingDialog.dismiss();
						}
						LogUtils.e("上传文件返回: " + responseInfo.result);
						// A good reply has _status._code 200 and a data map, and the avatar is
						// img_base_url followed by img_url with every space removed. For example,
						// "img/" and "x 1.png" give "img/x1.png". Every other outcome shows
						// upload_file_error and keeps the previous avatar.
						if (responseInfo.result != null) {
							try {
								HashMap<String, Object> getJson = (HashMap<String, Object>) JSONUtil
										.parseJsonResponse(responseInfo.result);
								if (getJson != null
										&& Utils.isNotNull(getJson)) {
									if (getJson.get("_status") != null) {
										HashMap<String, Object> mapStatus = (HashMap<String, Object>) getJson
												.get("_status");
										if (Integer.parseInt(mapStatus
												.get("_code").toString()) == 200) {
											HashMap<String, Object> getData = (HashMap<String, Object>) getJson
													.get("data");
											avatar = getData.get("img_base_url")
													+ getData.get("img_url")
															.toString();
											avatar = avatar.replace(" ", "");
											
										} else {
											GToast.show(
													Activity_CreatBaby.this,
													R.string.upload_file_error);
										}
									} else {
										GToast.show(
												Activity_CreatBaby.this,
												R.string.upload_file_error);
									}

								} else {
									GToast.show(
											Activity_CreatBaby.this,
											R.string.upload_file_error);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								GToast.show(
										Activity_CreatBaby.this,
										R.string.upload_file_error);
							}
						} else {
							GToast.show(Activity_CreatBaby.this,
									R.string.upload_file_error);
						}

					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						// On failure the dialog is closed and the error toast shown, and avatar
						// keeps its previous value, so addBaby sends the older URL or null.
						LogUtils.e(error.getExceptionCode()
								+ "======上传失败======" + msg);
						if (!isFinishing() && lodingDialog != null) {
							lodingDialog.dismiss();
						}
						GToast.show(Activity_CreatBaby.this,
								R.string.upload_file_error);
					}
				});
	};
}
