/*
 * Shows a category screen: a row of tappable sub-category labels built from one network reply, and
 * a list of articles for the chosen label filled from a second reply. addWidget reads the title
 * and category id from the launching Intent and starts a worker thread. That thread's JSON reply
 * comes back through the shared handler, which branches on msg.arg2. One branch builds the label
 * row and selects entry Choice. The other binds the article list to Big_EventAdapter. Selecting a
 * label through showtext recolors the row and starts the second request with that label's category
 * id, so articles can only be requested after the label list has been parsed.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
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

public class Activity_Big_Event extends Activity {
	private static final String Tag = "Activity_Big_Event";
	private LinearLayout linear;
	private TextView text_title;
	private ListView Big_Event_txt;
	/**
	 * Holds the label views in the same order as helperlist, so one index picks both the view and
	 * its category.
	 */
	private List<TextView> textlist;
	private List<Helper> helperlist = null;
	private List<Helper_Information> helperinformationlist = null;
	/**
	 * Index of the label selected when the row is first built; nothing in this class changes it
	 * from 0.
	 */
	private int Choice = 0;
	private ImageView back;
	private int catid;
	public static final String Big_EventExtra = "Big_EventExtra";
	public static final String Big_EventCatidExtra = "Big_EventCatidExtra";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("Tag", "Activity_Big_Event");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.complementary_food);
		addWidget();
	} 

	private void addWidget() {
		String title = getIntent().getStringExtra(Big_EventExtra);
		// Without the extra, catid falls back to 23, the same value as the handler's first case.
		catid = getIntent().getIntExtra(Big_EventCatidExtra, 23); 

		linear = (LinearLayout) findViewById(R.id.complementary_food_linear);
		text_title = (TextView) findViewById(R.id.complementary_food_title);
		Big_Event_txt = (ListView) findViewById(R.id.complementary_food_list);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		if (title != null) {
			text_title.setText(title);
		}
		// The request runs off the main thread, so its result arrives later through handler, after
		// the age check below has already run.
		gettitlelist();

		// A bottom message with the babyBig string is shown only when getDay reports more than 365
		// for this context.
		if (BHALD_CommonM.getDay(Activity_Big_Event.this) > 365) {
			BHALD_CommonM.showBottom(R.color.info,
					getResources().getString(R.string.babyBig), this);
		}
	}
	private void gettitlelist() {
		// The reply is delivered through handler, which was created with the activity, so
		// handleMessage can update views.
		new Thread(new getChildCatalogThread(handler, catid)).start();
	}

	private void getBig_EventTitle(int catid) {
		// The extra argument 1058 matches the handler case that fills the article list.
		new Thread(new getlistByCatidThread(handler, catid, 1058)).start();
	}

	private void showtext(int ChoiceCount) {

		// Every label is first reset to the unselected colors, then only the chosen one gets the
		// highlight text color. An index past the end is ignored: with three labels, ChoiceCount 3
		// changes nothing.
		if (textlist != null && textlist.size() > ChoiceCount) {
			for (int i = 0; i < textlist.size(); i++) {
				textlist.get(i).setBackgroundColor(
						getResources().getColor(R.color.ChoiceDbgs));
				textlist.get(i).setTextColor(
						getResources().getColor(R.color.balck_s));
			}
			textlist.get(ChoiceCount).setTextColor(
					getResources().getColor(R.color.food_title_txt));
		}
		// Category ids are stored as strings and parsed here; a non-numeric id throws
		// NumberFormatException out of this method.
		if (helperlist != null && helperlist.size() > ChoiceCount) {
			getBig_EventTitle(Integer.parseInt(helperlist.get(ChoiceCount)
					.getCatid()));
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg != null) {
					// msg.obj must hold JSON text with status.code. Any code other than 200 shows
					// a toast and drops the reply, and malformed JSON is caught below and only
					// printed.
					JSONObject json = new JSONObject(msg.obj.toString());
					int code = json.getJSONObject("status").getInt("code");
					if (code != 200) {
						Toast.makeText(Activity_Big_Event.this, "获取数据失败。", 0)
								.show();
						return;
					}
					int catids = msg.arg2;

					switch (catids) {
					case 23:
						JSONArray dataJson = json.getJSONArray("data");
						helperlist = Activity_Assistant
								.gethelperlistbyJson(dataJson);
						LayoutInflater mLayoutInflater = LayoutInflater
								.from(Activity_Big_Event.this);
						// textlist is rebuilt from this reply so its indices line up with the new
						// helperlist.
						textlist = new ArrayList<TextView>();
						for (int i = 0; i < helperlist.size(); i++) {
							View itemView = mLayoutInflater.inflate(
									R.layout.growth_item, null);
							final TextView textView = (TextView) itemView
									.findViewById(R.id.growth_item_text);
							Log.e("", i + ":"
									+ helperlist.get(i).getCatname());
							textView.setTextSize(18);
							textlist.add(textView);
							textView.setText(helperlist.get(i).getCatname());
							// The tag stores the row index, and the click listener parses it back
							// to select that label.
							textView.setTag(i);
							textView.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									showtext(Integer.parseInt(textView.getTag().toString()));
								}
							});
							linear.addView(itemView);
						}
						// Selects entry Choice straight away, which also starts the article
						// request for it.
						showtext(Choice);
						break;
					case 1058:
						JSONArray dataJson1 = json.getJSONArray("data");
						helperinformationlist = Activity_Assistant
								.gethelperinformationbyJson(dataJson1);
						// An empty result leaves the list with whatever adapter it already had.
						if (helperinformationlist.size() > 0) {
							Big_Event_txt.setAdapter(new Big_EventAdapter());
						}
						break;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reads the activity's helperinformationlist field on every call rather than holding its own
	 * copy.
	 */
	private class Big_EventAdapter extends BaseAdapter {
		/**
		 * These view fields are reassigned in every getView call and only refer to the row
		 * currently being bound.
		 */
		TextView food_item_text_s;
		private ImageView food_item_image;
		private TextView food_item_text;
		private LinearLayout food_line;
		private ImageView food_arrow;

		@Override
		public int getCount() {
			return helperinformationlist.size();
		}

		@Override
		public Object getItem(int position) {
			return helperinformationlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused and only a null convertView is inflated; the lookups below
			// run in both cases.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(Activity_Big_Event.this);
				view = inflater.inflate(R.layout.complementaryfood_item, null);
			}
			food_line = (LinearLayout) view.findViewById(R.id.food_line);
			food_arrow = (ImageView) view.findViewById(R.id.food_arrow);
			food_line.setVisibility(View.GONE);
			food_arrow.setVisibility(View.GONE);

			food_item_image = (ImageView) view
					.findViewById(R.id.food_item_image);
			food_item_text = (TextView) view.findViewById(R.id.food_item_text);
			food_item_text_s = (TextView) view
					.findViewById(R.id.food_item_text_s);

			Helper_Information hinfor = helperinformationlist.get(position);
			String url = hinfor.getThumb();
			// The thumbnail is loaded only when its URL is not empty.
			if (!url.equals("")) {
				Picasso.with(Activity_Big_Event.this).load(url)
						.into(food_item_image);
			}
			food_item_text.setText(hinfor.getTitle());
			// Article content is HTML and is rendered to styled text.
			food_item_text_s.setText(Html.fromHtml(hinfor.getContent()));
			return view;
		}

	}

}
