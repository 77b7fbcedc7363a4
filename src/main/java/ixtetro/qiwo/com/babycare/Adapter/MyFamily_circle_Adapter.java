/*
 * Renders family circles where each Family is either a circle's admin row (getAdmin "1") or a
 * member row. Admin rows show a title bar with the circle name, the relation, an online-time
 * progress bar and a crown. They also show an invite button when the logged-in uid from the
 * "b_user" preferences matches the admin, and an exit button otherwise. Member rows sit in a
 * horizontal scroll view that only scrolls for deletable members, revealing a delete button that
 * opens Family_Exit_Dialog. Invite and re-invite go through the hosting Activity_Family_circle, so
 * the context must be that activity when those buttons are tapped.
 */
package ixtetro.qiwo.com.babycare.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.Activity_Family_circle;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.models.Family;
import ixtetro.qiwo.com.babycare.ui.Family_Exit_Dialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFamily_circle_Adapter extends BaseAdapter {
    /**
     * Reassigned to the current row's holder on every getView call; the click listeners capture
     * info and position rather than this field.
     */
    private ViewHolder holder = null;
    private List<Family> family_list;
    private Activity context;
    /**
     * Given to each row's content layout as its width, so the content spans the screen width
     * inside the horizontal scroll view.
     */
    private int mScreentWidth;

    private float x;
    private float ux;

    /**
     * The logged-in user's id as a string; it becomes "0" when "b_uid" is not stored. It is
     * compared with Family.getUid to choose between the invite and exit buttons.
     */
    private String uid = "";

    public MyFamily_circle_Adapter(List<Family> family_list, Activity context, int mScreentWidth) {
        this.family_list = family_list;
        this.context = context;
        this.mScreentWidth = mScreentWidth;
        SharedPreferences sp = context.getSharedPreferences("b_user", Context.MODE_PRIVATE);
        uid = sp.getInt("b_uid", 0) + "";
    }

    @Override
    public int getCount() {

        return family_list.size();
    }

    @Override
    public Object getItem(int position) {
        return family_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflation and view lookups happen only for new rows; recycled rows reuse the holder
            // stored as the view's tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.family_circle_item, parent, false);
            holder = new ViewHolder();
            holder.family_circle_item_title_invite = (TextView) convertView.findViewById(R.id.family_circle_item_title_invite);
            holder.family_circle_item_title_text = (TextView) convertView.findViewById(R.id.family_circle_item_title_text);
            holder.family_circle_item_title_exit = (TextView) convertView.findViewById(R.id.family_circle_item_title_exit);
            holder.horizontalScrollView1 = (HorizontalScrollView) convertView.findViewById(R.id.horizontalScrollView1);
            holder.family_circle_item_linear = (LinearLayout) convertView.findViewById(R.id.family_circle_item_linear);
            holder.LinearLayout01 = (LinearLayout) convertView.findViewById(R.id.LinearLayout01);
            holder.TextView_name = (TextView) convertView.findViewById(R.id.TextView_name);
            holder.TextView_phone = (TextView) convertView.findViewById(R.id.TextView_phone);
            holder.TextView_guan = (TextView) convertView.findViewById(R.id.TextView_guan);
            holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
            holder.family_circle_item_title_linear = (RelativeLayout) convertView.findViewById(R.id.family_circle_item_title_linear);
            holder.family_circle_between = (TextView) convertView.findViewById(R.id.family_circle_between);
            holder.family_circle_phone = (TextView) convertView.findViewById(R.id.family_circle_phone);
            holder.family_circle_ismanagement = (TextView) convertView.findViewById(R.id.family_circle_ismanagement);

            holder.timeProgressBar = (ProgressBar) convertView.findViewById(R.id.pb_timelen);
            holder.timeProgressBar1 = (ProgressBar) convertView.findViewById(R.id.pb_timelen1);
            holder.huangguan = (ImageView) convertView.findViewById(R.id.ImageView_huangguan);
            holder.huangguan1 = (ImageView) convertView.findViewById(R.id.ImageView_huangguan1);
            // The width is set once, when the row is inflated, by changing its existing layout
            // params; recycled rows keep it.
            ViewGroup.LayoutParams lp = holder.family_circle_item_linear.getLayoutParams();
            lp.width = mScreentWidth;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Family info = family_list.get(position);
        // getAdmin must not be null here, since equals is called on it.
        if (info.getAdmin().equals("1")) {

            holder.family_circle_item_title_linear.setVisibility(View.VISIBLE);
            holder.LinearLayout01.setVisibility(View.VISIBLE);
            holder.horizontalScrollView1.setVisibility(View.GONE);
            holder.TextView_guan.setVisibility(View.VISIBLE);
            String Name = info.getName();
            holder.family_circle_item_title_text.setText(Name + context.getResources().getString(R.string.isfamily));

            // Only the admin sees the invite action; every other user gets the exit action on the
            // same title bar.
            if (uid.equals(info.getUid())) {
                holder.family_circle_item_title_invite.setVisibility(View.VISIBLE);
                holder.family_circle_item_title_exit.setVisibility(View.GONE);
            } else {
                holder.family_circle_item_title_invite.setVisibility(View.GONE);
                holder.family_circle_item_title_exit.setVisibility(View.VISIBLE);
            }

            String entity_relation = info.getEntity_relation();
            String name = info.getNum_phone();
            // Marks the logged-in user's own entry by wrapping the relation, e.g. "Dad" becomes
            // "我(Dad)".
            if (info.getNum_phone().equals(DeviceMessage.getInstance().getUserName(context))) {
                entity_relation = "我(" + entity_relation + ")";
            }
            holder.TextView_name.setText(entity_relation);
            holder.TextView_phone.setText("在线时长");

            holder.timeProgressBar.setVisibility(View.VISIBLE);
            // getOnline feeds the bar directly; ProgressBar clamps the value between 0 and its
            // max.
            holder.timeProgressBar.setProgress(info.getOnline());

            if (info.getWiner() == 1) {
                holder.huangguan.setVisibility(View.VISIBLE);
            } else {
                holder.huangguan.setVisibility(View.GONE);
            }

        } else {
            holder.TextView_guan.setVisibility(View.INVISIBLE);
            holder.family_circle_item_title_linear.setVisibility(View.GONE);
            holder.LinearLayout01.setVisibility(View.GONE);
            holder.horizontalScrollView1.setVisibility(View.VISIBLE);

            // For deletable members the touch listener returns false, so the scroll view handles
            // swipes and can reveal the delete button. Otherwise the listener returns true,
            // consuming touches so the row cannot scroll. The "1".equals form tolerates a null
            // flag.
            if ("1".equals(info.getDelete())) {
                holder.horizontalScrollView1.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });

                holder.btn_delete.setVisibility(View.VISIBLE);
                holder.btn_delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes the member's entity_id and phone number to the exit dialog.
                        Intent i = new Intent(context, Family_Exit_Dialog.class);
                        i.putExtra("entity_id", info.getEntity_id());
                        i.putExtra("phone", info.getNum_phone());
                        context.startActivity(i);
                    }
                });

            } else {
                // The listener is cleared so a recycled row cannot run an earlier member's delete
                // action.
                holder.btn_delete.setOnClickListener(null);
                holder.btn_delete.setVisibility(View.GONE);
                holder.horizontalScrollView1.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            }
            String entity_relation = info.getEntity_relation();
            String name = info.getNum_phone();
            if (info.getNum_phone().equals(DeviceMessage.getInstance().getUserName(context))) {
                entity_relation = "我(" + entity_relation + ")";
            }
            holder.family_circle_between.setText(entity_relation);

            // Spaces are removed before the blank check, so "  " counts as blank. A blank relation
            // shows the phone number and a re-invite action instead of the online bar. The
            // logged-in user's own entry is never blank here, because it was already wrapped, e.g.
            // "" becomes "我()".
            if (holder.family_circle_between.getText().toString().replace(" ", "").equals("")) {
                holder.timeProgressBar1.setVisibility(View.GONE);
                holder.family_circle_phone.setText(name);
                holder.family_circle_ismanagement.setText("重新邀请");
                holder.family_circle_ismanagement.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // This cast requires the adapter's context to be Activity_Family_circle.
                        Activity_Family_circle ctx = (Activity_Family_circle) context;
                        ctx.reInvite(info.getEntity_id(), info.getNum_phone());
                    }
                });

            } else {
                holder.family_circle_ismanagement.setText("已加入");
                // Joined members get no action, and the listener is cleared so a recycled row does
                // not keep a re-invite handler.
                holder.family_circle_ismanagement.setOnClickListener(null);
                holder.family_circle_phone.setText("在线时长");

                holder.timeProgressBar1.setVisibility(View.VISIBLE);
                holder.timeProgressBar1.setProgress(info.getOnline());
            }

            if (info.getWiner() == 1) {
                holder.huangguan1.setVisibility(View.VISIBLE);
            } else {
                holder.huangguan1.setVisibility(View.GONE);
            }
        }

        // Resets any horizontal scroll so a recycled row does not keep a previous row's delete
        // button showing.
        if (holder.horizontalScrollView1.getScrollX() != 0) {
            holder.horizontalScrollView1.scrollTo(0, 0);
        }

        holder.family_circle_item_title_invite.setTag(position);
        holder.family_circle_item_title_invite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Counts every entry in the whole list that shares this circle's entity_id,
                // including the admin row, and skips null ids. Below 6 it opens contact browsing;
                // at 6 or more it shows a toast instead. For example, an admin plus 5 members
                // gives 6, so the toast appears.
                int n = 0;
                String id = info.getEntity_id();
                for (int i = 0; i < family_list.size(); i++) {
                    String ids = family_list.get(i).getEntity_id();
                    if (ids != null) {
                        if (ids.equals(id)) {
                            n++;
                        }
                    }
                }
                Log.e("", "当前家庭圈人数：" + n);
                if (n < 6) {
                    Activity_Family_circle ctx = (Activity_Family_circle) context;
                    ctx.browseContacts(id);
                } else {
                    Toast.makeText(context, "亲~一个家庭圈最多添加6名成员哦~", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.family_circle_item_title_exit.setTag(position);
        holder.family_circle_item_title_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the row position back from the tag set above and opens the exit dialog as
                // a non-admin, with the logged-in user's name as the phone.
                int position = Integer.parseInt(v.getTag().toString());
                String entity_id = family_list.get(position + 1).getEntity_id();
                String num_Phone = DeviceMessage.getInstance().getUserName(context);
                Intent intent = new Intent(context, Family_Exit_Dialog.class);
                intent.putExtra("isadmin", false);
                intent.putExtra("entity_id", entity_id);
                intent.putExtra("phone", num_Phone);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public class ViewHolder {
        public TextView TextView_name;
        public LinearLayout LinearLayout01;
        public LinearLayout family_circle_item_linear;
        public TextView family_circle_item_title_text;
        public TextView family_circle_item_title_invite;
        public TextView family_circle_item_title_exit;
        public HorizontalScrollView horizontalScrollView1;
        public TextView TextView_phone;
        public TextView TextView_guan;
        public Button btn_delete;
        public RelativeLayout family_circle_item_title_linear;
        public TextView family_circle_between;
        public TextView family_circle_phone;
        public TextView family_circle_ismanagement;
        public ProgressBar timeProgressBar;
        public ProgressBar timeProgressBar1;
        public ImageView huangguan;
        public ImageView huangguan1;
    }

    /**
     * Created with the looper of the thread that builds the adapter. It parses msg.obj as an
     * invite response and shows a success or failure toast; a JSONException is only printed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg != null) {
                    String json = msg.obj.toString();
                    Log.d("family", "get invite response:" + json);
                    JSONObject responseJSONObj = new JSONObject(json);
                    // The check is a plain substring test on the raw text, so "status" appearing
                    // anywhere in the response selects this branch. Only code 200 counts as
                    // success; any other response must carry an "error" object with a "message".
                    if (json.contains("status")) {
                        JSONObject status = responseJSONObj.getJSONObject("status");
                        if (status.getInt("code") == 200) {
                            Toast.makeText(context, context.getString(R.string.invite_successful), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.invite_no_successful), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        JSONObject error = responseJSONObj.getJSONObject("error");
                        Toast.makeText(context, error.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    };

}
