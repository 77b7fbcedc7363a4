/*
 * Exercises the try-out report flow under Robolectric. TestReport's web page calls the app through
 * its JavaScript bridge to open CreateTestReport, each step screen writes its title, text and
 * photos into the TestReportBean singleton, and the preview submits what the bean holds. Because
 * that bean is one shared instance, each test sets the type and image sets it depends on before
 * building a screen. The submission test fills every field itself, then reads the saved report
 * back from the try-out API.
 */
package ixtetro.qiwo.com.babycare.ixtetro.kk.activity;

import static ixtetro.qiwo.com.babycare.AppTestSupport.call;
import static ixtetro.qiwo.com.babycare.AppTestSupport.token;
import static ixtetro.qiwo.com.babycare.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ixtetro.qiwo.com.babycare.AppTestSupport;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.ixtetro.kk.bean.TestReportBean;
import ixtetro.qiwo.com.babycare.ixtetro.kk.globle.ConstantGloble;
import ixtetro.qiwo.com.babycare.ixtetro.kk.utils.Utils;
import stub.backend.State;

/** Try-out: the page opens the report editor; a report's steps, photos and submission. */
@RunWith(RobolectricTestRunner.class)
public class TestReportTest {

	@Test
	public void tryOutPageOpensTheReportEditorForItsProduct() throws Exception {
		AppTestSupport.signUp();
		TestReport page = Robolectric.buildActivity(TestReport.class).setup().get();
		// The bridge is the object registered on the WebView under JS_INTERFACE_NAME; calling it
		// directly does what the page's script would do.
		Utils.WebBridge bridge = (Utils.WebBridge) shadowOf(page.mWebView).getJavascriptInterface(Utils.JS_INTERFACE_NAME);
		// The three middle arguments are the same product and try-out ids that the submission test
		// puts in the bean.
		bridge.createReport("0", "501", "601", "601", "");
		Intent editor = shadowOf(page).getNextStartedActivityForResult().intent;
		final CreateTestReport c = Robolectric.buildActivity(CreateTestReport.class, editor).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Next is enabled only after the product has loaded, which is also when its name
				// fills the title.
				return c.btn_next.isEnabled();
			}
		});
		assertEquals("婴儿推车", ((TextView) c.findViewById(R.id.tv_test_title)).getText().toString());
		// Editing a report the server does not give back leaves Next off.
		bridge.createReport("1", "501", "601", "601", "999999");
		final CreateTestReport edit = Robolectric.buildActivity(CreateTestReport.class,
				shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for the title makes sure the screen has loaded before the check that
				// Next stays off.
				return ((TextView) edit.findViewById(R.id.tv_test_title)).getText().length() > 0;
			}
		});
		// This overload returns whether the condition held within the 2000 limit, so false means
		// Next never turned on.
		assertFalse(AppTestSupport.until(new AppTestSupport.Condition() {
			public boolean holds() {
				return edit.btn_next.isEnabled();
			}
		}, 2000));
	}

	@Test
	public void stepRefusesAnEmptyTitleAndKeepsAPickedPhotoInItsOwnFile() throws Exception {
		AppTestSupport.signUp();
		// The type is set on the shared bean before the screen is built.
		TestReportBean.getInstance().setType(0);
		CreateTestReportProbation p = Robolectric.buildActivity(CreateTestReportProbation.class).setup().get();
		// With no title entered, Next is refused with the test_title_null toast.
		p.findViewById(R.id.btn_next).performClick();
		assertEquals(p.getString(R.string.test_title_null), ShadowToast.getTextOfLatestToast());
		// Removing any file left at IMAGE_PATH_USER from earlier runs means the check below proves
		// this pick wrote nothing there.
		new File(ConstantGloble.IMAGE_PATH_USER).delete();
		p.add_test_image_1.performClick();
		p.dialog_add_image.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		// The gallery result carries an empty Intent; the photo still ends up in the step's own
		// file, IMAGE_PATH_TESTREPORT_1.
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertTrue(new File(ConstantGloble.IMAGE_PATH_TESTREPORT_1).length() > 0);
		assertFalse(new File(ConstantGloble.IMAGE_PATH_USER).exists());
		// The bean holds exactly that one path for the first step.
		assertEquals(Collections.singleton(ConstantGloble.IMAGE_PATH_TESTREPORT_1), TestReportBean.getInstance().getAdd_image_1());
	}

	@Test
	public void deletingTheFirstOfTwoPhotosKeepsTheSecond() throws Exception {
		AppTestSupport.signUp();
		TestReportBean.getInstance().setType(1);
		String first = AppTestSupport.photo("first.jpg").getPath(), second = AppTestSupport.photo("second.jpg").getPath();
		// A LinkedHashSet keeps insertion order, so first is the first thumbnail and
		// ib_image_delete_1 removes it rather than second.
		TestReportBean.getInstance().setAdd_image_3(new LinkedHashSet<>(Arrays.asList(first, second)));
		CreateTestReportProbationMerits m = Robolectric.buildActivity(CreateTestReportProbationMerits.class).setup().get();
		m.ib_image_delete_1.performClick();
		assertEquals(Collections.singleton(second), TestReportBean.getInstance().getAdd_image_3());
	}

	@Test
	public void reportWithAPhotoOnlyInTheLastStepIsSubmittedWithIt() throws Exception {
		AppTestSupport.signUp();
		TestReportBean bean = TestReportBean.getInstance();
		bean.setType(0);
		bean.setProductId("501");
		bean.setTryOutId("601");
		bean.setTryOutDetailId("601");
		bean.setTv_preview_title("推车很好推");
		bean.setTv_preview_body_1("轻便");
		bean.setTv_preview_body_2("每天用");
		bean.setTv_preview_body_3("遮阳棚大");
		// Steps 1 and 2 have no image sets at all (null), so the submission has to cope with them
		// missing while still uploading step 3's photo.
		bean.setAdd_image_1(null);
		bean.setAdd_image_2(null);
		bean.setAdd_image_3(new HashSet<>(Collections.singleton(AppTestSupport.photo("merits.jpg").getPath())));
		final CreateTestReportProbationPreview p = Robolectric.buildActivity(CreateTestReportProbationPreview.class).setup().get();
		p.btn_submit.performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return p.isFinishing();
			}
		});
		// 102 is the result code the preview finishes with after a successful submission.
		assertEquals(102, shadowOf(p).getResultCode());
		// newId() hands out a fresh id, so one less is the last id handed out, which the test
		// takes to be the id the submission stored.
		String doc = String.valueOf(State.get().newId() - 1);
		JSONObject report = call("https://tryout-api.example/bbc_tryout/v1/index/index", new JSONObject()
				.put("action", "getOne").put("model", "Report").put("doc_id", doc)
				.put("verify", new JSONObject().put("uid", "" + State.get().sessions.get(token())).put("token", token())))
				.getJSONObject("_data");
		assertEquals("推车很好推", report.getString("topic"));
		// adImg_3 holds the uploaded photo's object-store address, not the local path it was
		// picked from.
		assertTrue(report.getString("adImg_3"), report.getString("adImg_3").startsWith("http://oss.aliyuncs.com/samplebucket/"));
	}
}
