/*
 * First step of writing or editing a product test report: it shows the product, collects three
 * star ratings and hands them on to CreateTestReportProbation. State for the whole multi-screen
 * flow lives in the TestReportBean singleton, which this screen seeds with ids, product details
 * and ratings. The "type" extra picks the mode: 1 edits an existing report, and any other number
 * starts a new one and first clears leftover bean fields. The product reply fills the header and
 * then either enables Next for a new report or sends a further request that preloads the saved
 * report for editing. A TESTREPORT_CODE_OK result from the next step is passed up and closes this
 * screen.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.BaseActivity;
import ixtetro.qiwo.com.babycare.ixtetro.kk.bean.TestReportBean;
import ixtetro.qiwo.com.babycare.ixtetro.kk.note.InjectView;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.GToast;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.IntentUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.LogUtils;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import ixtetro.qiwo.com.babycare.common.DeviceMessage;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建测评报告  第一步
 */
public class CreateTestReport extends BaseActivity {


    @InjectView(R.id.ib_back)
    ImageButton ib_back;
    @InjectView(R.id.tv_title)
    TextView tv_title;
    @InjectView(R.id.iv_image)
    ImageView iv_image;
    @InjectView(R.id.tv_test_title)
    TextView tv_test_title;
    @InjectView(R.id.tv_age)
    TextView tv_age;
    @InjectView(R.id.tv_address)
    TextView tv_address;
    @InjectView(R.id.tv_price)
    TextView tv_price;
    @InjectView(R.id.rb_waiguan)
    RatingBar rb_waiguan;
    @InjectView(R.id.tv_waiguan)
    TextView tv_waiguan;
    @InjectView(R.id.rb_practicability_1)
    RatingBar rb_practicability_1;
    @InjectView(R.id.tv_practicability_1)
    TextView tv_practicability_1;
    @InjectView(R.id.rb_practicability_2)
    RatingBar rb_practicability_2;
    @InjectView(R.id.tv_practicability_2)
    TextView tv_practicability_2;
    @InjectView(R.id.tv_zonghe)
    TextView tv_zonghe;
    @InjectView(R.id.btn_next)
    Button btn_next;


    /**判断提交是否成功**/
    public static final int TESTREPORT_CODE = 101;
    /**
     * TESTREPORT_CODE is the request code used to open CreateTestReportProbation; this result code
     * from it is forwarded to this screen's own caller.
     */
    public static final int TESTREPORT_CODE_OK = 102;


    /**
     * Current value of each rating bar; they start at 0, so an untouched bar counts as 0 in the
     * average.
     */
    float rating_1;
    float rating_2;
    float rating_3;

    String productId; //商品id
    String tryOutId;
    String tryOutDetailId;
    String reportId;

    /**
     * Tags that route replies in getHttpResultForTag: index 0 is the product details, index 1 the
     * saved report in edit mode, and index 2 the record for tryOutDetailId, whose activeName is
     * kept.
     */
    private String[] httpTag = { "getProduct", "getList", "getReport" };

    //区分新建还是 修改
    int type = 0;//0 新建状态1修改状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_report);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra must be a decimal string; a missing or non-numeric value makes parseInt
            // throw.
            type = Integer.parseInt(intent.getStringExtra("type"));
            if(type==1){
                reportId=intent.getStringExtra("reportId");
                TestReportBean.getInstance().setReportId(reportId);
            }else{
                tryOutDetailId=intent.getStringExtra("tryOutDetailId");
                TestReportBean.getInstance().setTryOutDetailId(tryOutDetailId);
                // Only a new report clears the bean; in edit mode those fields are overwritten
                // from the saved-report reply instead.
                clean();
            }
            productId = intent.getStringExtra("productId");
            tryOutId = intent.getStringExtra("tryOutId");

            // Stored on the singleton so later steps can read the same mode and ids.
            TestReportBean.getInstance().setType(type);
            TestReportBean.getInstance().setProductId(productId);
            TestReportBean.getInstance().setTryOutId(tryOutId);

