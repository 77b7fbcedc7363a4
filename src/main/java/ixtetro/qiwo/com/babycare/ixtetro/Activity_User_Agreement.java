/*
 * Shows the user agreement as plain text. A background thread reads the string resource, converts
 * full-width characters with ToDBC, removes HTML markup with Html.fromHtml(...).toString(), and
 * posts the result to textView1 on the UI thread. initView makes the title bar's right-hand
 * control close the screen.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ui.CustomTitleLayout;

/**
 * 说明：用户协议
 */
@SuppressLint("SetJavaScriptEnabled")
public class Activity_User_Agreement extends BaseActivity {
    private CustomTitleLayout titleLayout;
    static Point size;
    static float density;
    private static final String Tag = "AboutUsActy";
    @InjectView(R.id.textView1)
    TextView textView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("Tag","AboutUsActy");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acty_user_agreement);
        new Thread() {
            public void run() {
                // The conversion runs off the main thread. runOnUiThread is needed because views
                // may only be changed on the main thread.
                String string = getResources().getString(R.string.user_agreement);
                final String str = ToDBC(string);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // toString drops the spans that fromHtml produced, so only the text
                        // remains and any formatting is lost.
                        textView1.setText(Html.fromHtml(str).toString());
                    }
                });
            }
        }.start();
    }

    /**
     * Maps full-width characters to their ASCII forms in one pass over a char array and returns a
     * new String. Characters outside the handled ranges are copied unchanged.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // U+3000, the ideographic space, becomes an ASCII space.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // U+FF01 to U+FF5E are shifted down by 65248 to ASCII 33 to 126. For example,
            // full-width digit zero (65296) becomes '0' (48).
            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    @Override
    protected void initView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.title);
        titleLayout.setMidTextColor(getResources().getColor(R.color.white));
        titleLayout.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
