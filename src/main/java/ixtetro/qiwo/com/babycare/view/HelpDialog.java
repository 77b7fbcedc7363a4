/*
 * Wraps an AlertDialog that shows a custom help layout with a title, three text lines and an OK
 * button. The constructor shows the dialog at once and binds the views, so later calls only change
 * text and behaviour. setText chooses one of seven topics by number and loads the strings through
 * the dialog's context. Closing is left to the caller, through the listener given to setButton or
 * through dismiss.
 */
package ixtetro.qiwo.com.babycare.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;

public class HelpDialog{
	AlertDialog ad;	
	TextView text_title,textView1,textView2,textView3,messageView;
	Button buttonLayout;
	Context context;
	
	public HelpDialog(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// show() must come before setContentView: the dialog's window has to be set up before its
		// content is replaced by the help layout, and findViewById is only valid after that.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.helpdialog);
		text_title = (TextView)window.findViewById(R.id.text_title);
		textView1 = (TextView)window.findViewById(R.id.textView1);
		textView2 = (TextView)window.findViewById(R.id.textView2);
		textView3 = (TextView)window.findViewById(R.id.textView3);
		buttonLayout = (Button)window.findViewById(R.id.button_ok);
	}
	
	public boolean isShowing() {
		return ad.isShowing();
	}
	
	public void show(){
		ad.show();
	}
	
	/**
	 * Topics 1 to 7 are heart, body, height, weight, air, temperature and humidity; any other
	 * number leaves the current texts as they are.
	 */
	public void setText(int i){
		switch (i) {
		case 1:
			text_title.setText(getSring(R.string.heart_control));
			textView1.setText(getSring(R.string.heart_help_text1));
			textView2.setText(getSring(R.string.heart_help_text2));
			textView3.setText(getSring(R.string.heart_help_text3));
			break;
		case 2:
			text_title.setText(getSring(R.string.body_control));
			textView1.setText(getSring(R.string.body_help_text1));
			textView2.setText(getSring(R.string.body_help_text2));
			textView3.setText(getSring(R.string.body_help_text3));
			break;
		case 3:
			text_title.setText(getSring(R.string.height_control));
			textView1.setText(getSring(R.string.height_help_text1));
			textView2.setText(getSring(R.string.height_help_text2));
			textView3.setText(getSring(R.string.height_help_text3));
			break;
		case 4:
			text_title.setText(getSring(R.string.weight_control));
			textView1.setText(getSring(R.string.weight_help_text1));
			textView2.setText(getSring(R.string.weight_help_text2));
			textView3.setText(getSring(R.string.weight_help_text3));
			break;
		case 5:
			text_title.setText(getSring(R.string.air_control));
			textView1.setText(getSring(R.string.air_help_text1));
			textView2.setText(getSring(R.string.air_help_text2));
			textView3.setText(getSring(R.string.air_help_text3));
			break;
		case 6:
			text_title.setText(getSring(R.string.temp_control));
			textView1.setText(getSring(R.string.temp_help_text1));
			textView2.setText(getSring(R.string.temp_help_text2));
			textView3.setText(getSring(R.string.temp_help_text3));
			break;
		case 7:
			text_title.setText(getSring(R.string.humidity_control));
			textView1.setText(getSring(R.string.humidity_help_text1));
			textView2.setText(getSring(R.string.humidity_help_text2));
			textView3.setText(getSring(R.string.humidity_help_text3));
			break;

		default:
			break;
		}
	}
	/**
	 * Resolves a string resource through the context given to the constructor, so texts follow
	 * that context's locale.
	 */
	private String getSring(int id){
		return context.getResources().getString(id);
	}
	
	public void setMessage(int res){
	}
	
	public void setMessage(String message){
	}
	
	/**
	 * Only this listener runs on a tap, so the dialog stays open unless the listener calls
	 * dismiss.
	 */
	public void setButton(View.OnClickListener listener){
		buttonLayout.setOnClickListener(listener);
	}
	
	public void dismiss() {
		ad.dismiss();
	}
	
	/**
	 * With false, the back key and outside taps no longer close the dialog; the button listener
	 * still can.
	 */
	public void setCancelable(boolean b) {
		ad.setCancelable(b);
	}
}
