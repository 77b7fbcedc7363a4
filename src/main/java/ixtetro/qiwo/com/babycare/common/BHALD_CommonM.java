/*
 * Static helpers shared by the screens: input-field styling, drawable bounds, byte and hex
 * conversion, phone-number checks, date and zodiac lookups, bottom messages and an invitation SMS.
 * Most are stateless. getDay and sendSMS read the current baby's data from the DeviceMessage
 * singleton, and sendSMS checks isCanUseSim before opening the composer.
 */
package ixtetro.qiwo.com.babycare.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.TimeUtils;
import ixtetro.qiwo.com.babycare.ui.AppMsg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BHALD_CommonM {
	/**
	 * 输入错误信息提示
	 * 
	 * @param linear 输入框背景
	 * @param imageView 提示图标
	 * @param flag 0 为输入框错误状态
	 */
	public static void InputError(LinearLayout linear, ImageView imageView,int flag) {
		// Only flag 0 sets the input_bg background; any other value restores white, and both
		// branches hide the icon.
		switch (flag) {
		case 0:
			linear.setBackgroundResource(R.drawable.input_bg);// 输入框错误
			imageView.setVisibility(View.INVISIBLE);
			break;
		default:
			linear.setBackgroundResource(R.color.white);
			imageView.setVisibility(View.INVISIBLE);
			break;
		}
	}

	// 获取设置好边界的文字左侧图片
	public static Drawable setTextLeftDrawable(Context context, int Drawableid) {
		Drawable drawable = context.getResources().getDrawable(
				Drawableid);
		// setCompoundDrawables uses a drawable's bounds as given, so they are set here to its
		// minimum width and height.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		return drawable;
	}
	// 始终返回空字符串
	public String getStrPhone(String strPhone) {
		return "";
	}
	//剪切数组
    public static byte[] subBytes(byte[] src, int begin, int count,byte[] returnbyte) {  
    	// count is an exclusive end index, not a length: begin 2, count 5 copies src[2..4] to
    	// returnbyte[0..2], which must hold count - begin bytes.
    	for (int i=begin; i<count; i++) returnbyte[i-begin]=src[i];
        return returnbyte;  
    }
    //转换成十六进制的字符串
	public static String toHexString(String s) {
		String str = "";
		for (int i = 0; i < s.length(); i++) {
			int ch = s.charAt(i);
			// No zero padding: 'A' (65) gives "41", but a char of value 10 gives just "a".
			String s4 = Integer.toHexString(ch);
			str = str + s4;
		}
		return str;
	}
	//字符串转换16进制数组
	@SuppressLint("DefaultLocale") public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // Two hex digits per byte, and an odd trailing digit is dropped: "0aFF" yields {0x0A,
        // (byte)0xFF}. A non-hex pair makes parseInt throw NumberFormatException.
        int length = hexString.length() / 2;
        byte[] d = new byte[length];
        for (int i = 1; i < length+1; i++) {
          int pos = i*2;
            d[i-1] = (byte)Integer.parseInt(hexString.substring(pos-2,pos), 16);
        }
  
        return d;
    }
	//初始化数组
    public static byte[] defaultByte(byte[] b) {
    	for (int i=0; i<b.length; i++) {
    		b[i]=0;
    	}
    	return b;
	}
     /**
      * 手机号验证
      * 
      * @param  mobiles
      * @return 验证通过返回true
      */
		public static boolean isMobileNO(String mobiles) {
			// Exactly 11 digits beginning 13x, 176, 18x or 15x, where [^4,\D] allows any digit but
			// 4.
			Pattern p = Pattern
					.compile("^((13[0-9])|(17[6])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
			Matcher m = p.matcher(mobiles);
			return m.matches();
		}
		// 时间戳生成 yyyy-mm-dd
		    @SuppressLint("SimpleDateFormat") public static String getTime(String user_time) {  
		    String re_time = null;  
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		    Date d;  
		    try {  
		        d = sdf.parse(user_time);  
		        long l = d.getTime();  
		        String str = String.valueOf(l);  
		        // The date is parsed as midnight in the default time zone. A 13-digit millisecond
		        // value cut to ten digits gives seconds, and unparseable input returns null.
		        re_time = str.substring(0, 10);  
		    } catch (ParseException e) {  
		        e.printStackTrace();  
		    }  
		    return re_time;  
		}

	private static final String[] yearAnmName={"猴","鸡","狗","猪","鼠","牛","虎","兔","龙","蛇","马","羊"};
	 public static String subYear(int year) {
		    // For non-negative years the index is 0–11; years divisible by 12 map to the first
		    // entry.
		    return yearAnmName[(year%12)];
		}
	// 星座
	public static String getConstellation(String key) {
		Integer month = Integer.valueOf(key.substring(5, 7));
		Integer day = Integer.valueOf(key.substring(8, 10));
		return getAstro(month, day);
	}
	public static String getAstro(Integer month, Integer day) {
		String s = "魔羯水瓶双鱼白羊金牛双子巨蟹狮子处女天秤天蝎射手魔羯";
		Integer[] arr = { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };// 两个星座分割日
		// Each name is two characters and the 13 names end by repeating the first, so a day before
		// its month's cutoff steps back one name. Month 3, day 10 gives arr[2] = 21, num = 4,
		// characters 4–5; month 12, day 25 gives num 24, the repeated last name.
		Integer num = month * 2 - (day < arr[month - 1] ? 2 : 0);
		return s.substring(num, num + 2);
	}
	public static String getFileName() {
		 Calendar c = Calendar.getInstance();

	        int mYear = c.get(Calendar.YEAR); // 获取当前年份
	        // Calendar.MONTH counts from 0, hence +1; padding keeps the form yyyyMMdd, so month 3,
	        // day 7 ends "0307".
	        int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
	        int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当日期
	        StringBuffer sb = new StringBuffer();
	            sb.append(mYear);
	            if(mMonth<10){
	                sb.append('0');
	            }
	            sb.append(mMonth);
	            if(mDay<10){
	                sb.append('0');
	            }
	            sb.append(mDay);
		return sb.toString();
	}
	
	/**
	 * 在页面底部显示提示消息
	 * @param color
	 * @param msg
	 * @param context
	 */
	public static void showBottom(int color ,String msg,Activity context) {
		AppMsg.Style style = new AppMsg.Style(2500, color);
		AppMsg appMsg = AppMsg.makeText(context, msg, style);
		appMsg.setLayoutGravity(Gravity.BOTTOM);
		appMsg.show();
	}


	public static int getDay(Context context){
		String birth=DeviceMessage.getInstance().getBirthday(context);

		return (int)TimeUtils.getDays(birth, TimeUtils.getStringDate());
	}

	public static void sendSMS(Context context,String phone) {
		int sim_number=isCanUseSim(context);
		// State 1 is TelephonyManager.SIM_STATE_ABSENT; every other state, including unknown or
		// locked, opens the composer.
		if (sim_number==1) {
			Toast.makeText(context, "请确认sim卡是否插入或者sim卡暂时不可用！", Toast.LENGTH_SHORT).show();
		}else {
			// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to phone, with
			// sms_body prefilled; the user still has to send it.
			Uri uri = Uri.parse("smsto://"+phone);	
			Intent ii = new Intent(Intent.ACTION_SENDTO,uri);
			ii.putExtra("sms_body","亲，来加入"+DeviceMessage.getInstance().getBaby_Name(context)
					+"宝的家庭圈吧，点击http://download.example/app下载趣宝宝APP并登录，跟我来一起参与宝宝的成长！");//sms_body是短信内容
			context.startActivity(ii); //启动发送界面
		}
	}
	
	/**
	 * 获取手机sim状态
	 */
	public static int isCanUseSim(Context context) {

		TelephonyManager mgr=null;
		try {
			mgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mgr.getSimState();
		
		}

}
