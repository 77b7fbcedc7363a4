/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender and region, with links to
 * separate name, area and password screens. Setup fills the views from the DeviceMessage local
 * store, then fetches the server profile and reconciles the store and views with it. Edits come in
 * from a broadcast receiver (name, region), the gender dialog, and a photo capture or gallery
 * pick, crop and upload chain that ends by setting imageUrl. The fields province, area, nickname,
 * gender and imageUrl are shared by all these paths. Save posts them to the update endpoint and,
 * on success, writes them back to DeviceMessage, returns result 1002 and finishes.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.async.GetAsyncHttps;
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
import ixtetro.qiwo.com.babycare.ui.Details_Image_Dialog;
import ixtetro.qiwo.com.babycare.ui.Details_Sex_Dialog;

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

/**
 * 详细资料
 */
public class Activity_Details extends BaseActivity{
	private static final String Tag="Activity_Details";
	private ImageView back;
	private FrameLayout layout_image;
	/**
	 * Unlike the other views, this one gets no findViewById call here. It is marked for InjectView
	 * with the iv_userImage id.
	 */
	@InjectView(R.id.iv_userImage)
	ImageView iv_userImage;
	/*image*/
	private  static int width=ConstantGloble.IMAGE_USER_WIDTH;
    private final static int CAMERA_WITH_DATA = 2000;
    /**
     * Both the camera path and the gallery fallback path send their crop to this code, so one case
     * reads the final cropped file.
     */
    private final static int CAMERA_PICK_PHOTO = 2001;
    private final static int PHOTO_PICKED_WITH_DATA = 2002;//系统相册资源
	Details_Image_Dialog dialog;
	LinearLayout layout_name;
	
	private LinearLayout layout;
	
	private FrameLayout layout_sex;
	Details_Sex_Dialog sex_Dialog;
	
	private FrameLayout layout_area;
	private FrameLayout layout_changepwd;
	private TextView text_name;
	private TextView text_sex;
	private TextView text_area;
	private Button btn_save;
	
