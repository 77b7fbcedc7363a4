/*
 * Shows one user's paged list of posts with a profile header (baby, gender, location, follow and
 * fan counts, follow toggle), and handles liking, deleting and following. onCreate reads the
 * "send_data" map and sends the first list request. getHttpData builds the paging parameters, and
 * the base class then passes each response to getHttpResultForTag by its tag from httpTag. Those
 * handlers fill listData and the header, or update follow state, a praise count or the list
 * itself. Shared fields tie the steps together: isRefresh picks the paging parameters and which
 * list indicator to stop, and index remembers the row that later responses and onActivityResult
 * act on.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.Activity_Family_circle_Setting;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.VideoReviewActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.adapter.DailyAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.bean.ImageBean;
import ixtetro.qiwo.com.babycare.ixtetro.kk.globle.ConstantGloble;
import ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces.KkOnItemClickListener;
import ixtetro.qiwo.com.babycare.ixtetro.kk.transform.CircleTransform;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.TimeUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.squareup.picasso.Picasso;
import com.cyrorel.custom.library.weight.TagLable;
import com.cyrorel.custom.library.weight.XListView;
import com.cyrorel.custom.library.weight.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

public class Daily extends BaseActivity{
	
	XListView listView;
	
	ImageView iv_attention;
	
	TextView tv_edit_daily, tv_title;
	
	TextView  tv_attention;
	
	DailyAdapter mAdapter;
	
	/**
	 * Order matters: entry 0 is the list request, 1 follow, 2 unfollow, 3 like, 4 delete, and
	 * getHttpResultForTag dispatches on these same entries.
	 */
	private String [] httpTag = {"daily","add_attention","del_attention","laud","delete"};
	
	ArrayList<HashMap<String, Object>> listData =  new ArrayList<HashMap<String,Object>>();
	
	/**
	 * curpage counts the pages loaded so far; in this class it only grows, in onLoadMore, so a
	 * refresh re-requests every page already shown.
	 */
	private int pagesize = ConstantGloble.MAX_DATA;
	private int curpage = ConstantGloble.MIN_CURPAGE;
	
	/**
	 * isRefresh picks refresh or append semantics for the next request and response; isData
	 * records whether the server may still have more rows, which gates onLoadMore.
	 */
	boolean isRefresh  = false;
	boolean isData     = true;
	
	String uid = null, baby_id = null, title = null;
	
	HashMap<String, String> intentMap;
	
	HashMap<String, Object> mapUser;
	
	int gender = 0;
	
	/**
	 * Set when the follow or fan list is opened, so onResume refetches the list and header once
	 * the user returns.
	 */
	boolean isUpdataView = false;

	/**
	 * Header view is inflated lazily by updateHeader and reused afterwards, so it is added to the
	 * list only once.
	 */
	View view = null;
	
	/**
	 * followed is 1 when the profile user is already followed, otherwise 0; index is the listData
	 * position of the row last clicked, read later by the like, delete and detail-result handlers.
	 */
	int followed = 0, att = 0, fans = 0, index;
	
	/**
	 * isOwner becomes true only when the profile uid equals the logged-in uid; isGone alternates
	 * on each tag-label tap and is shared by all rows.
	 */
	boolean isOwner = false, isGone = true;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily);
		
		// The caller passes a String map; gender is parsed only when present and non-empty,
		// otherwise it stays 0 until the header reads it from the server.
		intentMap = (HashMap<String, String>) getIntent().getSerializableExtra("send_data");
		if(intentMap != null){
			title  = intentMap.get("title");
			uid    = intentMap.get("uid");
			if(intentMap.get("gender") != null && Utils.isNotNull(intentMap.get("gender"))){
				gender = Integer.parseInt(intentMap.get("gender"));
			}
		    tv_title = (TextView)findViewById(R.id.tv_title);
		    tv_title.setText("看看");
		}
		
		LogUtils.e("-------gender-------"+gender);
		
		// isRefresh is still false here, so the first request uses the load-more parameters,
		// starting at offset pagesize * (curpage - 1).
		getHttpData();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the flag before refetching so that a later resume without a new trip to the
		// follow or fan list does not reload again.
		if(isUpdataView){
			isUpdataView = false;
			isRefresh = true;
			getHttpData();
		}
	}
	
	@Override
	protected void initView() {
		findViewById(R.id.ib_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Daily.this.finish();
			}
		});
		//编辑
		tv_edit_daily = (TextView)findViewById(R.id.tv_edit_daily);
		
		listView = (XListView)findViewById(R.id.mListView);
		//刷新&加载
		listView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				isRefresh = true;
				getHttpData();
			}
			
			@Override
			public void onLoadMore() {
				// Paging requests run without the blocking progress dialog; the list footer shows
				// progress instead.
				setIsNeedLoadPressdialog(false);
				isRefresh = false;
				// With no more data the page number is left unchanged and only a toast is shown,
				// so no request is sent.
				if(isData){
					curpage = curpage +1;
					getHttpData();
				}else{
					GToast.show(Daily.this,getString(R.string.pull_to_refresh_footer_add_data_more_null));
				}
			}
		});
		
	}
	
	/**
	 * http请求，获取用户详情，向上滑动看看内容
	 */
	private void getHttpData(){
		// Refresh reloads from offset 0 with len = pagesize * curpage, while load-more asks for
		// one page at offset pagesize * (curpage - 1). For a page size of 10 and curpage 3, a
		// refresh asks for 0..30 and a load-more asks for offset 20, len 10.
		HashMap<String, Object> heads = new HashMap<String, Object>();
		
		heads.put("userid", DeviceMessage.getInstance().getUid(this));
		heads.put("uid", uid);
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		if(isRefresh){
			//刷新
			heads.put("local", "0");
			heads.put("len", pagesize * curpage +"");
		}else{
			//加载更多
			heads.put("local", pagesize * (curpage - 1) +"");
			heads.put("len", pagesize+"");
		}
		
		httpResquest(httpTag[0], "https://api.example/v1/api/diary/public/list", heads);
	}
	
	
	/**
	 * http请求，关注或取消关注，增加一个人
	 * @param type   类型type:0关注，1取消关注
	 * @param follow_uid  关注用户id
	 */
	private void getHttpAdd(int type,String follow_uid){
		HashMap<String, Object> heads = new HashMap<String, Object>();
		
		heads.put("userid", DeviceMessage.getInstance().getUid(this));
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		heads.put("follow_uid", follow_uid);
		
		// type 0 sends a follow and any other value sends an unfollow; the header's follow button
		// passes the current followed value, so a followed user (1) is unfollowed.
		if(type == 0){
			httpResquest(httpTag[1], "https://api.example/v1/api/diary/follow/add", heads);
		}else{
			httpResquest(httpTag[2], "https://api.example/v1/api/diary/follow/cancel", heads);
		}
	}
	
	/**
	 * http请求，给看看内容点赞
	 * @param daily_id　看看内容id
	 */
	private void getHttpLaud(String daily_id){
		HashMap<String, Object> heads = new HashMap<String, Object>();
		
		heads.put("userid", DeviceMessage.getInstance().getUid(this));
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		heads.put("diaryid", daily_id);
		
		httpResquest(httpTag[3], "https://api.example/v1/api/diary/laud/add", heads);
		
	}
	
	/**
	 * http请求，删除看看内容
	 * @param daily_id　看看内容id
	 */
	private void getHttpDel(String daily_id){
		HashMap<String, Object> heads = new HashMap<String, Object>();
		
		heads.put("userid", DeviceMessage.getInstance().getUid(this));
		heads.put("token", DeviceMessage.getInstance().getToken(this));
		heads.put("did", daily_id);
		
		httpResquest(httpTag[4], "https://api.example/v1/api/diary/del", heads);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getHttpResultForTag(String tag ,HashMap<String, Object> result) {
		// Stops whichever indicator the current mode started before any tag is handled, so errors
		// in the branches below still leave the list idle.
		if(isRefresh){
			listView.stopRefresh();
		}else{
			listView.stopLoadMore();
		}
		if(httpTag[0].equals(tag)){
			// Only a _status._code of 200 is handled; other codes for the list request are ignored
			// without a message.
			if(Integer.parseInt(((HashMap<String, String>)result.get("_status")).get("_code").toString()) == 200){
				mapUser = (HashMap<String, Object>)result.get("user");
				LogUtils.e(mapUser+"----------"+result.get("user"));
				
				ArrayList<HashMap<String, Object>> getData = (ArrayList<HashMap<String, Object>>)result.get("diary_list");
				if(getData != null && getData.size() > 0){
					if(isRefresh){
						// A refresh counts as complete only if the server returned every requested
						// row. For example, with page size 10 and curpage 2, 20 rows keep
						// load-more enabled and 15 disable it.
						isData = getData.size() >= pagesize * curpage;
						listView.setPullLoadEnable(isData);
						if(listData != null){
							listData.clear();
						}
						listData.addAll(getData);
						if(listData != null && listData.size() > 0){
							// Once the adapter exists, only the data and header are rebound; the
							// first successful response goes through setData, which builds the
							// header, the adapter and the click handlers.
							if(mAdapter != null){
								mAdapter.notifyDataSetChanged();
								//更新Listview的header
								updateHeader();
							}else{
								setData();
							}
						}
					}else{
						if(isData){
							// A full page means more may follow; a short page marks the end, sets
							// isData false and disables pull-to-load.
							if(getData.size() == pagesize){
								isData = true;
								listData.addAll(getData);
								listView.setPullLoadEnable(true);
							}else if(getData.size() > 0 && getData.size() < pagesize){
								isData = false;
								listData.addAll(getData);
								listView.setPullLoadEnable(false);
							}else{
								GToast.show(Daily.this,R.string.ixtetro_30);
								listView.setPullLoadEnable(false);
							}
							if(mAdapter != null){
								mAdapter.notifyDataSetChanged();
							}else{
								setData();
							}
						}
					}
				}else{
					listView.setPullLoadEnable(false);
					GToast.show(this,R.string.ixtetro_30);
				}
			}
		}else if(httpTag[1].equals(tag)){
			HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
			if(Integer.parseInt(getStatus.get("_code").toString()) == 200){
				// On success the local follow state and fan count change without refetching; code
				// 3001 gets its own message, apparently for an already-followed state.
				followed = 1;
				setMapData(followed);
				GToast.show(this,R.string.ixtetro_19);
			}else if(Integer.parseInt(getStatus.get("_code").toString()) == 3001){
				GToast.show(this,R.string.ixtetro_44);
			}
			else{
				GToast.show(this,R.string.ixtetro_20);
			}
		}else if(httpTag[2].equals(tag)){
			HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
			if(Integer.parseInt(getStatus.get("_code").toString()) == 200){
				followed = 0;
				setMapData(followed);
				GToast.show(this,R.string.ixtetro_18);
			}
			else if(Integer.parseInt(getStatus.get("_code").toString()) == 3001){
				GToast.show(this,R.string.ixtetro_45);
			}
			else{
				GToast.show(this,R.string.ixtetro_20);
			}
		}else if(httpTag[3].equals(tag)){
			HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
			if(Integer.parseInt(getStatus.get("_code").toString()) == 200){
				// Increments the praise count of the row saved in index by the like click.
				setLaudMapData(index);
				GToast.show(this,R.string.ixtetro_35);
			}
			else if(Integer.parseInt(getStatus.get("_code").toString()) == 3002){
				GToast.show(this,R.string.ixtetro_46);
			}
			else{
				GToast.show(this,R.string.ixtetro_36);
			}
		}else if(httpTag[4].equals(tag)){
			
			if(Integer.parseInt(((HashMap<String, String>)result.get("_status")).get("_code").toString()) == 200){
				GToast.show(this,R.string.ixtetro_37);
				// Removes the row at index, which the delete click set to the adapter position of
				// that row.
				listData.remove(index);
				mAdapter.notifyDataSetChanged();
			}
			else{
				GToast.show(this,R.string.ixtetro_38);
			}
		}
		
		// The base class is called after the tag-specific handling.
		super.getHttpResultForTag(tag, result);
	}


	@Override
	protected void httpError(String tag) {
		// Mirrors the success path so the refresh or load-more indicator stops on network failure
		// too.
		if(isRefresh){
			listView.stopRefresh();
		}else{
			listView.stopLoadMore();
		}
		super.httpError(tag);
	}
	
	/**
	 * 赋值，设置用户映射数据，是否已关注，更新视图
	 * @param followed
	 */
	private void setMapData(int followed){
		// Writes the new state into mapUser so that a later updateHeader shows the same follow
		// icon.
		mapUser.put("followed", followed);
		
		// following this user adds one to their fans
		if(followed == 1){
			iv_attention.setImageResource(R.drawable.kankan_icon_clearbottom);
			// Adjusts the displayed fan count locally, e.g. 5 fans become 6 after a follow and 4
			// after an unfollow.
			fans = fans + 1;
		}else{
			iv_attention.setImageResource(R.drawable.kankan_icon_whitebottom);
			fans = fans - 1;
		}
		
		((TextView)view.findViewById(R.id.tv_fans_num)).setText(Html.fromHtml(getString(R.string.ixtetro_29, fans)));
	}
	
	/**更新HeaderView内容*/
	@SuppressWarnings("unchecked")
	private void updateHeader(){
		// Hides the edit prompt and shows the list once there is data to display.
		tv_edit_daily.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		
		HashMap<String, Object> map_baby = null;
		
		// The header is inflated and added to the list only once; later calls rebind the same view
		// with fresh mapUser data.
		if(view == null){
			view = getLayoutInflater().inflate(R.layout.daily_page, null);
			//listView添加头部布局
			listView.addHeaderView(view);
		}

		ImageButton ib_back = (ImageButton)view.findViewById(R.id.ib_back);
		ib_back.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				Daily.this.finish();
			}
		});
		
		//组件赋值
		TextView tv_baby = (TextView) view.findViewById(R.id.tv_baby);
		TextView tv_bady_time = (TextView) view.findViewById(R.id.tv_bady_time);
		TextView tv_body_days = (TextView) view.findViewById(R.id.tv_body_days);
		ImageView iv_user = (ImageView) view.findViewById(R.id.iv_user);
		// Reassigned on each rebind; setMapData relies on this field to change the icon after a
		// follow response.
		iv_attention = (ImageView) view.findViewById(R.id.iv_attention);
		// 点击进行关注
		iv_attention.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(followed == 1){
					getHttpAdd(followed,String.valueOf(mapUser.get("uid")));
				}else{
					getHttpAdd(followed,String.valueOf(mapUser.get("uid")));
				}
			}
		});
		
		TextView tv_location = (TextView)view.findViewById(R.id.tv_location);
		tv_attention = (TextView)view.findViewById(R.id.tv_attention_num);
		TextView tv_fans = (TextView)view.findViewById(R.id.tv_fans_num);
		
		TextView tv_username = (TextView)view.findViewById(R.id.tv_username);
		ImageView iv_sex = (ImageView) view.findViewById(R.id.iv_sex);

		
		LogUtils.e("mapUser="+mapUser);
		// All header fields below are filled only when the user map is present; otherwise the
		// header keeps its previous contents.
		if(mapUser != null && Utils.isNotNull(mapUser)){
			
			//设置宝宝信息
			if(mapUser.get("baby") != null && Utils.isNotNull(mapUser.get("baby"))){
				// Without a baby entry from the server, the baby map stored in the ImageBean
				// singleton is shown instead.
				map_baby = (HashMap<String, Object>) mapUser.get("baby");
			}else{
				map_baby = ImageBean.getInstance().getMap_Baby();
			}
			
			if(map_baby != null){
				if(map_baby.get("name") != null && Utils.isNotNull(map_baby.get("name"))){
					tv_baby.setText(map_baby.get("name").toString());
				}
				if(map_baby.get("birthday") != null && Utils.isNotNull(map_baby.get("birthday"))){
					tv_bady_time.setText(TimeUtils.getBabysAge(map_baby.get("birthday").toString()));
				}
			}
			
				// Server gender overrides the value from the intent; 1 shows the male icon, 2 the
				// female icon, and any other value hides the icon.
				if(Utils.isNotNull(mapUser.get("gender"))){
					gender = Integer.parseInt(mapUser.get("gender").toString());
				}
				iv_sex.setVisibility(View.VISIBLE);
				if (gender == 1) {
					iv_sex.setImageResource(R.drawable.man_white);
				} else if (gender == 2) {
					iv_sex.setImageResource(R.drawable.woman_white);
				} else {
					iv_sex.setVisibility(View.GONE);
				}
			
			//设置用户名
			tv_username.setText(String.valueOf(mapUser.get("nickname")));
			
			if(Utils.isNotNull(mapUser.get("image"))){
				// The avatar is cropped to a circle and loaded without reading from Picasso's
				// memory cache; the default image is used while loading and on failure.
				Picasso.with(this).load(String.valueOf(mapUser.get("image"))).transform(new CircleTransform()).skipMemoryCache().placeholder(R.drawable.image_user_default).error(R.drawable.image_user_default)
				.into(iv_user);
			}
			
			//地址赋值
			if(mapUser.get("province") != null && Utils.isNotNull(mapUser.get("province"))){
				// Province and area are joined with a tab; without a province the location-missing
				// text is shown.
				tv_location.setText(String.valueOf(mapUser.get("province")+"\t"+mapUser.get("area")));
			}else{
				tv_location.setText(getString(R.string.location_null));
			}
			
			// Counts are overwritten only when present, so missing fields keep the values from the
			// previous bind.
			if(mapUser.get("follow_count") != null && Utils.isNotNull(mapUser.get("follow_count"))){
				att = Integer.parseInt(mapUser.get("follow_count").toString());
			}
			
			if(mapUser.get("fans_count") != null && Utils.isNotNull(mapUser.get("fans_count"))){
				fans = Integer.parseInt(mapUser.get("fans_count").toString());
			}
			
			tv_attention.setText(Html.fromHtml(getString(R.string.ixtetro_15, att)));
			tv_fans.setText(Html.fromHtml(getString(R.string.ixtetro_29, fans)));
			
			// 点击关注、粉丝跳转
			tv_attention.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isUpdataView = true;
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("uid", uid);
					// The owner's list is opened for a result with request code 0 (follows) or 1
					// (fans), and onActivityResult refetches on RESULT_OK; other users' lists just
					// open.
					if(isOwner){
						map.put("owner", "1");
						IntentUtils.startResultActivity(Daily.this, Attention.class, 0, map);
					}else{
						IntentUtils.startActivity(Daily.this, Attention.class, map);
					}
				}
			});
			
			tv_fans.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					isUpdataView = true;
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("uid", uid);
					if(isOwner){
						map.put("owner", "1");
						IntentUtils.startResultActivity(Daily.this, Fans.class, 1,map);
					}else{
						IntentUtils.startActivity(Daily.this, Fans.class, map);
					}
				}
			});
			
			LogUtils.e(mapUser.get("birthday")+"=====AAAAAAA====="+TimeUtils.getStringDate());
			
			if(mapUser.get("birthday") != null && Utils.isNotNull(mapUser.get("birthday"))){
				String time = mapUser.get("birthday").toString();
				// Shows the number of days between the user's birthday and the current date
				// string; without a birthday, 0 is shown.
				long days = TimeUtils.getDays(time, TimeUtils.getStringDate());
				
				tv_body_days.setText(getString(R.string.body_days,  days));
				
			}else{
				tv_body_days.setText(getString(R.string.body_days, 0));
			}
			
			if(Utils.isNotNull(mapUser.get("uid"))){
				
				int daily_uid = Integer.parseInt(String.valueOf(mapUser.get("uid")));
				int user_uid = DeviceMessage.getInstance().getUid(this);
				
				LogUtils.e(daily_uid+"===Daily==="+user_uid);
				// Another user's profile shows the follow button only if the server sent a
				// followed value; on one's own profile the button is hidden and isOwner is set.
				if(daily_uid != user_uid){
					if(Utils.isNotNull(mapUser.get("followed"))){
						iv_attention.setVisibility(View.VISIBLE);
						
						followed = Integer.parseInt(String.valueOf(mapUser.get("followed")));
						
						if(followed == 1){
							iv_attention.setImageResource(R.drawable.kankan_icon_clearbottom);
						}else{
							iv_attention.setImageResource(R.drawable.kankan_icon_whitebottom);
						}
					}else{
						iv_attention.setVisibility(View.GONE);
					}
				}else{
					isOwner = true;
					iv_attention.setVisibility(View.GONE);
				}
				
			}else{
				iv_attention.setVisibility(View.GONE);
			}

		}
	}
	
	/**设置点赞数据映射，更新视图*/
	private void setLaudMapData(int index){
		HashMap<String, Object> map = listData.get(index);
		
		// The count is parsed as an int and stored back as a string, e.g. "7" becomes "8".
		map.put("d_praise_num", String.valueOf(Integer.parseInt(String.valueOf(map.get("d_praise_num")))+1));
		
		// The map is the same object read above, so set keeps the list unchanged before the
		// adapter is notified.
		listData.set(index, map);
		mAdapter.notifyDataSetChanged();
	}
	
	/**设置评论数据映射，更新视图*/
	private void setCommentMapData(int index, int comment_num){
		
		HashMap<String, Object> map = listData.get(index);
		
		// Stores the comment count returned by the detail screen as an int.
		map.put("d_comment_num", comment_num);
		
		listData.set(index, map);
		mAdapter.notifyDataSetChanged();
		
	}
	/**
	 * 设置listView的Adapter，重写方法，赋数据到视图
	 */
	private void setData(){
		//更新Listview头部视图
		updateHeader();
		
		// The adapter is created once and wraps listData itself, so later changes to listData only
		// need notifyDataSetChanged.
		if(mAdapter == null){
			mAdapter = new DailyAdapter(this, listData);
		}
		 
		listView.setAdapter(mAdapter);
		// Both flags are false, so Universal Image Loader keeps loading images while the list
		// scrolls or flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
		
		//点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions include two header rows: subtracting 1 here and 1 more below maps
				// position 2 to listData index 0. Positions 0 and 1 are header rows, and for the
				// owner they open the family circle settings.
				index = arg2 - 1;
				LogUtils.e("index----------->"+index);
				
				if(index <= 0){
					if(Integer.parseInt(uid) == Integer.parseInt(String.valueOf(DeviceMessage.getInstance().getUid(Daily.this)))){
						IntentUtils.startActivity(Daily.this, Activity_Family_circle_Setting.class);
					}
				}else{
					index = index -1;
					// The detail screen reads the row index, user map and list from the ImageBean
					// singleton; request code 1001 brings back delete or comment changes.
					ImageBean.getInstance().setIndex_Daily(index);
					ImageBean.getInstance().setMapUser_Daily(mapUser);
					ImageBean.getInstance().setListData_Daily(listData);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("title", title);
					map.put("daily_id", String.valueOf(listData.get(index).get("d_id")));
					map.put("uid", uid);
					map.put("gender", gender+"");
					if(listData.get(index).get("baby_id") != null){
						String baby_id = listData.get(index).get("baby_id").toString();
						map.put("babyid", baby_id);
					}
					
					map.put("type", "1");
					
					IntentUtils.startResultActivity(Daily.this,DailyDetail.class,1001,map);
				}
			}
		});
		
		//列表项内的点击：1视频、3图片标签、4详情、5点赞、6删除
		mAdapter.setKkOnItemClickListener(new KkOnItemClickListener() {
			
			@Override
			public void onViewItemClick( int type, final int postion,final int itemposition) {

				@SuppressWarnings("unchecked")
				final ArrayList<HashMap<String, Object>> mapImage = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) listData.get(postion).get("detail")).get("d_img_list");
				
				switch (type) {
				case 3:
					LogUtils.e("我是图片:"+String.valueOf(mapImage.get(itemposition)));
					TagLable mTagLable = (TagLable)Utils.getItemView(listView, postion).findViewById(R.id.tagLable_content);
					// Each tap flips all tag labels of that row's image between the two states;
					// the flag is shared, so the next tap on any row uses the flipped value.
					if(isGone){
						mTagLable.setLableAllStaus(isGone);
						isGone = false;
					}else{
						mTagLable.setLableAllStaus(isGone);
						isGone = true;
					}
					break;
				default:
					break;
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onViewItemClick(int type, int postion) {
				LogUtils.e("type="+type+"__"+postion);
				// Saves the row position so the like and delete responses, and the 1001 result,
				// act on this row.
				index = postion;
				HashMap<String, Object> mapDetail =  (HashMap<String, Object>)listData.get(postion).get("detail");
				Intent intent = new Intent();
				switch (type) {
				case 1:
					//查看视频
					if(Utils.isNotNull(mapDetail.get("d_video_url"))){
						intent.setClass(Daily.this, VideoReviewActivity.class);
						intent.putExtra("video_url", String.valueOf(((HashMap<String, Object>)listData.get(postion).get("detail")).get("d_video_url")));
						startActivity(intent);
					}
				     break;
				case 4:
					//查看详情
					 ImageBean.getInstance().setIndex_Daily(postion);
					 ImageBean.getInstance().setMapUser_Daily(mapUser);
					 ImageBean.getInstance().setListData_Daily(listData);
					HashMap<String, String> map1 = new HashMap<String, String>();
					// Unlike a row click, this passes the profile nickname as title and the row's
					// own user_id as uid.
					map1.put("title", String.valueOf(mapUser.get("nickname")));
					map1.put("uid", String.valueOf(listData.get(postion).get("user_id")));
					map1.put("daily_id", String.valueOf(listData.get(postion).get("d_id")));
					map1.put("gender", gender+"");
					LogUtils.e("daily_id=="+listData.get(postion).get("d_id"));
					IntentUtils.startResultActivity(Daily.this,DailyDetail.class,1001,map1);
				     break;
				case 5:
					//点赞
					getHttpLaud(String.valueOf(listData.get(postion).get("d_id")));
				     break;
				case 6:
					//删除
					getHttpDel(listData.get(postion).get("d_id").toString());
				     break;
	
				default:
					break;
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			// Request 1001 comes from the detail screen: isDelete "1" removes the row at index,
			// and otherwise send_data carries the new comment count for that row.
			switch (requestCode) {
			case 1001:
				LogUtils.e("data:"+data.getStringExtra("isDelete"));
				LogUtils.e("data:"+data.getStringExtra("send_data"));
				if(data.getStringExtra("isDelete") != null){
					int isDelete = Integer.parseInt(String.valueOf(data.getStringExtra("isDelete")));
					if(isDelete == 1){
						listData.remove(index);
						mAdapter.notifyDataSetChanged();
					}
				}else if(data.getStringExtra("send_data") != null){
					int comment_num = Integer.parseInt(String.valueOf(data.getStringExtra("send_data")));
					LogUtils.e("comment_num:"+comment_num);
					// Negative counts are ignored, so the row keeps its old value.
					if(comment_num >= 0){
						setCommentMapData(index, comment_num);
					}
				}
				break;

			default:
				break;
			}
		}
		// Follow (0) and fan (1) lists return RESULT_OK only through the owner path, and each
		// triggers a full refresh of the list and header.
		if(resultCode==Activity.RESULT_OK){
			
			switch (requestCode) {
			case 0://关注
				isRefresh = true;
				getHttpData();
				break;
			case 1://粉丝
				isRefresh = true;
				getHttpData();
				break;
			default:
				break;
			}
		}
		
	}
	
}
