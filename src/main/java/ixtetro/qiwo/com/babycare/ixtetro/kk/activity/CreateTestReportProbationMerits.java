/*
 * Lets the user write the merits section of a trial report and attach up to three pictures,
 * keeping both in the shared TestReportBean singleton. When the bean's type is 1, onCreate refills
 * the text and picture slots from the bean. Each add button sets a gallery target path and opens a
 * choice dialog; camera shots go through a second crop request, gallery picks are cropped straight
 * to that target, and both end in getPhotoImage, which saves the picture, shows it in the next
 * free slot and writes the path set back to the bean. A result of 102 from the preview screen
 * closes this screen too.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 试用报告优点界面
 * 
 * 
 */
public class CreateTestReportProbationMerits extends BaseActivity {

	@InjectView(R.id.tv_title)
	TextView tv_title;
	@InjectView(R.id.ib_back)
	ImageButton ib_back;
	@InjectView(R.id.et_test_report_probation_merits_body)
	EditText et_test_report_probation_merits_body;
	@InjectView(R.id.add_test_image_1)
	ImageButton add_test_image_1;
	@InjectView(R.id.add_test_image_2)
	ImageButton add_test_image_2;
	@InjectView(R.id.layoput_add_test_image_3)
	LinearLayout layoput_add_test_image_3;
	@InjectView(R.id.add_test_image_3)
	ImageButton add_test_image_3;
	@InjectView(R.id.layoput_add_test_image_2)
	LinearLayout layoput_add_test_image_2;
	@InjectView(R.id.btn_preview)
	Button btn_preview;
	@InjectView(R.id.layout_main)
	LinearLayout layout_main;

	@InjectView(R.id.ib_image_delete_1)
	ImageButton ib_image_delete_1;
	@InjectView(R.id.ib_image_delete_2)
	ImageButton ib_image_delete_2;
	@InjectView(R.id.ib_image_delete_3)
	ImageButton ib_image_delete_3;

	/**
	 * Saved picture paths in slot order: a path's position in this set is the slot showing it, and
	 * adding a path already present leaves the set unchanged.
	 */
	Set<String> add_image = new LinkedHashSet<String>();
	Details_Image_Dialog dialog_add_image;
	/** 拍照 */
	private static final int CAMERA_WITH_DATA = 2000;
	/** 拍照裁切 */
	private static final int CAMERA_PICK_PHOTO = 2001;
	/** 相册裁切 */
	private static final int PHOTO_PICKED_WITH_DATA = 2002;

	/**
	 * Gallery crop output, set by whichever add button was pressed; each of the three buttons uses
	 * its own path constant.
	 */
	private Uri imageUri = null;
	/**
	 * File for the current camera capture; after the first camera result it is replaced by the
	 * crop output path.
	 */
	private Uri cameraImageUri = null;