	/**
	 * Working copies of the profile. addwidget loads them from DeviceMessage, and later steps
	 * overwrite them: the server profile, broadcasts, the gender dialog and the upload.
	 * getHttpData sends them, and they are persisted only when that save succeeds.
	 */
	private String province=null;
	private String area=null;
	private String nickname=null;
	/**
	 * Uses "1" for man and "2" for woman, both in the labels below and in the save request.
	 */
	String gender=null;
	String imageUrl=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Tag", Tag);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_details);
		// Registered here and unregistered in onDestroy, so updates from the name and area screens
		// reach this activity while it is alive.
		registerBoradcastReceiver();
	}
	@Override
	protected void initView() {
		addwidget();
		setUserImage();
	}
	
	/**
	 * Loads the stored avatar URL into a round image, falling back to the default drawable when no
	 * URL is stored.
	 */
	private void setUserImage() {
		imageUrl=DeviceMessage.getInstance().getUserImage(Activity_Details.this);
		if(imageUrl!=null && Utils.isNotNull(imageUrl)){
			Utils.setImageRoundData(imageUrl, iv_userImage, R.drawable.image_user_default);
		}else{
			iv_userImage.setImageResource(R.drawable.image_user_default);
		}
	}
	/**
	 * Reads the local profile, fills the labels, wires every clickable row to clickListener,
	 * builds both bottom dialogs, and only then starts the server fetch.
	 */
	private void addwidget() {
		imageUrl=DeviceMessage.getInstance().getUserImage(Activity_Details.this);
		text_name=(TextView) findViewById(R.id.text_name);
		text_sex=(TextView) findViewById(R.id.text_sex);
		text_area=(TextView) findViewById(R.id.text_area);
		
		nickname=DeviceMessage.getInstance().getUserNickName(this);
		
		province=DeviceMessage.getInstance().getUserProvince(this);
		area=DeviceMessage.getInstance().getUserArea(this);
		gender =DeviceMessage.getInstance().getUserAge(this);
		
		if(nickname!=null && Utils.isNotNull(nickname)){
			text_name.setText(nickname);
		}else{
			// With no nickname stored, the baby relation text is shown in its place.
			text_name.setText(DeviceMessage.getInstance().getBaby_Relation(this));
		}
		LogUtils.e(nickname+"======3333333333======"+DeviceMessage.getInstance().getBaby_Relation(this));
		
		// A province of "0" means no region, so the label is cleared. An area of "0" shows the
		// province alone. For example, province "A" with area "0" shows "A", and with area "B" it
		// shows "A B".
		if(province.equals("0")){
			text_area.setText(null);
		}else if(area.equals("0")){
			text_area.setText(province);
		}else{
			text_area.setText(province+" "+area);
		}
		if(gender.equals("1")){
			text_sex.setText(getResources().getString(R.string.man));
		}else if(gender.equals("2")){
			text_sex.setText(getResources().getString(R.string.woman));
        }else{
            text_sex.setText(null);
        }
		btn_save=(Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(clickListener);
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(clickListener);
		
		layout_image=(FrameLayout) findViewById(R.id.layout_image);
		layout_name=(LinearLayout) findViewById(R.id.layout_name);
		layout_sex=(FrameLayout) findViewById(R.id.layout_sex);
		layout_area=(FrameLayout) findViewById(R.id.layout_area);
		layout_changepwd=(FrameLayout) findViewById(R.id.layout_changepwd);
		layout_image.setOnClickListener(clickListener);
		layout_name.setOnClickListener(clickListener);
		layout_sex.setOnClickListener(clickListener);
		layout_area.setOnClickListener(clickListener);
		layout_changepwd.setOnClickListener(clickListener);
		
		layout=(LinearLayout) findViewById(R.id.main);
		// Both dialogs are built once and reused. Their buttons report to clickListener_image and
		// clickListener_sex, not to clickListener.
		dialog=new Details_Image_Dialog(this, clickListener_image);
		sex_Dialog=new Details_Sex_Dialog(this, clickListener_sex);
		
		// Runs last because its callback writes to text_name, text_area and iv_userImage, which
		// must already be assigned.
		getHttpUserData();
	}
	
	 public void registerBoradcastReceiver() {
	        // 注册广播
		    IntentFilter myIntentFilter = new IntentFilter();
	        myIntentFilter.addAction("ixtetro.qiwo.com.babycare.action.getcity");
			myIntentFilter.addAction("ixtetro.qiwo.com.babycare.action.editname");
	        registerReceiver(mBroadcastReceiver, myIntentFilter);
	 }
	    
	    /**
	     * The getcity action carries province and area, and a null area shows the province alone.
	     * The editname action carries the name. Both only update fields and labels, and nothing is
	     * stored until a save succeeds.
	     */
	    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();
	            if (action.equals("ixtetro.qiwo.com.babycare.action.getcity")) {
	            	province=intent.getStringExtra("province");
	            	area=intent.getStringExtra("area");
	            	if(area!=null){
	                	text_area.setText(province+" "+area);
	            	}else{
	                	text_area.setText(province);
	            	}
	            	System.out.println("接受广播:"+province);
	            }else if(action.equals("ixtetro.qiwo.com.babycare.action.editname")){
	            	nickname=intent.getStringExtra("name");
	            	text_name.setText(nickname);
	            }
	        }
	    };
	    
	 @Override
	protected void onDestroy() {
		if (mBroadcastReceiver != null) {
		     unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}
	

	/*=========================图片上传监听===========================*/
	
	 View.OnClickListener clickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	            switch (arg0.getId()) {
	                case R.id.back:
	                    finish();
	                	break;
	                case R.id.btn_save://保存信息
	                	getHttpData();
	                	break;
	                case R.id.layout_image://头像
	                	dialog.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	                	break;
	                case R.id.layout_name://姓名
	                	startActivity(new Intent(Activity_Details.this,Activity_Details_Name.class));
	                	break;
	                case R.id.layout_sex://性别
	                	sex_Dialog.showAtLocation(layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	                	break;
	                case R.id.layout_area://地区
	                	startActivity(new Intent(Activity_Details.this,Activity_Details_Area.class));
	                	break;
	                case R.id.layout_changepwd://改变密码
	                	startActivity(new Intent(Activity_Details.this,Activity_Change_Password.class));
	                	break;
	            }
	        }
	    };
	    
	    View.OnClickListener clickListener_image = new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	            switch (arg0.getId()) {
	                case R.id.btn_photo:
	                	// A fresh capture target is kept in cameraImageUri so onActivityResult can
	                	// find the photo under CAMERA_WITH_DATA.
	                	cameraImageUri=IntentUtils.getPath();
	                	IntentUtils.doTakePhoto(Activity_Details.this, cameraImageUri, CAMERA_WITH_DATA);
	                    break;
	                case R.id.btn_pick_photo:
	                	// The gallery crop is asked to write into the fixed imageUri at width by
	                	// width, and the result is read back under PHOTO_PICKED_WITH_DATA.
	                	IntentUtils.doPickPhotoFromGallery(Activity_Details.this, imageUri, width,width, PHOTO_PICKED_WITH_DATA);
	                    break;
	            }
	            // Runs after either button, so the dialog closes whichever option was picked.
	            dialog.dismiss();
	        }
	    };
	    /**
	     * A fixed file location built from ConstantGloble.IMAGE_PATH_USER, shared by the gallery
	     * crop request and its result handling.
	     */
	    private Uri imageUri=IntentUtils.getImagePath(ConstantGloble.IMAGE_PATH_USER);
	    private Uri cameraImageUri=null;
	    /**
	     * Only changes the field and label. The server sees the new gender when the user saves.
	     */
	    View.OnClickListener clickListener_sex = new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	            switch (arg0.getId()) {
	                case R.id.btn_man:
	                	gender="1";
	                	text_sex.setText(getResources().getString(R.string.man));
	                	break;
	                case R.id.btn_woman:
	                	gender="2";
	                	text_sex.setText(getResources().getString(R.string.woman));
	                    break;
	            }
	            sex_Dialog.dismiss();
	        }
	    };
	/*----------------------HTTPs----------------------*/
	LoadingDialog lodingDialog=null;
	/**
	 * Sends the current field values with uid and token. A null or empty area is sent as "", a
	 * missing gender defaults to "1", and image is sent only when a URL is known.
	 */
	private void getHttpData() {
		HashMap<String, Object> heads=new HashMap<String, Object>();
		heads.put("uid",DeviceMessage.getInstance().getUid(Activity_Details.this));
		heads.put("token", DeviceMessage.getInstance().getToken(Activity_Details.this));
		heads.put("nickname", nickname);
		heads.put("province", province);
		heads.put("area", TextUtils.isEmpty(area)?"":area);
		if(gender!=null && Utils.isNotNull(gender)){
			heads.put("gender",gender);
		}else{
			heads.put("gender","1");
		}
		
		if(imageUrl!=null && Utils.isNotNull(imageUrl)){
			heads.put("image", imageUrl);
		}
		new GetAsyncHttps(Activity_Details.this, "https://api.babycare.example/v1/user/update", heads) {
			@Override
			public void getResponseHttps(HashMap<String, Object> getJson) {
				LogUtils.e("getJson:"+getJson);
				if(getJson!=null && Utils.isNotNull(getJson)){
					HashMap<String, Object> getStatus=(HashMap<String, Object>) getJson.get("status");
					// A code of 1213 means the update succeeded. Only then are the sent values
					// copied into DeviceMessage and returned to the caller as the imageUrl and
					// nickName extras with result 1002.
					if(getStatus.get("code")!=null && Integer.parseInt(String.valueOf(getStatus.get("code")))==1213){
						GToast.show(Activity_Details.this, R.string.save_photo_ok);
						DeviceMessage.getInstance().setUserAge(Activity_Details.this, gender);
						DeviceMessage.getInstance().setUserNickName(Activity_Details.this, nickname);
						DeviceMessage.getInstance().setUserProvince(Activity_Details.this, province);
						DeviceMessage.getInstance().setUserArea(Activity_Details.this, area);
						DeviceMessage.getInstance().setUserImage(Activity_Details.this,imageUrl);
						setResult(1002, getIntent().putExtra("imageUrl", imageUrl).putExtra("nickName", nickname));
						finish();
					}else{
						GToast.show(Activity_Details.this, R.string.save_photo_error);
					}
				}else{
					GToast.show(Activity_Details.this, R.string.get_httpdata_error);
				}
			}
		}.execute();
	}
	
	/**
	 * Fetches the server profile and reconciles it with the local store. Region is always
	 * overwritten, gender only when the server has one, and avatar and nickname only when they
	 * differ from what is stored.
	 */
	private void getHttpUserData() {
		HashMap<String, Object> heads=new HashMap<String, Object>();
		heads.put("uid",DeviceMessage.getInstance().getUid(Activity_Details.this));
		heads.put("token", DeviceMessage.getInstance().getToken(Activity_Details.this));
		new GetAsyncHttps(Activity_Details.this, "https://api.babycare.example/v1/user/get", heads) {
			@Override
			public void getResponseHttps(HashMap<String, Object> getJson) {
				LogUtils.e("getJson:"+getJson);
				if(getJson!=null && Utils.isNotNull(getJson)){
					HashMap<String, Object> getStatus=(HashMap<String, Object>) getJson.get("status");
					HashMap<String, Object> getUser=(HashMap<String, Object>) getStatus.get("user");
					// A code of 1212 marks a successful fetch, and any other code shows the
					// ixtetro_30 message.
					if(Integer.parseInt(String.valueOf(getStatus.get("code")))==1212){
						// A missing or blank province or area becomes "", so later string use has
						// a value.
						if(getUser.get("province")!=null && Utils.isNotNull(getUser.get("province"))){
							province=(String) getUser.get("province");
						}else{
							province="";
						}
						if(getUser.get("area")!=null && Utils.isNotNull(getUser.get("area"))){
							area=(String) getUser.get("area");
						}else{
							area="";
						}
						
						// If the server sends no gender, the earlier local value is kept. The
						// store falls back to "1" when even that is blank.
						if(getUser.get("gender")!=null && Utils.isNotNull(getUser.get("gender"))){
							gender=String.valueOf(getUser.get("gender"));
						}
						if(Utils.isNotNull(gender)){
							DeviceMessage.getInstance().setUserAge(Activity_Details.this, gender);
						}else{
							DeviceMessage.getInstance().setUserAge(Activity_Details.this, "1");
						}
						
						if(Utils.isNotNull(getUser.get("reg_time"))){
							// reg_time is parsed as an int from its text form before it is stored.
							int	reg_time = Integer.parseInt(getUser.get("reg_time").toString());
							DeviceMessage.getInstance().setUserRegTime(Activity_Details.this, reg_time);
						}
						
						String imgUrl=String.valueOf(getUser.get("image"));
						LogUtils.e("本地图片："+DeviceMessage.getInstance().getUserImage(Activity_Details.this)+"\n服务器："+imgUrl);
						if(imgUrl!=null && Utils.isNotNull(imgUrl)){
							// The image is reloaded only when there is no local URL or the server
							// URL differs from it, which avoids a needless reload of the same
							// avatar.
							if(imageUrl!=null && Utils.isNotNull(imageUrl)){
								if(!imageUrl.equals(imgUrl)){
									DeviceMessage.getInstance().setUserImage(Activity_Details.this,imgUrl);
									Utils.setImageRoundData(imgUrl, iv_userImage, R.drawable.image_user_default);
								}
							}else{
								DeviceMessage.getInstance().setUserImage(Activity_Details.this,imgUrl);
								Utils.setImageRoundData(imgUrl, iv_userImage, R.drawable.image_user_default);
							}
						}
						
						DeviceMessage.getInstance().setUserProvince(Activity_Details.this, province);
						DeviceMessage.getInstance().setUserArea(Activity_Details.this, area);
						
						// This local declaration hides the nickname field, so the field keeps its
						// earlier value here while the label and store take the server name.
						String nickname=String.valueOf(getUser.get("nickname"));
						String dv_nickname=DeviceMessage.getInstance().getUserNickName(Activity_Details.this);
						
						LogUtils.e(nickname+"---------nickname---------"+dv_nickname);
						
						// There are three cases: a stored name that differs is replaced; with
						// nothing stored, the server name is used; otherwise the label falls back
						// to the baby relation if one exists.
						if(dv_nickname!=null && Utils.isNotNull(nickname)){
							if(!dv_nickname.equals(nickname)){
								DeviceMessage.getInstance().setUserNickName(Activity_Details.this, nickname);
								text_name.setText(nickname);
							}
						}else if(dv_nickname==null &&Utils.isNotNull(nickname)){
							DeviceMessage.getInstance().setUserNickName(Activity_Details.this, nickname);
							text_name.setText(nickname);
						}else{
							String relation=DeviceMessage.getInstance().getBaby_Relation(Activity_Details.this);
							if(relation!=null && Utils.isNotNull(relation)){
								text_name.setText(relation);
							}
						}
						
						
						// Always joins with a space. With both values empty, as set above, the
						// label becomes a single space.
						text_area.setText(province+" "+area);
					}else{
						GToast.show(Activity_Details.this, R.string.ixtetro_30);
					}
				}else{
					GToast.show(Activity_Details.this, R.string.get_httpdata_error);
				}
			}
		}.execute();
	}
	
	/*--------------选择图片处理--------------*/
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests chain together. A camera capture starts a square crop into a new file, and
        // cameraImageUri is moved to that file so the CAMERA_PICK_PHOTO case decodes the crop, not
        // the raw photo.
        switch (requestCode) {
        case CAMERA_WITH_DATA:
    		if(resultCode==Activity.RESULT_OK){
    			addCameraImage(cameraImageUri);
    			//先把原图像在裁减成正方形
    			Uri uri2=IntentUtils.getPath();
    			IntentUtils.doTakePhoto(this, cameraImageUri, uri2, width, width, CAMERA_PICK_PHOTO);
    			cameraImageUri=uri2;
    		}
    		break;
        case CAMERA_PICK_PHOTO:
			// The bitmap is only used when the crop returned RESULT_OK. A null bitmap from a
			// failed decode is ignored by getPhotoImage.
			if(cameraImageUri!=null){
				addCameraImage(cameraImageUri);
				Bitmap	bitmap = BitmapFactory.decodeFile(cameraImageUri.getPath());
				if (resultCode == RESULT_OK){
					getPhotoImage(cameraImageUri.getPath(),bitmap);
				}
			}
			break;
        case PHOTO_PICKED_WITH_DATA://选择系统相册
			if(resultCode==Activity.RESULT_OK && imageUri!=null){
            	Bitmap	bitmap = BitmapFactory.decodeFile(imageUri.getPath());
            	// When the crop output at imageUri cannot be decoded, the chosen picture is
            	// cropped again through the camera crop chain, so its result arrives as
            	// CAMERA_PICK_PHOTO.
            	if(bitmap!=null){
            		getPhotoImage(imageUri.getPath(),bitmap);
            	}else{
            		// 相册未写出裁剪结果时，取所选图片路径重新裁剪
            		String path=getPickPhotoPath(data.getData());
            		Uri uri2=IntentUtils.getPath();
            		Uri inUri=Uri.fromFile(new File(path));
            		IntentUtils.doTakePhoto(this, inUri, uri2, width, width, CAMERA_PICK_PHOTO);
        			cameraImageUri=uri2;
            	} 
            }
            break;
        }
    }
	/**
	 * Writes the bitmap to filePath with Utils.saveMyBitmap. Only if that returns true is the
	 * round preview shown and the file uploaded, and a null bitmap does nothing.
	 */
	private void getPhotoImage(String filePath, Bitmap bitmap) {
		if(bitmap!=null){
			boolean resultBoolean=Utils.saveMyBitmap(Activity_Details.this, bitmap, filePath);
			LogUtils.e("保存头像-----------："+resultBoolean);
			LogUtils.e(filePath+":---------hhhhhhh---------："+bitmap);
			if(resultBoolean){
				iv_userImage.setImageBitmap(new CircleTransform().transform(bitmap));
				setHttpImage(filePath);
			}
		}
	}
	/**
	 * Builds a multipart body with userid, token and the file, whose content type comes from
	 * FileUtils.getFileType.
	 */
	private void setHttpImage(String filePath) {
		LogUtils.e("========要上传的文件："+filePath);
		RequestParams params=new RequestParams();
		params.addBodyParameter("userid",DeviceMessage.getInstance().getUid(Activity_Details.this)+"");
		params.addBodyParameter("token", DeviceMessage.getInstance().getToken(Activity_Details.this));
		params.addBodyParameter("upload_file", new File(filePath), FileUtils.getFileType(filePath));
		uploadMethod(params,"https://upload.babycare.example/v1/api/diary/upload/imgupload");
	}
	
	// 上传文件处理
	public void uploadMethod(RequestParams params,String uploadHost) {
		LogUtils.e("文件上传地址："+uploadHost);
		// The timeout argument is 1*60*1000, which is 60000 milliseconds.
		HttpUtils http = new HttpUtils(1*60*1000);
		http.send(HttpRequest.HttpMethod.POST,uploadHost,params,
				new RequestCallBack<String>() {

			@Override
			public void onStart() {
				LogUtils.e("开始上传图片...");
				// The isFinishing check keeps the loading dialog from being shown on a closing
				// activity.
				if(!isFinishing()){
					if(lodingDialog==null){
						lodingDialog=new LoadingDialog(Activity_Details.this);
						lodingDialog.setDialogText(getString(R.string.upload_img_hint3));
					}
					lodingDialog.show();
				}
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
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
				LogUtils.e("上传文件返回: " + responseInfo.result+"");
				if (responseInfo.result != null) {
					try {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> getJson = (HashMap<String, Object>) JSONUtil
								.parseJsonResponse(responseInfo.result);
						if (getJson != null && Utils.isNotNull(getJson)) {
							if(getJson.get("_status")!=null){
								// Success is read from _status._code. Only 200 leads to the data
								// block being used.
								int code=Integer.parseInt(((HashMap<String, Object>) getJson.get("_status")).get("_code").toString());
								if(code==200){
									@SuppressWarnings("unchecked")
									HashMap<String, Object> getData = (HashMap<String, Object>) getJson.get("data");
									// Joins the base URL and the path, then removes every space.
									// For example, "h/" plus "a b.jpg" becomes "h/ab.jpg". The
									// result stays in the field until a later save sends and
									// stores it.
									imageUrl= getData.get("img_base_url")+getData.get("img_url").toString();
									imageUrl=imageUrl.replace(" ", "");
								}else{
									GToast.show(Activity_Details.this,R.string.upload_file_error);
								}
							}else{
								GToast.show(Activity_Details.this,R.string.upload_file_error);
							}
						} else {
							GToast.show(Activity_Details.this,R.string.upload_file_error);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						GToast.show(Activity_Details.this,R.string.upload_file_error);
					}
				}else{
					GToast.show(Activity_Details.this,R.string.upload_file_error);
				}
			}

			@Override
			public void onFailure(HttpException error,
					String msg) {
				LogUtils.e(error.getExceptionCode()+"======上传失败======"+msg);
				// The loading dialog is closed on failure too, so a failed upload does not leave
				// it showing.
				if(!isFinishing() && lodingDialog!=null){
					lodingDialog.dismiss();
				}
				GToast.show(Activity_Details.this, R.string.upload_file_error);
			}
		});
	}
}
