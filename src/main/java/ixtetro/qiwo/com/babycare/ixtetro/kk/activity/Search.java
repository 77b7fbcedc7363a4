/*
 * Finds users by phone number, lists them, and lets the user follow or unfollow a listed user. A
 * search click checks the input and adds the "+86" prefix before getHttpData sends it. The
 * "search" reply refills listData in place, and setData binds it to an AttentionAdapter. Tapping a
 * row opens Daily for that user. The adapter's click callback saves the row position in index and
 * sends an add or cancel request. When that reply succeeds, setMapData writes the new "followed"
 * value into the row at index.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.adapter.AttentionAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.interfaces.KkOnClicklistener;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class Search extends BaseActivity{
	
	EditText et_content;
	ImageView iv_delete;
	TextView tv_search;
	ListView listView;
	
	AttentionAdapter mAdapter;
	/**
	 * Order matters: index 0 is search, 1 is follow, 2 is unfollow, and both getHttpAdd and
	 * getHttpResultForTag rely on it.
	 */
	private String[] httpTag = {"search" , "add_attention","del_attention"};
	
	/**
	 * Position of the row whose follow button was tapped most recently; -1 until the first tap.
	 */
	int index = -1;
	/**
	 * One list object is shared with mAdapter, so it is cleared and refilled rather than replaced.
	 */
	ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
	}
	@Override
	protected void initView() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Search.this.finish();
			}
		});
		et_content = (EditText) findViewById(R.id.et_content);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		tv_search = (TextView) findViewById(R.id.tv_search);
		
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				et_content.setText(null);
			}
		});
		
		tv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String content = et_content.getText().toString().trim();
				// Empty input shows ixtetro_25. Input rejected by Utils.isMobilePhone shows
				// edit_phone_error.
				if(Utils.isNotNull(content))
				{
					if(Utils.isMobilePhone(content)){
						// Input of three characters or fewer does nothing: no request and no
						// toast.
						if(content.length() > 3)
						{
							String number = content.substring(0, 3);
							LogUtils.e("number="+number);
							// "13800000000" becomes "+8613800000000", while "+8613800000000" is
							// sent unchanged.
							if(!number.equals("+86"))
								content = "+86"+content;
							LogUtils.e("content="+content);
							getHttpData(content);
						}
					} else {
						GToast.show(Search.this, R.string.edit_phone_error);
					}
				} else {
					GToast.show(Search.this, R.string.ixtetro_25);
				}
				
			}
		});
		
		listView = (ListView) findViewById(R.id.mListView);
		
	}
	
	
	private void getHttpData(String content) {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		// The caller's uid and token from DeviceMessage go with every request on this screen.
		heads.put("userid", DeviceMessage.getInstance().getUid(Search.this));
		heads.put("token", DeviceMessage.getInstance().getToken(Search.this));
		heads.put("username", content);
		httpResquest(httpTag[0], "https://diary.service.example/v1/api/diary/user/search", heads);
	}
	
	/**
	 * 添加 关注 和 取消关注
	 * @param type 0:取消关注  1:添加关注
	 * @param follow_uid
	 */
	private void getHttpAdd(int type , String follow_uid) {
		// type 1 posts to follow/add under httpTag[1]. Any other value posts to follow/cancel
		// under httpTag[2].
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("userid", DeviceMessage.getInstance().getUid(Search.this));
		heads.put("token", DeviceMessage.getInstance().getToken(Search.this));
		heads.put("follow_uid", follow_uid);
		if(type == 1)
			httpResquest(httpTag[1], "https://diary.service.example/v1/api/diary/follow/add", heads);
		else
			httpResquest(httpTag[2], "https://diary.service.example/v1/api/diary/follow/cancel", heads);
	}
	
	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		if(httpTag[0].equals(tag))
		{
			// A reply without "_status" throws here; any code other than 200, or an empty "user"
			// list, shows ixtetro_30.
			if(Integer.parseInt(String.valueOf(((HashMap) result.get("_status")).get("_code"))) == 200)
			{
				ArrayList<HashMap<String, Object>> getData = (ArrayList<HashMap<String, Object>>) result.get("user");
				if(getData != null && getData.size() > 0)
				{
					if(listData != null)
						listData.clear();
					// Only a reply with at least one user replaces the old results; an empty reply
					// leaves the previous list on screen.
					listData.addAll(getData);
					setData();
				} else {
					GToast.show(Search.this, R.string.ixtetro_30);
				}
			} else {
				GToast.show(Search.this, R.string.ixtetro_30);
			}
		}else if(httpTag[1].equals(tag))
		{
			// A follow reply with code 200 marks the row as followed (1) and shows ixtetro_19.
			// Code 3001 shows ixtetro_44, and any other code shows ixtetro_20. A reply without
			// "_status" throws.
			HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
			if(Integer.parseInt(getStatus.get("_code").toString())==200)
			{
				 setMapData(index , 1);
				 GToast.show(Search.this, R.string.ixtetro_19);
			} else if(Integer.parseInt(getStatus.get("_code").toString())==3001) {
				 GToast.show(Search.this, R.string.ixtetro_44);
			} else {
				 GToast.show(Search.this, R.string.ixtetro_20);
			}
		}else if(httpTag[2].equals(tag))
		{
			// Same handling for unfollow: 200 sets the row to 0 with ixtetro_18, 3001 shows
			// ixtetro_45, and any other code shows ixtetro_20.
			HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
			if(Integer.parseInt(getStatus.get("_code").toString())==200)
			{
				 setMapData(index , 0);
				 GToast.show(Search.this, R.string.ixtetro_18);
			} else if(Integer.parseInt(getStatus.get("_code").toString())==3001) {
				GToast.show(Search.this, R.string.ixtetro_45);
			} else {
				 GToast.show(Search.this, R.string.ixtetro_20);
			}
		}
		
		super.getHttpResultForTag(tag, result);
	}
	
	
	/**
	 * Writes "followed" into the row's own map and redraws the list. mAdapter exists by then,
	 * because rows can only be tapped after setData has created it.
	 */
	private void setMapData(int index , int followed){
		HashMap<String, Object> map = listData.get(index);
		map.put("followed", followed);
		listData.set(index, map);
		mAdapter.notifyDataSetChanged();
	}
	
	private void setData() {
		
		// The adapter is created once around listData; later searches reuse it and set it again.
		if(mAdapter == null)
		{
			mAdapter = new AttentionAdapter(this,listData);
		}
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				HashMap<String, String> map =new HashMap<String, String>();
				map.put("title", String.valueOf(listData.get(arg2).get("nickname")));
				map.put("uid", String.valueOf(listData.get(arg2).get("uid")));
				// Each row must carry a "baby" map, or opening Daily throws.
				map.put("baby_id", String.valueOf(((HashMap)listData.get(arg2).get("baby")).get("baby_id")));
				IntentUtils.startActivity(Search.this, Daily.class, map);
			}
		});
		
		mAdapter.setKkClickListener(new KkOnClicklistener() {
			@Override
			public void onItemClick(int type, int postion) {
				index = postion;
				// A row with followed 1 sends an unfollow (type 0); any other value sends a follow
				// (type 1).
				int followed = Integer.parseInt(String.valueOf(listData.get(index).get("followed"))); 
				if(followed==1)
				{
					getHttpAdd(0,String.valueOf(listData.get(index).get("uid")));
				} else {
					getHttpAdd(1,String.valueOf(listData.get(index).get("uid")));
				}
			}
		});
		
	}

}
