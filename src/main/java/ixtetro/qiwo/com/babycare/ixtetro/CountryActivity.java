/*
 * Lists a fixed set of regions with their dial codes and returns the tapped one to the caller.
 * Each name is built at start from the ISO region code as Locale's simplified Chinese display
 * name, so the list needs no translated strings. Two rows can share a dial code, as the US and
 * Canada both use +1. A tap returns both values under result code 50, while back finishes without
 * setting a result, which the caller receives as cancelled.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 选择国家和地区: 返回区号("country", 如"+86")和名称("country_name")。
 * The result code is not RESULT_OK: Activity_Registered_A forwards any RESULT_OK to its own caller
 * and finishes, and reads this result by its request code (50).
 */
public class CountryActivity extends Activity {
	public static final int RESULT_COUNTRY = 50;

	/** ISO region and dial code; the names come from the region's Chinese display name. */
	private static final String[][] COUNTRIES = {
			{ "CN", "+86" }, { "HK", "+852" }, { "MO", "+853" }, { "TW", "+886" },
			{ "US", "+1" }, { "CA", "+1" }, { "GB", "+44" }, { "JP", "+81" },
			{ "KR", "+82" }, { "SG", "+65" }, { "MY", "+60" }, { "TH", "+66" },
			{ "AU", "+61" }, { "NZ", "+64" }, { "DE", "+49" }, { "FR", "+33" },
			{ "IT", "+39" }, { "RU", "+7" } };

	/**
	 * Built in COUNTRIES order, so a row's position matches the map a tap reads.
	 */
	private final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.country);
		for (String[] c : COUNTRIES) {
			HashMap<String, String> map = new HashMap<String, String>();
			// A locale with an empty language and only a region, such as Locale("", "JP"), makes
			// getDisplayCountry give that region's name in simplified Chinese.
			map.put("country_name", new Locale("", c[0]).getDisplayCountry(Locale.SIMPLIFIED_CHINESE));
			map.put("country", c[1]);
			list.add(map);
		}
		ListView country_list = (ListView) findViewById(R.id.country_list);
		country_list.setAdapter(new SimpleAdapter(this, list, R.layout.country_item,
				new String[] { "country_name", "country" },
				new int[] { R.id.country_item_name, R.id.country_item_code }));
		country_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("country", list.get(position).get("country"));
				data.putExtra("country_name", list.get(position).get("country_name"));
				setResult(RESULT_COUNTRY, data);
				finish();
			}
		});
		findViewById(R.id.country_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
