/*
 * Shows a two-level catalog of complementary-food articles. On start it asks getChildCatalogThread
 * for the child categories of catid (22 unless the intent supplies one); the reply, handled on the
 * main thread with arg2 22, becomes one tappable text row per category, and the first row is
 * selected. Selecting a row highlights it and asks getlistByCatidThread for that category's items,
 * whose reply with arg2 311 fills the ListView through ComplementaryfoodAdapter. The handler, the
 * row listeners and the adapter share helperlist, textlist and helperInformationlist, with row i
 * of textlist matching entry i of helperlist. Tapping an item opens Activity_AssistankWebView with
 * that item's URL.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Thread.getChildCatalogThread;
import ixtetro.qiwo.com.babycare.Thread.getlistByCatidThread;
import ixtetro.qiwo.com.babycare.common.BHALD_CommonM;
import ixtetro.qiwo.com.babycare.models.Helper;
import ixtetro.qiwo.com.babycare.models.Helper_Information;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ComplementaryFood extends Activity {
    /**
     * Intent extra keys: the category id to browse and the text for the header title.
     */
    public static final String ComplementaryFoodCatidExtra = "ComplementaryFoodCatidExtra";
    public static final String ComplementaryFoodExtra = "ComplementaryFoodExtra";
    private static final String Tag = "Activity_ComplementaryFoot";
    private ImageView back;
    private TextView complementary_food_title;
    private LinearLayout complementary_food_linear;
    private List<TextView> textlist;
    private ListView complementary_food_list;
    /**
     * Index of the row selected once the category list arrives; nothing in this class changes it
     * from 0, so the top row is always chosen.
     */
    private int Choice = 0;
    private List<Helper_Information> helperInformationlist;
    private ComplementaryfoodAdapter _adapter = null;
    private List<Helper> helperlist;
    private int catid;

    /**
     * Both worker threads report here: msg.obj holds the JSON reply text and msg.arg2 tells which
     * kind of reply it is.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json;
            try {
                if (msg != null) {
                    // Text that is not valid JSON, or lacks status, code or data, throws
                    // JSONException, which is only printed, so the screen stays unchanged.
                    json = new JSONObject(msg.obj.toString());
                    // Any status code other than 200 ends in the failure toast, whatever arg2 is.
                    if (json.getJSONObject("status").getInt("code") == 200) {
                        switch (msg.arg2) {
                            case 22:// 根据catid 22 获取子栏目标题列表
                                JSONArray dataJson = json.getJSONArray("data");
                                helperlist = Activity_Assistant.gethelperlistbyJson(dataJson);

                                LayoutInflater mLayoutInflater = LayoutInflater.from(Activity_ComplementaryFood.this);

                                textlist = new ArrayList<TextView>();

                                // Each row's tag is its index, e.g. the third category gets tag 2,
                                // and its click listener parses the tag back so showtext picks the
                                // same helperlist entry.
                                for (int i = 0; i < helperlist.size(); i++) {
                                    View _itemview = mLayoutInflater.inflate(R.layout.growth_item, null);

                                    final TextView textView = (TextView) _itemview.findViewById(R.id.growth_item_text);
                                    // setTextSize with a bare float uses scaled pixels, so 18
                                    // follows the user's font size setting.
                                    textView.setTextSize(18);
                                    textlist.add(textView);
                                    textView.setText(helperlist.get(i).getCatname());// 获取子栏目的名称
                                    textView.setTag(i);
                                    textView.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                            showtext(Integer.parseInt(textView.getTag().toString()));

                                        }
                                    });

                                    complementary_food_linear.addView(_itemview);

                                }

                                // 显示当前的这条标题的内容 默认为最上面的标题
                                showtext(Choice);
                                break;
                            case 311:// 获取子栏目下的列表
                                JSONArray dataJson1 = json.getJSONArray("data");
                                // The field is replaced before the size check, and both the
                                // adapter and the item listener read the field itself, so they
                                // always use the latest list.
                                helperInformationlist = Activity_Assistant.gethelperinformationbyJson(dataJson1);

                                // An empty reply keeps the previously shown adapter, which is
                                // refreshed to show the empty list.
                                if (helperInformationlist.size() > 0) {
                                    _adapter = new ComplementaryfoodAdapter();// 获取每个分类的内容

                                    complementary_food_list.setAdapter(_adapter);
                                    complementary_food_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 设置点击事件

                                        // position indexes helperInformationlist as it is at tap
                                        // time, which is the list the adapter is showing.
                                        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                                            Intent intent = new Intent();
                                            intent.setClass(Activity_ComplementaryFood.this, Activity_AssistankWebView.class);
                                            intent.putExtra("TitleStringExtra", "辅食详情");
                                            intent.putExtra("URLStringExtra", helperInformationlist.get(position).getUrl());
                                            startActivity(intent);
                                        }
                                    });
                                } else if (_adapter != null) {
                                    _adapter.notifyDataSetChanged();
                                }
                                break;

                            default:
                                break;
                        }
                    } else
                        Toast.makeText(Activity_ComplementaryFood.this, "获取数据失败。", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    /** Called when the activity is first created. */
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("Tag", Tag);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);        //去掉Activity上面的标题栏
        setContentView(R.layout.complementary_food);

        addwidget();
    }

    private void addwidget() {
        String title = this.getIntent().getStringExtra(ComplementaryFoodExtra);
        // Without the extra the screen browses catid 22.
        catid = this.getIntent().getIntExtra(ComplementaryFoodCatidExtra, 22);// 根据catid 获取列表

        back = (ImageView) findViewById(R.id.back);
        complementary_food_title = (TextView) findViewById(R.id.complementary_food_title);
        complementary_food_linear = (LinearLayout) findViewById(R.id.complementary_food_linear);
        complementary_food_list = (ListView) findViewById(R.id.complementary_food_list);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Activity_ComplementaryFood.this.finish();
            }
        });

        if (title != null) {
            complementary_food_title.setText(title);
        } else {
            complementary_food_title.setText(R.string.complementary_food_title);
        }
        gettitlelist();

        // The notice appears only above 365, e.g. 366 shows it and 365 does not.
        if (BHALD_CommonM.getDay(this) > 365) {
            BHALD_CommonM.showBottom(R.color.info, this.getResources().getString(R.string.babyBig), Activity_ComplementaryFood.this);
        }

    }

    private void gettitlelist() {// 获取标题栏列表
        // The request runs off the main thread; its reply is read in handleMessage.
        new Thread(new getChildCatalogThread(handler, catid)).start();
    }

    private void getContentbycatid(int catid) {// 根据catid 获取栏目的内容列表
        // 311 is the value the handler's content case matches on arg2.
        new Thread(new getlistByCatidThread(handler, catid, 311)).start();
    }

    private void showtext(int ChoiceCount) {

        // Does nothing before the category list has arrived (textlist null) or for an index past
        // the last row. Otherwise every row gets the default background and text color, then only
        // the chosen row's text color changes, and its category id string is parsed to int to
        // request that list.
        if (textlist != null && textlist.size() > ChoiceCount) {

            for (int i = 0; i < textlist.size(); i++) {
                textlist.get(i).setBackgroundColor(getResources().getColor(R.color.ChoiceDbgs));
                textlist.get(i).setTextColor(getResources().getColor(R.color.balck_s));
            }

            textlist.get(ChoiceCount).setTextColor(getResources().getColor(R.color.food_title_txt));

            // 获取该栏目的内容列表
            getContentbycatid(Integer.parseInt(helperlist.get(ChoiceCount).getCatid()));
        }

    }

    /**
     * Reads helperInformationlist through the outer field on every call, so a replaced list shows
     * after notifyDataSetChanged without a new adapter.
     */
    private class ComplementaryfoodAdapter extends BaseAdapter {
        /**
         * These fields hold only the views of whichever row getView bound last; nothing in them
         * carries over between rows.
         */
        private ImageView food_item_image;
        private TextView food_item_text;
        private TextView food_item_text_s;
        private ImageView hiddenImage;

        @Override
        public int getCount() {
            return helperInformationlist.size();
        }

        @Override
        public Object getItem(int position) {
            return helperInformationlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View _Converview = null;
            // A recycled row view is reused as is, and its child views are looked up again on
            // every call.
            if (convertView == null) {
                _Converview = LayoutInflater.from(Activity_ComplementaryFood.this).inflate(R.layout.complementaryfood_item, null);
            } else {
                _Converview = convertView;
            }
            hiddenImage = (ImageView)_Converview.findViewById(R.id.d_y);
            hiddenImage.setVisibility(View.INVISIBLE);
            food_item_image = (ImageView) _Converview.findViewById(R.id.food_item_image);
            food_item_text = (TextView) _Converview.findViewById(R.id.food_item_text);
            food_item_text_s = (TextView) _Converview.findViewById(R.id.food_item_text_s);

            Helper_Information info = helperInformationlist.get(position);
            String url = info.getThumb();
            // A non-empty thumb URL is loaded asynchronously by Picasso; an empty one sets the
            // d_icon drawable as background instead.
            if (!url.equals(""))
                Picasso.with(Activity_ComplementaryFood.this).load(url).into(food_item_image);
            else
                food_item_image.setBackgroundResource(R.drawable.d_icon);


            food_item_text.setText(info.getTitle());
            String infostr = info.getDescription();
            // Descriptions longer than 30 characters are cut to the first 29 plus an ellipsis,
            // e.g. 40 characters become 30; one of exactly 30 is kept whole.
            if (infostr.length() > 30)
                infostr = infostr.substring(0, 29) + new String("…");
            food_item_text_s.setText(infostr);

            return _Converview;
        }

    }
}
