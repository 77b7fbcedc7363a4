/*
 * Lists messages fetched from the message service, sending uid and token as headers.
 * Pull-to-refresh re-runs the same request, and load-more is turned off. A reply with status code
 * 200 and non-empty rows replaces listData's contents, and setData then builds the CommAdapter or
 * notifies the existing one. Each row shows avatar, nickname, time and content, and its type field
 * switches the content icon and the image's visibility. Tapping a row opens Daily with that row's
 * nickname and uid.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.transform.CircleTransform;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.TimeUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import com.squareup.picasso.Picasso;
import com.cyrorel.custom.library.adapter.CommAdapter;
import com.cyrorel.custom.library.adapter.CommViewHolder;
import com.cyrorel.custom.library.weight.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class PushMessage extends BaseActivity {

    @InjectView(R.id.mListView)
    XListView listView;
    @InjectView(R.id.tv_title)
    TextView tv_title;

    /**
     * A single tag for the list request, which getHttpResultForTag compares against to recognise
     * its reply.
     */
    private String[] httpTag = new String[] {"message"};
    /**
     * Cleared and refilled in place and never reassigned, so the object handed to the adapter on
     * first build is the one later loads change.
     */
    ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    CommAdapter<HashMap<String, Object>> mAdapter;

    /**
     * The 0-based listData position of the last tapped row.
     */
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referrer);
        // The first load starts right after the layout is set; later loads come only from
        // pull-to-refresh.
        getHttpData();
    }

    @Override
    protected void initView() {
        tv_title.setText(R.string.look_message_list);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Paging is off and onLoadMore does nothing, so every load fetches the whole list again.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getHttpData();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    private void getHttpData(){
        HashMap<String, Object> heads = new HashMap<String, Object>();
        heads.put("uid", DeviceMessage.getInstance().getUid(this));
        heads.put("token", DeviceMessage.getInstance().getToken(this));
        httpResquest(httpTag[0], "https://msg-api.example/message/v1/movement/list", heads);
    }

    @Override
    protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
        // The refresh indicator is stopped before any status check, so it ends for every reply,
        // including non-200 ones.
        listView.stopRefresh();
        if (httpTag[0].equals(tag)) {
            // The code sits in the nested "status" map and is parsed as an int. Any code other
            // than 200 is dropped without a message.
            if(Integer.parseInt(((HashMap<String, Object>)result.get("status")).get("code").toString()) == 200){
                HashMap<String, Object> getData = (HashMap<String, Object>) result.get("data");
                if(getData.get("rows") != null && Utils.isNotNull(getData.get("rows"))){
                    ArrayList<HashMap<String, Object>> getList = (ArrayList<HashMap<String, Object>>) getData.get("rows");
                    // A non-empty rows list replaces the current data. An empty one only shows a
                    // "no messages" toast and keeps what was already listed.
                    if(getList != null && getList.size() > 0){
                        if(listData != null){
                            listData.clear();
                        }
                        listData.addAll(getList);
                        setData();
                    }else{
                        GToast.show(this, R.string.no_message_null);
                    }
                }
            }
        }
        // The base handler runs for every tag after the local handling.
        super.getHttpResultForTag(tag, result);
    }

    @Override
    protected void httpError(String tag) {
        // Errors stop the refresh indicator too, so a failed pull does not leave it spinning.
        listView.stopRefresh();
        super.httpError(tag);
    }

    /**
     * Builds the adapter on the first successful load and only notifies it afterwards. Each call
     * sets the adapter and row-click listener on the list again.
     */
    private void setData() {
        if (mAdapter == null) {
            mAdapter = new CommAdapter<HashMap<String, Object>>(this, listData, R.layout.message_list_item) {
                @Override
                public void convert(CommViewHolder helper, int position, HashMap<String, Object> item) {
                    ImageView view = (ImageView) helper.getView(R.id.iv_user);
                    ImageView iv_image = (ImageView) helper.getView(R.id.iv_image);
                    TextView tv_name = (TextView) helper.getView(R.id.tv_name);
                    TextView tv_content = (TextView) helper.getView(R.id.tv_content);
                    TextView tv_time = (TextView) helper.getView(R.id.tv_time);
                    // With no image URL, any pending Picasso load for this recycled ImageView is
                    // cancelled so a late result cannot overwrite the default avatar set next.
                    if (Utils.isNotNull(item.get("image"))) {
                        Picasso.with(mContext).load(item.get("image").toString()).transform(new CircleTransform())
                                .placeholder(R.drawable.image_user_default).error(R.drawable.image_user_default).into(iv_image);
                    } else {
                        Picasso.with(mContext).cancelRequest(iv_image);
                        iv_image.setImageResource(R.drawable.image_user_default);
                    }
                    if (Utils.isNotNull(item.get("nickname"))) {
                        tv_name.setText(item.get("nickname").toString());
                    }
                    if (Utils.isNotNull(item.get("time"))) {
                        // The time field is taken as seconds and scaled to milliseconds for
                        // TimeUtils: 1600000000 becomes 1600000000000.
                        Long time = Long.parseLong(item.get("time").toString());
                        tv_time.setText(TimeUtils.getDateToString(time * 1000, getString(R.string.timeType_1)));
                    }
                    if (Utils.isNotNull(item.get("content"))) {
                        tv_content.setText(item.get("content").toString());
                    }

                    // Views are recycled, so each type branch resets the icon and image
                    // visibility.
                    if(Utils.isNotNull(item.get("type"))){
                        // Type 1 shows the image, puts the praise icon left of the content and
                        // replaces the content with a fixed string. Type 2 shows the image with no
                        // icon and keeps the content. Any other type hides the image and clears
                        // the icon.
                        int time = Integer.parseInt(item.get("type").toString());
                        if(time == 1){
                            iv_image.setVisibility(View.VISIBLE);
                            Drawable left = getResources().getDrawable(R.drawable.praise_over_icon);
                            tv_content.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
                            tv_content.setText("赞了你");
                        }else if(time == 2){
                            iv_image.setVisibility(View.VISIBLE);

                            tv_content.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }else{
                            iv_image.setVisibility(View.GONE);

                            tv_content.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                    }

                }
            };
        } else {
            // The adapter already holds listData, so after refilling it in place a notify is
            // enough.
            mAdapter.notifyDataSetChanged();
        }
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of listData indices: position 3 maps to
                // listData[2]. Positions that map outside listData are ignored.
                if (position - 1 < 0 || position - 1 >= listData.size()) {
                    return;
                }
                index = position - 1;
                HashMap<String, String> map = new HashMap<String, String>();
                // String.valueOf turns a missing nickname or uid into the text "null" rather than
                // throwing.
                map.put("title", String.valueOf(listData.get(index).get("nickname")));
                map.put("uid", String.valueOf(listData.get(index).get("uid")));
                IntentUtils.startActivity(PushMessage.this, Daily.class, map);
            }
        });
    }

}
