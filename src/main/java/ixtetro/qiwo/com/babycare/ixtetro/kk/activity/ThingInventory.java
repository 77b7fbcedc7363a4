/*
 * Shows a supply list in a pull-to-refresh WebView, with a count badge on the "my supply" button.
 * onCreate takes the title and base URL from the "send_data" map, or builds a default supply index
 * URL from the stored uid, token and entity id. It then loads that URL with the filter for
 * position 0. Tapping the title opens a drop-down, and the chosen entry reloads the same base URL
 * with another start/close filter from getSupplyType. Each onResume re-requests the count, and
 * getHttpResultForTag shows or hides the badge from the reply.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.ArrayList;
import java.util.HashMap;

import library.PullToRefreshBase;
import library.PullToRefreshWebView;

/**
 * 物品库存
 *
 */
public class ThingInventory extends BaseActivity {
    @InjectView(R.id.ib_supply_back)
    ImageButton ib_back;
    @InjectView(R.id.layout_supply_title)
    FrameLayout layout_title;
    @InjectView(R.id.tv_supply_title)
    TextView tv_title;
    @InjectView(R.id.btn_mysupply)
    Button btn_mysupply;
    @InjectView(R.id.tv_num)
    TextView tv_num;
    /**
     * Base page URL without any filter. The drop-down reuses it, so each filter reload keeps the
     * same uid and token.
     */
    String url;
    HashMap<String, String> intentMap;
    @InjectView(R.id.mRefresWebView)
    PullToRefreshWebView mRefresWebView;
    /**
     * Taken from mRefresWebView in initView and null until then, so the load in onCreate relies on
     * initView having already run.
     */
    WebView mWebView;
    /**
     * Request tag passed to httpResquest and compared in getHttpResultForTag to tell the count
     * reply apart from other replies.
     */
    private String[] httpTag = {"getNum"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_add);
        intentMap = (HashMap<String, String>) getIntent().getSerializableExtra("send_data");
        if (intentMap != null) {
            // A present, non-empty title overrides the default string resource. The URL is still
            // read from the map even when the title is missing.
            if (intentMap.get("title") != null && Utils.isNotNull(intentMap.get("title"))) {
                String title = intentMap.get("title");
                tv_title.setText(title);
            } else {
                tv_title.setText(R.string.thing_inventory);
            }
            url = intentMap.get("url");
        } else {
            tv_title.setText(R.string.thing_inventory);
            // With no map, the default supply index is built from the stored account values, with
            // devicetype fixed at 1.
            url = "http://api.example/v1/helper/index.php?s=mobi&c=supply&a=index" + "&uid="
                    + DeviceMessage.getInstance().getUid(this) + "&token="
                    + DeviceMessage.getInstance().getToken(this) + "&devicetype=1" + "&entity_id="
                    + DeviceMessage.getInstance().getEntity_Id(this);
        }
        // The token value is masked before logging, so "&token=abc&devicetype=1" logs as
        // "&token=***&devicetype=1". String.valueOf keeps a null url from throwing here.
        LogUtils.e("访问接口：" + String.valueOf(url).replaceAll("token=[^&]*", "token=***"));
        // The first load uses position 0, which is "&start=-1&close=0" and matches the first
        // drop-down entry.
        Utils.getWebViewSetting(this, mWebView, url + getSupplyType(0), null, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the badge updates after coming back from the
        // "my supply" page.
        getHttpData();
    }

    /*******
     * 获取数量并显示角标
     */
    private void getHttpData() {
        // Turns off the loading dialog for this background count request.
        setIsNeedLoadPressdialog(false);
        HashMap<String, Object> heads = new HashMap<String, Object>();
        heads.put("uid", DeviceMessage.getInstance().getUid(this));
        String httpUrl = "http://api.example/v1/helper/index.php?s=mobi&c=supply&a=async";
        httpResquest(httpTag[0], httpUrl, heads);
    }

