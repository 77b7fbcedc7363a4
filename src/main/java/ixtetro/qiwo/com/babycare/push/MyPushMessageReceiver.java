/*
 * Receives callbacks from the push service SDK and turns them into app actions. Bind, unbind and
 * tag callbacks are logged and appended with a timestamp to a shared log string in Utils, and
 * onBind also starts a thread that uploads the channel and user ids. Pass-through messages are
 * parsed as JSON by type and sent again as broadcasts limited to this app. A notification click
 * parses the custom content, then opens a screen directly when the app has a task, or a waiting
 * screen otherwise. Broadcasts and launches go through mContext, not the context passed to each
 * callback.
 */
package ixtetro.qiwo.com.babycare.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ixtetro.qiwo.com.babycare.Thread.Push_set_account_Data;
import ixtetro.qiwo.com.babycare.application.BHALDApplication;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_Notification_Message_Content;
import ixtetro.qiwo.com.babycare.ixtetro.Activity_Wait;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = MyPushMessageReceiver.class.getSimpleName();
	/**
	 * Set on each notification click by showDataContent. startActivity later reads message_id, so
	 * it depends on showDataContent having run first.
	 */
	private String title;
	private String description;
	private String customContentString;
	private String message_id;
	/**
	 * Read from BHALDApplication.context when the receiver is created; every broadcast, task check
	 * and launch below uses it.
	 */
	public Context mContext = BHALDApplication.context;
	
	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		LogUtils.e(TAG, "onBind:"+responseString);
		LogUtils.e(TAG, "--------------Push-----------------------");
		LogUtils.e(TAG, "userId："+userId);
		LogUtils.e(TAG, "channelId："+channelId);
		//网络请求把pushId传给服务器
		new Thread(new Push_set_account_Data(channelId,userId,mContext)).start();
		
		// Only the bind flag depends on errorCode; the upload thread above starts on every call,
		// whatever the errorCode.
		if (errorCode == 0) {
			// 绑定成功
			Utils.setBind(context, true);
		}
		updateContent(context, responseString);
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		 String messageString = "透传消息 message=\"" + message
		 + "\" customContentString="
		 + customContentString;
		 LogUtils.e(TAG, messageString);		 
		 // Only the message body drives routing; customContentString is logged but not parsed.
		 initMyBroadcast(message,customContentString);
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		LogUtils.e(TAG, notifyString);
		
		// Only customContentString decides which screen opens; title and description are stored
		// but not used for routing.
		showDataContent(context,title, description, customContentString);

	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtils.e(TAG, responseString);

		// Tag results are only logged and recorded; success or failure changes no other state.
		updateContent(context, responseString);
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		LogUtils.e(TAG, responseString);

		updateContent(context, responseString);
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		LogUtils.e(TAG, responseString);

		updateContent(context, responseString);
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		LogUtils.e(TAG, responseString);

		// 解绑定成功，设置未绑定flag
		if (errorCode == 0) {
			Utils.setBind(context, false);
		}
		updateContent(context, responseString);
	}

	/**
	 * 接收通知到达的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
		String notifyString = "onNotificationArrived  title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		LogUtils.e(TAG,"push通知消息=============:"+notifyString);
		// Broadcasts the formatted log text, not the raw custom content, so receivers get the
		// title, description and custom content joined in one string.
		sendMyBroadcast("ixtetro.qiwo.com.babycare.action.notification", notifyString);
	}

	// 消息记录
	private void updateContent(Context context, String content) {
		LogUtils.e(TAG, "updateContent");
		// A newline separates each entry from the earlier ones, so the cache grows by one
		// "HH-mm-ss: content" line per callback and is never trimmed here.
		String logText = ""
				+ Utils.logStringCache;

		if (!logText.equals("")) {
			logText += "\n";
		}

		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH-mm-ss");
		logText += sDateFormat.format(new Date()) + ": ";
		logText += content;

		Utils.logStringCache = logText;
	}
	
	private void initMyBroadcast(String message,
			String customContentString) {
		LogUtils.e(TAG,"推送信息内容:"+message+"____"+customContentString);
		LogUtils.e(TAG, TextUtils.isEmpty(message)+"*****************推送信息内容:"+message);
		// Null or empty messages are dropped. Anything that is not a JSON object throws
		// JSONException, which is caught and printed, so nothing is sent.
		if(!TextUtils.isEmpty(message)){
			int myNumber = -1;
			JSONObject customJson;
			try {
				customJson = new JSONObject(message);
				// A message without "type" keeps -1 and falls through to the final else branch.
				if (customJson.has("type")) {
					myNumber = customJson.getInt("type");
				}
				LogUtils.e(TAG, "自定义Message内容:" + message);
				// Routing by type: 1, 3 and 4 broadcast the raw message under the binding, remind
				// and alarm actions, while 2 and 5 only log. For example, {"type":4} sends the
				// alarm action.
				if (myNumber == 1) {
					LogUtils.e(TAG, "发送绑定广播11111:" + message);
					sendMyBroadcast("ixtetro.qiwo.com.babycare.action.binding", message);

				} else if (myNumber == 2) {
					LogUtils.e(TAG, "发送数据广播22222:" + message);


				} else if (myNumber == 3) {//提醒
					LogUtils.e(TAG, "提醒3333:" + message);
					sendMyBroadcast("ixtetro.qiwo.com.babycare.action.remind", message);

				} else if (myNumber == 4) {//报警
					LogUtils.e(TAG, "警告44444:" + message);
					sendMyBroadcast("ixtetro.qiwo.com.babycare.action.alarm", message);
					
				} else if (myNumber == 5) {
					LogUtils.e(TAG, "发送数据更新广播555555:" + message);

				} else if (myNumber == 6) {
					LogUtils.e(TAG, "发送数据更新广播66666:" + message);
					// getInt throws JSONException when sub_type is missing. Only sub_type 1 sets
					// the messageDailyNew flag to 1 and broadcasts the daily action; other values
					// do nothing.
					int sub_type = customJson.getInt("sub_type");
					if(sub_type==1 ){
						DeviceMessage.getInstance().putInt(mContext, "messageDailyNew", 1);
						sendMyBroadcast("ixtetro.qiwo.com.babycare.action.daily", message);
						
					}

				} else//更新运动指数
				{
					LogUtils.e(TAG, "----消息111:" + message);
					// Any other type, including a missing one, must carry a "message" string or
					// getString throws, and only "movement" is handled. A positive count is stored
					// through setMessageNum, but the kk broadcast is sent whatever the count.
					String data = customJson.getString("message");
					LogUtils.e(TAG, "----消息222:" + data);
					if (data.equals("movement")) {
						int count = customJson.getInt("count");
						if(count>0){
							DeviceMessage.getInstance().setMessageNum(mContext, count);
						}
						LogUtils.e(TAG, "----消息3333:" + count);
						sendMyBroadcast("ixtetro.qiwo.com.babycare.action.kk", message);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			
	}
	
	
	/**
	 * 通知被点击后展示数据Content
	 * @param context
	 * @param title
	 * @param description
	 * @param customContentString
	 */
	private void showDataContent(Context context,String title,
			String description, String customContentString) {
		this.title=title;
		this.description=description;
		this.customContentString=customContentString;
		
		int myNumber = -1;
		JSONObject customJson;
		LogUtils.e(TAG, "click_showDataContent" + customContentString);
		// An empty custom content opens nothing. Both "type" and "message_id" are required; if
		// either is missing, the JSONException is caught and no screen starts.
		if(!TextUtils.isEmpty(customContentString)){
			try {
				customJson = new JSONObject(customContentString);
				System.out.println("***********");
				myNumber = customJson.getInt("type");
				LogUtils.e(TAG, "自定义Notification内容:" + myNumber);
				message_id=customJson.getString("message_id");
				// When the app has a task, the matching screen opens directly; otherwise
				// Activity_Wait starts with the type and message_id as extras.
				// FLAG_ACTIVITY_NEW_TASK is needed because the launch comes from a non-Activity
				// context.
				if(isAppRunning()){
					LogUtils.e(TAG, "app在前台");
					startActivity(myNumber);
				}else{
					LogUtils.e(TAG, "app没有在前台");
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context
							.getApplicationContext(),
							Activity_Wait.class);
					intent.putExtra("type", myNumber);
					intent.putExtra("message_id", message_id);
					context.getApplicationContext().startActivity(
							intent);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Returns true as soon as any of up to 100 tasks from getRunningTasks has this package as its
	 * top or base activity; an empty list gives false.
	 */
	private boolean isAppRunning(){
		ActivityManager am=(ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		boolean isAppRunning=false;
		for(ActivityManager.RunningTaskInfo info : list){
			if(info.topActivity.getPackageName().equals(mContext.getPackageName()) || info.baseActivity.getPackageName().equals(mContext.getPackageName())){
				isAppRunning=true;
				LogUtils.e(TAG, info.topActivity.getPackageName() + " info.baseActivity.getPackageName()="+info.baseActivity.getPackageName());
				break;
			}
		}
		return isAppRunning;
	}


	/**
	 * 打开对应页面
	 * @param state
	 */
	private void startActivity(int state) {
		Intent intent = new Intent();
		// Types 3 and 4 both open Activity_Notification_Message_Content with the stored message_id
		// and state "yes". Types 1 and 2 only log, and other values do nothing. The new-task flag
		// is required because the launch uses the application context.
		switch (state) {
		case 1:
			LogUtils.e(TAG,"CommonM.MESSAGE_BINDING**state:"+state);
			break;
		case 2:
			LogUtils.e(TAG,"CommonM.MESSAGE_DATA**state:"+state);
			
			break;
		case 3:
			LogUtils.e(TAG,"CommonM.MESSAGE_ALARM**state:"+state);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(
					mContext.getApplicationContext(),
					Activity_Notification_Message_Content.class);
			intent.putExtra("message_id", message_id);
			intent.putExtra("state", "yes");
			mContext.getApplicationContext().startActivity(intent);
			break;
		case 4:
			LogUtils.e(TAG,"CommonM.MESSAGE_REMIND**state:"+state);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(
					mContext.getApplicationContext(),
					Activity_Notification_Message_Content.class);
			intent.putExtra("message_id", message_id);
			intent.putExtra("state", "yes");
			mContext.getApplicationContext().startActivity(intent);
			break;
		default:
			break;
		}

		
	}
	
	/**
	 * 	发送广播
	 * @param action
	 * @param message
	 */
	private void sendMyBroadcast(String action,String message) {
		LogUtils.e(TAG, "sendMyBroadcast**");
		Intent intent = new Intent();  
		intent.setAction(action);
		// setPackage limits delivery to receivers inside this app, and the payload travels in the
		// "message" extra.
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("message", message);
		mContext.sendBroadcast(intent);
	}
}
