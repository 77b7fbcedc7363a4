/*
 * Lets the user post a picture or a video with a short text and, on pictures, up to five draggable
 * text labels. onCreate picks the media from the launching intent, and initView wires the buttons
 * and label callbacks. Confirming uploads the file with setHttpImage and uploadMethod. Its success
 * handler passes the returned file address to setHttpData, which sends the post with the labels
 * through the base class's httpResquest. The reply arrives in getHttpResultForTag or httpError.
 * lableIds, lableXYListData and lableCount describe the same labels in the same order and must
 * change together.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.Activity_Login;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.VideoPlaybackActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.FileUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.JSONUtil;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.view.UnConflictScrollView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cyrorel.custom.library.weight.LoadingDialog;
import com.cyrorel.custom.library.weight.TagLable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for view injection, httpResquest, and the getHttpResultForTag and
 * httpError callbacks overridden below.
 */
public class CreateKkBady extends BaseActivity {
    /**
     * Id handed to showDialog, onCreateDialog and removeDialog for the label action sheet.
     */
    private static final int DIALOG_LABLE_TYPE = 1001;
    /**
     * Used both as the request code when opening CreateKkAddLable and as the result code that
     * onActivityResult accepts.
     */
    public static final int ADD_LABLE_FLAG = 1000;
    @InjectView(R.id.btn_add) Button btn_add;
    @InjectView(R.id.btn_ok) Button btn_ok;
    @InjectView(R.id.videoPlayback) ImageView videoPlayback;
    @InjectView(R.id.iv_image) ImageView iv_image;
    @InjectView(R.id.et_body) EditText et_body;
    @InjectView(R.id.tagLable_content) TagLable tagLable_content;
    @InjectView(R.id.tv_title) TextView tv_title;
    @InjectView(R.id.ib_back) ImageButton ib_back;
    @InjectView(R.id.scrollview) UnConflictScrollView mScrollView;
    /**
     * Display width in pixels; it sizes the square preview and is passed to TagLable.addTextTag.
     */
    int width;
    /**
     * List position of the label last tapped, set before the action dialog opens and read by its
     * flip and delete buttons.
     */
    int index;
    String filePath = null;
    String videoUrl = null;
    /**
     * Count of labels on screen: both add paths stop at 5, delete lowers it, and picture posts
     * need at least 1.
     */
    int lableCount = 0;
    /** The id each shown label was added with (TagLable reports ids), in list order; ids are never reused. */
    ArrayList<Integer> lableIds = new ArrayList<Integer>();
    int nextLableId = 0;
    /**
     * Pixel position given to the newest label when it is added.
     */
    int x = 0, y = 0;
    /**
     * Chooses the upload endpoint, the response field read after upload and the JSON key (videourl
     * or imgurl) of the post.
     */
    int isFileType = 0;//0--图片；1--视频

    /**
     * Trimmed text captured when OK is tapped and read later, once the file upload succeeds.
     */
    String body = null;
    WeakReference<Bitmap> mWeakBmp = null;
    /**
     * One map per label, aligned with lableIds: id, coord as "xPercent,yPercent,type", define
     * holding the label text, and tag_id; sent as the tags array.
     */
    ArrayList<HashMap<String, Object>> lableXYListData = new ArrayList<>();

