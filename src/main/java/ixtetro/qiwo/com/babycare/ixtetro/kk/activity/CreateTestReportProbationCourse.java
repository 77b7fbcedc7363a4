/*
 * Lets the user write the body text for one step of a test report and attach up to three pictures,
 * keeping both in the TestReportBean singleton so other screens see them. When the bean's type is
 * 1, onCreate puts the saved text and pictures back into the three image buttons. Each add button
 * picks a target file and opens a dialog offering camera or gallery; a camera shot goes through a
 * second crop request. Every accepted bitmap is placed by setimage into the slot given by the
 * current picture count, then saved and added to the set. Next stores the text and opens the
 * following screen with request 101; a 102 result from it is passed back and this screen closes.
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
 * Picture slots fill in order 1, 2, 3. The row holding button 2 becomes visible only after slot 1
 * is filled, and the row holding button 3 only after slot 2. A filled button is disabled so it
 * cannot be picked again until its delete button resets it.
 */
public class CreateTestReportProbationCourse extends BaseActivity {
    @InjectView(R.id.ib_back)
    ImageButton ib_back;
    @InjectView(R.id.tv_title)
    TextView tv_title;
    @InjectView(R.id.et_test_report_probation_merits_body)
    EditText et_test_report_probation_merits_body;
    @InjectView(R.id.btn_back)
    Button btn_back;
    @InjectView(R.id.btn_next)
    Button btn_next;

    @InjectView(R.id.layout_main)
    LinearLayout layout_main;
    @InjectView(R.id.add_test_image_1)
    ImageButton add_test_image_1;
    @InjectView(R.id.add_test_image_2)
    ImageButton add_test_image_2;
    @InjectView(R.id.add_test_image_3)
    ImageButton add_test_image_3;
    @InjectView(R.id.layoput_add_test_image_2)
    LinearLayout layoput_add_test_image_2;
    @InjectView(R.id.layoput_add_test_image_3)
    LinearLayout layoput_add_test_image_3;

    @InjectView(R.id.ib_image_delete_1)
    ImageButton ib_image_delete_1;
    @InjectView(R.id.ib_image_delete_2)
    ImageButton ib_image_delete_2;
    @InjectView(R.id.ib_image_delete_3)
    ImageButton ib_image_delete_3;


