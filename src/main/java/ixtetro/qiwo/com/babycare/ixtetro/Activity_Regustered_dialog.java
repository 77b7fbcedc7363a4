/*
 * Dialog-style screen that shows the text from the "DialogText" extra and closes when its button
 * is pressed. If the extra is missing or empty, the layout's own default text stays in place.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Activity_Regustered_dialog extends Activity {

	private TextView registered_dialog_text;
	private Button registered_dialog_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registered_dialog);
		registered_dialog_text = (TextView) findViewById(R.id.registered_dialog_text);
		registered_dialog_btn = (Button) findViewById(R.id.registered_dialog_btn);

		String DialogText = getIntent().getStringExtra("DialogText");
		if (DialogText != null && !DialogText.equals("")) {
			registered_dialog_text.setText(DialogText);
		}

		registered_dialog_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
