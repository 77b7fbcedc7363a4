/*
 * A full-screen portrait camera screen that captures a photo and returns it to the caller as a
 * MediaItem. A Preview view fills the container and is resumed and paused with the activity, and
 * one click listener routes the buttons to Preview calls. onReview and onPreview swap between the
 * capture buttons and the keep/discard pair. Keeping a shot copies the temp image into a
 * timestamped DCIM file on a worker thread, rotates it if needed and has the media scanner index
 * it, and the scan callback then sets the result and finishes.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.FileUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.log.MediaItem;
import ixtetro.qiwo.com.babycare.log.Preview;

import butterknife.ButterKnife;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("Recycle")
public class CameraActivity extends FragmentActivity {

	public static final String MEDIA_FOLDER_NAME = "IxteTro";
    /**
     * Extra key under which sendCargo puts the saved picture's MediaItem into the result intent.
     */
    public static final String MEDIA_CARGO = "media_cargo";
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	
	/**
	 * Columns that sendCargo reads from the MediaStore images table; the lookup matches on DATA,
	 * the file path.
	 */
	static final String[] IMG_COLUMNS = {
		MediaStore.Images.ImageColumns.DATA,
		MediaStore.Images.ImageColumns._ID,
		MediaStore.Images.ImageColumns.SIZE,
		MediaStore.Images.ImageColumns.MIME_TYPE
	};
	static final String[] IMG_THUMB_COLUMNS = {
		MediaStore.Images.ImageColumns.DATA
	};
	
    FrameLayout previewContainer;
	private Preview preview;
	ImageButton flash_mode;
	ImageButton camera_switcher;
	ImageButton btn_take_picture;
	Button btn_ok;
	Button btn_discard;
	private TypedArray flashDrawables;
    private OrientationEventListener orientationEventListener; 
    /**
     * Shared decode options, set up in the static block with dithering off and passed to the
     * thumbnail request in sendCargo.
     */
    private  static BitmapFactory.Options options;
    
    
    /**
     * Given true, it shows the view. Given false, it hides the take-picture button as INVISIBLE so
     * the button keeps its layout space, and it hides every other view as GONE.
     */
    static final ButterKnife.Setter<View, Boolean> VISIBALED = new ButterKnife.Setter<View, Boolean>() {
  		@Override
  		public void set(View view, Boolean value,int index) {
  			if(value){
  				view.setVisibility(View.VISIBLE);
  			}else{
  				if(view.getId() == R.id.btn_take_picture){
  					view.setVisibility(View.INVISIBLE);
  				}else{
  					view.setVisibility(View.GONE);
  				}
  			}
  		}
  	};
    
    TextView actionBarTitle;
    ImageButton btnBack;
	
    
    static {
    	options = new BitmapFactory.Options();
        options.inDither = false;
    }
	AlertDialog mDialog;
    /*
     * 默认竖屏
     */
    private static int current_orientation = 0;
    
    
	List<Button> confirmButtons;
	List<ImageButton> cameraOptButtons;
	
	
	
    
    

	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			switch(arg0.getId()){
			case R.id.camera_switcher:
				switchCamera();
				break;
			case R.id.btn_discard:
				reCapture();
				break;
			case R.id.btn_take_picture:
				takePicture();
				break;
			case R.id.btn_ok:
				saveCapturedImage();
				break;
			case R.id.flash_mode:
				cycleFalshMode((ImageButton)arg0);
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Looks up the controls and groups them: confirmButtons holds discard and ok, and
	 * cameraOptButtons holds flash, switch and shutter, so onReview and onPreview can toggle each
	 * group at once.
	 */
	private void init() {
		this.previewContainer = (FrameLayout)findViewById(R.id.preview_container);
		
		this.btn_ok = (Button)findViewById(R.id.btn_ok);
		this.btn_ok.setOnClickListener(clickListener);
		
		this.btn_discard = (Button)findViewById(R.id.btn_discard);
		this.btn_discard.setOnClickListener(clickListener);
		
		this.flash_mode = (ImageButton)findViewById(R.id.flash_mode);
		this.flash_mode.setOnClickListener(clickListener);
		this.camera_switcher = (ImageButton)findViewById(R.id.camera_switcher);
		this.camera_switcher.setOnClickListener(clickListener);
		
		this.btn_take_picture = (ImageButton)findViewById(R.id.btn_take_picture);
		this.btn_take_picture.setOnClickListener(clickListener);
		
		confirmButtons = new ArrayList<Button>();
		confirmButtons.add(btn_discard);
		confirmButtons.add(btn_ok);
		
		cameraOptButtons = new ArrayList<ImageButton>();
		cameraOptButtons.add(flash_mode);
		cameraOptButtons.add(camera_switcher);
		cameraOptButtons.add(btn_take_picture);
		
		
	}

	/**
	 * The no-title feature is requested before setContentView, and the layout must be set before
	 * initActionBar and init look up their views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera);
		this.initActionBar();
		this.init();
		
		this.setWindowFlagsForCamera();
		
		this.preview = new Preview(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.preview.setLayoutParams(lp);
		this.previewContainer.addView(this.preview);
		
		// Forwards angles to the static tracker; the listener is enabled in onResume and disabled
		// in onPause, together with the preview.
		orientationEventListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				CameraActivity.onOrientationChanged(orientation);
			}
		};
		this.flashDrawables = this.getResources().obtainTypedArray(R.array.flash_drawables);
	}
	
	private void initActionBar(){
			
		ButterKnife.inject(this);
		
		actionBarTitle = (TextView)findViewById(R.id.action_bar_title);
		btnBack = (ImageButton)findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CameraActivity.this.onBackClick();
			}
		});
		actionBarTitle.setText(this.getString(R.string.take_picture));
	}
	
	private void setWindowFlagsForCamera() {
		// Locks the screen to portrait, keeps it on and sets the window brightness to the maximum
		// of 1.0 while this activity is shown.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = 1.0F;
		getWindow().setAttributes(layout);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.orientationEventListener.enable();
		this.preview.onResume();
	}
	
	protected void onPause() {
		super.onPause();
		this.orientationEventListener.disable();
		this.preview.onPause();
	}
	
	void onBackClick(){
		hideLoadingDialog();
		this.finish();
	}
	
	void switchCamera(){
		this.preview.switchCamera();
	}
	
	/**
	 * Advances the flash index by one, wrapping at the supported count and resetting anything at 3
	 * or above to 0. With 4 modes and index 2, (2+1)%4 = 3 becomes 0. The same index picks the
	 * icon from flash_drawables, with resource id 1 as the default, and the mode passed to the
	 * preview.
	 */
	void cycleFalshMode(ImageButton flashButton){
		int numOfModes = this.preview.getNumberOfSupportedFalshModes();
		int new_flash_index = ((this.preview.getCurrentFlashIndex() + 1) % numOfModes);
		if(new_flash_index>=3){
			new_flash_index = 0;
		}
		int drawableResourceId = this.flashDrawables.getResourceId(new_flash_index, 1);
		flashButton.setImageResource(drawableResourceId);
		
		this.preview.updateFlash(new_flash_index, false);
	}
	
	void takePicture(){
		this.preview.takePicturePressed();
		
	}
	
	/**
	 * Discards the shot by swapping back to the capture buttons and restarting the live preview.
	 */
	void reCapture(){
		this.onPreview();
		this.preview.startCameraPreview();
	}	
	
	/**
	 * The dialog's window content is replaced by the saving layout, and touches outside the dialog
	 * do not dismiss it.
	 */
	private void showLoadingDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mDialog = builder.create();
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(false);
		Window window = mDialog.getWindow();
		window.setContentView(R.layout.dialog_handlepicture);
	}
	/**
	 * Clearing mDialog makes later calls do nothing. It is called on back, on the save error path,
	 * from the scan callback and at the end of sendCargo.
	 */
	private void hideLoadingDialog(){
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	/**
	 * On a new thread it copies IMG_temp.jpg to a new timestamped file. If the temp file's
	 * rotation degree is above zero and the copy exists, it decodes the copy, rotates it and
	 * rewrites it at quality 100. The copy then goes to the media scanner, whose callback
	 * dismisses the dialog. On any exception a toast and the dialog dismissal run on the UI
	 * thread.
	 */
	void saveCapturedImage(){
		if (!isFinishing()){
			showLoadingDialog();
		}
		new Thread() {
            @Override
            public void run() {
                super.run();
                Looper.prepare();
				File imageTempFile = CameraActivity.this.getOutputTempMediaFile();
				File imageFileToSave = CameraActivity.this.getOutputMediaFile();
				try {
					LogUtils.e(imageTempFile + "===========" + imageFileToSave);
					FileUtils.copyFile(CameraActivity.this,imageTempFile.getPath(),imageFileToSave.getPath());
					int degree = Preview.readPictureDegree(imageTempFile.getPath());
					LogUtils.e("=====图片旋转的角度22222======" + degree);
					if (degree > 0 && FileUtils.isFileExists(imageFileToSave.getPath())) {
						Bitmap tempBit = FileUtils.getImageMatrix(FileUtils.readSDBitMap(CameraActivity.this, imageFileToSave.getPath()), degree);
						FileUtils.saveImage(tempBit,  imageFileToSave.getPath(),100);
						if (tempBit != null && !tempBit.isRecycled()) {
							tempBit.recycle();
							System.gc();
						}
					}
					// Passing is_new_picture as true makes the scan callback run sendCargo, which
					// sets the result and finishes.
					CameraActivity.this.broadcastFile(imageFileToSave, true, false);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.d("bitmap", "save bitmap exception:" + e.getMessage());
					CameraActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GToast.show(CameraActivity.this.getApplicationContext(), "保存图片异常！");
							if (!isFinishing()){
								hideLoadingDialog();
							}
						}
					});
				}
                // The looper is quit first, so loop() returns and this thread ends after a save.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
	}
	/**
	 * The public DCIM directory; getImageFolder resolves relative folder names against it.
	 */
	static File getBaseFolder() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	}

    /**
     * The root of external storage, which holds the temp capture IMG_temp.jpg.
     */
    static File getBaseTempFolder() {
        return Environment.getExternalStorageDirectory();
    }
	
	public File getImageFolder() {
		return getImageFolder(MEDIA_FOLDER_NAME);
	}
	
	/**
	 * A name that starts with '/' is used as an absolute path, and any other name goes under DCIM,
	 * so the default is DCIM/IxteTro.
	 */
	static File getImageFolder(String folder_name) {
		// A single trailing slash is dropped, e.g. "IxteTro/" becomes "IxteTro".
		if( folder_name.length() > 0 && folder_name.lastIndexOf('/') == folder_name.length()-1 ) {
			folder_name = folder_name.substring(0, folder_name.length()-1);
		}
		File file = null;
		if( folder_name.startsWith("/") ) {
			file = new File(folder_name);
		}
		else {
			file = new File(getBaseFolder(), folder_name);
		}
		return file;
	}

	@SuppressLint("SimpleDateFormat") 
	public File getOutputMediaFile() {
		File mediaStorageDir = getImageFolder();

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
			broadcastFile(mediaStorageDir, false, false);
		}
		
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String index = "";
		File mediaFile = null;
		// Tries IMG_<timestamp>.jpg first, then IMG_<timestamp>_1.jpg, _2 and so on. At most 100
		// names are checked, the last one being _99, and that last candidate is returned even if
		// it exists.
		for(int count = 1;count<=100;count++){
			mediaFile = new File(mediaStorageDir.getPath()+File.separator+"IMG_"+timeStamp+index+".jpg");
			if(!mediaFile.exists()){
				break;
			}else{
				index = "_"+count;	
			}
		}
		return mediaFile;
	}
	public File getOutputTempMediaFile() {
		File tempMediaStoreDir = getBaseTempFolder();
		File tempMediaFile = null;
		// The path is the same on every call.
		tempMediaFile = new File(tempMediaStoreDir.getPath() + File.separator + "IMG_temp.jpg");
		return tempMediaFile;
	}
	
	/**
	 * Asks the media scanner to index one path. The completion callback acts only when
	 * is_new_picture is true: it calls sendCargo, sends the two new-picture broadcasts with the
	 * scanned uri, and hides the dialog on the UI thread.
	 */
	public void broadcastFile(final File file, final boolean is_new_picture, final boolean is_new_video) {
		MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, 
		new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
				if( is_new_picture ){
					CameraActivity.this.sendCargo(file);
					
					CameraActivity.this.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
					CameraActivity.this.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
					CameraActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing())
							hideLoadingDialog();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Looks up the saved image in MediaStore by exact file path. On a match it builds a MediaItem
	 * with id, size, mime and path, adds the mini thumbnail's file path if one is found, returns
	 * it with RESULT_OK and finishes. With no match it returns RESULT_CANCELED and finishes.
	 */
	private void sendCargo(File file){
		ContentResolver resolver = this.getContentResolver();
		
		Cursor cursor = resolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				IMG_COLUMNS,
				MediaStore.Images.ImageColumns.DATA + " = ?",
                new String[]{file.getAbsolutePath()},
                null
                );
		
		int columnIndexData = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		int columnIndexId = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
		int columnIndexSize = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
		int columnIndexMime = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
		
		if(cursor.moveToFirst()){
			String data = cursor.getString(columnIndexData);
			Long id = cursor.getLong(columnIndexId);
			Long size = cursor.getLong(columnIndexSize);
			String mime = cursor.getString(columnIndexMime);
			
			MediaItem media = new MediaItem();
			media.setId(id);
			media.setSize(size);
			media.setMime(mime);
			media.setData(data);
			
			
			// The returned bitmap is not kept and is recycled at once; only the thumbnail file
			// path from the query below goes into the item.
			Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, options);
			if(thumb != null){
				thumb.recycle();
			}
			Cursor cursorThumb = MediaStore.Images.Thumbnails.queryMiniThumbnail(
					resolver,
					id, 
					MediaStore.Images.Thumbnails.MINI_KIND,
					IMG_THUMB_COLUMNS
					);
			int indexDataThumb = cursorThumb.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			if(cursorThumb.moveToFirst()){
				media.setThumb(cursorThumb.getString(indexDataThumb));
			}
			cursorThumb.close();
			cursor.close();
            Intent intent = new Intent();
            intent.putExtra(MEDIA_CARGO, media);
            this.setResult(RESULT_OK, intent);
            this.finish();
		}else{
			cursor.close();
			this.setResult(RESULT_CANCELED);
			this.finish();
		}
		hideLoadingDialog();
	}
	
	/**
	 * Updates the static current_orientation only after the device turns more than 60 degrees away
	 * from it, snapping to the nearest multiple of 90. Starting from 0, a reading of 100 gives a
	 * diff of 100, so (145/90)*90 = 90 is stored. A reading of 350 gives 350, folded to 10, so
	 * nothing changes.
	 */
	private static void onOrientationChanged(int orientation) {
		if( orientation == OrientationEventListener.ORIENTATION_UNKNOWN )
			return;
		int diff = Math.abs(orientation - current_orientation);
		if( diff > 180 )
			diff = 360 - diff;
		if( diff > 60 ) {
			int orientation_s = ((orientation + 45) / 90) * 90;
			// A reading of 315 or more rounds to 360, which this maps back to 0.
			orientation_s %= 360;
			if( orientation_s != current_orientation ) {
				current_orientation = orientation_s;
			}
		}
	}
	
	/**
	 * Runs after a capture: hides flash, switch and shutter, with the shutter made INVISIBLE, and
	 * shows discard and ok.
	 */
	public void onReview(){
		ButterKnife.apply(this.cameraOptButtons, VISIBALED, false);
		ButterKnife.apply(this.confirmButtons, VISIBALED, true);
	}
	
	private void onPreview(){
		ButterKnife.apply(this.confirmButtons, VISIBALED, false);
		ButterKnife.apply(this.cameraOptButtons, VISIBALED, true);
	}
}
