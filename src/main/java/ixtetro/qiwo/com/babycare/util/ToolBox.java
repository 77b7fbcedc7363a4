/*
 * Static helpers that underline a TextView, color or resize a range of its characters, and check
 * that a whole string fits an email pattern. The span helpers rebuild the text from its plain
 * string, so any spans already on the view are dropped before the new one is applied.
 */
package ixtetro.qiwo.com.babycare.util;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToolBox {

    /**
     * 设置下划线
     */
    public static void addTextUnderLine(TextView tv) {
        if (tv != null) {
            // setFlags replaces all paint flags with the underline flag, which also clears
            // anti-aliasing, so the next line turns it back on.
            tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv.getPaint().setAntiAlias(true);
        }
    }


    /**
     * 邮箱验证
     *
     * @param email String
     * @return boolean
     */
    public static boolean isEmail(String email) {
        Pattern p = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+");
        Matcher m = p.matcher(email);
        return m.matches();
    }


    /**
     * 设置textview某个字符为设置某种颜色
     */

    public static void setSpanColor(TextView textView, int color, int startIndex, int endIndex) {
        SpannableStringBuilder style = new SpannableStringBuilder(textView.getText().toString());
        // The span uses the given color. Indices follow the
        // SpannableStringBuilder bounds rules, so out-of-range values throw.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        style.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(style);
    }
    
    public static void setSpanSizeAndColor(TextView textView, int color, int size,int startIndex, int endIndex) {
    	ColorStateList mColorStateList =ColorStateList.valueOf(color);  
    	SpannableStringBuilder style = new SpannableStringBuilder(textView.getText().toString());
        // TextAppearanceSpan takes size in pixels, and the color is applied through a single-state
        // ColorStateList.
        TextAppearanceSpan sizeSpan = new TextAppearanceSpan(null, Typeface.NORMAL, size, mColorStateList, null);  
		// SPAN_EXCLUSIVE_INCLUSIVE means text inserted later right at endIndex also takes this
		// size and color, unlike the exclusive span in setSpanColor.
		style.setSpan(sizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
        textView.setText(style);
    }


}
