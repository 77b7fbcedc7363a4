/*
 * Shows one diary entry taken from the ImageBean singleton and lets its author delete it. initView
 * reads the shared entry map and fills the author, the baby's age, height and weight, and the
 * text. It then picks one media mode: video, voice, a single image, an image list, or none. Delete
 * opens a confirm dialog, which calls setHttpDelete. The response comes back through
 * getHttpResultForTag under the "message" tag, and a 200 code closes the screen with result 3001.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.AudioReviewActivity;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.VideoReviewActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.adapter.KkbodyItemAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.bean.ImageBean;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.transform.CircleTransform;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.TimeUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import com.squareup.picasso.Picasso;
import com.cyrorel.custom.library.weight.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class DailyListDetail extends BaseActivity {
	@InjectView(R.id.ib_back)
	ImageButton ib_back;
	@InjectView(R.id.ib_delete)
	Button ib_delete;
	@InjectView(R.id.iv_user)
	ImageView iv_user;
	@InjectView(R.id.tv_name)
	TextView tv_name;
	@InjectView(R.id.tv_baby_time)
	TextView babyAge;
	@InjectView(R.id.tv_daily_height)
	TextView tv_daily_height;
	@InjectView(R.id.tv_daily_height_time)
	TextView tv_daily_height_time;
	@InjectView(R.id.tv_fabu_time)
	TextView tv_fabu_time;
	@InjectView(R.id.tv_body)
	TextView tv_body;
	@InjectView(R.id.tv_title)
	TextView tv_title;
	@InjectView(R.id.tv_baby)
	TextView tv_baby;
	@InjectView(R.id.tv_bady_time)
	TextView tv_bady_time;
	@InjectView(R.id.layout_vedio)
	FrameLayout layout_vedio;
	@InjectView(R.id.iv_thumb)
	ImageView iv_thumb;

	@InjectView(R.id.iv_start)
	ImageView iv_start;

	@InjectView(R.id.tv_daily_time)
	TextView tv_daily_time;
	@InjectView(R.id.mListView)
	MyListView mListView;
	String did;
	int height;
	HashMap<String, Object> item;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_list_detail);
		height = Utils.getDisplayWidth(this);
		// The media frame fills the parent's width (-1) and is as tall as the screen is wide, so
		// it is square: on a 1080 px wide screen the frame is 1080 × 1080 px.
		layout_vedio.setLayoutParams(new TableLayout.LayoutParams(-1, height));
		LogUtils.e(height + "---日志详情----" + item);
	}
	@Override
	protected void initView() {
      tv_title.setText(R.string.daily_list_detail);
      ib_back.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
		}
	});
      ib_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			  // A new dialog is built on each tap and kept in the deleteAll field, because the
			  // dialog's own buttons in deletetDialog dismiss it through that field. Its width
			  // wraps content (-2) and its height is 200 dp.
			  deleteAll = new Dialog(DailyListDetail.this, R.style.MyDialog_Fullscreen);
				deleteAll.setContentView(deletetDialog());
				deleteAll.getWindow().setLayout(-2, Utils.dip2px(200, DailyListDetail.this));
				deleteAll.getWindow().setGravity(Gravity.CENTER);
				deleteAll.show();
			}
		});
       // The entry must be stored in ImageBean before this activity opens; if it is null, every
       // view keeps its layout default.
       item = ImageBean.getInstance().getMap_Daily();
       if(item!= null){
    	   // did is kept for setHttpDelete, which sends it as the entry id.
    	   did = item.get("d_id").toString();
    	   // Delete is shown only when the entry's author id equals the logged-in uid. Without a
    	   // user_id, the button keeps its visibility from the layout.
    	   if(item.get("user_id")!= null && Utils.isNotNull(item.get("user_id"))){
    		    int daily_uid = Integer.parseInt(item.get("user_id").toString());
    		   int user_uid = DeviceMessage.getInstance().getUid(this);
    		   LogUtils.e(daily_uid+"===日志信息==="+user_uid);
    		   if(daily_uid != user_uid){
    			   ib_delete.setVisibility(View.GONE);
    		   }else{
    			   ib_delete.setVisibility(View.VISIBLE);
    		   }
    		   
    	   }
    	 // The "detail" map holds the text and the media fields, and later steps read it directly,
    	 // so the entry must carry it.
    	 final  HashMap<String , Object> itemDetail = (HashMap<String, Object>) item.get("detail");
    	   
    	   
    	   // The name falls back to the device's stored baby relation when the entry has no
    	   // nickname.
    	   String nickname = DeviceMessage.getInstance().getBaby_Relation(this);
    	   if(item.get("nickname")!=null && Utils.isNotNull(item.get("nickname"))){
    		  nickname =  item.get("nickname").toString();
    	   }
    	   tv_name.setText(nickname);
    	   if(item.get("avatar")!=null && Utils.isNotNull(item.get("avatar"))){
			   String imageUrl = item.get("avatar").toString().trim();
			   Picasso.with(this).load(imageUrl)
	    			.transform(new CircleTransform()).error(R.drawable.image_user_default)
	    			.placeholder(R.drawable.image_user_default).into(iv_user);
		   }
    	  if(item.get("d_time") != null && Utils.isNotNull(item.get("d_time"))){
    		  // d_time is in seconds and is turned into milliseconds, e.g. 1500000000 becomes
    		  // 1500000000000. The age is counted from the stored birthday up to the entry's date,
    		  // not up to today.
    		  long time = Long.parseLong(item.get("d_time").toString())*1000;
    		String endTime = TimeUtils.getDateToString(time, "yyyy-MM-dd");
    	    String age = TimeUtils.getBabysAge(DeviceMessage.getInstance().getBirthday(this), endTime);
    	    babyAge.setText(age);
    	    tv_fabu_time.setText(TimeUtils.getDateToString(time, getString(R.string.timeType_1)));
    	  }else{
    		  // With no timestamp, a fixed age text is shown and the publish time is cleared.
    		  babyAge.setText("0天");
      	    tv_fabu_time.setText(null);
    	  }
    	 
    	   
    	   LogUtils.e("item====="+item.toString());
    	 if(item.get("baby") !=null && Utils.isNotNull(item.get("baby"))){
    		final  HashMap<String, Object> map_baby = (HashMap<String, Object>) item.get("baby");
    	    if(map_baby.get("name")!= null && Utils.isNotNull(map_baby.get("name"))){
    	    	tv_baby.setText(map_baby.get("name").toString());
    	    }
    	    if(map_baby.get("birthday")!=null && Utils.isNotNull(map_baby.get("birthday"))){
     		   // The baby row uses the one-argument getBabysAge with the baby's own birthday from
     		   // the entry.
     		   tv_bady_time.setText(TimeUtils.getBabysAge(map_baby.get("birthday").toString()));
    	  }
    	 }
    	    // A missing height or weight counts as 0. The row is shown when either value is
    	    // positive, e.g. height 75 and weight 0 still shows it. Both values go into the
    	    // _height_kg format, which is rendered as HTML.
    	    double heights = 0;
    	    double wights= 0 ;
    	  if(item.get("height")!=null && Utils.isNotNull(item.get("height"))){
    		 heights = Double.parseDouble(item.get("height").toString()); 
    	  }
		  if(item.get("weight")!=null && Utils.isNotNull(item.get("weight"))){
			wights = Double.parseDouble(item.get("weight").toString());
		  }
		  
		  if(heights>0|| wights>0){
			  tv_daily_height.setVisibility(View.VISIBLE);
		  }else{
			  tv_daily_height.setVisibility(View.GONE);
		  }
		  
		  String heightOrweight =  getString(R.string._height_kg, heights,wights);
    	  tv_daily_height.setText(Html.fromHtml(heightOrweight));
    	   long heightTime = 0;
    	   // voice_time is in seconds, like d_time. When it is absent or ≤ 0 the time label is
    	   // hidden, though its text is still set.
    	   if(itemDetail.get("voice_time")!= null && Utils.isNotNull(itemDetail.get("voice_time"))){
    	    heightTime =  Long.parseLong(itemDetail.get("voice_time").toString())*1000;
    	   }
    	  if(heightTime <=0){
    		  tv_daily_height_time.setVisibility(View.GONE);
    	  }
    	  LogUtils.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>heightTime:"+heightTime);
    	  tv_daily_height_time.setText(getString(R.string._2_8_, TimeUtils.getDateToString(heightTime, getString(R.string._date_format_1))));
    	   tv_body.setText(itemDetail.get("d_content").toString());
    	   
    	  // Media is chosen in a fixed order: a video URL wins over a voice URL, which wins over
    	  // an image list. With none of them, both views are hidden.
    	  if(itemDetail.get("d_video_url")!= null && Utils.isNotNull(itemDetail.get("d_video_url"))){
    		 layout_vedio.setVisibility(View.VISIBLE);
  			mListView.setVisibility(View.GONE);
    		final  String videoUrl = itemDetail.get("d_video_url").toString().trim();
    		   // The video's preview is the first image's thumb_url, and only when the image list
    		   // is non-empty.
    		   if(itemDetail.get("d_img_list")!= null && Utils.isNotNull(itemDetail.get("d_img_list"))){
    			  ArrayList<HashMap<String, Object>> imageList = (ArrayList<HashMap<String, Object>>) itemDetail.get("d_img_list");
    			  if(imageList!= null && imageList.size()>0){
    				  if(Utils.isNotNull(imageList.get(0).get("thumb_url"))){
    					  String img = imageList.get(0).get("thumb_url").toString();
        				  LogUtils.e("==========算得上是sssssss========"+img);
        				  Utils.setImageData(img, iv_thumb);
    				  }
    			  }
    			  }
    		   
    	  // videoUrl is final so the listener can pass it to VideoReviewActivity as "video_url".
    	  iv_start.setOnClickListener(new View.OnClickListener() {
				
			    @Override
			  public void onClick(View v) {
			    	   Intent intent = new Intent(DailyListDetail.this,VideoReviewActivity.class);
			  		      intent.putExtra("video_url", videoUrl);
			    		  startActivity(intent);
				  }
			});
    	      }else if(itemDetail.get("d_voice_url")!= null && Utils.isNotNull(itemDetail.get("d_voice_url"))){
    	    	   //语音
    	    	   layout_vedio.setVisibility(View.VISIBLE);
    	 			mListView.setVisibility(View.GONE);
    	    	  final  String voiceUrl = itemDetail.get("d_voice_url").toString().trim();
    	    	  // Voice reuses the video frame: the thumbnail is cleared and the start button
    	    	  // gets the voice play icon.
    	    	  iv_thumb.setImageBitmap(null);
    	    	  iv_start.setImageResource(R.drawable.btn_voice_panel_play);
    	    	  iv_start.setOnClickListener(new View.OnClickListener() {
  					
  				    @Override
  				  public void onClick(View v) {
  				      // The URL is checked again at tap time before AudioReviewActivity is opened
  				      // with "voice_url".
  				      if(Utils.isNotNull(voiceUrl)){
  				    	   Intent intent = new Intent(DailyListDetail.this,AudioReviewActivity.class);
  				  		      intent.putExtra("voice_url", voiceUrl);
  				    		 startActivity(intent);
  				      }
  				    	   
  				  }
  				});
    	      }
    	      else if(itemDetail.get("d_img_list")!= null && Utils.isNotNull(itemDetail.get("d_img_list"))){
    	    	 layout_vedio.setVisibility(View.GONE);
    			 mListView.setVisibility(View.VISIBLE);
    	      final ArrayList<HashMap<String, Object>> imageList = (ArrayList<HashMap<String, Object>>) itemDetail.get("d_img_list");
    	      if(imageList!= null && imageList.size()>0){
    	    	if(Utils.isNotNull(imageList.get(0).get("img_url"))){
    	    		// A single image is shown in the square frame with no start button, and
    	    		// tapping it opens PhotoDetail at index 0.
    	    		if(imageList.size()<=1){
    	    			mListView.setVisibility(View.GONE);
    	    			layout_vedio.setVisibility(View.VISIBLE);
    	    			iv_start.setVisibility(View.GONE);
    	    			Utils.setImageData(imageList.get(0).get("img_url").toString(), iv_thumb);
    	    			iv_thumb.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
	   						    // PhotoDetail gets its list and start index from the ImageBean
	   						    // singleton, so both are set before it starts.
	   						    ImageBean.getInstance().setIndex(0);
	    						ImageBean.getInstance().setImageList(imageList);
        						IntentUtils.startActivity(DailyListDetail.this, PhotoDetail.class);
	    						
							}
						});
    	    		}else{
    				// Two or more images go into the list through KkbodyItemAdapter, and the
    				// tapped position becomes the start index in PhotoDetail.
    				mListView.setVisibility(View.VISIBLE);
    				layout_vedio.setVisibility(View.GONE);
    				iv_start.setVisibility(View.VISIBLE);
    				mListView.setAdapter(new KkbodyItemAdapter(this, imageList));
    				   mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    						@Override
    						public void onItemClick(AdapterView<?> arg0,
    								View arg1, final int arg2, long arg3) {
    							if(imageList!= null && imageList.get(arg2)!= null){
    								ImageBean.getInstance().setIndex(arg2);
    								ImageBean.getInstance().setImageList(imageList);
    								IntentUtils.startActivity(DailyListDetail.this, PhotoDetail.class);
    							}
    						}
    					});
    				 
    			   }
    	    		}
    			}
    	       }else{
    	    	  layout_vedio.setVisibility(View.GONE);
    	 			mListView.setVisibility(View.GONE);
    	       }
       }
	}
	/**
	 * Shared between the delete button, which creates the dialog, and the dialog's own buttons,
	 * which dismiss it.
	 */
	Dialog deleteAll;
	/**
	 * Builds the confirm view: OK dismisses the dialog and then sends the delete request for did;
	 * Cancel only dismisses.
	 */
	private View deletetDialog() {
		View productView = LayoutInflater.from(this).inflate(R.layout.dialog_delete,null);
		Button but_ok = (Button) productView.findViewById(R.id.but_ok);
		Button btn_cancel = (Button) productView.findViewById(R.id.but_cancel);
		TextView text_time = (TextView) productView.findViewById(R.id.text_time);
		text_time.setText(R.string.delete_daily_delete);

		but_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				  deleteAll.dismiss();
				  setHttpDelete(did);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				deleteAll.dismiss();
			}
		});
		return productView;
	}
	/**
	 * The tag ties the delete request to its response in getHttpResultForTag.
	 */
	private String[] httpTag = { "message" };
	// 请求服务器删除日志
	private void setHttpDelete(String did) {
		// The server gets the logged-in user's id and token together with the entry id.
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("userid",  DeviceMessage.getInstance()
				.getUid(this));
		heads.put("token", DeviceMessage.getInstance()
				.getToken(this));
		heads.put("did", did);
		httpResquest(httpTag[0], "https://api.example/v1/api/diary/del", heads);
	}
	 
	@Override
	protected void getHttpResultForTag(String tag,
			HashMap<String, Object> result) {
		// The response's "_status" map must hold "_code". On 200, result 3001 tells the caller the
		// entry is gone. Any other code only shows an error toast and leaves the screen open.
		if (httpTag[0].equals(tag)) {
			if (Integer.parseInt(((HashMap<String, Object>) result
					.get("_status")).get("_code").toString()) == 200) {
				GToast.show(DailyListDetail.this,R.string.delete_daily_ok);
				setResult(3001);
				finish();

			} else {
				//删除失败
				GToast.show(DailyListDetail.this,R.string.delete_daily_error);
			 
			}
		}
		super.getHttpResultForTag(tag, result);
	}
}