    @Override
    protected void getHttpResultForTag(String mHttpTag, HashMap<String, Object> result) {
        if (httpTag[0].equals(mHttpTag)) {
            String getStatus = (String) result.get("status");
            // Only a status of 200 touches the badge, and any other status leaves it as it was. A
            // non-numeric status throws NumberFormatException.
            if (Integer.parseInt(getStatus) == 200) {
                int num = 0;
                if (result.get("data") != null && Utils.isNotNull(result.get("data"))) {
                    // For example, data "3" shows the badge with "3". Missing or empty data keeps
                    // num at 0, which hides the badge.
                    num = Integer.parseInt(result.get("data").toString());
                }
                if (num > 0) {
                    tv_num.setText(num + "");
                    tv_num.setVisibility(View.VISIBLE);
                } else {
                    tv_num.setVisibility(View.GONE);
                }
            }
        }
        // The base handler still runs for every tag, after any badge update.
        super.getHttpResultForTag(mHttpTag, result);
    }

    /**
     * Maps a drop-down position to a start/close query pair; for example, position 2 gives
     * "&start=4&close=6". Only positions 0 to 4 have a pair, and any other position returns null.
     * The order of R.array.supply_item must match this mapping.
     */
    private String getSupplyType(int position) {
        String params = null;
        if (position == 0)
            params = "&start=-1&close=0";
        else if (position == 1)
            params = "&start=0&close=3";
        else if (position == 2)
            params = "&start=4&close=6";
        else if (position == 3)
            params = "&start=7&close=9";
        else if (position == 4)
            params = "&start=10&close=12";
        return params;
    }

    @Override
    protected void initView() {
        layout_title.setVisibility(View.VISIBLE);
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenuSort(tv_title);
            }
        });
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the user's own supply list in WebViewAdd, passing title and URL through the same
        // "title" and "url" keys that these screens read.
        btn_mysupply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://api.example/v1/helper/index.php?s=mobi&c=supply&a=mine&uid="
                        + DeviceMessage.getInstance().getUid(ThingInventory.this) + "&token="
                        + DeviceMessage.getInstance().getToken(ThingInventory.this)
                        + "&devicetype=1" + "&entity_id="
                        + DeviceMessage.getInstance().getEntity_Id(ThingInventory.this);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("title", getString(R.string.my_supply));
                map.put("url", url);
                IntentUtils.startActivity(ThingInventory.this, WebViewAdd.class, map);
            }
        });

        mWebView = mRefresWebView.getRefreshableView();
        mRefresWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<WebView> refreshView) {
                // The reload runs asynchronously, and the indicator is closed after a fixed 2000
                // ms whether or not the page has finished loading.
                mWebView.reload();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefresWebView.onRefreshComplete();
                    }
                }, 2000);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示PopupWindow
     */
    private void popupMenuSort(View view) {
        // A new list, adapter and popup are built on each tap of the title.
        ListView listView = (ListView) View.inflate(this, R.layout.popupmenu, null);
        ArrayList<String> list = new ArrayList<String>();
        final String[] items = getResources().getStringArray(R.array.supply_item);
        for (int i = 0; i < items.length; i++) {
            list.add(items[i]);
        }
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.popupmenu_list_item, android.R.id.text1, list));
        // Full-width, content-height popup anchored below the title view.
        final PopupWindow popup = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(0)); // 透明背景
        popup.setFocusable(true); // 设置PopupWindow可获得焦点
        popup.showAsDropDown(view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen entry becomes the title, and the page reloads with the stored base
                // URL plus that entry's filter for the same position.
                tv_title.setText(items[position]);
                LogUtils.e("----------------url:" + String.valueOf(url).replaceAll("token=[^&]*", "token=***")
                        + getSupplyType(position));
                Utils.getWebViewSetting(ThingInventory.this, mWebView, url + getSupplyType(position), null, 0);
                popup.dismiss();
            }
        });
    }
}
