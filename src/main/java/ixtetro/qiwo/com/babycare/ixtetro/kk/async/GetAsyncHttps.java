/*
 * Runs one HTTP request off the main thread and hands the parsed JSON reply to getResponseHttps.
 * onPreExecute may show a loading dialog. doInBackground posts paramsMap as a JSON string and
 * parses the reply into getJson. onPostExecute then dismisses the dialog and passes getJson on.
 * The result travels only through the getJson field, which is written on the worker thread and
 * read later on the main thread.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.async;

import android.app.Activity;
import android.os.AsyncTask;

import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.JSONUtil;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare_family_circle.util.HttpUtil;

import com.cyrorel.custom.library.weight.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAsyncHttps extends AsyncTask<Object, Object, Object> {
    Activity mActivity;
    String url;
    HashMap<String, Object> paramsMap;
    /**
     * Null until a parse succeeds; it stays null after a JSONException, so getResponseHttps can
     * receive null.
     */
    HashMap<String, Object> getJson;
    private boolean isNeedLoadPressdialog = true;
    private LoadingDialog lodingDialog;


    public GetAsyncHttps(Activity mActivity, String url, HashMap<String, Object> paramsMap) {
        this.mActivity = mActivity;
        this.url = url;
        this.paramsMap = paramsMap;
    }

    public void setIsNeedLoadPressdialog(boolean isNeed) {
        isNeedLoadPressdialog = isNeed;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Returned as the task result: 0 on success, 1 after a JSONException. It is only logged in
        // onPostExecute.
        int returncode = 0;
        try {
            getJson = (HashMap) JSONUtil.parseJsonResponse(HttpUtil.getObjectResult(url, new JSONObject(paramsMap).toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            returncode = 1;
        }
        return returncode;
    }

    /**
     * Empty here, so the parsed map reaches callers only through an override of this method.
     */
    public void getResponseHttps(HashMap<String, Object> mapGet) {

    }

    @Override
    protected void onPreExecute() {
        LogUtils.e("开始执行异步请求!");
        if (!mActivity.isFinishing()) {
            if (isNeedLoadPressdialog) {
                if (lodingDialog == null)
                    lodingDialog = new LoadingDialog(mActivity);
                lodingDialog.show();
            }
            LogUtils.e("GetAsyncHttps", "请求的url:" + url);
            LogUtils.e("GetAsyncHttps", "请求的参数:" + new JSONObject(paramsMap).toString());
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        LogUtils.e("异步请求执行结束:" + result);
        // When the activity is finishing, the dialog is not dismissed, the flag is not reset and
        // getResponseHttps is not called.
        if (!mActivity.isFinishing()) {
            if (lodingDialog != null)
                lodingDialog.dismiss();
            isNeedLoadPressdialog = true;
            getResponseHttps(getJson);
        }
    }
}
