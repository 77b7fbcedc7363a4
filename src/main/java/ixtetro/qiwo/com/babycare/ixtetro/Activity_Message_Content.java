package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;

import java.util.Map;

/**
 * 消息详情: 标题, 时间, 内容。
 * Activity_Message_List sends them in the "send_data" map (time already formatted); the older list
 * code sent a Bundle "map" with the same keys.
 */
public class Activity_Message_Content extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which otherwise throws once the
		// window decor exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acty_message_content);
		findViewById(R.id.message_content_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Object data = getIntent().getSerializableExtra(IntentUtils.SEND_DATA);
		// Fall back to the older "map" extra. A non-Map value under either key leaves the layout's
		// own texts in place.
		if (data == null) {
			data = getIntent().getSerializableExtra("map");
		}
		if (data instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) data;
			setText(R.id.message_content_title, map.get("title"));
			setText(R.id.message_content_time, map.get("time"));
			setText(R.id.message_content_text, map.get("content"));
		}
	}

	/**
	 * A null value shows as an empty string rather than the text "null".
	 */
	private void setText(int id, Object value) {
		((TextView) findViewById(id)).setText(value == null ? "" : String.valueOf(value));
	}
}