    /**
     * Bottom dialog shared by all three add buttons; its clicks go to clickListener_image.
     */
    Details_Image_Dialog dialog_add_image;
    /**
     * Picture paths in button order. Its size decides which button the next picture fills, and the
     * delete handlers find a slot by its position in this set.
     */
    Set<String> add_image = new LinkedHashSet<String>();
    /**
     * These request codes are matched in onActivityResult, alongside 101 for the next screen.
     */
    private static final int CAMERA_WITH_DATA = 2000;// 表示照相获取图片
    private static final int CAMERA_PICK_PHOTO = 2001;// 裁剪
    private static final int PHOTO_PICKED_WITH_DATA = 2002;// 表示从相册获取图片
    /**
     * Set by whichever add button was tapped, handed to the gallery request, and read back when
     * PHOTO_PICKED_WITH_DATA returns.
     */
    private Uri imageUri = null;
    /**
     * Holds the camera output path first, then is replaced by the crop output path before the crop
     * result arrives.
     */
    private Uri cameraImageUri = null; // take a photo path,for photo
    /**
     * Passed as both the width and the height argument to the camera and gallery requests.
     */
    private int width = ConstantGloble.IMAGE_KK_WIDTH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_report_probation_course);

        // Saved text and pictures are restored only when the bean's type is 1; any other type
        // starts with an empty body and empty buttons.
        if (TestReportBean.getInstance().getType() == 1) {
            et_test_report_probation_merits_body.setText(TestReportBean.getInstance().getTv_preview_body_2());
            // The saved pictures are copied into an insertion-ordered set that is handed back to
            // TestReportBean. From here on, this screen edits the set held by TestReportBean
            // directly, so adding or removing pictures also changes the shared report state.
            if (TestReportBean.getInstance().getAdd_image_2() != null) {
                add_image = new LinkedHashSet<String>(TestReportBean.getInstance().getAdd_image_2());
                TestReportBean.getInstance().setAdd_image_2(add_image);
                // Position in the set, passed to setimage: 0 fills button 1, 1 fills button 2, 2
                // or more fill button 3.
                int index = 0;
                // The set's iteration order decides which button each saved picture lands in, and
                // the ordered set keeps that order for later additions and deletions.
                for (String url : add_image) {
                    // Every square bracket character is removed before loading, so an entry stored
                    // as [a.jpg] loads as a.jpg.
                    url = url.replace("[", "").replace("]", "");
                    setimage(index, url);
                    index++;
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
                // The text is trimmed before the check, so leading and trailing spaces are never
                // stored in the bean.
                String body = et_test_report_probation_merits_body.getText()
                        .toString().trim();
                if (Utils.isNotNull(body)) {
                    TestReportBean.getInstance().setTv_preview_body_2(body);
                    // Request code 101 is what onActivityResult checks to pass a 102 result back.
                    IntentUtils.startResultActivity(CreateTestReportProbationCourse.this,
                            CreateTestReportProbationMerits.class, 101);
                } else {
                    GToast.show(CreateTestReportProbationCourse.this,
                            R.string.test_body_null);
                }
            }
        });
        dialog_add_image = new Details_Image_Dialog(this,clickListener_image);

        add_test_image_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each add button only picks a different target file. The button that shows the
                // picture is chosen later by setimage from the picture count, not by which button
                // was tapped.
                imageUri = IntentUtils.getImagePath(ConstantGloble.IMAGE_PATH_TESTREPORT_4);
                dialog_add_image.showAtLocation(layout_main,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        add_test_image_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageUri = IntentUtils.getImagePath(ConstantGloble.IMAGE_PATH_TESTREPORT_5);
                dialog_add_image.showAtLocation(layout_main,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        add_test_image_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageUri = IntentUtils.getImagePath(ConstantGloble.IMAGE_PATH_TESTREPORT_6);
                dialog_add_image.showAtLocation(layout_main,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        ib_image_delete_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (add_image != null && add_image.size() > 0) {
                    // Deleting the first picture clears every picture and sets the bean's list to
                    // null. All three buttons are reset and the second and third rows are hidden.
                    add_image.clear();
                    // The bean then holds null until a new picture is saved in getPhotoImage,
                    // while add_image stays the same, now empty, set.
                    TestReportBean.getInstance().setAdd_image_2(null);
                    add_test_image_1.setImageResource(R.drawable.add_test_image);
                    add_test_image_2.setImageResource(R.drawable.add_test_image);
                    add_test_image_2.setEnabled(true);
                    add_test_image_3.setImageResource(R.drawable.add_test_image);
                    add_test_image_3.setEnabled(true);
                    // Both lower rows are hidden because button 1 is empty again and slots must
                    // refill from the top.
                    layoput_add_test_image_2.setVisibility(View.INVISIBLE);
                    layoput_add_test_image_3.setVisibility(View.INVISIBLE);
                    add_test_image_1.setEnabled(true);
                }

            }
        });
        ib_image_delete_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (add_image != null && add_image.size() > 1) {
                    // Slot 2 is found by position in the set's insertion order. A third picture,
                    // if any, moves up into the second button.
                    add_image.remove(add_image.toArray()[1].toString());
                    // The bean already holds this set, so setting it again only keeps the bean
                    // pointing at it.
                    TestReportBean.getInstance().setAdd_image_2(add_image);
                    // More than one left means there were three, so the third picture's drawable
                    // is moved up and button 2 stays disabled because it still holds a picture.
                    if (add_image.size() > 1) {
                        android.graphics.drawable.Drawable third = add_test_image_3.getDrawable();
                        add_test_image_3.setImageResource(R.drawable.add_test_image);
                        add_test_image_3.setEnabled(true);
                        add_test_image_2.setImageDrawable(third);
                    } else {
                        // Only one picture is left, so button 2 is emptied and re-enabled, and row
                        // 3 is hidden until slot 2 is filled again.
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
                if (add_image != null && add_image.size() > 2) {
                    // Index 2 comes from the set's insertion order, which matches the third button.
                    add_image.remove(add_image.toArray()[2].toString());
                    TestReportBean.getInstance().setAdd_image_2(add_image);
                    // Row 3 stays visible, so the freed button can take a new picture at once.
                    add_test_image_3.setImageResource(R.drawable.add_test_image);
                    add_test_image_3.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 102 from the next screen is passed on, so the whole chain of report screens closes.
        // The switch below still runs, but 101 falls to default.
        if (requestCode == 101 && resultCode == 102) {
            setResult(102);
            finish();
        }
        Bitmap photo = null;
        switch (requestCode) {
            case CAMERA_WITH_DATA:// 照相
                if (resultCode == Activity.RESULT_OK) {
                    addCameraImage(cameraImageUri);
                    // The crop reads the original shot at cameraImageUri and writes to a new path.
                    // cameraImageUri must be passed before it is overwritten with that path, which
                    // CAMERA_PICK_PHOTO then decodes.
                    Uri mPath = IntentUtils.getPath();
                    IntentUtils.doTakePhoto(this, cameraImageUri, mPath,
                            width, width, CAMERA_PICK_PHOTO);
                    cameraImageUri = mPath;
                }
                break;
            case PHOTO_PICKED_WITH_DATA:// 相册
                if (imageUri != null) {
                    // 这样就将返回的Uri图片转为了Bitmap，可以直接显示
                    photo = BitmapFactory.decodeFile(imageUri.getPath());
                    if (resultCode == Activity.RESULT_OK) {
                        getPhotoImage(imageUri.getPath(), photo);
                    } else if (data != null) {
                        String mPath = this.getPickPhotoPath(data.getData());
                        photo = BitmapFactory.decodeFile(mPath);
                        getPhotoImage(mPath, photo);
                    }
                }
                break;
            case CAMERA_PICK_PHOTO:
                if (cameraImageUri != null) {
                    addCameraImage(cameraImageUri);
                    // The decode runs whatever the result, but the picture is added only on
                    // RESULT_OK.
                    photo = BitmapFactory.decodeFile(cameraImageUri.getPath());
                    if (resultCode == Activity.RESULT_OK) {
                        getPhotoImage(cameraImageUri.getPath(), photo);
                    }
                }
                break;
            default:
                break;

        }

    }
    /**
     * A null bitmap, for example from a file BitmapFactory could not decode, is ignored. setimage
     * runs before the add, so the slot comes from the count without this picture: with one stored
     * picture, the bitmap goes to button 2 and the count becomes 2. A path already in the set
     * leaves the count unchanged. The path is added even if saving fails, but the bean is updated
     * only when the save returns true.
     */
    private void getPhotoImage(String fileName,Bitmap photo) {
        if (photo != null) {
            setimage(photo);
            boolean save = Utils.saveMyBitmap(this,photo,
                    fileName);
            add_image.add(fileName);
            LogUtils.e(fileName + "---------存头像：" + save);
            if(save){
                TestReportBean.getInstance().setAdd_image_2(add_image);
            }
        }
    }

    /**
     * Any count of 2 or more puts the bitmap in button 3, replacing what it showed.
     */
    private void setimage(Bitmap photo) {
        int add_image_size = add_image.size();
        LogUtils.e("====add_image======" + add_image_size);
        if (add_image_size == 0) {
            add_test_image_1.setImageBitmap(photo);
            add_test_image_1.setEnabled(false);
            layoput_add_test_image_2.setVisibility(View.VISIBLE);
            // Row 3 is hidden again because slot 2 is still empty.
            layoput_add_test_image_3.setVisibility(View.INVISIBLE);
        } else if (add_image_size == 1) {
            add_test_image_2.setImageBitmap(photo);
            add_test_image_2.setEnabled(false);
            layoput_add_test_image_3.setVisibility(View.VISIBLE);
        } else {
            add_test_image_3.setImageBitmap(photo);
            add_test_image_3.setEnabled(false);

        }
    }

    /**
     * Handles the dialog's two buttons. The dialog is dismissed after any click, including ids
     * that match neither case.
     */
    View.OnClickListener clickListener_image = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.btn_photo:
                    // Each camera shot gets a fresh output path, whose result comes back under
                    // CAMERA_WITH_DATA.
                    cameraImageUri = IntentUtils.getPath();
                    IntentUtils.doTakePhoto(CreateTestReportProbationCourse.this,cameraImageUri,CAMERA_WITH_DATA);
                    break;
                case R.id.btn_pick_photo:
                    // The gallery request gets the path chosen by the tapped add button, which is
                    // read back under PHOTO_PICKED_WITH_DATA.
                    IntentUtils.doPickPhotoFromGallery(CreateTestReportProbationCourse.this, imageUri,
                            width, width, PHOTO_PICKED_WITH_DATA);
                    break;
                default:
                    break;
            }
            dialog_add_image.dismiss();
        }
    };
    /**
     * Uses the same slot and visibility rules as setimage(Bitmap), but loads from a stored path
     * through Utils.setImageData. The slot comes from the loop index in onCreate, not from the
     * set's size.
     */
    private void setimage(int add_image_size,String url) {
        LogUtils.e(add_image_size+"====imageUrl======" + url);
        if (add_image_size == 0) {
            Utils.setImageData(url,add_test_image_1);
            add_test_image_1.setEnabled(false);
            layoput_add_test_image_2.setVisibility(View.VISIBLE);
            layoput_add_test_image_3.setVisibility(View.INVISIBLE);
        } else if (add_image_size == 1) {
            Utils.setImageData(url,add_test_image_2);
            add_test_image_2.setEnabled(false);
            layoput_add_test_image_3.setVisibility(View.VISIBLE);
        } else {
            Utils.setImageData(url,add_test_image_3);
            add_test_image_3.setEnabled(false);
        }
    }
}
