/*
 * Uploads either one file or a multipart form off the main thread and reports the parsed JSON
 * reply. The first constructor takes a single file path and the second takes a map of files.
 * doInBackground picks FileUtils.uploadFile or FileUtils.post depending on which maps are present.
 * The reply string is parsed into getJson. onPostExecute dismisses the loading dialog and passes
 * the caller's tag with getJson to getResponseHttps, so one overriding handler can tell several
 * uploads apart.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.async;

import android.app.Activity;
import android.os.AsyncTask;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.FileUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.JSONUtil;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;

import com.cyrorel.custom.library.weight.LoadingDialog;

import java.io.File;
import java.util.HashMap;

public class GetAsyncUplaod extends AsyncTask<Object, Object, Object> {
    Activity mActivity;
    String url;
    /**
     * Label passed back unchanged to getResponseHttps to identify which upload finished.
     */
    String tag;
    String uploadFile;
    HashMap<String, String> paramsMap;
    HashMap<String, Object> getJson;
    HashMap<String, File> paramsFileMap;
    File paramsFile;
    private boolean isNeedLoadPressdialog = true;
    private LoadingDialog lodingDialog;


    public GetAsyncUplaod(String tag, Activity mActivity, String url, HashMap<String, String> paramsMap, String uploadFile) {
        this.tag = tag;
        this.url = url;
        this.mActivity = mActivity;
        this.uploadFile = uploadFile;
        this.paramsMap = paramsMap;
    }

    /**
     * Multi-part form: uploadFile stays null, so paramsMap or paramsFileMap must be set or the
     * single-file branch runs with a null path.
     */
    public GetAsyncUplaod(String tag, Activity mActivity, String url, HashMap<String, String> paramsMap, HashMap<String, File> paramsFileMap) {
        this.tag = tag;
        this.url = url;
        this.mActivity = mActivity;
        this.paramsFileMap = paramsFileMap;
        this.paramsMap = paramsMap;
    }

    public void setIsNeedLoadPressdialog(boolean isNeed) {
        isNeedLoadPressdialog = isNeed;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Always returned as 0, since no branch changes it, so the task result never signals a
        // failed upload.
        int returncode = 0;
        try {
            String result;
            // With no form fields and no file map the request falls back to the plain single-file upload.
            if (null == paramsFileMap && (null == paramsMap || !Utils.isNotNull(paramsMap))) {
                result = FileUtils.uploadFile(uploadFile, url);
            } else {
                result = FileUtils.post(url, paramsMap, paramsFileMap);
            }
            LogUtils.e("上传图片返回：" + result);
            // A null reply skips parsing and leaves getJson null.
            if (result != null) {
                getJson = (HashMap) JSONUtil.parseJsonResponse(result.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returncode;
    }

    /**
     * Empty here; an override receives the tag and the parsed map, which is null after any
     * failure.
     */
    public void getResponseHttps(String tag, HashMap<String, Object> mapGet) {

    }

    @Override
    protected void onPreExecute() {
        LogUtils.e("开始执行异步请求!");
        if (isNeedLoadPressdialog) {
            if (!mActivity.isFinishing()) {
                // The upload hint text is set only when the dialog is first built.
                if (lodingDialog == null) {
                    lodingDialog = new LoadingDialog(mActivity);
                    lodingDialog.setDialogText(mActivity.getString(R.string.upload_img_hint));
                }

                lodingDialog.show();
            }
        }

        LogUtils.e("GetAsyncHttps", "请求的url:" + url);

    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        LogUtils.e("异步请求执行结束:" + result);
        // Unlike GetAsyncHttps, the flag reset and the callback below run even when the activity
        // is finishing; only the dismiss depends on that check.
        if (!mActivity.isFinishing()) {
            if (lodingDialog != null)
                lodingDialog.dismiss();
        }
        isNeedLoadPressdialog = true;
        getResponseHttps(tag, getJson);
    }
}
