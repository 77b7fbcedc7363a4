/*
 * Runs the screen that lists posts, in two modes: all posts or followed accounts only. It also
 * handles following, unfollowing and liking rows, and starting a new post from video, camera or
 * gallery. getHttpData builds paged requests from curpage, pagesize, isRefresh and isType, and
 * getHttpResultForTag merges each reply into listData, which backs the adapter. Row clicks record
 * the row in index, and the follow, like and comment results are later written back to that row.
 * Camera and gallery results go through a crop step and then getPhotoImage before the post editor
 * opens. A broadcast receiver registered in onCreate and unregistered in onDestroy triggers a
 * refresh.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.VideoRecorderActivity;
import ixtetro.qiwo.com.babycare.ixtetro.VideoReviewActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.adapter.KkBodyAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.bean.ImageBean;
import ixtetro.qiwo.com.babycare.ixtetro.kk.globle.ConstantGloble;
import ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces.KkOnItemClickListener;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.FileUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.JSONUtil;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.TimeUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ui.SwitchView_Vaccine;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.cyrorel.custom.library.weight.TagLable;
import com.cyrorel.custom.library.weight.XListView;
import com.cyrorel.custom.library.weight.XListView.IXListViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KkBady extends BaseActivity {
    /**
     * Request tags, and the order matters: positions 0 and 1 equal the isType values, so
     * httpTag[isType] picks the list reply for the current mode.
     */
    private String[] httpTag = new String[]{"kk_list", "attention_list", "add_attention", "del_attention", "laud"};
    /**
     * Assigned in initView, and used by every request-result callback to stop the refresh or
     * load-more indicator.
     */
    XListView listView;
    /**
     * Shared row store that the adapter reads; it is cleared on refresh and on a mode switch, and
     * appended to on load-more.
     */
    ArrayList<HashMap<String, Object>> listData;
    KkBodyAdapter mAdapter;
    /**
     * Page size sent to the server, and the threshold for deciding whether more pages exist.
     */
    private int pagesize;
    /**
     * Page number of the last page requested; it is raised by onLoadMore and lowered again by
     * httpError when that load fails.
     */
    private int curpage;
    /**
     * True for a pull-to-refresh reply and false for a load-more reply; it stays set until the
     * next pull in either direction, so a switch-triggered or broadcast-triggered request reuses
     * it.
     */
    boolean isRefresh;
    /**
     * Whether the server may have more rows; once false, onLoadMore only shows a toast.
     */
    boolean isData;
    /**
     * Current mode: 0 means all posts and 1 means followed only; it selects the endpoint and the
     * httpTag entry that a reply must match.
     */
    int isType;
    /**
     * Position in listData of the last row acted on; follow, like, delete and comment-count
     * results are applied at this position.
     */
    int index;
    /**
     * Stays true until the first non-empty list reply; until then onResume keeps re-requesting the
     * list.
     */
    boolean isResult;
    /**
     * Starts true so the first onResume, which follows onCreate's own request, does not fetch a
     * second time.
     */
    boolean isLoad;
    Dialog createKK;
    /**
     * One activity-wide toggle for the tag-label expand state, flipped by any row's type-8 click.
     */
    boolean isGone;
    @InjectView(R.id.tv_message_num)
    TextView tv_message_num;
    SwitchView_Vaccine mSwitch;

    public static final int COMMENT_NUM = 1001;
    public static final int CREATE_CODE = 1002;  //创建看看，返回结果码
    public static final int CREATE_CODE_OK = 1003;  //创建看看成功，返回码
    private final static int CAMERA_WITH_DATA = 2000;    //调用系统相机返回
    private final static int CAMERA_PICK_PHOTO = 2001;    //裁剪拍照后图片
    private final static int PHOTO_PICKED_WITH_DATA = 2002;    //调用图库返回
    private final static int DIALOG_CREATE_KK = 1000;
    MyBroadcastReceiver myreceiver;
    /**
     * Fixed file location that the gallery crop writes into; it is deleted before each new pick
     * and in onDestroy.
     */
    private Uri imageUri;
    /**
     * Holds the camera shot, and after the first camera result it holds the crop output, so
     * CAMERA_PICK_PHOTO reads the cropped file.
     */
    private Uri cameraImageUri;
    /**
     * Side length of the square crop, raised in onCreate to the display width if that is larger.
     */
    private int width;

    public KkBady() {
        super();
        listData = new ArrayList<HashMap<String, Object>>();
        pagesize = ConstantGloble.MAX_DATA;
        curpage = ConstantGloble.MIN_CURPAGE;
        isData = true;
        isType = 0;
        index = 0;
        isResult = true;
        isLoad = true;
        isGone = true;
        // Resolved once at construction, so every gallery pick reuses the same output file.
        imageUri = IntentUtils.getImagePath(ConstantGloble.IMAGE_PATH_KK);//创建路径

        cameraImageUri = null;
        width = ConstantGloble.IMAGE_KK_WIDTH;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_kkbody);
        addIntentFilter();
        getHttpData();
        // Keeps the larger of the configured width and the screen width, so a 1080-pixel screen
        // with a smaller default crops to 1080 by 1080.
        int size = Utils.getDisplayWidth(this);
        if (size > width) {
            width = size;
        }
        LogUtils.e(DeviceMessage.getInstance().getUserNickName(this) + "=========ffffff=====" + DeviceMessage.getInstance().getBaby_Relation(this));
        LogUtils.e("----tutk版本号__IOTCAPis:" + getIOTCAPis() + "__AVAPis:" + getAVAPis());
    }

    //IOTC版本号
    private String getIOTCAPis() {
        byte[] bytVer = new byte[4];
        int[] lVer = new int[1];
        IOTCAPIs.IOTC_Get_Version(lVer);

        int ver = lVer[0];
        StringBuffer sb = new StringBuffer();
        bytVer[3] = (byte) ((ver) & 0xFF);//低八位
        bytVer[2] = (byte) ((ver >>> 8) & 0xFF);
        bytVer[1] = (byte) ((ver >>> 16) & 0xFF);
        bytVer[0] = (byte) ((ver >>> 24) & 0xFF);//高八位

        sb.append(bytVer[0] & 0xFF);
        sb.append('.');
        sb.append(bytVer[1] & 0xFF);
        sb.append('.');
        sb.append(bytVer[2] & 0xFF);
        sb.append('.');
        sb.append(bytVer[3] & 0xFF);
        return sb.toString();
    }

    //AVAPis 版本号
    private String getAVAPis() {
        // Same four-byte dotted formatting as getIOTCAPis, but the version comes back as the
        // return value rather than through an out array.
        byte[] bytVer = new byte[4];
        int ver = AVAPIs.avGetAVApiVer();
        StringBuffer sb = new StringBuffer();
        bytVer[3] = (byte) ((ver) & 0xFF);//低八位
        bytVer[2] = (byte) ((ver >>> 8) & 0xFF);
        bytVer[1] = (byte) ((ver >>> 16) & 0xFF);
        bytVer[0] = (byte) ((ver >>> 24) & 0xFF);//高八位
        sb.append(bytVer[0] & 0xFF);
        sb.append('.');
        sb.append(bytVer[1] & 0xFF);
        sb.append('.');
        sb.append(bytVer[2] & 0xFF);
        sb.append('.');
        sb.append(bytVer[3] & 0xFF);
        return sb.toString();
    }

    /**
     * Fetches again on a later resume only while no list data has arrived yet, for example after
     * returning from another screen when the first load was empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume isLoad is still true, so this fetch is skipped; setting it false
        // afterwards enables the fetch for later resumes.
        if (!isLoad) {
            if (isResult) {
                getHttpData();
            }
        }
        isLoad = false;
        System.gc();


    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in addIntentFilter; the temporary crop file is removed as
        // well.
        unregisterReceiver(myreceiver);
        deletePickPhoto();
        super.onDestroy();

    }

    /**
     * Registers one receiver for two actions: a new-message notice and a request to reload after a
     * video post.
     */
    public void addIntentFilter() {
        myreceiver = new MyBroadcastReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("ixtetro.qiwo.com.babycare.action.kk");
        intentfilter.addAction("com.ixtetro.display.video.broadcast.activity");
        registerReceiver(myreceiver, intentfilter);
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {

        /**
         * On a message notice, the badge is shown and a silent refresh runs only when the stored
         * count is above zero; the video action always refreshes.
         */
        @Override
        public void onReceive(Context arg0, Intent arg1) {

            LogUtils.e("arg1==" + arg1.getAction());
            String action = arg1.getAction();
            if (action.equals("ixtetro.qiwo.com.babycare.action.kk")) {
                int count = DeviceMessage.getInstance().getMessageNum(KkBady.this);
                if (count > 0) {
                    tv_message_num.setVisibility(View.VISIBLE);
                    tv_message_num.setText(getString(R.string.message_push_num, count));
                    // Resets the stored count once it is shown, so the same messages do not raise
                    // the badge twice.
                    DeviceMessage.getInstance().setMessageNum(KkBady.this, 0);
                    // Turns off the progress dialog so the background refresh does not block the
                    // screen.
                    setIsNeedLoadPressdialog(false);
                    isRefresh = true;
                    getHttpData();
                }
            } else if (action.equals("com.ixtetro.display.video.broadcast.activity")) {
                //重新获取看看列表
                isRefresh = true;
                getHttpData();
            }
        }

    }

    private int getMessageType(String message) {
        int type = 0;
        try {
            JSONObject obj = new JSONObject(message);
            type = obj.getInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Sets up the message badge, the header buttons, the all/followed switch and the pull-refresh
     * list listener.
     */
    @Override
    protected void initView() {
        int messageNum = DeviceMessage.getInstance().getMessageNum(this);
        // The badge text is set even when the count is 0, but the badge is then hidden.
        tv_message_num.setText(getString(R.string.message_push_num, messageNum));
        if (messageNum > 0) {
            tv_message_num.setVisibility(View.VISIBLE);
            DeviceMessage.getInstance().setMessageNum(this, 0);
        } else {
            tv_message_num.setVisibility(View.GONE);
        }
        // Tapping the badge hides it, clears the count and opens the message screen.
        tv_message_num.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                tv_message_num.setVisibility(View.GONE);
                DeviceMessage.getInstance().setMessageNum(KkBady.this, 0);
                IntentUtils.startActivity(KkBady.this, PushMessage.class);
            }
        });
        findViewById(R.id.ib_heart).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(KkBady.this, Attention.class);
            }
        });
        findViewById(R.id.ib_photo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built in onCreateDialog; each of its buttons calls removeDialog,
                // so the next showDialog builds it again.
                showDialog(DIALOG_CREATE_KK);
            }
        });
        RelativeLayout layout_center = (RelativeLayout) findViewById(R.id.layout_center);
        // The switch is created in code and centred in the header layout, not inflated from XML.
        mSwitch = new SwitchView_Vaccine(this);
        mSwitch.setText(getString(R.string.ixtetro_1), getString(R.string.ixtetro_2));
        mSwitch.setOnCheckedChangeListener(new SwitchView_Vaccine.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (isChecked) {
                    //全部
                    isType = 0;
                } else {
                    //关注
                    isType = 1;
                }
                LogUtils.e("isChecked=" + isChecked + "---" + isType);
                // A mode switch starts paging over: load-more is re-enabled, the page resets to
                // the first, and rows are cleared before the new list is requested.
                isData = true;
                listView.setPullLoadEnable(true);
                curpage = ConstantGloble.MIN_CURPAGE;
                if (listData != null) {
                    listData.clear();
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                getHttpData();
            }
        });
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        param.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        param.setMargins(5, 0, 0, 0);
        layout_center.addView(mSwitch, param);

        listView = (XListView) findViewById(R.id.mListView);
        // A pull refresh keeps curpage, so the refresh request covers every page loaded so far.
        listView.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                isRefresh = true;
                setHeaderTime();
                getHttpData();
            }

            @Override
            public void onLoadMore() {
                // Loading more runs without the progress dialog, and isRefresh is cleared so the
                // reply is appended instead of replacing rows.
                setIsNeedLoadPressdialog(false);
                isRefresh = false;
                //上拉加载更多
                if (isData) {
                    // The page is raised before the request; httpError lowers it back if the
                    // request fails.
                    curpage++;
                    getHttpData();
                } else {
                    GToast.show(KkBady.this, getString(R.string.pull_to_refresh_footer_add_data_more_null));
                }
            }
        });
        setHeaderTime();
    }

    private void setJsonData(String tag) {
        try {
            String json = DeviceMessage.getInstance().getString(this, tag, null);
            LogUtils.e("json:" + json);
            if (json != null) {
                HashMap<String, Object> map = (HashMap<String, Object>) JSONUtil.parseJsonResponse(json);
                ArrayList<HashMap<String, Object>> getData = (ArrayList<HashMap<String, Object>>) map.get("diary_list");
                LogUtils.e("getData:" + getData);
                if (getData != null && getData.size() > 0) {
                    listData.addAll(getData);
                    setData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the time of the last successful list load, which getHttpResultForTag stores under the
     * same preference key.
     */
    private void setHeaderTime() {
        String refreshTime = DeviceMessage.getInstance().getString(this, "refresh_kk_time", null);
        LogUtils.e(refreshTime + "----" + Utils.isNotNull(refreshTime));
        listView.setRefreshTime(refreshTime);
    }

    /**
     * Sends user, token and baby ids with an offset and length; the mode decides between the
     * followed endpoint and the all-posts endpoint.
     */
    private void getHttpData() {
        HashMap<String, Object> heads = new HashMap<String, Object>();
        heads.put("userid", DeviceMessage.getInstance().getUid(this));
        heads.put("token", DeviceMessage.getInstance().getToken(this));
        heads.put("babyid", DeviceMessage.getInstance().getEntity_Id(this));
        // With pagesize 10 and curpage 3, a refresh asks for local 0 and len 30, reloading all
        // three pages, while a load-more asks for local 20 and len 10, the third page only.
        if (isRefresh) {
            //下拉刷新
            heads.put("local", "0");
            heads.put("len", pagesize * curpage + "");
        } else {
            //上拉加载
            heads.put("local", pagesize * (curpage - 1) + "");
            heads.put("len", pagesize + "");
        }
        if (isType == 1) {
            //关注
            httpResquest(httpTag[1], "http://kk-api.example/v1/api/diary/follow/diary_list", heads);
        } else {
            //全部
            httpResquest(httpTag[0], "http://kk-api.example/v1/api/diary/recommendation/diary_list", heads);
        }

    }

    /**
     * type 1 follows follow_uid and any other value unfollows; the reply is routed by its tag to
     * httpTag[2] or httpTag[3].
     */
    private void getHttpAdd(int type, String follow_uid) {
        HashMap<String, Object> heads = new HashMap<String, Object>();
        heads.put("userid", DeviceMessage.getInstance().getUid(this));
        heads.put("token", DeviceMessage.getInstance().getToken(this));
        heads.put("follow_uid", follow_uid);
        if (type == 1) {
            //添加关注
            httpResquest(httpTag[2], "http://kk-api.example/v1/api/diary/follow/add", heads);
        } else {
            //取消关注
            httpResquest(httpTag[3], "http://kk-api.example/v1/api/diary/follow/cancel", heads);
        }
    }

    /**
     * The reply returns under httpTag[4] and is applied to the row in index.
     */
    private void getHttpLaud(String daily_id) {
        HashMap<String, Object> heads = new HashMap<String, Object>();
        heads.put("userid", DeviceMessage.getInstance().getUid(this));
        heads.put("token", DeviceMessage.getInstance().getToken(this));
        heads.put("diaryid", daily_id);
        httpResquest(httpTag[4], "http://kk-api.example/v1/api/diary/laud/add", heads);
    }

    @Override
    protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
        // The indicator is stopped before any parsing, so it closes even when the reply is ignored
        // or fails.
        if (isRefresh) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
        }
        // Only a reply for the current mode's list is handled here; a late reply from the other
        // mode matches none of these branches.
        if (httpTag[isType].equals(tag)) {

            HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
            // _status._code is parsed as an int; 200 means success, and any other code only
            // disables load-more.
            if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {//成功
                //记录刷新时间
                DeviceMessage.getInstance().putString(this, "refresh_kk_time", TimeUtils.getTime(this));
                // The refresh time is saved on any 200 reply, even if diary_list is missing or
                // empty.
                if (Utils.isNotNull(result.get("diary_list"))) {
                    ArrayList<HashMap<String, Object>> getData = (ArrayList<HashMap<String, Object>>) result.get("diary_list");
                    if (getData != null && getData.size() > 0) {
                        // Once any rows arrive, onResume no longer re-fetches.
                        isResult = false;
                        // The adapter is told the mode before it redraws the rows.
                        if (mAdapter != null) {
                            mAdapter.setType(isType);
                        }
                        if (isRefresh) {
                            // A refresh asked for pagesize*curpage rows, so getting fewer means no
                            // more pages; 10*3=30 requested with 25 returned gives isData false.
                            isData = getData.size() >= pagesize * curpage;
                            listView.setPullLoadEnable(isData);
                            if (listData != null) {
                                listData.clear();
                            }
                            // A refresh replaces all rows; the adapter keeps the same list object,
                            // so notifyDataSetChanged is enough once the adapter exists.
                            listData.addAll(getData);
                            if (listData != null && listData.size() > 0) {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    setData();
                                }
                            }
                        } else {
                            // Appends only while isData is set; a full page keeps load-more on,
                            // and a short page appends and turns it off.
                            if (isData) {
                                LogUtils.e("这次加载了" + getData.size() + "条");
                                if (getData.size() == pagesize) {
                                    isData = true;
                                    listData.addAll(getData);
                                    listView.setPullLoadEnable(true);
                                } else if (getData.size() > 0 && getData.size() < pagesize) {
                                    isData = false;
                                    listData.addAll(getData);
                                    listView.setPullLoadEnable(false);
                                } else {
                                    GToast.show(this, R.string.ixtetro_30);
                                    listView.setPullLoadEnable(false);
                                }
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    setData();
                                }
                            }
                        }

                    } else {
                        // An empty or missing list in a 200 reply disables load-more and shows the
                        // no-more-data toast.
                        listView.setPullLoadEnable(false);
                        GToast.show(this, R.string.ixtetro_30);
                    }
                }
            } else {
                listView.setPullLoadEnable(false);
            }
        } else if (httpTag[2].equals(tag)) {
            //添加关注
            HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
            // Success marks the row's user as followed (1) in place; code 3001 gets its own toast,
            // and any other code shows the generic failure toast.
            if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {//添加成功
                setMapData(index, 1);
                GToast.show(this, R.string.ixtetro_19);
            } else if (Integer.parseInt(getStatus.get("_code").toString()) == 3001) {
                //已经添加过关注
                GToast.show(this, R.string.ixtetro_44);
            } else {
                GToast.show(this, R.string.ixtetro_20);
            }
        } else if (httpTag[3].equals(tag)) {
            //取消关注
            HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
            // Mirrors the follow branch: success sets followed to 0 on the row in index, and 3001
            // gets its own toast.
            if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {//取消关注成功
                setMapData(index, 0);
                GToast.show(this, R.string.ixtetro_18);
            } else if (Integer.parseInt(getStatus.get("_code").toString()) == 3001) {
                GToast.show(this, R.string.ixtetro_45);
            } else {
                GToast.show(this, R.string.ixtetro_20);
            }
        } else if (httpTag[4].equals(tag)) {
            //点赞
            HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
            // Success raises the row's like count by one locally without reloading; code 3002
            // shows a different toast.
            if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {//点赞成功
                setLaudMapData(index);
                GToast.show(this, R.string.ixtetro_35);
            } else if (Integer.parseInt(getStatus.get("_code").toString()) == 3002) {
                GToast.show(this, R.string.ixtetro_46);
            } else {
                GToast.show(this, R.string.ixtetro_36);
            }
        }
        // The base class still receives every reply after local handling.
        super.getHttpResultForTag(tag, result);
    }

    @Override
    protected void httpError(String tag) {
        // The indicator that was started is stopped; only a failed load-more of either list
        // changes curpage.
        if (isRefresh) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
            // A failed load-more gives its page back, so the next one asks for it again.
            if ((httpTag[0].equals(tag) || httpTag[1].equals(tag)) && curpage > ConstantGloble.MIN_CURPAGE) {
                curpage--;
            }
        }
        // Error handling then passes to the base class.
        super.httpError(tag);
    }

    /**
     * Writes followed into the nested user map of one row and redraws; the map is changed in
     * place, so the put and set calls store the same objects back.
     */
    private void setMapData(int index, int followed) {
        HashMap<String, Object> map = listData.get(index);
        HashMap<String, Object> mapuser = (HashMap<String, Object>) map.get("user");
        mapuser.put("followed", followed);
        map.put("user", mapuser);
        listData.set(index, map);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The count is kept as a string, so "5" is parsed, increased and stored as "6"; praised is set
     * to "1" so the row shows as liked.
     */
    private void setLaudMapData(int index) {
        HashMap<String, Object> map = listData.get(index);
        map.put("d_praise_num", String.valueOf(Integer.parseInt(String.valueOf(map.get("d_praise_num"))) + 1));
        map.put("praised", "1");
        listData.set(index, map);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the comment count from the detail screen as an int on the row at index, then redraws.
     */
    private void setCommentMapData(int index, int comment_num) {
        LogUtils.e(index + "------setCommentMapData----" + listData.size());
        HashMap<String, Object> map = listData.get(index);
        map.put("d_comment_num", comment_num);
        listData.set(index, map);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter is created only once around listData; later calls rebind it and its listeners to
     * the list view.
     */
    private void setData() {
        if (mAdapter == null) {
            mAdapter = new KkBodyAdapter(KkBady.this, listData, isType);
        }
        listView.setAdapter(mAdapter);
        // Passing false for both flags keeps image loading running while the list scrolls or
        // flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The list position counts one row ahead of listData, so one is subtracted;
                // position 1 maps to row 0.
                index = arg2 - 1;
                if (Utils.isNotNull(listData.get(index).get("user"))) {
                    HashMap<String, Object> mapUser = (HashMap<String, Object>) listData.get(index).get("user");
                    // The position, user map and whole row list are shared through the ImageBean
                    // singleton for the detail screen.
                    ImageBean.getInstance().setIndex_Daily(index);//保存位置
                    ImageBean.getInstance().setMapUser_Daily(mapUser);//保存数据
                    ImageBean.getInstance().setListData_Daily(listData);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("title", String.valueOf(mapUser.get("nickname")));
                    map.put("uid", String.valueOf(listData.get(index).get("user_id")));//当前用户ID
                    map.put("daily_id", String.valueOf(listData.get(index).get("d_id")));
                    int gender = 0;
                    // Gender defaults to 0 when the user map has no usable value.
                    if (mapUser.get("gender") != null && Utils.isNotNull(mapUser.get("gender"))) {
                        gender = Integer.parseInt(String.valueOf(mapUser.get("gender")));
                    }
                    map.put("gender", gender + "");
                    LogUtils.e("arg2=" + index + "=====" + mapUser);
                    // The detail screen is started for COMMENT_NUM, so its delete flag or new
                    // comment count comes back in onActivityResult.
                    IntentUtils.startResultActivity(KkBady.this, DailyDetail.class, COMMENT_NUM, map);
                }
            }

        });
        // Callbacks from views inside a row carry an action type and the row position; index is
        // set first so the async follow and like replies update that row.
        mAdapter.setKkOnItemClickListener(new KkOnItemClickListener() {
            @Override
            public void onViewItemClick(int type, int postion) {
                LogUtils.e("type=" + type + "__" + postion);
                Intent intent = new Intent();
                index = postion;
                LogUtils.e(postion + "=index:" + index);
                // Nothing is done when the list is empty, which guards the get(postion) calls
                // below.
                if (listData != null && listData.size() > 0) {
                    HashMap<String, Object> mapDetail = (HashMap<String, Object>) listData.get(postion).get("detail");
                    HashMap<String, Object> mapUser = (HashMap<String, Object>) listData.get(postion).get("user");
                    int gender = 0;
                    // Here gender comes from the user's baby map, not from the user map as in
                    // onItemClick.
                    if (mapUser.get("baby") != null && Utils.isNotNull(mapUser.get("baby"))) {
                        HashMap<String, Object> map_baby = (HashMap<String, Object>) mapUser.get("baby");
                        if (Utils.isNotNull(map_baby.get("gender"))) {
                            gender = Integer.parseInt(String.valueOf(map_baby.get("gender")));
                        }
                    }
                    // Types handled: 0 follow, 1 unfollow, 3 open detail, 4 like, 6 play video, 7
                    // log only, 9 open the baby's page, 10 share; other values do nothing.
                    switch (type) {
                        case 0:
                            getHttpAdd(1, String.valueOf(listData.get(postion).get("user_id")));//添加关注
                            break;
                        case 1:
                            getHttpAdd(0, String.valueOf(listData.get(postion).get("user_id")));//取消关注
                            break;
                        // Opens the same detail screen as a row tap and shares the same state
                        // through ImageBean.
                        case 3:
                            //头像进详情
                            ImageBean.getInstance().setIndex_Daily(index);//保存位置
                            ImageBean.getInstance().setMapUser_Daily(mapUser);//保存数据
                            ImageBean.getInstance().setListData_Daily(listData);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("title", String.valueOf(mapUser.get("nickname")));
                            map.put("uid", String.valueOf(listData.get(postion).get("user_id")));//当前用户ID
                            map.put("daily_id", String.valueOf(listData.get(postion).get("d_id")));
                            LogUtils.e("daily_id==" + listData.get(postion).get("d_id"));
                            map.put("gender", gender + "");
                            IntentUtils.startResultActivity(KkBady.this, DailyDetail.class, COMMENT_NUM, map);
                            break;
                        case 4:
                            // Sends the like request for the post id; the count changes only after
                            // a 200 reply.
                            getHttpLaud(String.valueOf(listData.get(postion).get("d_id")));
                            break;
                        case 6:
                            LogUtils.e("d_video_url:" + mapDetail.get("d_video_url"));
                            // A video player opens only when the post has a video URL.
                            if (Utils.isNotNull(mapDetail.get("d_video_url"))) {
                                intent.setClass(KkBady.this, VideoReviewActivity.class);
                                intent.putExtra("video_url", String.valueOf(((HashMap<String, Object>) listData.get(postion).get("detail")).get("d_video_url")));
                                startActivity(intent);
                            }
                            break;
                        case 7:
                            LogUtils.e("d_voice_url:" + mapDetail.get("d_voice_url"));
                            break;
                        // The baby map is stored in ImageBean only when it is present; the daily
                        // page is opened without waiting for a result.
                        case 9:
                            //跳转宝宝详情
                            if (mapUser.get("baby") != null && Utils.isNotNull(mapUser.get("baby"))) {
                                HashMap<String, Object> map_baby = (HashMap<String, Object>) mapUser.get("baby");
                                ImageBean.getInstance().setMap_Baby(map_baby);
                            }
                            HashMap<String, String> mapDaily = new HashMap<String, String>();
                            mapDaily.put("title", String.valueOf(mapUser.get("nickname")));
                            mapDaily.put("uid", String.valueOf(listData.get(postion).get("user_id")));//当前用户ID
                            mapDaily.put("gender", gender + "");
                            IntentUtils.startActivity(KkBady.this, Daily.class, mapDaily);
                            break;
                        case 10:
                            //分享
                            String title = null;
                            // The post text is taken first, but the image branch overwrites it
                            // with fixed text.
                            String body = mapDetail.get("d_content").toString();
                            String videoTitle = null;
                            String videoThumbUrl = null;
                            String pathUrl = "http://kk-api.example/v1/helper/share/share.html?did=" + listData.get(postion).get("d_id");//路径
                            String imageUri = null;
                            // A post with a video URL is shared as a video with an optional
                            // thumbnail; otherwise it is shared as an image.
                            if (Utils.isNotNull(mapDetail.get("d_video_url"))) {
                                String videoUrl = mapDetail.get("d_video_url").toString();
                                if (Utils.isNotNull(mapDetail.get("d_video_thumb_url"))) {
                                    videoThumbUrl = mapDetail.get("d_video_thumb_url").toString();
                                }
                                shareVideoUM(title, body, videoTitle, videoUrl, videoThumbUrl, pathUrl);//分享视频:标题，内容，视频标题，视频地址，视频预览图，路径
                            } else {
                                if (Utils.isNotNull(mapDetail.get("d_img_list"))) {
                                    // Only the first image in d_img_list is shared, with
                                    // whitespace trimmed.
                                    imageUri = ((HashMap<String, Object>) ((ArrayList<Object>) mapDetail.get("d_img_list")).get(0)).get("img_url").toString().trim();
                                }
                                body = "快来看看我更新的照片，萌萌哒哦";
                                shareImageUM(title, body, imageUri, pathUrl);//分享网络图片：标题，内容，图片地址,路径
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // The three-argument callback adds the item position inside the row; only type 8 is
            // handled.
            @Override
            public void onViewItemClick(int type, int postion, int itemposition) {

                if (listData != null && listData.size() > 0) {
                    ArrayList<HashMap<String, Object>> mapImage = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) listData.get(postion).get("detail")).get("d_img_list");
                    switch (type) {
                        case 8:
                            LogUtils.e("mapImage:" + mapImage);
                            // Looks up the row view currently on screen and toggles its tag label
                            // between the two states.
                            TagLable mTagLable = (TagLable) Utils.getItemView(listView, postion).findViewById(R.id.tagLable_content);
                            // The value passed is the flag before it flips, so clicks alternate
                            // true, false, true whichever row is clicked.
                            if (isGone) {
                                mTagLable.setLableAllStaus(isGone);
                                isGone = false;
                            } else {
                                mTagLable.setLableAllStaus(isGone);
                                isGone = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Builds the new-post dialog sized to the full display and anchored to the bottom; other ids
     * return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_CREATE_KK:
                dialog = new Dialog(this, R.style.MyDialog_Fullscreen);
                dialog.setContentView(createkk());
                Window dialogWindow = dialog.getWindow();
                LayoutParams layoutParams = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager windowManager = getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                layoutParams.height = display.getHeight();
                layoutParams.width = display.getWidth();
                dialogWindow.setAttributes(layoutParams);
                break;

            default:
                break;
        }
        return dialog;
    }

    /**
     * Inflates the chooser with video, camera, gallery and cancel buttons; each one removes the
     * dialog first so it is rebuilt fresh next time.
     */
    private View createkk() {
        View productView = LayoutInflater.from(this).inflate(R.layout.dialog_view_create_kk, null);
        Button btn_vedio = (Button) productView.findViewById(R.id.btn_vedio);
        Button btn_camera = (Button) productView.findViewById(R.id.btn_camera);
        Button btn_photo = (Button) productView.findViewById(R.id.btn_photo);
        Button btn_cancel = (Button) productView.findViewById(R.id.btn_cancel);
        btn_vedio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //录制视频
                removeDialog(DIALOG_CREATE_KK);
                // The recorder starts with type "0" and request 704; its video path is picked up
                // in onActivityResult by checking the result code 704.
                Intent intent = new Intent(KkBady.this, VideoRecorderActivity.class);
                intent.putExtra("type", "0");
                KkBady.this.startActivityForResult(intent, 704);
            }
        });

        btn_camera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                removeDialog(DIALOG_CREATE_KK);
                // A new file path is created for each shot and kept in cameraImageUri for the
                // CAMERA_WITH_DATA result.
                cameraImageUri = IntentUtils.getPath();
                IntentUtils.doTakePhoto(KkBady.this, cameraImageUri, CAMERA_WITH_DATA);
            }
        });
        btn_photo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //获取相册图片并且裁剪
                removeDialog(DIALOG_CREATE_KK);
                // The previous crop output is removed first, so an old image is not read back if
                // the new crop writes nothing.
                deletePickPhoto();
                // The gallery pick asks for a width-by-width square crop written to imageUri.
                IntentUtils.doPickPhotoFromGallery(KkBady.this, imageUri, width, width, PHOTO_PICKED_WITH_DATA);
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                removeDialog(DIALOG_CREATE_KK);
            }
        });
        return productView;
    }

    /**
     * Handles several flows: a created post, a recorded video, returns from the detail screen, and
     * the camera and gallery crop chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("------onActivityResult-----requestCode=" + requestCode + "------resultCode=" + resultCode);
        // After a successful post, the list refreshes and the switch is set to match the current
        // mode so its visual state stays in step with isType.
        if (resultCode == CREATE_CODE_OK) {
            //成功刷新
            isRefresh = true;
            getHttpData();
            //重置位置
            if (mSwitch != null) {
                if (isType == 1) {
                    mSwitch.setChecked(false);
                    mSwitch.changeChecked(false);
                } else {
                    mSwitch.setChecked(true);
                    mSwitch.changeChecked(true);
                }
            }
            //创建看看成功
            LogUtils.e("创建看看成功----");

        }

        //创建看看视频
        if (resultCode == 704 && data != null) {
            // A non-empty recorded video path is passed to the post editor, started with request
            // 702.
            String videoPath = data.getStringExtra("video_path");
            LogUtils.e("----创建看看视频--videoPath:" + videoPath);
            if (!TextUtils.isEmpty(videoPath)) {
                Intent intent = new Intent(this, CreateKkBady.class);
                intent.putExtra("video_path", videoPath);
                startActivityForResult(intent, 702);
            }
        }

        // Dispatch here is on the request code, while the two checks above are on result codes.
        switch (requestCode) {
            case COMMENT_NUM:
                if (data != null) {
                    LogUtils.e("data:" + data.getStringExtra("isDelete"));
                    LogUtils.e("data:" + data.getStringExtra("send_data"));
                    // The detail screen returns either a delete flag or a new comment count; the
                    // delete flag is checked first.
                    if (data.getStringExtra("isDelete") != null) {
                        int isDelete = Integer.parseInt(String.valueOf(data.getStringExtra("isDelete")));
                        if (isDelete == 1) {
                            // Removes the row the detail screen was opened from, using index
                            // recorded at click time.
                            listData.remove(index);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if (data.getStringExtra("send_data") != null) {
                        int comment_num = Integer.parseInt(String.valueOf(data.getStringExtra("send_data")));
                        LogUtils.e("comment_num:" + comment_num);
                        // A negative count is ignored.
                        if (comment_num >= 0) {
                            setCommentMapData(index, comment_num);
                        }
                    }
                }
                break;
            case CAMERA_WITH_DATA:
                // 照相返回，裁剪照片
                if (resultCode == -1) {
                    // RESULT_OK (-1) only; the shot is then cropped to a width-by-width square
                    // into a new file.
                    addCameraImage(cameraImageUri);
                    Uri outUri = IntentUtils.getPath();
                    IntentUtils.doTakePhoto(KkBady.this, cameraImageUri, outUri, width, width, CAMERA_PICK_PHOTO);
                    // Pointing cameraImageUri at the crop output lets CAMERA_PICK_PHOTO read the
                    // cropped image instead of the raw shot.
                    cameraImageUri = outUri;
                }
                break;
            case CAMERA_PICK_PHOTO:
                if (cameraImageUri != null) {
                    addCameraImage(cameraImageUri);
                    // The file is decoded before the result check, but the post editor is opened
                    // only on RESULT_OK.
                    Bitmap bitmap = BitmapFactory.decodeFile(cameraImageUri.getPath());
                    if (resultCode == -1)
                        getPhotoImage(cameraImageUri.getPath(), bitmap);
                }

                break;
            case PHOTO_PICKED_WITH_DATA:
                // 调用Gallery返回的
                if (resultCode == -1) {
                    // The crop normally writes to imageUri; if that file cannot be decoded, the
                    // path is resolved from the returned content Uri instead.
                    if (imageUri != null) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());
                        if (bitmap != null) {
                            getPhotoImage(imageUri.getPath(), bitmap);
                        } else {
                            String path = getPickPhotoPath(data.getData());
                            bitmap = BitmapFactory.decodeFile(path);
                            getPhotoImage(path, bitmap);
                        }
                    }
                }

                break;
            default:
                break;
        }
    }

    //创建看看
    private void getPhotoImage(String filePath, Bitmap bitmap) {
        // A null bitmap does nothing; otherwise the bitmap is saved back to filePath and, only if
        // the save succeeds, the image post editor opens for CREATE_CODE.
        if (bitmap != null) {
            boolean result = FileUtils.saveMyBitmap(this, bitmap, filePath);
            LogUtils.e(result + "___返回的路径：" + filePath);
            if (result) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("filePath", filePath);
                IntentUtils.startResultActivity(this, CreateKkImage.class, CREATE_CODE, map);
            }

        }
    }

    //删除pickPhoto
    private void deletePickPhoto() {
        // Removes the fixed gallery crop file if it exists, so each pick starts without a leftover
        // image.
        if (imageUri != null) {
            File file = new File(imageUri.getPath());
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
