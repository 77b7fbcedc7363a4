package ixtetro.qiwo.com.babycare.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog-style notice shown when the server refuses the relation chosen for a baby (reply code
 * 16001 to update_entity_ring_by_user). It takes no extras and returns nothing: OK closes it and
 * the relation screen below stays open to choose again.
 */
public class ChangeRelationFailuer_Dialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16dp in pixels, used as the box padding and as the gap under the message.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);
		root.setPadding(pad, pad, pad, pad);

		TextView message = new TextView(this);
		message.setText("与宝宝的关系设置失败，请重新选择关系");
		message.setGravity(Gravity.CENTER);
		message.setTextSize(16);
		message.setPadding(0, 0, 0, pad);
		root.addView(message);

		Button ok = new Button(this);
		ok.setId(android.R.id.button1);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(ok);
		setContentView(root);
	}
}