            //拉取商品详情、活动信息
            getHttpProductData();
            // Each reply is handled on its own by tag; the edit-mode report request is sent only
            // later, from inside the product reply handler.
            getHttpReportData();

        }

        LogUtils.e(productId + "-------------productId--------------" + tryOutId);
    }

    /**
     * 方法切换时，重置参数
     */
    private void clean(){
        // Resets the ratings, the preview title and bodies, and the three image sets; the product
        // map, report name and rating count are not touched here.
        TestReportBean.getInstance().setRating_1(0f);
        TestReportBean.getInstance().setRating_2(0f);
        TestReportBean.getInstance().setRating_3(0f);
        TestReportBean.getInstance().setTv_preview_title(null);
        TestReportBean.getInstance().setTv_preview_body_1(null);
        TestReportBean.getInstance().setTv_preview_body_2(null);
        TestReportBean.getInstance().setTv_preview_body_3(null);
        TestReportBean.getInstance().setAdd_image_1(null);
        TestReportBean.getInstance().setAdd_image_2(null);
        TestReportBean.getInstance().setAdd_image_3(null);
    }

    @Override
    protected void initView() {
        // Stays disabled until the product reply (new report) or the saved report (edit) arrives,
        // so the bean holds product data before the next step can open.
        btn_next.setEnabled(false);

        tv_title.setText(R.string.test_report_title_title);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each listener stores its value and recomputes the labels and the average; RatingBar also
        // calls it when setRating is used from code, with fromUser false, which the edit branch
        // does.
        rb_waiguan.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rating_1 = rating;
                setRatingBarData(0, rating_1);
            }
        });

        rb_practicability_1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rating_2 = rating;
                setRatingBarData(1, rating_2);
            }
        });

        rb_practicability_2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rating_3 = rating;
                setRatingBarData(2, rating_3);
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ratings are copied into the bean only here, on Next; the average is already kept
                // current there by setRatingBarData.
                TestReportBean.getInstance().setRating_1(rating_1);
                TestReportBean.getInstance().setRating_2(rating_2);
                TestReportBean.getInstance().setRating_3(rating_3);
                IntentUtils.startResultActivity(CreateTestReport.this, CreateTestReportProbation.class, TESTREPORT_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the report request returning the OK code closes this screen; any other result, such
        // as backing out of the next step, keeps the user here.
        switch (requestCode) {
        case TESTREPORT_CODE:
            if (resultCode == TESTREPORT_CODE_OK) {
                setResult(TESTREPORT_CODE_OK);
                finish();
            }
            break;
        default:
            break;
        }

    }


    /**
     * 设置评分
     * 0外观 1实用性 2其他
     * @param type
     * @param rating
     */
    private void setRatingBarData(int type, float rating) {
        // The type parameter shadows the field of the same name and only picks which label to
        // update; the average below always uses all three fields.
        switch (type) {
        case 0:
            tv_waiguan.setText(getString(R.string.test_report_waiguan_2, rating));
            break;
        case 1:
            tv_practicability_1.setText(getString(R.string.test_report_practicability_2, rating));
            break;
        case 2:
            tv_practicability_2.setText(getString(R.string.test_report_practicability_4, rating));
            break;
        default:
            break;
        }

        // Example: ratings 5, 4 and 4 give 13/3 = 4.333..., which rounds half up at one decimal to
        // 4.3; with only the first bar set to 4.5, the result is 4.5/3 = 1.5.
        float num = (rating_1 + rating_2 + rating_3) / 3.0f;
        float count = new BigDecimal(num).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        // 将成绩赋值给全局变量
        TestReportBean.getInstance().setRating_count(count);
        // The formatted resource string is parsed as HTML, so any markup in
        // test_report_zonghepingfen_2 is rendered rather than shown as text.
        tv_zonghe.setText(Html.fromHtml(getString(R.string.test_report_zonghepingfen_2, count)));
    }

    /**
     *  获取商品详情
     */
    private void getHttpProductData() {
        // All three requests post to the same endpoint. The action, model and doc_id fields select
        // the record, and the verify object carries the uid and token from DeviceMessage.
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("action", "getOne");
            jsonParams.put("doc_id", productId);
            jsonParams.put("model", "aa");
            JSONObject jsonVerify = new JSONObject();
            jsonVerify.put("uid", DeviceMessage.getInstance().getUid(this) + "");
            jsonVerify.put("token", DeviceMessage.getInstance().getToken(this));
            jsonParams.put("verify", jsonVerify);
            httpResquest(httpTag[0], "https://tryout-api.example/bbc_tryout/v1/index/index", jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Edit-mode fetch of the saved report by reportId. It is called only from the product reply,
     * so the product map is already in the bean when this reply is handled. Unlike the other two
     * requests, it also sends method 1 inside verify.
     */
    private void getHttpUpdataData() {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("action", "getOne");
            jsonParams.put("model", "Report");
            jsonParams.put("doc_id", reportId);
            JSONObject jsonVerify = new JSONObject();
            jsonVerify.put("method", 1);
            jsonVerify.put("uid", DeviceMessage.getInstance().getUid(this) + "");
            jsonVerify.put("token", DeviceMessage.getInstance().getToken(this));
            jsonParams.put("verify", jsonVerify);
            httpResquest(httpTag[1], "https://tryout-api.example/bbc_tryout/v1/index/index", jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches the record for tryOutDetailId; its reply is used only for activeName, which is
     * stored as the report name.
     */
    private void getHttpReportData(){
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("action", "getOne");
            jsonParams.put("doc_id", tryOutDetailId);
            jsonParams.put("model", "aa");
            JSONObject jsonVerify = new JSONObject();
            jsonVerify.put("uid", DeviceMessage.getInstance().getUid(this) + "");
            jsonVerify.put("token", DeviceMessage.getInstance().getToken(this));
            jsonParams.put("verify", jsonVerify);
            httpResquest(httpTag[2], "https://tryout-api.example/bbc_tryout/v1/index/index", jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
        if (httpTag[0].equals(tag)) {
            // The status code must parse as an integer; only 200 is handled, and any other code
            // shows the ixtetro_30 toast.
            int getCode = Integer.parseInt(((HashMap<String, Object>) result.get("_status")).get("_code").toString());
            if (getCode == 200) {
                HashMap<String, Object> getData = (HashMap<String, Object>) result.get("_data");
                if (result.get("_data") != null&&Utils.isNotNull(getData)) {
                    if(Utils.isNotNull(getData.get("productImg"))){
                        // productImg is a comma-separated list; only the first entry is shown,
                        // with image_error used as the placeholder and on failure.
                        String[] image=getData.get("productImg").toString().trim().split(",");
                        Picasso.with(this).load(image[0]).placeholder(R.drawable.image_error).error(R.drawable.image_error).into(iv_image);
                    }
                    // productName, applyAge, madeIn and price are read with toString, so each must
                    // be present in the reply.
                    tv_test_title.setText(getData.get("productName").toString());
                    tv_age.setText(getString(R.string.test_report_age, getData.get("applyAge").toString()));
                    tv_address.setText(getString(R.string.test_report_address, getData.get("madeIn").toString()));
                    tv_price.setText(getString(R.string.test_report_price, getData.get("price").toString()));
                    // The whole product map goes into the bean for the later steps.
                    TestReportBean.getInstance().setTest_report_map(getData);
                    // Edit mode waits for the saved report before enabling Next; a new report
                    // enables it now.
                    if(type==1){
                        getHttpUpdataData();
                    }else{
                        btn_next.setEnabled(true);
                    }
                }else{
                    GToast.show(this, R.string.ixtetro_30);
                }
            }else{
                GToast.show(this, R.string.ixtetro_30);
            }
        } else if (httpTag[1].equals(tag)) {//编辑测评报告
            HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
            int getCode = Integer.parseInt(getStatus.get("_code").toString());
            if (getCode == 200) {
                btn_next.setEnabled(true);
                HashMap<String, Object> getData = (HashMap<String, Object>) result.get("_data");
                // 拉取外观点
                if(getData.get("facadePoint")!=null &&Utils.isNotNull(getData.get("facadePoint"))) {
                    // Each score is taken only when it is present and non-empty; the setRating
                    // call below triggers the rating listener again with the same value.
                    rating_1 = Float.parseFloat(getData.get("facadePoint").toString());
                    setRatingBarData(0, rating_1);
                    TestReportBean.getInstance().setRating_1(rating_1);
                    rb_waiguan.setRating(rating_1);
                }
                // 拉取实用性点
                if(getData.get("practicalPoint")!=null &&Utils.isNotNull(getData.get("practicalPoint"))) {
                    rating_2 = Float.parseFloat(getData.get("practicalPoint").toString());
                    setRatingBarData(1, rating_2);
                    TestReportBean.getInstance().setRating_2(rating_2);
                    rb_practicability_1.setRating(rating_2);
                }
                // 试用过程
                if(getData.get("usablePoint")!=null &&Utils.isNotNull(getData.get("usablePoint"))) {
                    rating_3 = Float.parseFloat(getData.get("usablePoint").toString());
                    setRatingBarData(2, rating_3);
                    TestReportBean.getInstance().setRating_3(rating_3);
                    rb_practicability_2.setRating(rating_3);
                }
                // 主标题
                TestReportBean.getInstance().setTv_preview_title(getData.get("topic").toString());
                // topic, advice, processDes and advantage are all read with toString, so each must
                // be present in the reply.
                TestReportBean.getInstance().setTv_preview_body_1(getData.get("advice").toString());
                TestReportBean.getInstance().setTv_preview_body_2(getData.get("processDes").toString());
                TestReportBean.getInstance().setTv_preview_body_3(getData.get("advantage").toString());
                // Image sets are cleared first, so an image slot missing from this reply does not
                // keep a set from an earlier report.
                TestReportBean.getInstance().setAdd_image_1(null);
                TestReportBean.getInstance().setAdd_image_2(null);
                TestReportBean.getInstance().setAdd_image_3(null);
                // setSetMapData builds a new set on each call, so the check and the stored value
                // are two equal but separate sets.
                if(setSetMapData(getData.get("adImg_1"))!=null){
                    TestReportBean.getInstance().setAdd_image_1(setSetMapData(getData.get("adImg_1")));
                }
                if(setSetMapData(getData.get("adImg_2"))!=null){
                    TestReportBean.getInstance().setAdd_image_2(setSetMapData(getData.get("adImg_2")));
                }
                if(setSetMapData(getData.get("adImg_3"))!=null){
                    TestReportBean.getInstance().setAdd_image_3(setSetMapData(getData.get("adImg_3")));
                }
            }
        }else if(httpTag[2].equals(tag)){
            int getCode = Integer.parseInt(((HashMap<String, Object>) result.get("_status")).get("_code").toString());
            if (getCode == 200) {
                HashMap<String, Object> getData = (HashMap<String, Object>) result.get("_data");
                // Only activeName is used from this reply; a non-200 code leaves the report name
                // unchanged.
                TestReportBean.getInstance().setReportName(getData.get("activeName").toString());
            }
        }
        // The base class handler runs after this screen's handling, for every tag.
        super.getHttpResultForTag(tag, result);
    }
    /**
     * 把图片转换为set 排除脏数据
     * @param obj
     * @return
     */
    private HashSet<String> setSetMapData(Object obj){
        // Returns null for null input or when Utils.isNotNull rejects it, and the caller then
        // leaves that image slot null.
        if(obj!=null &&Utils.isNotNull(obj)){
            // Splits on commas into a HashSet, which drops duplicates and order:
            // "a.jpg,b.jpg,a.jpg" gives {a.jpg, b.jpg}. Entries are not trimmed, so " b.jpg" and
            // "b.jpg" stay distinct.
            String[] getImageList =obj.toString().split(",");
            HashSet<String> set = new HashSet<String>();
            for (String string : getImageList) {
                set.add(string);
            }
            return set;
        }
        return null;
    }
}
