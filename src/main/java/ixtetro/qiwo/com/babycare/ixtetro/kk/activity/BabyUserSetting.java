/*
 * Runs a form that creates or edits one baby profile: name, birthday, birth time, relation, blood
 * type, gender and avatar. An avatar goes through camera or gallery, a square crop, a local save
 * and a multipart upload, and the upload's reply sets the avatar field. Saving validates the form
 * and runs update_baby on a background thread, which answers through the handler. Fields such as
 * bb_id, avatar, BloodDate and type carry state between these paths, so an upload must finish
 * before saving for its URL to be sent.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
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

import ixtetro.qiwo.com.babycare.Thread.update_baby;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_Binding_B_s;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_CreatBaby_Relation;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_Main;
import ixtetro.qiwo.com.babycare.ixtetro.R;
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
import ixtetro.qiwo.com.babycare.common.BHALD_Common;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.handler.BabyEventHandler;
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
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the blood, gender, date, time and relation views all share
 * one onClick dispatch keyed by view id.
 */
public class BabyUserSetting extends BaseActivity implements OnClickListener{
	
	/**
	 * Mode flag. The default 0 is create mode, and 1 is edit mode, set only when a Baby extra
	 * arrives. It picks the visible buttons and what a successful save does.
	 */
	int type=0;
	@InjectView(R.id.layout_baby_detail)
	LinearLayout layout_baby_detail;
	@InjectView(R.id.iv_baby_image)
	ImageView iv_baby_image;
	@InjectView(R.id.btn_save)
	Button btn_save;
	@InjectView(R.id.btn_bing_device)
	Button btn_bing_device;
	@InjectView(R.id.btn_save_next)
	Button btn_save_next;
	@InjectView(R.id.ib_back)
	ImageButton ib_back;
	@InjectView(R.id.tv_title)
	TextView tv_title;
	@InjectView(R.id.main)
	LinearLayout layout_main;
	
	/**
	 * Id of the baby being edited. It stays 0 in create mode and is sent both to the binding
	 * screen and to update_baby.
	 */
	int bb_id=0;
	int bb_uid=0;
	/**
	 * Avatar URL. It starts empty, is filled from the incoming Baby, is replaced after a
	 * successful upload, and is sent with every save.
	 */
	String avatar="";
	/**
	 * Copied from the incoming Baby and written back unchanged into the Baby returned after a
	 * save.
	 */
	int flag=0;
	
	EditText baby_birthday,baby_name,create_baby_time;
	Details_Image_Dialog dialog;
	
