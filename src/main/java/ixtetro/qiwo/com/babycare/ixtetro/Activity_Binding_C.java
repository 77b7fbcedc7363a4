/*
 * Lists nearby Wi-Fi networks for the binding flow. addWidget turns Wi-Fi on if it is off, then
 * shows the latest scan results minus entries with an empty SSID; the refresh icon repeats that.
 * Tapping a network opens Activity_WifiDialog with its BSSID and SSID plus the carried-over way
 * and babyid extras. A 4001 result is passed up as REQUEST_CODE_CAMERA_ADD_OK before this screen
 * closes.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.Adapter.WIFIAdapter;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;

import java.util.List;

public class Activity_Binding_C extends BaseActivity {
	private static final String Tag = "Activity_Binding_C";
	private ImageView binding_c_back;
	private ImageView binding_c_refresh;
	private ListView wifilist;
	private WifiManager wifi_service;
	private List<ScanResult> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.binding_c);
		addWidget();
	}
	
	public void addWidget(){
		binding_c_back = (ImageView) findViewById(R.id.binding_c_back);
		binding_c_refresh = (ImageView) findViewById(R.id.binding_c_refresh);
		wifilist = (ListView) findViewById(R.id.wifi_list);
		// Must be set before openWifi and showWifi, which both use it.
		wifi_service = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		openWifi();
		binding_c_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		binding_c_refresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showWifi();
			}
		});
		showWifi();
	}
	
	public void showWifi(){
		//获取已扫描到的wifi
		list = wifi_service.getScanResults();
		if (list != null) {
			
		    int length = list.size();
			// After a removal at i, i steps back and length is reread so the element shifted into
			// slot i is checked too. With SSIDs "", "", "A", both empty entries go and "A" stays.
			for(int i = 0; i < length; i++){
				if(TextUtils.isEmpty(list.get(i).SSID)){
					list.remove(i);
					i--;
					length = list.size();
				}
			}
			
			if (list == null) {
				Toast.makeText(Activity_Binding_C.this, "wifi未打开！", Toast.LENGTH_LONG).show();
				return;
			}else{
				wifilist.setAdapter(new WIFIAdapter(this, list));
				wifilist.setOnItemClickListener(new OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// list is the same object given to the adapter, so position maps to the
						// row that was tapped.
						String address = list.get(position).BSSID;
						String WifiName = list.get(position).SSID;
						Log.e("","Wifi address:" + address);
						Log.e("","Wifi Name:" + WifiName);

						startActivityForResult(
								new Intent(Activity_Binding_C.this,
										Activity_WifiDialog.class)
										.putExtra("wifi_address", address)
										.putExtra("wifi_name", WifiName)
										.putExtra(
												"way",
												getIntent()
														.getIntExtra("way", 0))
										.putExtra(
												"babyid",
												getIntent().getIntExtra(
														"babyid", 0)),
								Activity_Binding_B_s.REQUEST_CODE_CAMERA_ADD);
					}
				});
			}
		}
	}
	
	//WIFI
	private void openWifi(){
		if(!wifi_service.isWifiEnabled()){
			// Enabling is requested only when Wi-Fi is off; scan results read right afterwards may
			// still predate it.
			wifi_service.setWifiEnabled(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e("----------Activity_Binding_C----------" +resultCode);
			// requestCode is not checked; any child returning 4001 unwinds this screen.
			if (resultCode == 4001) {
				setResult(Activity_Binding_B_s.REQUEST_CODE_CAMERA_ADD_OK);
				finish();
			}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void initView() {
		
	}
	
}
