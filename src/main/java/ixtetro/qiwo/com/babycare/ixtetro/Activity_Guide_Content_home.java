/*
 * Shows one tip from the serializable "map" extra, with its title as plain text and its content
 * rendered from HTML.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.HashMap;

/**
 * 首页的爸妈贴士: 显示 Bundle "map" {id, title, content(HTML)} 的标题和内容。
 */
public class Activity_Guide_Content_home extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_content_home);
		findViewById(R.id.guide_home_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		HashMap<String, String> map = (HashMap<String, String>) getIntent().getSerializableExtra("map");
		// With no map the screen stays blank; a missing content entry shows empty text instead of
		// passing null to Html.fromHtml.
		if (map != null) {
			((TextView) findViewById(R.id.guide_home_title)).setText(map.get("title"));
			String content = map.get("content");
			((TextView) findViewById(R.id.guide_home_content)).setText(content == null ? "" : Html.fromHtml(content));
		}
	}
}