	/**
	 * Gender code, 0 when none is chosen. Saving does not check it, so 0 can be sent.
	 */
	private int Baby_gender = 0;
	/**
	 * Selected blood code, 1 to 4 to match the constants below. 0 means none is chosen and blocks
	 * saving.
	 */
	private int BloodDate=0;
	private final int BloodACode = 1;
	private final int BloodBCode = 2;
	private final int BloodABCode = 3;
	private final int BloodOCode = 4;
	TextView blood_A,blood_B,blood_AB,blood_O,create_baby_relation,baby_gender_boy,baby_gender_girl;
	ImageView create_baby_boy_image,create_baby_girl_image;
	/**
	 * Blood-type string derived from BloodDate at save time. The handler reuses it when it builds
	 * the returned Baby.
	 */
	String blood;
	private static final int BOYCODE = 1;
	private static final int GIRLCODE = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.equipment_baby);
		// The title extra is optional. Without it, the layout's own title stays.
		String title = getIntent().getStringExtra("title");
		if(Utils.isNotNull(title)){
			tv_title.setText(title);
		}
		// A Baby extra switches to edit mode and fills the form. setBaby writes to fields assigned
		// in initView, so those must already be set by this point.
		Baby mBaby =  (Baby) getIntent().getSerializableExtra("baby");
		if(Utils.isNotNull(mBaby)){
			setBaby(mBaby);
			type = 1;
		}
		setViewType(type);
	}
	
	/**
	 * Edit mode shows only the plain save button. Create mode shows the binding and save-and-next
	 * buttons instead.
	 */
	private void setViewType(int type){
		if(type==1){
			btn_bing_device.setVisibility(View.GONE);
			btn_save_next.setVisibility(View.GONE);
			btn_save.setVisibility(View.VISIBLE);
		}else{
			btn_bing_device.setVisibility(View.VISIBLE);
			btn_save_next.setVisibility(View.VISIBLE);
			btn_save.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initView() {
		// One image dialog is built up front and reused, and its buttons route to
		// clickListener_image.
		dialog=new Details_Image_Dialog(BabyUserSetting.this, clickListener_image);
		ib_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout_baby_detail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.showAtLocation(layout_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		// Both save buttons run the same validation and update. Only the mode decides what happens
		// after success.
		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateThread();
			}
		});
		btn_bing_device.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In create mode, bb_id is still 0 when this is sent.
				startActivity(new Intent(BabyUserSetting.this,Activity_Binding_B_s.class).putExtra("babyid", bb_id));
			}
		});
		btn_save_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateThread();
			}
		});
		
		baby_birthday = (EditText) findViewById(R.id.baby_birthday);
	    baby_name =(EditText) findViewById(R.id.baby_name);
	    create_baby_time =(EditText) findViewById(R.id.create_baby_time);
	    blood_A=(TextView) findViewById(R.id.blood_A);
	    blood_B=(TextView) findViewById(R.id.blood_B);
	    blood_AB=(TextView) findViewById(R.id.blood_AB);
	    blood_O=(TextView) findViewById(R.id.blood_O);
	    create_baby_relation=(TextView) findViewById(R.id.create_baby_relation);
	    baby_gender_boy=(TextView) findViewById(R.id.baby_gender_boy);
	    baby_gender_girl=(TextView) findViewById(R.id.baby_gender_girl);
	    create_baby_boy_image = (ImageView) findViewById(R.id.create_baby_boy_image);
	    create_baby_girl_image = (ImageView) findViewById(R.id.create_baby_girl_image);
	    
	    // All these views dispatch to this activity's onClick.
	    blood_A.setOnClickListener(this);
	    blood_B.setOnClickListener(this);
	    blood_AB.setOnClickListener(this);
	    blood_O.setOnClickListener(this);
	    baby_birthday.setOnClickListener(this);
	    create_baby_time.setOnClickListener(this);
	    create_baby_relation.setOnClickListener(this);
	    baby_gender_boy.setOnClickListener(this);
	    baby_gender_girl.setOnClickListener(this);
	}
	
	@SuppressLint("HandlerLeak")
	public void defaultBG(){
		create_baby_boy_image .setBackgroundResource(R.drawable.radiobtn_off);
		create_baby_girl_image .setBackgroundResource(R.drawable.radiobtn_off);
	}
	
	/**
	 * Stores the code, clears both radio images, then lights the chosen one. A code other than 1
	 * or 2, such as 0, leaves both off.
	 */
	public void setGender (int gender)
	{
		Baby_gender = gender;
		defaultBG();
		switch (gender) {
		case BOYCODE:
			create_baby_boy_image.setBackgroundResource(R.drawable.radiobtn_on);
			baby_gender_boy.setTextColor (getResources().getColor(R.color.baby_text_bg));
			break;
		case GIRLCODE :
			create_baby_girl_image.setBackgroundResource(R.drawable.radiobtn_on);
			baby_gender_girl.setTextColor (getResources().getColor(R.color.baby_text_bg));
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	public void defaultBloodBG() {
		blood_A.setBackgroundResource(R.drawable.blood_off);
		blood_B.setBackgroundResource(R.drawable.blood_off);
		blood_AB.setBackgroundResource(R.drawable.blood_off);
		blood_O.setBackgroundResource(R.drawable.blood_off);
	}

	/**
	 * Dispatches by view id. Ids with no case do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.binding_a_back:
			finish();
			break;
		case R.id.create_baby_time:
			TimePickerDialogUtil timepickerDialog = new TimePickerDialogUtil(
					BabyUserSetting.this, "");
			timepickerDialog.dateTimePicKDialog(create_baby_time);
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
			// Uses request code 1153. The reply is recognised in onActivityResult by its result
			// code instead.
			startActivityForResult(
					new Intent(BabyUserSetting.this,
							Activity_CreatBaby_Relation.class).putExtra(
							"Activity_CreatBaby_Relation", "1"), 1153);
			break;
		case R.id.reset_wifi:
			// Sets a shared static flag before opening the binding screen with bindingacode 1 and
			// the current baby id.
			BHALD_Common.startMainstate = 1;
			startActivity(new Intent(this,Activity_Binding_B_s.class).putExtra("bindingacode", 1).putExtra("babyid", bb_id));
			break;
		case R.id.baby_birthday:
			DatepickerDialogUtil dateTimePicKDialog = new DatepickerDialogUtil(
					BabyUserSetting.this, "");
			dateTimePicKDialog.dateTimePicKDialog(baby_birthday);
			break;
		case R.id.baby_gender_boy:
			setGender(BOYCODE);
			break;
		case R.id.baby_gender_girl:
			setGender(GIRLCODE);
			break;
		}
	}

	/**
	 * The parameter shadows the field, hence this. It follows the same clear-then-highlight
	 * pattern as setGender: for example, code 3 turns blood_AB on and the other three off.
	 */
	public void setBlood(int BloodDate) {
		this.BloodDate = BloodDate;
		defaultBloodBG();
		switch (BloodDate) {
		case BloodACode:
			blood_A.setBackgroundResource(R.drawable.blood_on);
			break;
		case BloodBCode:
			blood_B.setBackgroundResource(R.drawable.blood_on);
			break;
		case BloodABCode:
			blood_AB.setBackgroundResource(R.drawable.blood_on);
			break;
		case BloodOCode:
			blood_O.setBackgroundResource(R.drawable.blood_on);
			break;
		}
	}
	
	/**
	 * Copies the ids and flag for the later save and fills every field. The stored blood string
	 * maps back to a code, so "AB" calls setBlood(3), while any other string leaves BloodDate at 0
	 * and saving then demands a choice.
	 */
	public void setBaby(Baby baby){
		flag = baby.getFlag();
		bb_id=baby.getId();
		bb_uid=baby.getUid();
		avatar = baby.getAvatar();
		// A null or empty avatar shows the error placeholder instead of loading a round image.
		if(avatar!=null && Utils.isNotNull(avatar)){
			Utils.setImageRoundData(avatar, iv_baby_image, R.drawable.image_baby_user_error);
		}else{
			iv_baby_image.setImageResource(R.drawable.image_baby_user_error);
		}
		baby_birthday.setText(baby.getBirthday());
		baby_name.setText(baby.getName());
		create_baby_time.setText(baby.getBirth_time());
	    create_baby_relation.setText(baby.getEntity_relation());
		blood=baby.getBlood_type();
	    if(blood.equals("A")){
	    	setBlood(BloodACode);
	    }else if(blood.equals("B")){
	    	setBlood(BloodBCode);
	    }else if(blood.equals("AB")){
	    	setBlood(BloodABCode);
	    }else if(blood.equals("O")){
	    	setBlood(BloodOCode);
	    }
	    setGender(baby.getGender());
	}
	
	/**
	 * Checks fields in the order name, birthday, birth time, relation, blood. It shows the toast
	 * for the first missing one and saves nothing. Name, birthday and relation are trimmed; birth
	 * time is not, so a value of only spaces passes.
	 */
	public void UpdateThread() {
		String Baby_Relation= create_baby_relation.getText().toString().trim();
		if (TextUtils.isEmpty(baby_name.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.T_create_baby_n),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(baby_birthday.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.T_create_baby_b),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(create_baby_time.getText().toString())) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.T_create_baby_s),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(Baby_Relation)) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.T_create_baby_r),
					Toast.LENGTH_SHORT).show();
		} else if (BloodDate == 0) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.T_create_baby_d),
					Toast.LENGTH_SHORT).show();
		} else {
			// Maps the code back to the string sent to the server; for example, 4 gives "O".
			String blood = "";
			switch (BloodDate) {
			case 1:
				blood = "A";
				break;
			case 2:
				blood = "B";
				break;
			case 3:
				blood = "AB";
				break;
			case 4:
				blood = "O";
				break;
			}
			// Stored so that the handler's returned Baby uses the same string that was sent.
			this.blood = blood;
			// The update runs off the UI thread. Its result arrives as a message on handler, so
			// the UI is touched only there.
			new Thread(new update_baby(BabyUserSetting.this,create_baby_time.getText().toString(), blood,Baby_Relation,
					baby_name.getText().toString().trim(),
					baby_birthday.getText().toString().trim(),Baby_gender,
					bb_id,avatar,handler)).start();
		}
	}

	private static final int CAMERA_WITH_DATA = 2000;
	private static final int CAMERA_PICK_PHOTO = 2001;
	
	/**
	 * Fixed file Uri that the gallery crop writes into, reused for every pick.
	 */
	private Uri imageUri 				= IntentUtils.getImagePath(ConstantGloble.IMAGE_PATH_BABY);
	/**
	 * Points at the latest camera or crop output file. Each step replaces it, so CAMERA_PICK_PHOTO
	 * reads whatever file the last crop was told to write.
	 */
	private Uri cameraImageUri 			= null;

	/**
	 * Used as both crop width and height, which gives a square image.
	 */
	private int width = ConstantGloble.IMAGE_USER_WIDTH;
	private static final int PHOTO_PICKED_WITH_DATA = 2002;
	/**
	 * The camera path first creates a fresh output Uri for the capture. The dialog is dismissed
	 * whichever button was pressed.
	 */
	View.OnClickListener clickListener_image = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_photo:
				cameraImageUri = IntentUtils.getPath();
				IntentUtils.doTakePhoto(BabyUserSetting.this, cameraImageUri,
						CAMERA_WITH_DATA);
				break;
			case R.id.btn_pick_photo:
				IntentUtils.doPickPhotoFromGallery(BabyUserSetting.this,
						imageUri, width, width, PHOTO_PICKED_WITH_DATA);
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
		LogUtils.e("", "requestCode:" + requestCode + "   resultCode:" + resultCode);
		// 1153 is returned by the relation picker
		if(resultCode == 1153){
			// The relation text comes back under the same key used for the request extra.
			String str = data.getExtras().getString("Activity_CreatBaby_Relation");
			create_baby_relation.setText(str);
		}else{
			// A camera capture returns as CAMERA_WITH_DATA, which launches a crop into a new file.
			// That crop, and the gallery fallback crop, return as CAMERA_PICK_PHOTO.
			switch (requestCode) {
				case CAMERA_WITH_DATA: {
					if (resultCode == Activity.RESULT_OK) {
						// The raw capture feeds addCameraImage and the crop. Only then is
						// cameraImageUri moved to the crop output, so the next step reads the
						// cropped file.
						addCameraImage(cameraImageUri);
						Uri outUri = IntentUtils.getPath();
						IntentUtils.doTakePhoto(this, cameraImageUri, outUri, width, width, CAMERA_PICK_PHOTO);
						cameraImageUri = outUri;
					}
				}
				break;
				case CAMERA_PICK_PHOTO: {
					if (cameraImageUri != null) {
						addCameraImage(cameraImageUri);
						// The file is decoded before the result code is checked, and the bitmap is
						// used only on RESULT_OK.
						Bitmap photo = BitmapFactory.decodeFile(cameraImageUri.getPath());
						if (resultCode == Activity.RESULT_OK) {
							getPhotoImage(cameraImageUri.getPath(), photo);
						}
					}
				}
				break;
				case PHOTO_PICKED_WITH_DATA:
					if (resultCode == Activity.RESULT_OK) {
						if (imageUri != null) {
							// If the gallery crop already wrote a readable image to imageUri, it
							// is used directly. Otherwise the picked Uri becomes a file path and
							// is cropped into a fresh file, which comes back as CAMERA_PICK_PHOTO.
							Bitmap photo = BitmapFactory.decodeFile(imageUri.getPath());
							if(photo != null){
								getPhotoImage(imageUri.getPath(), photo);
							}else{
								String path = getPickPhotoPath(data.getData());
								Uri outUri = IntentUtils.getPath();
								Uri sourceUri = Uri.fromFile(new File(path));
								IntentUtils.doTakePhoto(this, sourceUri, outUri, width, width, CAMERA_PICK_PHOTO);
								cameraImageUri = outUri;
							}
						}
					}
					break;
			}
		}
	}

	/**
	 * The preview and upload follow only a successful save to filePath. A null bitmap or a failed
	 * save ends quietly and leaves avatar unchanged.
	 */
	private void getPhotoImage(String filePath,Bitmap bitmap){
		if (bitmap != null) {
			boolean bool = Utils.saveMyBitmap(BabyUserSetting.this, bitmap, filePath);
			LogUtils.e("保存头像：" + bool);
			if(bool){
				iv_baby_image.setImageBitmap(new CircleTransform().transform(bitmap));
				setHttpImage(filePath);
			}
		}
	}
	
	
	/**
	 * Builds a multipart form with the user id, the token and the image file, whose content type
	 * FileUtils derives from the path.
	 */
	private void setHttpImage(String filePath){
		RequestParams params = new RequestParams();  
		params.addBodyParameter("userid", DeviceMessage.getInstance().getUid(this)+"");
		params.addBodyParameter("token", DeviceMessage.getInstance().getToken(this));
		params.addBodyParameter("upload_file", new File(filePath), FileUtils.getFileType(filePath));
		uploadMethod(params, "https://upload.example/v1/api/diary/upload/imgupload");
	}
	
	
	/**
	 * Sends the POST asynchronously with a 60000 ms (60 s) timeout. The callbacks manage the
	 * loading dialog and, on a good reply, replace avatar.
	 */
	public void uploadMethod(RequestParams params,String uploadHost) {
		LogUtils.e("文件上传地址："+uploadHost);
		HttpUtils http = new HttpUtils(60000);
		http.send(HttpRequest.HttpMethod.POST,uploadHost,params,new RequestCallBack<String>() {
					@Override
					public void onStart() {
						LogUtils.e("开始上传图片...");
						if(!isFinishing()){
							// The dialog is created once and reused on later uploads. The
							// isFinishing checks keep it from being shown or dismissed on a
							// closing activity.
							if(lodingDialog==null){
								lodingDialog = new LoadingDialog(BabyUserSetting.this);
								lodingDialog.setDialogText(getString(R.string.upload_img_hint3));
							}
							lodingDialog.show();
						}
					}
					@Override
					public void onLoading(long total, long current,	boolean isUploading) {
						if (isUploading) {
							LogUtils.e("upload: " + current + "/" + total);
						} else {
							LogUtils.e("reply: " + current + "/" + total);
						}
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(!isFinishing() && lodingDialog!=null){
							lodingDialog.dismiss();
						}
						LogUtils.e("上传文件返回: " + responseInfo.result);
						if(responseInfo.result!=null){
							try {
								@SuppressWarnings("unchecked")
								HashMap<String, Object> getJson = (HashMap<String, Object>) JSONUtil.parseJsonResponse(responseInfo.result);
								// The reply must hold _status._code equal to 200. Any other shape
								// shows the same upload error toast.
								if(getJson!=null && Utils.isNotNull(getJson)){	
									if (getJson.get("_status") != null) {
										if(Integer.parseInt(((HashMap<String, Object>)getJson.get("_status")).get("_code").toString())==200){
											@SuppressWarnings("unchecked")
											HashMap<String,Object> getData = (HashMap<String,Object>)getJson.get("data");
											// The URL is the base plus the relative path, with
											// every space removed. For example, base "base/" and
											// path "img 1.png" give "base/img1.png".
											avatar = getData.get("img_base_url")+getData.get("img_url").toString();
											avatar = avatar.replace(" ", "");
										}else{
											GToast.show(BabyUserSetting.this, R.string.upload_file_error);
										}
									}else{
										GToast.show(BabyUserSetting.this, R.string.upload_file_error);
									}
								}else{
									GToast.show(BabyUserSetting.this, R.string.upload_file_error);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								GToast.show(BabyUserSetting.this, R.string.upload_file_error);
							}
						}else{
							GToast.show(BabyUserSetting.this, R.string.upload_file_error);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(error.getExceptionCode() + "======上传失败======" + msg);
						if(!isFinishing() && lodingDialog!=null){
							lodingDialog.dismiss();
						}
						GToast.show(BabyUserSetting.this, R.string.upload_file_error);
					}
				});
	}
	/**
	 * Shared by all upload callbacks, and null until the first upload starts.
	 */
	LoadingDialog lodingDialog = null;
	
	/**
	 * Created on the UI thread, so messages from update_baby are handled there. Only arg1 1148 is
	 * acted on, and its obj holds the JSON reply.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			LogUtils.e("msg===baby=====" + msg);
			if(msg!=null){
				switch (msg.arg1) {
			case 1148:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					JSONObject mstatus = json.getJSONObject("status");
					int code = mstatus.getInt("code");
					// Only 16002 finishes the screen. 16052 gets its own toast, and every other
					// code gets a generic failure toast; both keep the form open.
					if (code==16002) {
						Toast.makeText(BabyUserSetting.this,"保存成功。",Toast.LENGTH_SHORT).show();
						// Create mode clears activities through the application and starts the
						// main screen. Edit mode returns a Baby built from the form with result
						// code 1002.
						if(type==0){
							BHALDApplication.destructionActivity();
							IntentUtils.startActivity(BabyUserSetting.this, Activity_Main.class);
						}else{
							Intent intent =new Intent();
							// A new Baby is built here, so any field not set below keeps its
							// default in the returned object.
							Baby baby = new Baby();
							baby.setAvatar(avatar);
							baby.setName(baby_name.getText().toString().trim());
							baby.setBirthday(baby_birthday.getText().toString().trim());
							baby.setBirth_time(create_baby_time.getText().toString());
							baby.setBlood_type(blood);
							baby.setEntity_id(bb_id+"");
							baby.setId(bb_id);
							baby.setUid(bb_uid);
							baby.setEntity_relation(create_baby_relation.getText().toString());
							baby.setGender(Baby_gender);
							baby.setFlag(flag);
                            intent.putExtra("baby", baby);
							BabyUserSetting.this.setResult(1002, intent);
                            // The cached baby data are refreshed only when the edited baby is the
                            // stored default entity. The default id is parsed as an integer, so a
                            // non-numeric stored id throws here.
                            int default_babyid = Integer.valueOf(DeviceMessage.getInstance().getEntity_Id(getApplicationContext()));
                            if (baby.getId()==default_babyid){
                                DeviceMessage.getInstance().setBirthday(getApplicationContext(),baby.getBirthday());
                                DeviceMessage.getInstance().setBlood_Type(getApplicationContext(),baby.getBlood_type());
                                DeviceMessage.getInstance().setBaby_Name(getApplicationContext(),baby.getName());
                                DeviceMessage.getInstance().setBaby_Relation(getApplicationContext(),baby.getEntity_relation());
                                DeviceMessage.getInstance().setBaby_ImageUrl(getApplicationContext(),baby.getAvatar());
                                DeviceMessage.getInstance().setBirth_Time(getApplicationContext(),baby.getBirth_time());
                            }
                            // In edit mode, listeners are notified whether or not the edited baby
                            // is the stored default.
                            BabyEventHandler.getInstance().triggerBabyInfoChanged(baby);
						}
						finish();
					} else if(code==16052){
						GToast.show(getApplicationContext(), "与宝宝关系设置失败，已存在对应关系！");
					}else {
						Toast.makeText(BabyUserSetting.this,"保存失败!",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, and the screen stays open with no toast.
					e.printStackTrace();
				}
				break;
			}
			}
			
		};
	};
}
