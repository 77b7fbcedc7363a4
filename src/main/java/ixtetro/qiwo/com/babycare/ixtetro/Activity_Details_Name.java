/*
 * Screen for editing a nickname: the user types into auto_edit, the clear button empties it, and
 * save sends the text as a broadcast with action ixtetro.qiwo.com.babycare.action.editname and a
 * "name" extra, then closes. Whatever listens for that action receives the new name, since this
 * activity sets no result of its own.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;

public class Activity_Details_Name extends Activity {
    private static final String Tag = "Activity_Details_Name";
    private ImageView back;
    private Button btn_save, btn_del;
    private EditText auto_edit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("Tag", Tag);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_details_name);
        BHALDApplication.addActivity(Activity_Details_Name.this);
        addwidget();
    }

    /**
     * 添加控件
     */
    private void addwidget() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(clickListener);

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(clickListener);

        btn_del = (Button) findViewById(R.id.btn_del);
        btn_del.setOnClickListener(clickListener);

        auto_edit = (EditText) findViewById(R.id.auto_edit);

    }

    /**
     * 控件事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.btn_del:
                    auto_edit.setText("");
                    break;
                case R.id.btn_save:
                    // Blank or whitespace-only input is refused with a toast, so the broadcast
                    // never carries an empty name. The check trims, but the extra sent below is
                    // the text as typed, so " abc " is sent with its spaces.
                    if (TextUtils.isEmpty(auto_edit.getText().toString().trim())) {
                        GToast.show(Activity_Details_Name.this, "请输入昵称");
                    } else {
                        Intent mIntent = new Intent("ixtetro.qiwo.com.babycare.action.editname");
                        mIntent.putExtra("name", auto_edit.getText().toString());
                        sendBroadcast(mIntent);
                        // finish runs after sendBroadcast, so the screen closes only once the name
                        // has been handed off.
                        finish();
                    }
                    break;

                default:
                    break;
            }

        }
    };
}
