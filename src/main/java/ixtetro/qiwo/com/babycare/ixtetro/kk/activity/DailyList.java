/*
 * Shows a paged list of diary entries for the current baby. The list sits under a header with a
 * cover image, a "new" marker and diary counts per family member, and the user can replace the
 * cover with a camera or gallery photo. Each list reply handled in getHttpResultForTag requests
 * the member counts, and that reply requests the cover, so one fetch loads all three in that
 * order. Paging state in curpage, isRefresh and isData is set by the pull listeners, the broadcast
 * receiver, onActivityResult and httpError before getHttpData builds the next request. Entries and
 * image lists go to detail screens through the shared ImageBean instance, not through intent
 * extras.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.Activity_Family_circle;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_Main;
import ixtetro.qiwo.com.babycare.ixtetro.AudioReviewActivity;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.VideoReviewActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.adapter.KkbodyItemAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.bean.ImageBean;
import ixtetro.qiwo.com.babycare.ixtetro.kk.globle.ConstantGloble;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.FileUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.JSONUtil;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.TimeUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.handler.BabyEvent;
import ixtetro.qiwo.com.babycare.handler.BabyEventHandler;
import ixtetro.qiwo.com.babycare.models.Baby;
import ixtetro.qiwo.com.babycare.ui.Details_Image_Dialog;
import ixtetro.qiwo.com.babycare.ui.MyGridView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.cyrorel.custom.library.adapter.CommAdapter;
import com.cyrorel.custom.library.adapter.CommViewHolder;
import com.cyrorel.custom.library.weight.LoadingDialog;
import com.cyrorel.custom.library.weight.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Also receives baby events through BabyEvent, so a birthday change for the current baby can
 * redraw the ages shown in the rows.
 */
public class DailyList extends BaseActivity implements BabyEvent {

    /**
     * Each index matches one branch in getHttpResultForTag, and index 0 is also checked in
     * httpError, so reordering these strings changes which handler a reply reaches.
     */
    private String[] httpTag = {"DailyList", "getUserType", "getDailyImage", "setDailyImage"};

    @InjectView(R.id.layout_main)
    LinearLayout layout_main;
    @InjectView(R.id.ib_home)
    ImageButton ib_home;
    @InjectView(R.id.ib_create)
    ImageButton ib_create;
    @InjectView(R.id.tv_title)
    TextView tv_title;
    @InjectView(R.id.btn_diary_add)
    Button addDiary;
    @InjectView(R.id.linear_dailytip)
    LinearLayout layout_tip;


    @InjectView(R.id.mListView)
    XListView listView;
    /**
     * Created once, in setData, on the first reply that holds entries; later replies change
     * listData in place and only notify it.
     */
    CommAdapter<HashMap<String, Object>> mAdapter;
    /**
     * The adapter's backing list: a refresh clears and refills it, a load-more appends to it, and
     * a deletion result removes one element at index.
     */
    ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

    private int _id = 1000;
    private float mCurrentCheckedRadioLeft;

    View view = null;
    /**
     * A summary entry with id 0 followed by the per-member entries from the counts reply; until
     * that reply arrives it holds only the zero-count summary built by getTitleInfo.
     */
    private ArrayList<HashMap<String, Object>> titleList = new ArrayList<HashMap<String, Object>>();
    /**
     * Entries asked for per page; load-more pages start at pagesize * (curpage - 1).
     */
    private int pagesize = ConstantGloble.MAX_DATA;
    /**
     * Number of pages loaded so far; a refresh re-requests all of them in one call instead of
     * resetting to the first page.
     */
    private int curpage = ConstantGloble.MIN_CURPAGE;
    /**
     * isRefresh picks both the request shape and the reply branch; isData says whether another
     * page is expected; isLoad is true only until the first onResume; isResult stays true until a
     * reply holds at least one entry.
     */
    boolean isRefresh = false, isData = true, isLoad = true, isResult = true;
    /**
     * listData position of the entry last opened from the list, kept so a deletion reported by the
     * detail screen removes the matching element.
     */
    int index = 0;
    /**
     * Both are found inside the header view by setViewPage, so they stay null until the header has
     * been built once.
     */
    ImageView iv_daily_bg;
    TextView tv_message_num;
    Details_Image_Dialog dialog;

    /*
    启动日志详情页面的标志位
     */
    public static final int DAILY_DETAIL = 3000;
    //删除日志详情页面的标志位
    public static final int DAILY_DETAIL_DELETE = 3001;

