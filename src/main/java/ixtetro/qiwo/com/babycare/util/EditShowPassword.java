/*
 * Lets a touch on an image change an edit field's input type: pressing sets one type, and
 * releasing sets another and puts the cursor at the end of the text. The constructor only stores
 * the two views, so nothing happens until EditShowPasswordStart registers the listener.
 */
package ixtetro.qiwo.com.babycare.util;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class EditShowPassword  implements View.OnTouchListener{
	private EditText edittext;
	private static final String Tag = "EditShowPassword";
	private ImageView imageview;
	public EditShowPassword(ImageView imageview,EditText edittext)
	{
		this.edittext = edittext;
		this.imageview = imageview;
	}
	public void EditShowPasswordStart()
	{
		imageview.setOnTouchListener(this);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.e(Tag+":registered_imagelookpassword->OnTouchListener", "Show the password");
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			Log.e("", "Down");
			edittext.setInputType(0x00000090);
			break;
		case MotionEvent.ACTION_UP:
			Log.e("", "Up");
			edittext.setInputType(0x00000081);
			// Puts the cursor after the last character once the type has been changed back.
			edittext.setSelection(edittext.getText().length());
			break;
		}
		// Returning true consumes every touch, so the image's own click handling never runs.
		return true;
	}
}
