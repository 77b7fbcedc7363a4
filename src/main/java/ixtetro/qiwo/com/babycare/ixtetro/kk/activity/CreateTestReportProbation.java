/*
 * Collects a test report's title, body and up to three images, keeping them in the shared
 * TestReportBean singleton so that later screens and a return visit can read them. onCreate
 * refills the form from the bean when its type is 1, and initView wires the buttons. Tapping an
 * add button sets the target file path and opens a dialog offering the camera or the gallery. The
 * result comes back through onActivityResult, is saved by getPhotoImage and is shown in the next
 * free slot by setimage. The delete buttons shrink add_image and write it back to the bean, and a
 * 102 result from the next screen is passed up before this one closes.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.bean.TestReportBean;
import ixtetro.qiwo.com.babycare.ixtetro.kk.globle.ConstantGloble;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.ui.Details_Image_Dialog;

import java.util.LinkedHashSet;
import java.util.Set;

public class CreateTestReportProbation extends BaseActivity {
		
	@InjectView(R.id.tv_title)
	TextView tv_title;
	@InjectView( R.id.et_test_report_probation_title )
	EditText et_test_report_probation_title;
	@InjectView( R.id.et_test_report_probation_body )
	EditText et_test_report_probation_body;
	@InjectView( R.id.add_test_image_1 )
	ImageButton add_test_image_1;
	@InjectView( R.id.add_test_image_2 )
	ImageButton add_test_image_2;
	@InjectView( R.id.add_test_image_3 )
	ImageButton add_test_image_3;
	@InjectView(R.id.layoput_add_test_image_2)
	LinearLayout layoput_add_test_image_2;
	@InjectView(R.id.layoput_add_test_image_3)
	LinearLayout layoput_add_test_image_3;
	
	@InjectView( R.id.ib_image_delete_1 )
	ImageButton	 ib_image_delete_1;
	@InjectView( R.id.ib_image_delete_2 )
	ImageButton	 ib_image_delete_2;
	@InjectView( R.id.ib_image_delete_3 )
	ImageButton	 ib_image_delete_3;
	
	@InjectView( R.id.layout_main )
	LinearLayout layout_main;
	
	/**
	 * Paths of the added images in slot order. LinkedHashSet keeps insertion order, so positions
	 * 0, 1 and 2 map to slots 1, 2 and 3, and adding a path that is already present leaves the set
	 * unchanged.
	 */
	Set<String> add_image= new LinkedHashSet<String>();
	Details_Image_Dialog dialog_add_image;
	@InjectView(R.id.btn_back)
	Button btn_back;
	@InjectView(R.id.btn_next)
	Button btn_next;
	
	@InjectView( R.id.ib_back )
	ImageButton ib_back;
	
	/**
	 * Request codes that onActivityResult switches on. They differ from 101, the code used for the
	 * next-step screen.
	 */
	private static final int CAMERA_WITH_DATA = 2000;
	private static final int CAMERA_PICK_PHOTO = 2001;
	private static final int PHOTO_PICKED_WITH_DATA = 2002;
	
	/**
	 * imageUri is the path set by whichever add button was tapped last and is handed to the
	 * gallery picker. cameraImageUri holds the current camera or crop output file.
	 */
	private Uri imageUri = null;
	private Uri cameraImageUri = null;
	/**
	 * Passed as both dimensions to the crop and pick calls.
	 */
	private int width = ConstantGloble.IMAGE_KK_WIDTH;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_report_probation);
		
		// The stored title, body and images are put back into the form only when the bean's type
		// is 1; otherwise the form starts empty.
		if(TestReportBean.getInstance().getType() == 1 ){
			et_test_report_probation_title.setText(TestReportBean.getInstance().getTv_preview_title());
			et_test_report_probation_body.setText(TestReportBean.getInstance().getTv_preview_body_1());
			
			if(TestReportBean.getInstance().getAdd_image_1() != null){
				// This is a copy, so later edits to add_image don't reach the bean until they are
				// written back with setAdd_image_1.
				add_image= new LinkedHashSet<String>(TestReportBean.getInstance().getAdd_image_1());
				int i = 0 ;
				for (String str : add_image) {
					// Square brackets are stripped from each stored entry before it is loaded. i
					// starts at 0, so the first path fills slot 1.
					String imageUrl = str.replace("[", "").replace("]", "");
					LogUtils.e("----imageUrl111---:"+imageUrl);
					setimage(i,imageUrl);
					i++;
				}
			}
			
		}
	}
	@Override
	protected void initView() {
		
		tv_title.setText(R.string.test_report_title_title);
		ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are trimmed and must pass Utils.isNotNull. The title is checked
				// first, so if both fields are empty only the title message is shown.
				String probation_title = et_test_report_probation_title.getText().toString().trim();
				String probation_body = et_test_report_probation_body.getText().toString().trim();
				
				if( Utils.isNotNull(probation_title)){
					if( Utils.isNotNull(probation_body)){
						TestReportBean.getInstance().setTv_preview_title(probation_title);
						TestReportBean.getInstance().setTv_preview_body_1(probation_body);
						// Request code 101 lets onActivityResult recognise the result of this next
						// screen.
						IntentUtils.startResultActivity(CreateTestReportProbation.this,
								CreateTestReportProbationCourse.class,101);
					}else{
						GToast.show(CreateTestReportProbation.this, R.string.test_body_null);
					}
				}else{
					GToast.show(CreateTestReportProbation.this, R.string.test_title_null);
				}
				
			}
		});
		
		// One dialog is shared by all three add buttons. The slot that finally shows the image is
		// chosen from add_image's size, not from which button was tapped.
		dialog_add_image = new Details_Image_Dialog(CreateTestReportProbation.this, clickListener_image );
		add_test_image_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageUri = IntentUtils.getImagePath(ConstantGloble.IMAGE_PATH_TESTREPORT_1);
				dialog_add_image.showAtLocation(layout_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		add_test_image_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageUri = IntentUtils.getImagePath(ConstantGloble.IMAGE_PATH_TESTREPORT_2);
				dialog_add_image.showAtLocation(layout_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		add_test_image_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				imageUri = IntentUtils.getImagePath(ConstantGloble.IMAGE_PATH_TESTREPORT_3);
				dialog_add_image.showAtLocation(layout_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		
		ib_image_delete_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deleting slot 1 clears all images, not just the first, and sets the bean's set
				// to null. All three buttons then get the add picture back and are re-enabled.
				if(add_image!= null &&add_image.size()>0){
					add_image.clear();
					TestReportBean.getInstance().setAdd_image_1(null);
					add_test_image_1.setImageResource(R.drawable.add_test_image);
					add_test_image_2.setImageResource(R.drawable.add_test_image);
					add_test_image_2.setEnabled(true);
					add_test_image_3.setImageResource(R.drawable.add_test_image);
					add_test_image_3.setEnabled(true);
					// Slots 2 and 3 are hidden because, with no images, only slot 1 may be filled.
					layoput_add_test_image_2.setVisibility(View.INVISIBLE);
					layoput_add_test_image_3.setVisibility(View.INVISIBLE);
					add_test_image_1.setEnabled(true);
				}
				
			}
		});
		ib_image_delete_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Requires at least two stored images.
				if(add_image!= null &&add_image.size()>1){
					
					// A Set has no index access, so the second entry is found by its position in
					// toArray() and then removed by value.
					add_image.remove(add_image.toArray()[1].toString());
					TestReportBean.getInstance().setAdd_image_1(add_image);
					// A third image, if any, moves up into slot 2.
					if (add_image.size() > 1) {
						android.graphics.drawable.Drawable third = add_test_image_3.getDrawable();
						add_test_image_3.setImageResource(R.drawable.add_test_image);
						add_test_image_3.setEnabled(true);
						add_test_image_2.setImageDrawable(third);
					} else {
						add_test_image_2.setImageResource(R.drawable.add_test_image);
						layoput_add_test_image_3.setVisibility(View.INVISIBLE);
						add_test_image_2.setEnabled(true);
					}
				}
				
			}
		});
		ib_image_delete_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Requires three stored images; the third is found by position and removed by
				// value.
				if(add_image!= null &&add_image.size()>2){
					add_image.remove(add_image.toArray()[2].toString());
					TestReportBean.getInstance().setAdd_image_1(add_image);
					add_test_image_3.setImageResource(R.drawable.add_test_image);
					add_test_image_3.setEnabled(true);
				}
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 102 result from the next screen is passed on through setResult, and this screen
		// finishes.
		if(requestCode == 101 && resultCode == 102){
			setResult(102);
			finish();
		}
		Uri outUri;
		Bitmap bit = null;
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			if (resultCode == RESULT_OK) {
				// The raw shot is handed to a crop step that writes to a new path. cameraImageUri
				// then switches to that output so the CAMERA_PICK_PHOTO case reads the cropped
				// file.
				addCameraImage(cameraImageUri);
				outUri = IntentUtils.getPath();
				IntentUtils.doTakePhoto(this, cameraImageUri, outUri, width, width, CAMERA_PICK_PHOTO);
				cameraImageUri = outUri;
			}
			break;
		case CAMERA_PICK_PHOTO:
			// The cropped file is decoded even when the crop was not confirmed, but it is only
			// saved and shown on RESULT_OK.
			if (cameraImageUri != null) {
				addCameraImage(cameraImageUri);
				bit = BitmapFactory.decodeFile(cameraImageUri.getPath());
				if (resultCode == RESULT_OK) {
					getPhotoImage(cameraImageUri.getPath(),bit);
				}
			}
			break;
		case PHOTO_PICKED_WITH_DATA:
			// If the picker returned RESULT_OK, the file at imageUri is used. Otherwise, when an
			// Intent came back, getPickPhotoPath turns its data Uri into a path and that file is
			// used.
			if (imageUri != null) {
				bit = BitmapFactory.decodeFile(imageUri.getPath());
				if (resultCode == RESULT_OK) {
					getPhotoImage(imageUri.getPath(), bit);
				} else if (data != null) {
					String path = getPickPhotoPath(data.getData());
					bit = BitmapFactory.decodeFile(path);
					getPhotoImage(path, bit);
				}
			}
			break;

		default:
			break;
		}
		
	}
	/**
	 * A null bitmap, as when decoding fails, is ignored. The bitmap is shown even if saving fails,
	 * but only a successful save adds the path and writes the set back to the bean. setimage runs
	 * before the add, so it sees the count without this image: with one image stored, the size is
	 * 1 and the new picture goes to slot 2.
	 */
	private void getPhotoImage(String path,Bitmap bm) {
		if(bm!=null){
			boolean saveOk = Utils.saveMyBitmap(CreateTestReportProbation.this, bm, path);
			LogUtils.e(path+"---------存头像："+saveOk);
			setimage(bm);
			if(saveOk){
				add_image.add(path);
				TestReportBean.getInstance().setAdd_image_1(add_image);
			}
		}
	}
	/**
	 * Picks the slot from the number of stored paths. A count of 0 fills slot 1 and reveals slot
	 * 2, 1 fills slot 2 and reveals slot 3, and any higher count fills slot 3. Each filled button
	 * is disabled so tapping it doesn't open the dialog again.
	 */
	private void setimage(Bitmap bm) {
		int add_image_size = add_image.size();
		LogUtils.e("====add_image======"+add_image_size);
		if(add_image_size == 0){
			add_test_image_1.setImageBitmap(bm);
			add_test_image_1.setEnabled(false);
			layoput_add_test_image_2.setVisibility(View.VISIBLE);
			layoput_add_test_image_3.setVisibility(View.INVISIBLE);
		}else if(add_image_size == 1){
			add_test_image_2.setImageBitmap(bm);
			add_test_image_2.setEnabled(false);
			layoput_add_test_image_3.setVisibility(View.VISIBLE);
		}else{
			add_test_image_3.setImageBitmap(bm);
			add_test_image_3.setEnabled(false);
		}
	}
	/**
	 * Uses the same slot rules as setimage(Bitmap), but keyed by the caller's index, and loads the
	 * picture from a stored path through Utils.setImageData.
	 */
	private void setimage(int i,String imageUrl) {
		LogUtils.e(i+"====imageUrl======"+imageUrl);
		if(i == 0){
			Utils.setImageData(imageUrl, add_test_image_1);
			add_test_image_1.setEnabled(false);
			layoput_add_test_image_2.setVisibility(View.VISIBLE);
			layoput_add_test_image_3.setVisibility(View.INVISIBLE);
		}else if(i == 1){
			Utils.setImageData(imageUrl, add_test_image_2);
			add_test_image_2.setEnabled(false);
			layoput_add_test_image_3.setVisibility(View.VISIBLE);
		}else{
			Utils.setImageData(imageUrl, add_test_image_3);
			add_test_image_3.setEnabled(false);
		}
	}
	/**
	 * For the camera, a fresh output path is stored in cameraImageUri before launch because
	 * onActivityResult reads it back. For the gallery, the picker gets imageUri, the path set by
	 * the last add button. The dialog is dismissed on any click, including ids not matched here.
	 */
	View.OnClickListener clickListener_image = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_photo:
				cameraImageUri = IntentUtils.getPath();
				IntentUtils.doTakePhoto(CreateTestReportProbation.this,cameraImageUri,CAMERA_WITH_DATA);
				break;
			case R.id.btn_pick_photo:
				IntentUtils.doPickPhotoFromGallery(CreateTestReportProbation.this,imageUri,
						width,width,PHOTO_PICKED_WITH_DATA);
				break;
			}
			dialog_add_image.dismiss();
		}
	};
}
