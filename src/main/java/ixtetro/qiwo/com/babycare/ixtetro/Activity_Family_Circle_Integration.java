/*
 * Fetches the family circle's score summary for the current device entity and shows it as an
 * animated percentage ring, a total, a list of member contributions and an on-demand detail
 * dialog. onCreate binds the views, then getFamilyIntegral sends uid, token and entity_id through
 * the base class's httpResquest under the tag "getFamilyIntegral". The reply is handled in
 * getHttpResultForTag. On status 200, parseIntegral turns the nested maps into a FamilyIntegral
 * and records the top contributor in the static maxUid. onUIChanged, the list adapter and the
 * detail dialog then read the stored result.
 */
package ixtetro.qiwo.com.babycare.ixtetro;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.activity.WebViewAdd;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;
import ixtetro.qiwo.com.babycare.ui.NumberCircleProgressBar;
import ixtetro.qiwo.com.babycare.util.ToolBox;

import com.cyrorel.custom.library.adapter.CommAdapter;
import com.cyrorel.custom.library.adapter.CommViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 家庭圈积分
 */
public class Activity_Family_Circle_Integration extends BaseActivity implements
		View.OnClickListener {
	private ImageView back;
	private TextView ruleText, totalPointText, proportionText;
	private ListView familyMembersListView;
	private NumberCircleProgressBar bnp; // 数字动画
	private FamilyIntegral mFamilyIntegral; // 积分家庭区对象
	/**
	 * Static, so every instance shares it. parseIntegral sets it to the uid of the member with the
	 * highest percent, and the earlier member wins a tie. It is never reset, so a reply whose
	 * percents are all 0 leaves the previous value.
	 */
	private static long maxUid; // 贡献最大的成员uid
	/**
	 * Request tags; entry 0 marks the score request.
	 */
	private static final String[] tag = { "getFamilyIntegral" };
	private Button pointDetailButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_familycricle_integration);
		findViews();
		getFamilyIntegral();
	}

	@Override
	protected void initView() {

	}

	// 初始化组件
	private void findViews() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		ruleText = (TextView) findViewById(R.id.text_rule);
		ruleText.setOnClickListener(this);
		totalPointText = (TextView) findViewById(R.id.text_family_points);
		proportionText = (TextView) findViewById(R.id.text_family_ben);

		familyMembersListView = (ListView) findViewById(R.id.list_family_members);

		pointDetailButton = (Button) findViewById(R.id.button_family_pointdetail);
		// 注册事件
		pointDetailButton.setOnClickListener(this);

		// 设置百分数的样式
		bnp = (NumberCircleProgressBar) findViewById(R.id.ncp_progressbar);
		bnp.setVisibility(View.VISIBLE);
		// Starts the ring at 0 so setNumberProgress can animate upward from there.
		bnp.setProgress(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.text_rule:
				HashMap<String,String> map = new HashMap<>();
				map.put("title",getString(R.string.integration_rule));
				// Opens the rules page in WebViewAdd, passing the title and url in the map handed
				// to IntentUtils.
				map.put("url", "http://help.example/v1/helper/scorerules/scoreRules.html");
				IntentUtils.startActivity(this, WebViewAdd.class,map);

				break;
			case R.id.button_family_pointdetail:
				// mFamilyIntegral stays null until a successful reply; the dialog then shows its
				// layout without filled-in values.
				showDetailDialog(mFamilyIntegral);
				break;

			default:
				break;
		}
	}

	/**
	 * 获取家庭圈 积分
	 */
	private void getFamilyIntegral() {
		String baseUrl = "https://api.example/entity/v1/EntityScore/getFamilyAllScore";
		HashMap<String, Object> params = new HashMap<>();
		// Concatenating with "" turns the uid and token into strings for the request map.
		String uid = ""+DeviceMessage.getInstance().getUid(getApplicationContext());
		String token = ""+DeviceMessage.getInstance().getToken(getApplicationContext());
		String entityId = DeviceMessage.getInstance().getEntity_Id(getApplicationContext());
		params.put("uid", uid);
		params.put("token", token);
		params.put("entity_id", entityId);
		this.httpResquest(tag[0], baseUrl, params);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void getHttpResultForTag(String tag,
			HashMap<String, Object> result) {
		super.getHttpResultForTag(tag, result);
		// The reply carries a "_status" map whose "_code" is parsed as an int; a missing status or
		// any code other than 200 shows the failure toast. The tag argument is not compared, so
		// every reply is handled as the score response.
		HashMap<String, Object> getStatus = ((HashMap<String, Object>) result.get("_status"));

		if (getStatus == null) {
			GToast.show(getApplicationContext(), "获取数据失败!");
		} else if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {
			if (getStatus != null) {
				FamilyIntegral familyIntegral = parseIntegral(result);
				// Stored before the UI refresh so the detail button can show the same data later.
				mFamilyIntegral = familyIntegral;
				onUIChanged(familyIntegral);
				setAdapter(familyIntegral.scoreMembers);
			}
		} else {
			GToast.show(getApplicationContext(), "获取数据失败!");
		}
	}

	/**
	 * 展示详细积分
	 */
	private void showDetailDialog(FamilyIntegral integral) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		Window win = dialog.getWindow();
		// Fresh LayoutParams with y = -140 move the dialog up from its default position; they are
		// applied before show.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.x = 0;
		params.y = -140;
		win.setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// Set after show() because AlertDialog installs its own layout when first shown, which
		// would replace content set earlier.
		dialog.setContentView(R.layout.dialog_familycircle_points);
		ImageView deleteIcon = (ImageView) dialog
				.findViewById(R.id.image_dialog_delete);
		// 关闭dialog
		deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (integral != null) {
			TextView lastMonthRemind = (TextView) dialog
					.findViewById(R.id.text_dialog_remind); // 上月剩余积分
			TextView currMonthTotal = (TextView) dialog
					.findViewById(R.id.text_dialog_totalpoint); // 本月总积分
			TextView currMonthUsed = (TextView) dialog
					.findViewById(R.id.text_dialog_used); // 本月已消费积分
			TextView currMonthRemind = (TextView) dialog
					.findViewById(R.id.text_dialog_remindtotal); // 本月剩余积分
			// The "+" and "-" prefixes make the lines read as a balance: last month's remainder,
			// plus this month's earned points, minus points spent, then totalIntegral as the
			// server supplies it (not computed here).
			lastMonthRemind.setText(getString(R.string.dialog_point,
					integral.lastMonthIntegral));
			currMonthTotal.setText("+"
					+ getString(R.string.dialog_point,
							integral.currMonthIntegral));
			currMonthUsed.setText("-"
					+ getString(R.string.dialog_point,
							integral.currMonthUsedIntegral));
			currMonthRemind.setText(getString(R.string.dialog_family_remind,
					integral.totalIntegral));
		}

	}

	/**
	 * 设置适配器
	 */
	private void setAdapter(List<Member> members) {
		CommAdapter<Member> adapter = new CommAdapter<Member>(this, members,
				R.layout.activity_familycricle_integration_item) {
			@Override
			public void convert(CommViewHolder helper, int position,
					Member item) {
				ImageView logoView = (ImageView) helper.getView(R.id.image_familypoint_logo); // 家庭成员头像
				Utils.setImageData(item.logo, logoView,
						R.drawable.image_user_default);
				helper.setText(R.id.text_familypoint_name, item.membername
						+ "贡献"); // 用户名
				TextView percent = (TextView) helper.getView(R.id.text_familypoint_percent);
				percent.setText(item.percent + "%"); // 使用百分号
				ImageView winer = (ImageView) helper.getView(R.id.image_familypoint_winer);
				// 设置王冠
				if (item.uid == maxUid) {
					winer.setVisibility(View.VISIBLE);
				} else {
					winer.setVisibility(View.INVISIBLE);
				}
			}
		};
		familyMembersListView.setAdapter(adapter);
	}

	private void onUIChanged(FamilyIntegral familyIntegral) {
		// The cast truncates the fraction, e.g. 37.6 becomes 37 for both the tip text and the
		// ring.
		int progress = (int) familyIntegral.percent;
		String text = getString(R.string.integration_tip2, progress);
		proportionText.setText(text);
		ToolBox.setSpanSizeAndColor(proportionText,
				Color.parseColor("#FE84AB"), 25, 5, 8);
		// 设置进度
		setNumberProgress(progress);
		// Prefixing "" makes this setText(CharSequence); setText(int) would treat the number as a
		// resource id.
		totalPointText.setText("" + familyIntegral.totalIntegral);

	}

	/**
	 * 设置百分比进度
	 */
	private void setNumberProgress(final int progress) {
		// A maximum of 100 matches the percent scale of progress.
		bnp.setMax(100);
		// The timer cancels itself once the bar reaches progress.
		final Timer timer = new Timer();
		// After 200 ms it ticks every 50 ms. Each tick posts to the UI thread, because the Timer
		// thread may not touch views, and raises the bar by 1. A progress of 40 therefore takes
		// about 40 ticks, roughly 2 s after the delay.
		timer.schedule(new TimerTask() { // 为了实现平稳的进度
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						// With a progress of 0, the first tick cancels the timer.
						if (bnp.getProgress() < progress) {
							bnp.incrementProgressBy(1);
						} else {
							timer.cancel();
						}
					}
				});
			}
		}, 200, 50);

	}

	/**
	 * 返回 对应的 积分家庭区对象 FamilyIntegral
	 */

	private static FamilyIntegral parseIntegral(Map<String, Object> dataMap) {

		// Reads the maps under "all", "mouth", "mouth_minus" and "last_mouth", each with a
		// "score", plus the top-level "percent" and "score_top_arr". A missing key throws
		// NullPointerException, and a score that is not an integer throws NumberFormatException.
		FamilyIntegral familyIntegral = new FamilyIntegral();
		familyIntegral.totalIntegral = Integer.valueOf(((Map<String, Object>) dataMap.get("all"))
				.get("score").toString());
		familyIntegral.currMonthIntegral = Integer.valueOf(((Map<String, Object>) dataMap
				.get("mouth")).get("score").toString());
		familyIntegral.currMonthUsedIntegral = Integer.valueOf(((Map<String, Object>) dataMap
				.get("mouth_minus")).get("score").toString());
		familyIntegral.lastMonthIntegral =Integer.valueOf(((Map<String, Object>) dataMap
				.get("last_mouth")).get("score").toString());
		familyIntegral.percent = getOneDecimal(Float.valueOf(dataMap.get("percent").toString()));

		ArrayList<HashMap<String, Object>> memberList = (ArrayList<HashMap<String, Object>>) dataMap
				.get("score_top_arr");
		// Starts at 0, so only a strictly positive percent updates maxUid. Percents 30, 50, 50
		// select the second member's uid.
		int maxPercent = 0;
		ArrayList<Member> mMembers = new ArrayList<Member>();
		for (HashMap<String, Object> tMap : memberList) {
			Member member = new Member();
			int percent = Integer.parseInt(tMap.get("percent").toString());
			// Parsed as an int and compared by value with the long maxUid.
			member.uid = Integer.parseInt(tMap.get("uid").toString());
			member.percent = percent;
			if (percent > maxPercent) {
				maxPercent = percent;
				maxUid = member.uid;
			}
			// Each entry's "data" map supplies the relation shown as the member's name and the
			// image url used as the avatar.
			HashMap<String, Object> data = (HashMap<String, Object>) tMap
					.get("data");
			member.membername = data.get("entity_relation").toString();
			member.logo = data.get("image").toString();
			mMembers.add(member);
		}
		familyIntegral.scoreMembers = mMembers;
		return familyIntegral;
	}

	public static float getOneDecimal(float f) {
		BigDecimal b = new BigDecimal(f);
		b.setScale(0, BigDecimal.ROUND_HALF_UP);
		float f_finall = b.floatValue();
		return f_finall;
	}

	/**
	 * 内部类用来存储家庭圈积分对象
	 */
	public static final class FamilyIntegral {
		public int totalIntegral; // 剩余家庭积分
		public int currMonthIntegral; // 本月积分分
		public int currMonthUsedIntegral; // 本月已消费积分
		public int lastMonthIntegral; // 上月剩余积分
		public float percent; // 家庭圈百分比
		public List<Member> scoreMembers;
	}

	/**
	 * 家庭圈成员
	 */
	public static final class Member {
		public int uid; // 成员对应的uid
		public int percent; // 贡献比例
		public String membername; // 用户名
		public String logo; // url logo的url
	}

}