	/**
	 * Passed as both crop width and height, so cropped pictures are square.
	 */
	private int width = ConstantGloble.IMAGE_KK_WIDTH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test_report_probation_merits);

		if (TestReportBean.getInstance().getType() == 1) {
			et_test_report_probation_merits_body.setText(TestReportBean.getInstance()
					.getTv_preview_body_3());
			// This takes an ordered copy of the bean's set; later adds and deletes here are written
			// back to the bean with setAdd_image_3.
			if (TestReportBean.getInstance().getAdd_image_3() != null) {
				add_image = new LinkedHashSet<String>(TestReportBean.getInstance().getAdd_image_3());
				// Slots are filled in the set's iteration order.
				int i = 0;
				for (String iamge : add_image) {
					// Removes any square bracket characters from each stored entry before loading
					// it into a slot.
					String imageUrl = iamge.replace("[", "").replace("]", "");
					setimage(i, imageUrl);
					i++;
				}
			}

		}

	}

	@Override
	protected void initView() {
		tv_title.setText(R.string.test_report_title_title);
		ib_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_preview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String body = et_test_report_probation_merits_body.getText().toString().trim();
				if (Utils.isNotNull(body)) {
					TestReportBean.getInstance().setTv_preview_body_3(body);
					// Request code 101 is matched in onActivityResult, where result 102 finishes
					// this screen as well.
					IntentUtils.startResultActivity(CreateTestReportProbationMerits.this,
							CreateTestReportProbationPreview.class, 101);
				} else {
					GToast.show(CreateTestReportProbationMerits.this, R.string.test_body_null);
				}

			}
		});

		dialog_add_image = new Details_Image_Dialog(CreateTestReportProbationMerits.this,
				clickListener_image);

		add_test_image_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The path must be set before the dialog shows, because the gallery request reads
				// imageUri when btn_pick_photo is clicked.
				imageUri = IntentUtils.getImagePath(ConstantGloble.IMAGE_PATH_TESTREPORT_7);
				dialog_add_image.showAtLocation(layout_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		add_test_image_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imageUri = IntentUtils.getImagePath(ConstantGloble.IMAGE_PATH_TESTREPORT_8);
				dialog_add_image.showAtLocation(layout_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		add_test_image_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imageUri = IntentUtils.getImagePath(ConstantGloble.IMAGE_PATH_TESTREPORT_9);
				dialog_add_image.showAtLocation(layout_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		ib_image_delete_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (add_image != null && add_image.size() > 0) {
					// Deleting the first image removes only its path; later images move up a slot.
					deleteImage(0);
				}
			}
		});

		ib_image_delete_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (add_image != null && add_image.size() > 1) {
					// The delete buttons pick an entry by its position in toArray(), which follows
					// the insertion order, so it matches the picture shown in slot 2.
					deleteImage(1);
				}
			}
		});

		ib_image_delete_3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (add_image != null && add_image.size() > 2) {
					deleteImage(2);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes the preview's 102 up to this screen's caller; the switch below then falls to
		// default for 101.
		if (requestCode == 101 && resultCode == 102) {
			setResult(102);
			finish();
		}
		switch (requestCode) {
		case CAMERA_WITH_DATA:// 拍照
			if (resultCode == Activity.RESULT_OK) {

				addCameraImage(cameraImageUri);
				// Crops the captured file into a fresh path, then points cameraImageUri at it, so
				// the CAMERA_PICK_PHOTO branch decodes the cropped picture rather than the raw
				// shot.
				Uri path = IntentUtils.getPath();
				IntentUtils.doTakePhoto(this, cameraImageUri, path, width, width, CAMERA_PICK_PHOTO);
				cameraImageUri = path;
			}

			break;
		case CAMERA_PICK_PHOTO:

			if (cameraImageUri != null) {
				addCameraImage(cameraImageUri);
				// The file is decoded before the result code is checked, but only an OK result
				// passes it on.
				Bitmap bitmap = BitmapFactory.decodeFile(cameraImageUri.getPath());
				if (resultCode == Activity.RESULT_OK) {
					getPhotoImage(cameraImageUri.getPath(), bitmap);
				}
			}

			break;
		case PHOTO_PICKED_WITH_DATA:// 相册
			if (imageUri != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());
				if (resultCode == Activity.RESULT_OK) {
					getPhotoImage(imageUri.getPath(), bitmap);
				} else if (data != null) {
					// If the crop did not return OK but the gallery returned data, the picture is
					// read from the path resolved for the returned URI instead of from imageUri.
					String path = getPickPhotoPath(data.getData());
					bitmap = BitmapFactory.decodeFile(path);
					getPhotoImage(path, bitmap);
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * A null bitmap is ignored; the path joins the set and the bean only when saving to imagepath
	 * succeeds.
	 */
	private void getPhotoImage(String imagepath, Bitmap photo) {
		if (photo != null) {
			boolean b = Utils.saveMyBitmap(CreateTestReportProbationMerits.this, photo,
					imagepath);
			LogUtils.e(imagepath + "---------存头像：" + b);
			// Runs before the add, so the set size still equals the free slot index: with one
			// saved picture, size is 1 and the bitmap goes to slot 2.
			setimage(photo);
			if (b) {
				add_image.add(imagepath);
				TestReportBean.getInstance().setAdd_image_3(add_image);
			}
		}
	}

	/**
	 * Removes the path at position index in insertion order, copies later slot pictures down one
	 * slot, then resets each slot from the new size onward to the add icon and enables it. Example
	 * with three pictures and index 0: slots 1 and 2 get pictures two and three, size becomes 2,
	 * slot 3 is reset, and both extra layouts stay visible. With one picture, size 0 resets all
	 * three slots and hides layouts 2 and 3.
	 */
	private void deleteImage(int index) {
		add_image.remove(add_image.toArray()[index].toString());
		TestReportBean.getInstance().setAdd_image_3(add_image);
		ImageButton[] slots = { add_test_image_1, add_test_image_2, add_test_image_3 };
		for (int i = index; i < slots.length - 1; i++) {
			slots[i].setImageDrawable(slots[i + 1].getDrawable());
		}
		int size = add_image.size();
		for (int i = size; i < slots.length; i++) {
			slots[i].setImageResource(R.drawable.add_test_image);
			slots[i].setEnabled(true);
		}
		// The layout after the last picture is shown, so an add button stays reachable.
		layoput_add_test_image_2.setVisibility(size >= 1 ? View.VISIBLE : View.INVISIBLE);
		layoput_add_test_image_3.setVisibility(size >= 2 ? View.VISIBLE : View.INVISIBLE);
	}

	OnClickListener clickListener_image = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_photo:
				cameraImageUri = IntentUtils.getPath();
				IntentUtils.doTakePhoto(CreateTestReportProbationMerits.this, cameraImageUri,
						CAMERA_WITH_DATA);

				break;

			case R.id.btn_pick_photo:
				IntentUtils.doPickPhotoFromGallery(CreateTestReportProbationMerits.this, imageUri,
						width, width, PHOTO_PICKED_WITH_DATA);

				break;
			}
			dialog_add_image.dismiss();
		}
	};

	/**
	 * Picks the slot from the current set size: 0 fills slot 1, 1 fills slot 2, and any larger
	 * size fills slot 3. Filled buttons are disabled until deleteImage re-enables them.
	 */
	private void setimage(Bitmap bitmap) {
		int size = add_image.size();
		LogUtils.e("====add_image======" + size);
		if (size == 0) {
			add_test_image_1.setImageBitmap(bitmap);
			add_test_image_1.setEnabled(false);
			layoput_add_test_image_2.setVisibility(View.VISIBLE);
			layoput_add_test_image_3.setVisibility(View.INVISIBLE);
		} else if (size == 1) {
			add_test_image_2.setImageBitmap(bitmap);
			add_test_image_2.setEnabled(false);
			layoput_add_test_image_3.setVisibility(View.VISIBLE);
		} else {
			add_test_image_3.setImageBitmap(bitmap);
			add_test_image_3.setEnabled(false);
		}
	}

	/**
	 * Same slot rules as setimage(Bitmap), but the caller gives the slot index and the picture is
	 * loaded from a stored path.
	 */
	private void setimage(int size, String imageUrl) {
		LogUtils.e(size + "====imageUrl======" + imageUrl);
		if (size == 0) {
			Utils.setImageData(imageUrl, add_test_image_1);
			add_test_image_1.setEnabled(false);
			layoput_add_test_image_2.setVisibility(View.VISIBLE);
			layoput_add_test_image_3.setVisibility(View.INVISIBLE);
		} else if (size == 1) {
			Utils.setImageData(imageUrl, add_test_image_2);
			add_test_image_2.setEnabled(false);
			layoput_add_test_image_3.setVisibility(View.VISIBLE);
		} else {
			Utils.setImageData(imageUrl, add_test_image_3);
			add_test_image_3.setEnabled(false);
		}
	}
}