    /**
     * Created on the first upload start and reused for later attempts.
     */
    LoadingDialog lodingDialog = null;
    /**
     * Request tag given to httpResquest and matched in getHttpResultForTag.
     */
    private String[] httpTag = {"add_kk"};//标签

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_kk_body);
        width = Utils.getDisplayWidth(this);
        // Sets the preview height to the display width, so the picture area is square.
        iv_image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width));
        // A video path takes precedence; only when it is empty is the filePath extra read as a
        // picture.
        filePath = getIntent().getStringExtra("video_path");

        if (!TextUtils.isEmpty(filePath)) {//have value
            videoPlayback.setVisibility(View.VISIBLE);
            // Add-label is hidden for videos, so labels can only be placed on pictures.
            btn_add.setVisibility(View.GONE);

            // MINI_KIND asks for a small frame; createVideoThumbnail returns null when no frame
            // can be extracted.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
            mWeakBmp = new WeakReference<Bitmap>(bitmap);
            isFileType = 1;
            LogUtils.e(bitmap + "========filePath来了的：" + filePath);
        } else {//没有值
            videoPlayback.setVisibility(View.GONE);
            btn_add.setVisibility(View.VISIBLE);

            filePath = getIntent().getStringExtra("filePath");
            // decodeFile returns null when the file cannot be decoded, leaving the preview empty.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            isFileType = 0;
            mWeakBmp = new WeakReference<Bitmap>(bitmap);

        }
        iv_image.setImageBitmap(mWeakBmp.get());
    }

    @Override
    protected void initView() {
        tv_title.setText(R.string.edit_kk_title);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Limit checked before opening the add screen; onActivityResult checks it again.
                if (lableCount < 5) {
                    IntentUtils.startResultActivity(CreateKkBady.this, CreateKkAddLable.class, ADD_LABLE_FLAG);
                } else {
                    GToast.show(CreateKkBady.this, R.string.add_lable_count);
                }
            }
        });
        videoPlayback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {//播放视频
                Intent intent = new Intent(CreateKkBady.this, VideoPlaybackActivity.class);
                intent.putExtra("video_path", filePath);
                startActivity(intent);
            }
        });

        tagLable_content.setOnGetXYlistener(new TagLable.OnGetXYlistener() {

            @Override
            public void onGetXYClick(int i, int left, int top) {
                LogUtils.e("我是主页----tag=" + i + "__endX=" + left + "__endY:" + top);
                // TagLable reports the id the label was added with; indexOf turns it into the
                // position shared by both lists.
                i = lableIds.indexOf(i);
                HashMap<String, Object> data = lableXYListData.get(i);
                // Keeps the third field of the old coord so dragging never changes orientation,
                // e.g. "12,40,1" stays type 1 with the new percentages.
                int type = Integer.parseInt(data.get("coord").toString().split(",")[2]);
                String xy = getLableXYratio(left, top, type);
                data.put("coord", xy);
                lableXYListData.set(i, data);
            }
        });
        tagLable_content.setOnLableOnClicklistener(new TagLable.OnLableOnClicklistener() {
            @Override
            public void onLableOnClick(int i) {
                // Stored for the dialog buttons, which act after showDialog returns.
                index = lableIds.indexOf(i);
                LogUtils.e(index + "我是主页----点击事件=" + i);
                showDialog(DIALOG_LABLE_TYPE);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                body = et_body.getText().toString().trim();
                LogUtils.e(body + "------" + filePath);
                // A video is uploaded without labels; a picture is only uploaded once at least one
                // label exists.
                if (filePath != null) {
                    if (isFileType == 1) {//视频的上传
                        setHttpImage(httpTag[0], filePath);
                    } else {//图片的上传
                        if (lableCount > 0) {
                            setHttpImage(httpTag[0], filePath);
                        } else {
                            GToast.show(CreateKkBady.this, R.string.add_lable_1);
                        }
                    }
                } else {
                    GToast.show(CreateKkBady.this, R.string.kk_content_null);
                }
            }
        });
        // Lets TagLable report drags to the scroll view.
        tagLable_content.setOnMoveListener(mScrollView);
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Scrolls to the bottom only when the root view is more than 100 px taller than
                // the scroll view, e.g. root 1920 and scroll view 1100 give 820.
                if (mScrollView.getRootView().getHeight() - mScrollView.getHeight() > 100) {
                    Scroll();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Clears the image from the view before recycling the bitmap, so the view no longer draws
        // a recycled bitmap.
        iv_image.setImageBitmap(null);
        iv_image.setImageResource(0);
        iv_image = null;

        if (mWeakBmp != null) {

            Bitmap bmp = mWeakBmp.get();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            mWeakBmp = null;
        }
        System.gc();
        super.onDestroy();
    }

    private void Scroll() {
        // Posting defers fullScroll until the current layout pass has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(UnConflictScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * 上传图片或视频文件
     *
     * @param tag
     * @param filePath
     */
    private void setHttpImage(String tag, String filePath) {
        LogUtils.e("========要上传的文件：" + filePath);
        // Multipart form with userid, token, type "0" and the file, whose content type comes from
        // FileUtils.getFileType.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", DeviceMessage.getInstance().getUid(this) + "");
        params.addBodyParameter("token", DeviceMessage.getInstance().getToken(this));
        params.addBodyParameter("type", "0");
        params.addBodyParameter("upload_file", new File(filePath), FileUtils.getFileType(filePath));

        LogUtils.e("userid===" + DeviceMessage.getInstance().getUid(this));
        LogUtils.e("filePath===" + new File(filePath));
        LogUtils.e("FileUtils.getFileType(filePath)===" + FileUtils.getFileType(filePath));
        // The endpoint depends on the media type chosen in onCreate.
        if (isFileType == 1) {
            uploadMethod(params, "https://api.diary-service.example/v1/api/diary/upload/videoUpload");
        } else {
            uploadMethod(params, "https://api.diary-service.example/v1/api/diary/upload/imgupload");
        }
    }

    /**
     * 上传方法
     *
     * @param params
     * @param uploadHost
     */
    public void uploadMethod(RequestParams params, String uploadHost) {
        LogUtils.e("文件上传地址：" + uploadHost);
        // The constructor argument is 60*1000 ms, a 60 second timeout.
        HttpUtils http = new HttpUtils(60*1000);
        http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        LogUtils.e("开始上传图片...");

                        // Skips UI work if the activity is already closing.
                        if (!isFinishing()) {
                            if (lodingDialog == null) {
                                lodingDialog = new LoadingDialog(CreateKkBady.this);
                                lodingDialog.setDialogText(getString(R.string.upload_img_hint2));
                            }
                            lodingDialog.show();
                            // Disabled for the rest of the upload so a second tap cannot start a
                            // parallel one; every failure branch re-enables it.
                            btn_ok.setEnabled(false);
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
                        LogUtils.e("上传文件返回: " + responseInfo.result);

                        if (responseInfo.result != null) {
                            try {
                                // On code 200 the dialog stays open and OK stays disabled, because
                                // the second request follows; its callbacks close them.
                                HashMap<String, Object> getJson = (HashMap<String, Object>) JSONUtil.parseJsonResponse(responseInfo.result);
                                if (getJson != null && Utils.isNotNull(getJson)) {
                                    if (getJson.get("_status") != null) {
                                        HashMap<String, Object> getStatus = (HashMap<String, Object>) getJson.get("_status");
                                        if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {//返回数据成功
                                            HashMap<String, Object> getData = (HashMap<String, Object>) getJson.get("data");
                                            if (isFileType == 1) {//视频的上传
                                                setHttpData(body, getData.get("video_path").toString().trim());
                                            } else {//图片的上传
                                                setHttpData(body, getData.get("img_url").toString().trim());
                                            }

                                        } else if (Integer.parseInt(getStatus.get("_code").toString())
                                                == 3114) {
                                            GToast.show(CreateKkBady.this, R.string.token_timeout);
                                            IntentUtils.startActivity(CreateKkBady.this, Activity_Login.class);
                                            finish();

                                        } else {
                                            if (!isFinishing()) {
                                                btn_ok.setEnabled(true);

                                                if (lodingDialog != null) {
                                                    lodingDialog.dismiss();
                                                }
                                            }
                                            GToast.show(CreateKkBady.this, R.string.upload_file_error);
                                        }
                                    } else {
                                        if (!isFinishing()) {
                                            btn_ok.setEnabled(true);

                                            if (lodingDialog != null) {
                                                lodingDialog.dismiss();
                                            }
                                        }
                                        GToast.show(CreateKkBady.this, R.string.upload_file_error);
                                    }

                                } else {
                                    if (!isFinishing()) {
                                        btn_ok.setEnabled(true);

                                        if (lodingDialog != null) {
                                            lodingDialog.dismiss();
                                        }
                                        GToast.show(CreateKkBady.this, R.string.upload_file_error);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                if (!isFinishing()) {
                                    btn_ok.setEnabled(true);

                                    if (lodingDialog != null) {
                                        lodingDialog.dismiss();
                                    }
                                    GToast.show(CreateKkBady.this, R.string.upload_file_error);
                                }
                            }
                        } else {
                            if (!isFinishing()) {
                                btn_ok.setEnabled(true);

                                if (lodingDialog != null) {
                                    lodingDialog.dismiss();
                                }
                                GToast.show(CreateKkBady.this, R.string.upload_file_error);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport failure: closes the dialog, re-enables OK and shows the upload
                        // error.
                        LogUtils.e(error.getExceptionCode() + "======上传失败======" + msg);

                        if (!isFinishing()) {
                            if (lodingDialog != null) {
                                lodingDialog.dismiss();
                            }
                        }
                        btn_ok.setEnabled(true);
                        GToast.show(CreateKkBady.this, R.string.upload_file_error);
                    }
                });
    }

    /**
     * Turns a pixel position into whole percentages of TagLable's size, rounding half up, and
     * appends the type. For example, endX 270 of width 1080 gives 25, and endY 95 of height 1080
     * gives 8.796, which rounds to 9, so the result is "25,9,0".
     */
    private String getLableXYratio(int endX, int endY, int type) {
        int width = tagLable_content.getWidth();
        int height = tagLable_content.getHeight();

        LogUtils.e(width + "______getLableXYratio______" + height);
        double x = ((double) endX / (double) width);
        double y = ((double) endY / (double) height);

        BigDecimal xs = new BigDecimal(x * 100).setScale(0, BigDecimal.ROUND_HALF_UP);
        BigDecimal ys = new BigDecimal(y * 100).setScale(0, BigDecimal.ROUND_HALF_UP);

        return String.valueOf(xs) + "," + String.valueOf(ys) + "," + type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A new label is accepted when the result code equals ADD_LABLE_FLAG and the label text is
        // not empty.
        if (resultCode == ADD_LABLE_FLAG) {
            String lable = data.getStringExtra("lable");

            if (lable != null && Utils.isNotNull(lable)) {
                if (lableCount < 5) {
                    HashMap<String, Object> lableXYdata = new HashMap<>();
                    x = 0;
                    // Stacks labels down the left edge: with a label height of 60, the third label
                    // (count 2) starts at y = 130.
                    y = lableCount * TagLable.getTagLableHeight(getApplicationContext()) + 10;
                    String xy = getLableXYratio(x, y, 0);
                    // New labels have id and tag_id 0.
                    lableXYdata.put("id", 0);
                    lableXYdata.put("coord", xy);
                    lableXYdata.put("define", lable);
                    lableXYdata.put("tag_id", 0);
                    // The same id goes into lableIds and the view before nextLableId advances, so
                    // callbacks can be mapped back to list positions.
                    lableIds.add(nextLableId);
                    tagLable_content.addTextTag(nextLableId++, lable, x, y, 0, width);
                    lableXYListData.add(lableXYdata);
                    lableCount++;
                } else {
                    GToast.show(CreateKkBady.this, R.string.add_lable_count);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_LABLE_TYPE:
                // Full-screen styled dialog anchored at the bottom and sized to the whole display.
                dialog = new Dialog(CreateKkBady.this, R.style.MyDialog_Fullscreen);
                dialog.setContentView(createkk());
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager m = getWindowManager();
                Display d = m.getDefaultDisplay();
                lp.height = d.getHeight();
                lp.width = d.getWidth();
                dialogWindow.setAttributes(lp);
                break;
        }
        return dialog;
    }

    private View createkk() {
        View productView = LayoutInflater.from(CreateKkBady.this).inflate(R.layout.dialog_view_lable, null);
        Button btn_lable_fan = (Button) productView.findViewById(R.id.btn_lable_fan);
        Button btn_lable_delete = (Button) productView.findViewById(R.id.btn_lable_delete);
        Button btn_cancel = (Button) productView.findViewById(R.id.btn_cancel);

        btn_lable_fan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeDialog discards the managed dialog, so the next showDialog builds it again
                // through onCreateDialog.
                removeDialog(DIALOG_LABLE_TYPE);
                tagLable_content.setLableFX(index);
                HashMap<String, Object> data = lableXYListData.get(index);

                String coord = data.get("coord").toString();//----1,2,0
                LogUtils.e(coord + "____2222翻转____" + data.toString());
                // Drops the last character, the old type, and appends the type TagLable reports
                // after flipping, e.g. "25,9,0" becomes "25,9,1".
                String xy = coord.substring(0, coord.length() - 1);
                int type = tagLable_content.getLableType(index);
                data.put("coord", xy + type);
                LogUtils.e(xy + "_____type:" + type + "____翻转____" + xy + type);
                lableXYListData.set(index, data);
            }
        });

        btn_lable_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the label from the view, the data list and the id list at the same
                // position to keep them aligned.
                lableCount--;
                removeDialog(DIALOG_LABLE_TYPE);
                tagLable_content.setLableDelete(index);
                lableXYListData.remove(index);
                // index is an int, so this removes by position rather than by the Integer id
                // value.
                lableIds.remove(index);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialog(DIALOG_LABLE_TYPE);
            }
        });

        return productView;
    }

    private void setHttpData(String body, String fileUrl) {
        // Passes false to the base class before the request; this screen's own loading dialog is
        // already showing.
        setIsNeedLoadPressdialog(false);

        LogUtils.e(DeviceMessage.getInstance().getEntity_Id(this) + "==========" + lableXYListData);

        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("userid", DeviceMessage.getInstance().getUid(this));
            jsonData.put("token", DeviceMessage.getInstance().getToken(this));
            jsonData.put("babyid", DeviceMessage.getInstance().getEntity_Id(this));
            jsonData.put("time", "");
            jsonData.put("title", "kankan");
            jsonData.put("content", body);
            if (isFileType == 1) {
                jsonData.put("videourl", fileUrl);
            } else {
                LogUtils.e("fileUrl111==" + fileUrl);
                String ss = "http://oss.aliyuncs.com/samplebucket/";
                // Strips this fixed prefix from picture addresses, so only the remainder is sent
                // as imgurl.
                if (fileUrl.contains(ss)) {
                    fileUrl = fileUrl.replaceAll(ss,"");
                }
                LogUtils.e("fileUrl222==" + fileUrl);
                jsonData.put("imgurl", fileUrl);
            }
            jsonData.put("is_public", "1");
            // Builds the tags array from the label maps in on-screen order.
            jsonData.put("tags", new JSONArray(lableXYListData));

            httpResquest(httpTag[0], "https://api.diary-service.example/v1/api/diary/add", jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
        // Only the post request is handled here; the loading dialog is closed and OK re-enabled
        // whatever the code.
        if (httpTag[0].equals(tag)) {
            if (!isFinishing()) {
                if (lodingDialog != null) {
                    lodingDialog.dismiss();
                }
            }

            HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");

            btn_ok.setEnabled(true);
            if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {//返回数据成功
                GToast.show(CreateKkBady.this, R.string.submit_ok);
                // Result code 1003 tells the caller that a post was created.
                setResult(1003);
                finish();
            }
        }
        super.getHttpResultForTag(tag, result);
    }

    @Override
    protected void httpError(String tag) {
        // Any request error closes the loading dialog and re-enables OK, so the user can retry.
        super.httpError(tag);
        if (!isFinishing()) {
            if (lodingDialog != null) {
                lodingDialog.dismiss();
            }
        }
        btn_ok.setEnabled(true);
    }
}
