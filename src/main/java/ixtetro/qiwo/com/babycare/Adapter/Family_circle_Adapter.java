/*
 * Builds the rows of a family-circle list in which each Family entry is either a circle title row
 * or a member row, chosen by whether getIsTiltle() is "1". getView inflates a new layout on every
 * call and stores the found views in instance fields, so those fields only hold the row built most
 * recently. The constructor reads the signed-in user's numeric id from the "b_user" preferences
 * once. Title rows compare that id with the entry's uid to show either an invite action or an exit
 * action. Invite opens the address-list screen and exit opens the exit dialog, each with an id
 * taken from the list.
 */
package ixtetro.qiwo.com.babycare.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.Activity_Family_circle_AddressList;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.models.Family;
import ixtetro.qiwo.com.babycare.ui.Family_Exit_Dialog;

import java.util.List;

public class Family_circle_Adapter extends BaseAdapter {

	private LinearLayout family_circle_item_linear;
	private TextView family_circle_ismanagement,family_circle_phone,family_circle_between;
	private TextView family_circle_item_title_exit,family_circle_item_title_invite,family_circle_item_title_text;

	private List<Family> family_list;
	private RelativeLayout family_circle_item_title_linear;
	private View view;
	private float x, ux;
	private String uid="";
	private Activity context;


	public Family_circle_Adapter(List<Family> family_list, Activity context) {
		this.family_list = family_list;
		this.context = context;
        SharedPreferences sp = context.getSharedPreferences("b_user", Context.MODE_PRIVATE);
        // Kept as text so it can be compared with Family.getUid() through equals; if "b_uid" is
        // absent this becomes "0".
        uid = sp.getInt("b_uid", 0)+"";
	}
	public int getCount() {
		return family_list.size();
	}

	public Object getItem(int position) {
		return family_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call and convertView is never reused, so each field
			// below is overwritten for every row drawn.
			view = LayoutInflater.from(context).inflate(
					R.layout.family_circle_item, null);
			family_circle_item_title_linear = (RelativeLayout) view.findViewById(R.id.family_circle_item_title_linear);
			family_circle_item_linear = (LinearLayout)view.findViewById(R.id.family_circle_item_linear);
			family_circle_item_title_text = (TextView)view.findViewById(R.id.family_circle_item_title_text);
			family_circle_item_title_exit = (TextView)view.findViewById(R.id.family_circle_item_title_exit);
			family_circle_between = (TextView)view.findViewById(R.id.family_circle_between);
			family_circle_phone = (TextView)view.findViewById(R.id.family_circle_phone);
			family_circle_ismanagement = (TextView)view.findViewById(R.id.family_circle_ismanagement);
			family_circle_item_title_invite = (TextView)view.findViewById(R.id.family_circle_item_title_invite);
			Family family_circle= family_list.get(position);
			String istitle = family_circle.getIsTiltle();
			Log.e("", "istitle:"+istitle);
			// A value of "1" marks a circle header and anything else is treated as a member row;
			// getIsTiltle() must not return null here.
			if(istitle.equals("1")){

				family_circle_item_linear.setVisibility(View.GONE);
				String Name=family_circle.getName();
				family_circle_item_title_text.setText(Name + context.getResources().getString(R.string.isfamily));
				// The current user owns this circle when the ids match: uid "12" with getUid()
				// "12" shows only invite, and any other uid shows only exit.
				if(uid.equals(family_circle.getUid())){
					family_circle_item_title_invite.setVisibility(View.VISIBLE);
					family_circle_item_title_exit.setVisibility(View.GONE);
				}else{
					family_circle_item_title_invite.setVisibility(View.GONE);
					family_circle_item_title_exit.setVisibility(View.VISIBLE);
				}
			}else{
				family_circle_item_title_linear.setVisibility(View.GONE);
				String myrelation_title=family_circle.getEntity_relation();
				String phone = family_circle.getNum_phone();
                String admin = family_circle.getAdmin();
				family_circle_phone.setText(phone);
				// "0" hides the management badge but keeps its space (INVISIBLE); any other value
				// leaves the badge as inflated.
				if(admin.equals("0")){
					family_circle_ismanagement.setVisibility(View.INVISIBLE);
				}
				family_circle_item_title_exit.setTag(position);
                // A member whose number equals "+86" plus the stored user name is the current
                // user, so the relation gets the self label, giving "我（relation)".
                if(family_circle.getNum_phone().equals("+86"+DeviceMessage.getInstance().getUserName(context))){
                	myrelation_title = "我（"+myrelation_title+")";
                }
				family_circle_between.setText(myrelation_title);
				// Returning false leaves the touch unconsumed, so normal list click handling still
				// receives it.
				view.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
			}

			family_circle_item_title_invite.setTag(position);
			family_circle_item_title_invite
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The listener captures the final position, so it opens the address
							// list with the id of the entry this row was built from.
							context.startActivity(new Intent(context,Activity_Family_circle_AddressList.class).putExtra("entity_id", family_list.get(position).getId()));
						}
					});

			family_circle_item_title_exit.setTag(position);
			family_circle_item_title_exit.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					
					// The position comes back from the tag, and the entity id is read from the
					// entry right after it. For example, tapping exit on the title row at 3 sends
					// the entity id of entry 4, so a following entry must exist.
					int i=Integer.parseInt(v.getTag().toString());
					String idd = family_list.get(i + 1)
							.getEntity_id();
					context.startActivity(new Intent(context,Family_Exit_Dialog.class).putExtra("entity_id", idd));
				}
			});
		 
		return view;
	}

	public class ViewHolder {
	}
}