    /**
     * Handles the two buttons of the cover dialog. The camera path stores a new capture file in
     * cameraImageUri, because onActivityResult reads it back later. The gallery path asks for a
     * square crop of width by width written to imageUri. Either way the dialog is dismissed and
     * Activity_Main.isAllowRefresh is set to false.
     */
    View.OnClickListener clickListener_image = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_photo://拍照
                    cameraImageUri = IntentUtils.getPath();
                    IntentUtils.doTakePhoto(DailyList.this, cameraImageUri, CAMERA_WITH_DATA);
                    break;
                case R.id.btn_pick_photo://图库
                    IntentUtils.doPickPhotoFromGallery(DailyList.this,imageUri, width, width, PHOTO_PICKED_WITH_DATA);
                    break;
                default:
                    break;
            }
            dialog.dismiss();
            Activity_Main.isAllowRefresh = false;
        }
    };
    /**
     * 请求码相册
     */
    private static final int CAMERA_WITH_DATA = 2000;
    /**
     * Request code for the second camera step, which crops the captured photo; CAMERA_WITH_DATA is
     * the capture step before it.
     */
    private static final int CAMERA_PICK_PHOTO = 2001;
    /**
     * Request code for the gallery pick; its result is read from imageUri or, failing that, from
     * the returned intent data.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 2002;
    /**
     * Fixed file the gallery crop is written into and decoded from in onActivityResult.
     */
    private Uri imageUri = IntentUtils.getImagePath(ConstantGloble.IMAGE_PATH_DAILY_PAGE);
    /**
     * Holds the capture file after the first camera step, then is replaced by the crop output
     * file, so CAMERA_PICK_PHOTO decodes the cropped image.
     */
    private Uri cameraImageUri = null;
    private MyBroadcastReciver receiver = new MyBroadcastReciver();
    /**
     * Side length in pixels of the square crop, raised in onCreate to the display width when that
     * is larger.
     */
    private int width = ConstantGloble.IMAGE_KK_WIDTH;
    /**
     * Created lazily in the upload's onStart and reused; closed by the set-cover reply, by a
     * failed or refused upload, and before every list request.
     */
    LoadingDialog lodingDialog = null;

    /**
     * Starts the first list fetch before anything else, then registers the receiver and the baby
     * event handler, which onDestroy removes again. With a display 1080 px wide and a smaller
     * constant, width becomes 1080, so the crop side is the larger of the two.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_list);
        int _width = Utils.getDisplayWidth(this);
        if (_width > width) {
            width = _width;
        }
        getHttpData();
        IntentFilter filter = new IntentFilter();
        //注册广播
        filter.addAction("ixtetro.qiwo.com.babycare.action.daily");
        filter.addAction("com.ixtetro.display.video.broadcast.activity");
        registerReceiver(receiver, filter);
        BabyEventHandler.getInstance().addBabyEventHandler(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume comes right after the fetch started in onCreate, so isLoad suppresses
        // a second request. Later resumes fetch again only while isResult is still true, that is,
        // until some reply has held entries.
        if (!isLoad && isResult) {
            getHttpData();
        }
        isLoad = false;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        BabyEventHandler.getInstance().removeBabyEventHandler(this);
        super.onDestroy();
    }

    /**
     * 接收广播，判断是否有新日志，有就显示“新”字体
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        /**
         * Reacts to the two actions registered in onCreate; any other action is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.e("日志里的广播intent==" + intent.getAction());
            String action = intent.getAction();
            // A new-diary broadcast only shows the header's "new" marker and does not reload the
            // list.
            if (action.equals("ixtetro.qiwo.com.babycare.action.daily")) {
                setNewDailtText();
            } else if (action.equals("com.ixtetro.display.video.broadcast.activity")) {

                // The other broadcast resets the title, with the user's nickname as a fallback
                // name, and puts back the default cover. It then reloads every loaded page as a
                // refresh, which also requests counts and cover again.
                String babyName = DeviceMessage.getInstance().getBaby_Name(DailyList.this);
                if (babyName == null && !Utils.isNotNull(babyName)) {
                    babyName = DeviceMessage.getInstance().getUserNickName(DailyList.this);
                }
                iv_daily_bg.setImageResource(R.drawable.daily_page_bg);
                tv_title.setText(getString(R.string.daily_title_1, babyName));
                isRefresh = true;
                getHttpData();
            }
        }
    }


    /**
     * Does nothing before setViewPage has found tv_message_num. Storing 0 under messageDailyNew
     * stops setViewPage, which checks for 1, from showing the marker again on the next header
     * rebuild. The marker hides after 5 * 1000 = 5000 ms.
     */
    private void setNewDailtText() {
        if (tv_message_num != null) {
            tv_message_num.setVisibility(View.VISIBLE);
            DeviceMessage.getInstance().putInt(DailyList.this, "messageDailyNew", 0);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    tv_message_num.setVisibility(View.GONE);
                }
            }, 5 * 1000);
        }
    }

    /**
     * Puts the baby's name in the title, falling back to the user nickname. Both create buttons
     * open CreateDaily with request code 1002; onActivityResult reacts to its result code 1003,
     * not to the request code.
     */
    @Override
    protected void initView() {
        String babyName = DeviceMessage.getInstance().getBaby_Name(this);
        if (babyName == null && !Utils.isNotNull(babyName)) {
            babyName = DeviceMessage.getInstance().getUserNickName(this);
        }

        tv_title.setText(getString(R.string.daily_title_1, babyName));
        ib_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DailyList.this, Activity_Family_circle.class);
                intent.putExtra("entity_id", DeviceMessage.getInstance().getEntity_Id(DailyList.this));
                startActivity(intent);
            }
        });

        addDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startResultActivity(DailyList.this, CreateDaily.class, 1002);
            }
        });

        ib_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startResultActivity(DailyList.this, CreateDaily.class, 1002);
            }
        });

        // A refresh keeps curpage, so it reloads as many entries as are already shown. A load-more
        // increments curpage before the request, and httpError takes it back if that request
        // fails.
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                getHttpData();
            }

            @Override
            public void onLoadMore() {
                // The load-more request is sent after setIsNeedLoadPressdialog(false) is called,
                // which the refresh path does not do.
                setIsNeedLoadPressdialog(false);
                isRefresh = false;
                if (isData) {
                    curpage++;
                    getHttpData();
                } else {
                    GToast.show(DailyList.this, getString(R.string.pull_to_refresh_footer_add_data_more_null));
                }
            }
        });

        //生成假数据
        getTitleInfo();
        // The dialog must exist before clickListener_image can run, since that listener dismisses
        // it after either button.
        dialog = new Details_Image_Dialog(this, clickListener_image);
    }

    /**
     * 获取列表数据
     */
    private void getHttpData() {
        // Closes any loading dialog left open, for example by an upload, before the list request
        // goes out.
        if (!this.isFinishing() && lodingDialog != null) {
            lodingDialog.dismiss();
        }

        HashMap<String, Object> header = new HashMap<>();
        header.put("userid", DeviceMessage.getInstance().getUid(this));
        header.put("token", DeviceMessage.getInstance().getToken(this));
        header.put("babyid", DeviceMessage.getInstance().getEntity_Id(this));
        header.put("is_pulbic", "0");
        // With a page size of 10 and curpage 3, a refresh sends local 0 and len "30", covering all
        // three pages. A load-more sends local 20 and len 10, only the third page. In the refresh
        // branch len is sent as a string; in the other it is an int.
        if (isRefresh) {
            header.put("local", 0);
            header.put("len", (pagesize * curpage) + "");
        } else {
            header.put("local", (pagesize * (curpage - 1)));
            header.put("len", pagesize);
        }
        httpResquest(httpTag[0], "https://diary.service.example/v1/api/diary/list", header);
    }

    //获取用户的分类
    private void getHttpUerTypeData() {
        // Sends baby_id here, while the list request sends babyid; each request keeps its own key
        // spelling.
        HashMap<String, Object> header = new HashMap<>();
        header.put("userid", DeviceMessage.getInstance().getUid(this));
        header.put("token", DeviceMessage.getInstance().getToken(this));
        header.put("baby_id", DeviceMessage.getInstance().getEntity_Id(this));
        httpResquest(httpTag[1], "https://diary.service.example/v1/api/diary/getAmountOfDiaryForEachFamilyMember", header);
    }

    //获取日志封面
    private void getHttpPageImage() {
        // The cover request identifies the user by uid and the baby by entity_id, unlike the two
        // diary requests.
        HashMap<String, Object> header = new HashMap<>();
        header.put("uid", DeviceMessage.getInstance().getUid(this));
        header.put("token", DeviceMessage.getInstance().getToken(this));
        header.put("entity_id", DeviceMessage.getInstance().getEntity_Id(this));
        httpResquest(httpTag[2], "https://entity.service.example/entity/v1/get_cover", header);
    }

    /**
     * Called only from a successful upload with the uploaded image's full URL, which it sends as
     * the new cover. Its reply, tag 3, is what closes the upload's loading dialog.
     */
    private void setHttpPageImage(String url) {
        setIsNeedLoadPressdialog(false);
        HashMap<String, Object> header = new HashMap<>();
        header.put("uid", DeviceMessage.getInstance().getUid(this));
        header.put("token", DeviceMessage.getInstance().getToken(this));
        header.put("entity_id", DeviceMessage.getInstance().getEntity_Id(this));
        header.put("cover", url);
        httpResquest(httpTag[3], "https://entity.service.example/entity/v1/set_cover", header);
    }

    /**
     * http返回结果
     *
     * @param tag
     * @param map
     */
    @Override
    protected void getHttpResultForTag(String tag, HashMap<String, Object> map) {
        // Every reply, whatever its tag, first ends the pull-to-refresh state.
        listView.stopRefresh();
        if (httpTag[0].equals(tag)) {
            //获取用户分类
            getHttpUerTypeData();
            // The counts request above is sent before this reply's status is checked, so counts
            // and cover reload even when the list request was refused. This reply nests its status
            // under _status and _code, while the other replies use status and code.
            HashMap<String, Object> status = (HashMap<String, Object>) map.get("_status");
            if (status != null && status.get("_code") != null && (Integer.parseInt(status.get("_code").toString()) == 200)) {
                if (map.get("data") != null && Utils.isNotNull(map.get("data"))) {
                    HashMap<String, Object> diary = (HashMap<String, Object>) map.get("data");
                    if (diary.get("diary") != null && Utils.isNotNull(diary.get("diary"))) {
                        ArrayList<HashMap<String, Object>> diarys = (ArrayList<HashMap<String, Object>>) diary.get("diary");
                        // At least one entry: the empty tip is hidden and isResult is cleared, so
                        // later onResume calls no longer refetch.
                        if (diarys != null && diarys.size() > 0) {
                            layout_tip.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            isResult = false;
                            //刷新的情况
                            if (isRefresh) {
                                // More pages are expected only if the reply filled everything
                                // asked for. With pagesize 10 and curpage 3, 30 entries keep
                                // load-more on, while 24 entries turn it off.
                                isData = diarys.size() >= pagesize * curpage;
                                listView.setPullLoadEnable(isData);
                                if (listData != null) {
                                    listData.clear();
                                }
                                listData.addAll(diarys);
                                if (listData != null && listData.size() > 0) {
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        // The first non-empty reply has no adapter yet; setData
                                        // builds the header and the adapter from the data just
                                        // stored.
                                        setData();
                                    }
                                }

                            } else {    //加载下一页的时候
                                // When isData is already false, a load-more reply changes nothing
                                // in the list.
                                if (isData) {
                                    LogUtils.e("这次加载了" + diarys.size() + "条");
                                    // A full page appends and keeps paging on. A short page, for
                                    // example 4 of 10, appends and turns paging off.
                                    if (diarys.size() == pagesize) {
                                        isData = true;
                                        listData.addAll(diarys);
                                        listView.setPullLoadEnable(true);
                                    } else if (diarys.size() > 0 && diarys.size() < pagesize) {
                                        isData = false;
                                        listData.addAll(diarys);
                                        listView.setPullLoadEnable(false);
                                    } else {
                                        GToast.show(DailyList.this, R.string.ixtetro_30);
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
                            // An empty diary array disables load-more and shows a toast, leaving
                            // the list and tip as they were.
                            listView.setPullLoadEnable(false);
                            GToast.show(DailyList.this, R.string.ixtetro_30);
                        }
                    } else {
                        // A missing diary key, missing data or a non-200 status shows the empty
                        // tip and hides the list.
                        layout_tip.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    layout_tip.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            } else {
                layout_tip.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } else if (httpTag[1].equals(tag)) {
            //获取日志封面
            getHttpPageImage();
            // The counts reply also starts the cover request before its own status is checked.
            HashMap<String, Object> status = (HashMap<String, Object>) map.get("status");
            if (status != null && status.get("code") != null && (Integer.parseInt(status.get("code").toString()) == 200)) {
                if (map.get("data") != null && Utils.isNotNull(map.get("data"))) {
                    // Each element carries a diary_num. A summary entry with id 0, label "全部" and
                    // their sum goes first. Members with 3 and 5 entries give a summary of 8,
                    // followed by those two entries.
                    ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) map.get("data");

                    if (titleList != null) {
                        titleList.clear();
                    }
                    int diary_num = 0;
                    for (HashMap<String, Object> stringObjectHashMap : dataList) {
                        diary_num = diary_num + Integer.parseInt(stringObjectHashMap.get("diary_num").toString());
                    }
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("id", 0);
                    hashMap.put("entity_relation", "全部");
                    hashMap.put("diary_num", diary_num);
                    titleList.add(hashMap);
                    titleList.addAll(dataList);

                    //设置
                    setViewPage(titleList);
                }
            }
        } else if (httpTag[2].equals(tag)) {
            HashMap<String, Object> status = (HashMap<String, Object>) map.get("status");
            if (status != null && status.get("code") != null && (Integer.parseInt(status.get("code").toString()) == 200)) {
                // The cover reply's data is the image URL itself; the default page background is
                // passed as the fallback image.
                String covers = (String) map.get("data");
                Utils.setImageData(covers, iv_daily_bg, R.drawable.daily_page_bg);

            }
        } else if (httpTag[3].equals(tag)) {//设置封面返回
            HashMap<String, Object> status = (HashMap<String, Object>) map.get("status");
            // The upload's loading dialog is closed at the reply, whether the cover was stored or
            // refused.
            if (!this.isFinishing() && lodingDialog != null) {
                lodingDialog.dismiss();
            }
            // This toast reports the result of the whole cover change, since the file upload
            // already succeeded when this request was sent.
            if (status != null && status.get("code") != null && (Integer.parseInt(status.get("code").toString()) == 200)) {
                GToast.show(DailyList.this, R.string.upload_ok);
            } else {
                GToast.show(DailyList.this, R.string.upload_error);
            }
        }


        // The base class's handling runs after these branches for every tag.
        super.getHttpResultForTag(tag, map);
    }

    @Override
    protected void httpError(String tag) {
        // Pull-to-refresh is ended on failures as on replies.
        listView.stopRefresh();
        // A failed load-more gives its page back, so the next one asks for it again. The first
        // load, also sent without isRefresh, keeps page 1.
        if (httpTag[0].equals(tag) && !isRefresh && curpage > ConstantGloble.MIN_CURPAGE) {
            curpage--;
        }
        super.httpError(tag);
    }

    /**
     * Builds the header before the adapter, so the header view already exists when the list first
     * shows data.
     */
    private void setData() {
        //设置Viewpage下面的
        setViewPage(titleList);

        mAdapter = new CommAdapter<HashMap<String, Object>>(this, listData, R.layout.daily_list_item_2) {
            // Year of the row bound just before; the year label's visibility depends on it, so it
            // follows the order in which rows are bound.
            String yyyy = null;

            @Override
            public void convert(CommViewHolder helper, int position, final HashMap<String, Object> item) {

                // The outer entry carries author, time and measurements; the nested detail map
                // carries the text and the media URLs.
                HashMap<String, Object> detail = (HashMap<String, Object>) item.get("detail");
                TextView tvTime_yy = (TextView) helper.getView(R.id.tv_daily_time_yy);
                TextView tvTime_mm = (TextView) helper.getView(R.id.tv_daily_time_mm);
                TextView tv_daily_days = (TextView) helper.getView(R.id.tv_daily_days);
                TextView tv_daily_height = (TextView) helper.getView(R.id.tv_daily_height);
                TextView tv_daily_height_time = (TextView) helper.getView(R.id.tv_daily_height_time);
                TextView tv_body = (TextView) helper.getView(R.id.tv_body);
                TextView tv_daily_man = (TextView) helper.getView(R.id.tv_daily_man);
                ImageView iv_thumb = (ImageView) helper.getView(R.id.iv_thumb);
                ImageView iv_start = (ImageView) helper.getView(R.id.iv_start);
                ImageView iv_user = (ImageView) helper.getView(R.id.iv_user);
                MyGridView mGridView = (MyGridView) helper.getView(R.id.mGridView);
                FrameLayout layout_vedio = (FrameLayout) helper.getView(R.id.layout_vedio);
                String imagePath = null;


                //用户头像
                if (item.get("avatar") != null && Utils.isNotNull(item.get("avatar"))) {
                    // The avatar is drawn rounded, with a default user image as the fallback.
                    imagePath = item.get("avatar").toString().trim();
                    Utils.setImageRoundData(imagePath, iv_user, R.drawable.image_user_default);
                }

                if (item.get("d_time") != null && Utils.isNotNull(item.get("d_time"))) {
                    // d_time is in seconds and is multiplied by 1000 to get the milliseconds
                    // TimeUtils formats.
                    long _time = Long.parseLong(item.get("d_time").toString()) * 1000;
                    String yy = TimeUtils.getDateToString(_time, "yyyy");
                    LogUtils.e(yyyy + "======年=====" + yy);
                    // The first row always shows its year. Later rows show it only when it differs
                    // from the previous row's year, so a run of entries from one year shows the
                    // year once.
                    if (position == 0) {
                        tvTime_yy.setVisibility(View.VISIBLE);
                    } else {
                        if (yyyy != null && yyyy.equals(yy)) {
                            tvTime_yy.setVisibility(View.INVISIBLE);
                        } else {
                            tvTime_yy.setVisibility(View.VISIBLE);
                        }
                    }
                    yyyy = yy;
                    //年
                    tvTime_yy.setText(yy);
                    //月-日
                    tvTime_mm.setText(TimeUtils.getDateToString(_time, "MM-dd"));
                    //宝贝出生天数
                    //当前时间
                    String dateTime = TimeUtils.getDateToString(_time, "yyyy-MM-dd");
                    //出生日期
                    String birthTime = DeviceMessage.getInstance().getBirthday(DailyList.this);
                    //出生天数
                    String days = TimeUtils.getBabysAge(birthTime, dateTime);
                    // The age is computed from the stored birthday and the entry's date. If that
                    // gives nothing, the server's day field is shown instead.
                    if (days != null && Utils.isNotNull(days)) {
                        tv_daily_days.setText(days);
                    } else {
                        if (item.get("day") != null && Utils.isNotNull(item.get("day"))) {
                            tv_daily_days.setText("" + item.get("day"));
                        }
                    }
                }

                // daily_height receives the height field and daily_heights receives the weight
                // field; either stays 0 when its field is missing.
                double daily_height = 0;
                double daily_heights = 0;
                //日志身高
                if (item.get("height") != null && Utils.isNotNull(item.get("height"))) {
                    daily_height = Double.parseDouble(item.get("height").toString());
                }
                //日志体重
                if (item.get("weight") != null && Utils.isNotNull(item.get("weight"))) {
                    daily_heights = Double.parseDouble(item.get("weight").toString());
                }

                String heightStr = null;
                // With height 75.5 and no weight, the text gets "75.5cm" and "0.0kg", since a
                // double 0 turns into "0.0" in string concatenation. With both missing, both slots
                // read "未知".
                if (daily_height > 0 || daily_heights > 0) {

                    heightStr = DailyList.this.getString(R.string._height_kg, "" + daily_height + "cm", "" + daily_heights + "kg");
                    //设置身高、体重
                    tv_daily_height.setText(Html.fromHtml(heightStr));
                } else {
                    //不设置身高、体重
                    heightStr = DailyList.this.getString(R.string._height_kg, "未知", "未知");
                    tv_daily_height.setText(Html.fromHtml(heightStr));
                }

                long heightTime = 0;
                //身高日期
                if (item.get("device_time") != null && Utils.isNotNull(item.get("device_time"))) {
                    heightTime = Long.parseLong(item.get("device_time").toString());
                }

                // device_time is also in seconds. The measurement date shows only when there is a
                // time and at least one measurement above 0.
                if (heightTime > 0 && (daily_heights > 0 || daily_height > 0)) {
                    tv_daily_height_time.setText(getString(R.string._2_7_, TimeUtils.getDateToString(heightTime * 1000, getString(R.string._date_format_1))));
                    tv_daily_height_time.setVisibility(View.VISIBLE);
                } else {
                    tv_daily_height_time.setVisibility(View.GONE);
                }
                //正文
                if (detail.get("d_content") != null && Utils.isNotNull(detail.get("d_content"))) {
                    tv_body.setText(detail.get("d_content").toString());
                } else {
                    tv_body.setText(null);
                }

                // Hiding the body on empty text keeps a row without content from leaving a blank
                // block.
                if (TextUtils.isEmpty(tv_body.getText().toString())) {
                    tv_body.setVisibility(View.GONE);
                } else {
                    tv_body.setVisibility(View.VISIBLE);
                }

                String niming = DailyList.this.getString(R.string.niming);
                //来自什么人的日志
                if (item.get("nickname") != null && Utils.isNotNull(item.get("nickname"))) {
                    niming = item.get("nickname").toString();
                }
                // The nickname is HTML-encoded before Html.fromHtml, so markup characters in a
                // name display as text and do not change formatting.
                tv_daily_man.setText(Html.fromHtml(DailyList.this.getString(R.string.laizi, TextUtils.htmlEncode(niming))));

                //视频
                if (detail.get("d_video_url") != null && Utils.isNotNull(detail.get("d_video_url"))) {

                    // Media are tried in order: video, then voice, then images, then none. Rows
                    // are recycled, so each branch resets the visibility and listeners the other
                    // branches set.
                    layout_vedio.setVisibility(View.VISIBLE);
                    iv_start.setVisibility(View.VISIBLE);
                    mGridView.setVisibility(View.GONE);

                    iv_thumb.setOnClickListener(null);

                    final String videoUrl = detail.get("d_video_url").toString().trim();
                    // The video thumbnail is the first image's thumb_url, or its img_url when
                    // thumb_url is empty. With no image list, the error image is shown.
                    if (detail.get("d_img_list") != null && Utils.isNotNull(detail.get("d_img_list"))) {
                        final ArrayList<HashMap<String, Object>> imageList = (ArrayList<HashMap<String, Object>>) detail.get("d_img_list");

                        if (imageList != null && imageList.size() > 0) {
                            LogUtils.e("------哈哈哈哈哈哈------：" + imageList.get(0).get("thumb_url"));
                            if (imageList.get(0).get("thumb_url") != null && Utils.isNotNull(imageList.get(0).get("thumb_url"))) {
                                Utils.setImageData((String) imageList.get(0).get("thumb_url").toString(), iv_thumb, R.drawable.image_error);

                            } else {
                                Utils.setImageData((String) imageList.get(0).get("img_url").toString(), iv_thumb, R.drawable.image_error);
                            }
                        }
                    } else {
                        iv_thumb.setImageResource(R.drawable.image_error);
                    }

                    iv_start.setImageResource(R.drawable.video_start);
                    iv_start.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, VideoReviewActivity.class);
                            intent.putExtra("video_url", videoUrl);
                            DailyList.this.startActivity(intent);
                        }
                    });
                } else if (detail.get("d_voice_url") != null && Utils.isNotNull(detail.get("d_voice_url"))) {
                    // A voice entry shows the play button over a cleared thumbnail. Only the
                    // button opens AudioReviewActivity, and only when the URL is not empty.
                    layout_vedio.setVisibility(View.VISIBLE);
                    mGridView.setVisibility(View.GONE);
                    //音频地址
                    final String voiceUrl = detail.get("d_voice_url").toString().trim();
                    iv_thumb.setImageBitmap(null);
                    iv_thumb.setOnClickListener(null);
                    iv_start.setVisibility(View.VISIBLE);
                    iv_start.setImageResource(R.drawable.btn_voice_panel_play);
                    iv_start.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Utils.isNotNull(voiceUrl)) {
                                Intent intent = new Intent(mContext, AudioReviewActivity.class);
                                intent.putExtra("voice_url", voiceUrl);
                                DailyList.this.startActivity(intent);
                            }
                        }
                    });

                } else if (Utils.isNotNull(detail.get("d_img_list"))) {
                    // The image branch is taken only when d_img_list is not empty; it hides the
                    // play button and removes its listener.
                    layout_vedio.setVisibility(View.GONE);
                    iv_start.setVisibility(View.GONE);
                    iv_start.setImageBitmap(null);
                    iv_start.setOnClickListener(null);

                    final ArrayList<HashMap<String, Object>> imageList = (ArrayList<HashMap<String, Object>>) detail.get("d_img_list");
                    LogUtils.e("----------imageList------:" + imageList.toString());
                    if (imageList != null && imageList.size() > 0) {
                        // One image is shown in the large thumbnail; two or more go to a grid with
                        // its own adapter.
                        if (imageList.size() <= 1) {
                            mGridView.setVisibility(View.GONE);
                            //单图
                            layout_vedio.setVisibility(View.VISIBLE);
                            if (Utils.isNotNull(imageList.get(0).get("img_url"))) {
                                imagePath = imageList.get(0).get("img_url").toString();
                                Utils.setImageData(imagePath, iv_thumb);
                                iv_thumb.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // PhotoDetail reads the list and start index from
                                        // ImageBean, so both must be set before it starts.
                                        ImageBean.getInstance().setIndex(0);
                                        ImageBean.getInstance().setImageList(imageList);
                                        IntentUtils.startActivity(mContext, PhotoDetail.class);
                                    }
                                });
                            }

                        } else {
                            mGridView.setVisibility(View.VISIBLE);
                            layout_vedio.setVisibility(View.GONE);
                            iv_thumb.setImageBitmap(null);
                            //多图
                            KkbodyItemAdapter bAdapter = new KkbodyItemAdapter(mContext, imageList);
                            mGridView.setAdapter(bAdapter);
                            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View child, int imageIdx, long id) {
                                    // The tapped grid position becomes the start index, so
                                    // PhotoDetail opens on the image that was tapped.
                                    if (imageList != null && imageList.get(imageIdx) != null) {
                                        ImageBean.getInstance().setIndex(imageIdx);
                                        ImageBean.getInstance().setImageList(imageList);
                                        IntentUtils.startActivity(mContext, PhotoDetail.class);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // An entry with no media hides both the media frame and the grid.
                    layout_vedio.setVisibility(View.GONE);
                    mGridView.setVisibility(View.GONE);
                }
            }
        };

        listView.setAdapter(mAdapter);
        // Both flags are false, so image loading continues during scrolling and flinging.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.e("rizhi==================" + position);
                // Positions 0 and 1 are taken by rows ahead of the data, so position 2 maps to
                // listData index 0. The entry goes to DailyListDetail through ImageBean, and index
                // is kept for a later deletion result.
                if (position > 1) {
                    index = position - 2;
                    ImageBean.getInstance().setMap_Daily(listData.get(index));
                    LogUtils.e(index + "=======" + listData.get(index));
                    IntentUtils.startResultActivity(DailyList.this, DailyListDetail.class, DAILY_DETAIL);
                }
            }
        });
    }

    /**
     * Seeds the header with a single zero-count summary entry, so setViewPage has something to
     * draw before the counts reply arrives.
     */
    private void getTitleInfo() {
        //生成假的数据
        titleList.clear();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("id", 0);
        hashMap.put("entity_relation", "全部");
        hashMap.put("diary_num", 0);
        titleList.add(hashMap);

    }

    /**
     * The header view is inflated and added to the list only once. The cover click, the marker
     * check and the count rows are set up again on every call.
     */
    private void setViewPage(ArrayList<HashMap<String, Object>> list) {
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.title_page, null);
            listView.addHeaderView(view);
        }

        iv_daily_bg = (ImageView) view.findViewById(R.id.iv_daily_bg);
        iv_daily_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the photo-source dialog at the bottom of the screen; its buttons are
                // handled by clickListener_image.
                dialog.showAtLocation(layout_main, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        LinearLayout title_layout = (LinearLayout) view.findViewById(R.id.title_layout);
        LinearLayout layout_count = (LinearLayout) view.findViewById(R.id.layout_count);

        ImageView view1 = (ImageView) view.findViewById(R.id.iv_bottom);
        tv_message_num = (TextView) view.findViewById(R.id.tv_message_num);
        // A stored value of 1 shows the marker; setNewDailtText resets it to 0.
        int isNewDaily = DeviceMessage.getInstance().getInt(this, "messageDailyNew", 0);
        if (isNewDaily == 1) {
            setNewDailtText();
        }

        if (layout_count != null) {
            // Old count rows are removed first, so a repeated call does not duplicate them.
            layout_count.removeAllViews();
        }
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            View item = getLayoutInflater().inflate(R.layout.dailylist_titlebar_item, null);
            layout_count.addView(item);
            TextView relation = (TextView) item.findViewById(R.id.dailylist_item_relation);
            TextView count = (TextView) item.findViewById(R.id.dailylist_item_count);
            View line = (View) item.findViewById(R.id.dailylist_item_line);
            int diary_num = 0;
            if (map.get("diary_num") != null && Utils.isNotNull(map.get("diary_num"))) {
                diary_num = Integer.parseInt(map.get("diary_num").toString());
            }


            // Each row shows the entry's label and count, with a missing or empty diary_num shown
            // as 0.
            relation.setText(map.get("entity_relation").toString());
            count.setText(diary_num + "");

            // The first row's divider is hidden, so dividers appear only between rows.
            if (i == 0) {
                line.setVisibility(View.INVISIBLE);
            }
        }
        //动态调整
        int currTotalWidth = (int) ((80 * list.size()) * getResources().getDisplayMetrics().density);
        // Each row is given 80 dp. With 5 rows at density 3 that is 1200 px, so on a 1080 px
        // screen the bar is left-aligned; narrower bars are centred.
        int screenW = getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) title_layout.getLayoutParams();
        if (currTotalWidth < screenW) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        } else {
            layoutParams.gravity = Gravity.LEFT;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks result codes apart from the request code, so 1003 and DAILY_DETAIL_DELETE act
        // whichever screen returned them.
        LogUtils.e("------onActivityResult-----requestCode=" + requestCode + "------resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1003) {
            // CreateDaily's result 1003 reloads every page loaded so far as a refresh.
            isRefresh = true;
            getHttpData();
        }

        if (DAILY_DETAIL_DELETE == resultCode) {
            // Removes the entry opened last, at the index stored by the item click, then reloads
            // the counts so the header matches.
            listData.remove(index);
            mAdapter.notifyDataSetChanged();
            getHttpUerTypeData();
        }
        //图片的裁剪
        if (resultCode == RESULT_OK) {
            // Photo results are handled only on RESULT_OK, so a cancelled capture, crop or pick
            // leaves the cover as it was.
            switch (requestCode) {
                //拍照
                case CAMERA_WITH_DATA:
                    // After the capture, a second request crops it square to width by width into a
                    // new file, and cameraImageUri moves to that file for the next step.
                    addCameraImage(cameraImageUri);
                    Uri output = IntentUtils.getPath();
                    IntentUtils.doTakePhoto(this, cameraImageUri, output, width, width, CAMERA_PICK_PHOTO);
                    cameraImageUri = output;
                    break;
                case CAMERA_PICK_PHOTO:
                    // Decodes the cropped file and passes it on to be saved, shown and uploaded.
                    if (cameraImageUri != null) {
                        addCameraImage(cameraImageUri);
                        Bitmap bm = BitmapFactory.decodeFile(cameraImageUri.getPath());
                        getPhotoImage(cameraImageUri.getPath(), bm);
                    }
                    break;
                //图库
                case PHOTO_PICKED_WITH_DATA:
                    if (imageUri != null) {

                        // The crop written to imageUri is tried first. When it cannot be decoded,
                        // the path is taken from the URI returned in the intent.
                        Bitmap bm = BitmapFactory.decodeFile(imageUri.getPath());
                        if (bm != null) {
                            getPhotoImage(imageUri.getPath(), bm);
                        } else {
                            String path = getPickPhotoPath(data.getData());
                            bm = BitmapFactory.decodeFile(path);
                            getPhotoImage(path, bm);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 显示图片
     *
     * @param bm
     */
    private void getPhotoImage(String path, Bitmap bm) {
        // A null bitmap does nothing. Otherwise the bitmap is written to path, and only when that
        // succeeds is it shown as the cover and uploaded.
        if (bm != null) {
            boolean isSuccess = Utils.saveMyBitmap(DailyList.this, bm, path);
            // When the header has not been built yet, a header view is inflated here so
            // iv_daily_bg refers to a view.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.title_page, null);
                if (iv_daily_bg == null) {
                    iv_daily_bg = (ImageView) view.findViewById(R.id.iv_daily_bg);
                }
            }

            LogUtils.e(bm + "==fdfdfdfdf==返回的路径：" + path);
            if (isSuccess) {
                iv_daily_bg.setImageBitmap(bm);
                setHttpImage(path);
            }


        }
    }

    //上传封面图片
    private void setHttpImage(String path) {
        // Sends the saved file as a multipart upload, with the type from FileUtils.getFileType and
        // the form field type set to "0".
        LogUtils.e("========要上传的文件：" + path);

        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", DeviceMessage.getInstance().getUid(DailyList.this) + "");
        params.addBodyParameter("token", DeviceMessage.getInstance().getToken(DailyList.this));
        params.addBodyParameter("type", "0");
        params.addBodyParameter("upload_file", new File(path), FileUtils.getFileType(path));
        uploadMethod(params, "https://diary.service.example/v1/api/diary/upload/imgupload");
    }

    /**
     * Uses xUtils HttpUtils with a 30 000 ms timeout. The reply arrives in the callback below, not
     * through getHttpResultForTag.
     */
    public void uploadMethod(RequestParams params, String uploadHost) {
        LogUtils.e("文件上传地址：" + uploadHost);
        HttpUtils http = new HttpUtils(1000 * 30);
        http.send(HttpRequest.HttpMethod.POST, uploadHost,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // Shows the loading dialog unless the activity is finishing; the dialog
                        // stays open until the cover reply or an upload failure.
                        LogUtils.e("开始上传图片...");
                        if (!DailyList.this.isFinishing()) {
                            if (lodingDialog == null) {
                                lodingDialog = new LoadingDialog(DailyList.this);
                                lodingDialog.setDialogText(getString(R.string.upload_img_hint5));
                            }
                            lodingDialog.show();
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        if (isUploading) {
                            // isUploading separates progress of the sent file from progress of the
                            // reply being read; both are only logged.
                            LogUtils.e("upload: " + current + "/" + total);
                        } else {
                            LogUtils.e("reply: " + current + "/" + total);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e("上传文件返回: " + responseInfo.result);
                        boolean uploaded = false;
                        if (responseInfo.result != null) {
                            try {
                                // On code 200 the stored image URL is img_base_url joined directly
                                // with img_url, and that URL is sent as the new cover.
                                HashMap<String, Object> map = (HashMap<String, Object>) JSONUtil.parseJsonResponse(responseInfo.result);
                                HashMap<String, Object> status = null;
                                HashMap<String, Object> data = null;
                                if (map != null && Utils.isNotNull(map)) {
                                    if (map.get("_status") != null) {
                                        status = (HashMap<String, Object>) map.get("_status");
                                        if (Integer.parseInt(status.get("_code").toString()) == 200) {
                                            data = (HashMap<String, Object>) map.get("data");
                                            String imgUrl = data.get("img_base_url") + data.get("img_url").toString();
                                            setHttpPageImage(imgUrl);
                                            uploaded = true;
                                        }
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // A refused or unreadable reply closes the dialog as a failed upload does.
                        if (!uploaded) {
                            if (!DailyList.this.isFinishing() && lodingDialog != null) {
                                lodingDialog.dismiss();
                            }
                            GToast.show(DailyList.this, "上传失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure closes the dialog and shows the same message as a
                        // refused upload.
                        LogUtils.e(error.getExceptionCode() + "======上传失败======" + msg);
                        if (!DailyList.this.isFinishing() && lodingDialog != null) {
                            lodingDialog.dismiss();
                        }
                        GToast.show(DailyList.this, "上传失败");

                    }
                });
    }

    /**
     * Adding a baby needs no change on this screen.
     */
    @Override
    public void onBabyAdd(Baby baby) {

    }

    /**
     * Removing a baby needs no change on this screen.
     */
    @Override
    public void onBabyRemove(int babyid, boolean isExist) {

    }

    /**
     * Only a change to the current baby matters: its birthday is stored, and the list is redrawn,
     * so each row's age is computed again from the new date.
     */
    @Override
    public void onBabyInfoChanged(Baby baby) {
        LogUtils.d("change", "onBabyInfoChanged for id:" + baby.getId());
        int default_babyid = Integer.valueOf(DeviceMessage.getInstance().getEntity_Id(getApplicationContext()));
        if (baby.getId() == default_babyid) {
            DeviceMessage.getInstance().setBirthday(getApplicationContext(), baby.getBirthday());
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }
}
