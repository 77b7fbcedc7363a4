/*
 * Shows a paged recommendation list and lets the user follow or unfollow each entry. getHttpData
 * builds the request window from curpage and pagesize. A refresh re-requests everything from
 * offset 0 through the current page, while load-more asks only for the next page.
 * getHttpResultForTag either replaces or appends to listData and uses the reply size to set
 * isData, which decides whether more pages may exist. The adapter's follow click sends an add or
 * cancel request, and on success setMapData flips that row's followed flag through the shared
 * index field. Any successful reply sets needResult, so leaving by the back button or back key
 * returns RESULT_OK.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.adapter.AttentionAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.globle.ConstantGloble;
import ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces.KkOnClicklistener;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import com.cyrorel.custom.library.weight.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class Referrer extends BaseActivity {
    XListView listView;
    ImageButton ib_search;
    AttentionAdapter mAdapter;
    /**
     * Index 0 is the list request, 1 is follow add, 2 is follow cancel; the result handler
     * branches on these.
     */
    private String[] httpTag = new String[] {"referrer", "add_attention", "del_attention"};
    ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private int pagesize = ConstantGloble.MAX_DATA;
    /**
     * Offsets use curpage - 1, so when curpage equals 1 the first page starts at offset 0.
     */
    private int curpage = ConstantGloble.MIN_CURPAGE;
    /**
     * Chooses the request window and whether the reply stops the refresh or the load-more
     * indicator. It is false for the initial load, so that load uses the page window.
     */
    boolean isRefresh = false;
    /**
     * Whether further pages may exist. It gates onLoadMore and whether load-more replies are
     * appended.
     */
    boolean isData = true;
    /**
     * The row a tap last targeted. Row clicks and follow clicks both write it, and follow replies
     * read it back.
     */
    int index = -1;
    /**
     * Set by any successful reply. It makes both exits report RESULT_OK to the caller.
     */
    boolean needResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referrer);
        getHttpData();
    }

    @Override
    protected void initView() {
        ib_search = (ImageButton) findViewById(R.id.ib_search);
        ib_search.setVisibility(View.VISIBLE);
        ib_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(Referrer.this, Search.class);
            }
        });

        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(needResult){
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });

        listView = (XListView) findViewById(R.id.mListView);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // curpage is left as is, so a refresh reloads every page loaded so far in one
                // request.
                isRefresh = true;
                getHttpData();
            }

            @Override
            public void onLoadMore() {
                setIsNeedLoadPressdialog(false);
                isRefresh = false;
                // curpage advances only while isData holds; otherwise only a "no more data" toast
                // is shown and no request is sent.
                if (isData) {
                    ++curpage;
                    getHttpData();
                } else {
                    GToast.show(Referrer.this, getString(R.string.pull_to_refresh_footer_add_data_more_null));
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before the base class handles the key, so the back key reports changes
        // just as the back button does.
        if(keyCode == KeyEvent.KEYCODE_BACK && needResult){
            setResult(Activity.RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getHttpData() {
        HashMap<String, Object> heads = new HashMap<String, Object>();
        heads.put("userid", DeviceMessage.getInstance().getUid(this));
        heads.put("token", DeviceMessage.getInstance().getToken(this));
        // Example with pagesize 10 and curpage 3: a refresh sends local 0, len 30, and a load-more
        // sends local 20, len 10.
        if (isRefresh) {
            heads.put("local", "0");
            heads.put("len", pagesize * curpage + "");
        } else {
            heads.put("local", pagesize * (curpage -1) + "");
            heads.put("len", pagesize + "");
        }
        httpResquest(httpTag[0], "https://diary-api.example/v1/api/diary/recommendation/list", heads);
    }

    /**
     * type 1 sends a follow add for follow_uid; any other type sends a follow cancel.
     */
    private void getHttpAdd(int type, String follow_uid){
        HashMap<String, Object> heads = new HashMap<String, Object>();
        heads.put("userid", DeviceMessage.getInstance().getUid(this));
        heads.put("token", DeviceMessage.getInstance().getToken(this));
        heads.put("follow_uid", follow_uid);
        if(type == 1){
            httpResquest(httpTag[1], "https://diary-api.example/v1/api/diary/follow/add", heads);
        }else{
            httpResquest(httpTag[2], "https://diary-api.example/v1/api/diary/follow/cancel", heads);
        }

    }

    @Override
    protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
        if (isRefresh) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
        }
        if (httpTag[0].equals(tag)) {
            // List replies carry their code in the nested "_status" map under "_code".
            if(Integer.parseInt(((HashMap<String, Object>)result.get("_status")).get("_code").toString()) == 200){
                needResult = true;
                ArrayList<HashMap<String, Object>> getData = (ArrayList<HashMap<String, Object>>) result.get("recommendation_list");
                if (getData != null && getData.size() > 0) {
                    if (isRefresh) {
                        // More pages are assumed only if the reply filled the whole refresh
                        // window: 30 rows for a 30-row window keeps load-more on, while 25 turns
                        // it off.
                        isData = getData.size() >= pagesize * curpage;
                        listView.setPullLoadEnable(isData);
                        if (listData != null) {
                            listData.clear();
                        }
                        listData.addAll(getData);
                        if (listData != null && listData.size() > 0) {
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            } else {
                                setData();
                            }
                        }
                    } else {
                        // When isData is false, a load-more reply is dropped without touching the
                        // list.
                        if (isData) {
                            // A full page keeps paging on. A shorter, non-empty page is appended
                            // and ends paging.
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
                    // A null or empty reply turns load-more off and shows a toast, leaving the
                    // rows already listed in place.
                    listView.setPullLoadEnable(false);
                    GToast.show(this, R.string.ixtetro_30);
                }
            }
        } else if(httpTag[1].equals(tag)){
            HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
            // On 200 the row at index is marked followed (1). Code 3001 and other codes each get
            // their own toast and leave the row unchanged.
            if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {
                needResult = true;
                setMapData(index, 1);
                GToast.show(this, R.string.ixtetro_19);
            }else if (Integer.parseInt(getStatus.get("_code").toString()) == 3001) {
                GToast.show(this, R.string.ixtetro_44);
            } else {
                GToast.show(this, R.string.ixtetro_20);
            }
        } else if(httpTag[2].equals(tag)){
            HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
            // Mirror of the add branch: on 200 the row at index is marked not followed (0).
            if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {
                needResult = true;
                setMapData(index, 0);
                GToast.show(this, R.string.ixtetro_18);
            }else if (Integer.parseInt(getStatus.get("_code").toString()) == 3001) {
                GToast.show(this, R.string.ixtetro_45);
            } else {
                GToast.show(this, R.string.ixtetro_20);
            }
        }
        super.getHttpResultForTag(tag, result);
    }

    @Override
    protected void httpError(String tag) {
        if (isRefresh) {
            listView.stopRefresh();
        } else {
            listView.stopLoadMore();
        }
        super.httpError(tag);
    }

    /**
     * Writes followed into the row's map in place and refreshes the list. mAdapter must exist,
     * which holds because follow clicks come from the adapter.
     */
    private void setMapData(int index, int followed){
        HashMap<String, Object> map = listData.get(index);
        map.put("followed", followed);
        listData.set(index, map);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the adapter once, then sets it on the list and attaches the row and follow listeners
     * again on every call.
     */
    private void setData() {
        if (mAdapter == null) {
            mAdapter = new AttentionAdapter(this, listData);
        }
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are shifted by one against listData: position 1 opens listData[0].
                index = position - 1;
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("title", String.valueOf(listData.get(index).get("nickname")));
                map.put("uid", String.valueOf(listData.get(index).get("uid")));
                // The baby_id is read from the row's nested "baby" map and sent to Daily with the
                // title and uid.
                map.put("baby_id", String.valueOf(((HashMap<String, Object>)listData.get(index).get("baby")).get("baby_id")));
                IntentUtils.startActivity(Referrer.this, Daily.class, map);
            }
        });

        mAdapter.setKkClickListener(new KkOnClicklistener() {
            @Override
            public void onItemClick(int type, int postion) {
                // The adapter gives a listData position directly, with no shift. Storing it lets
                // the follow reply update the same row.
                index = postion;
                int followed = Integer.parseInt(String.valueOf(listData.get(index).get("followed")));
                // A followed row (1) sends a cancel request; any other value sends an add request.
                if(followed == 1){
                    getHttpAdd(0, String.valueOf(listData.get(index).get("uid")));
                }else{
                    getHttpAdd(1, String.valueOf(listData.get(index).get("uid")));
                }
            }
        });
    }

}
