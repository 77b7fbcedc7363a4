/*
 * Static about page whose only action is the back icon closing the screen; getVersion builds a
 * label from R.string.version_name and the installed versionName.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class Activity_About_Us_Setting_About_Us extends Activity {
	private static final String Tag = "AboutUsActy";
	private ImageView registered_back;//顶部返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("Tag", Tag);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acty_about_us);
		registered_back = (ImageView) findViewById(R.id.registered_back);
		registered_back.setOnClickListener(new View.OnClickListener() {
	    @Override
		public void onClick(View v) {
		Activity_About_Us_Setting_About_Us.this.finish();
	      }
        });

	}
	
	/**
	 * Returns the version_name string followed by versionName: with a prefix "Version " and
	 * versionName "1.2.1", the result is "Version 1.2.1". If the lookup throws, it returns the
	 * can_not_find_version_name string instead.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return getString(R.string.version_name) + version;
		} catch (Exception e) {
			e.printStackTrace();
			return getString(R.string.can_not_find_version_name);
		}
	}
}
