package ixtetro.qiwo.com.babycare;

import static ixtetro.qiwo.com.babycare.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ixtetro.qiwo.com.babycare.ixtetro.CameraActivity;
import ixtetro.qiwo.com.babycare.ixtetro.MediaGalleryActivity;
import ixtetro.qiwo.com.babycare.ixtetro.R;
import ixtetro.qiwo.com.babycare.log.MediaItem;

/** The in-app gallery's folders and camera, over the launcher's media store of the device's photos. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceShadows.ShadowDeviceCamera.class, DeviceShadows.ShadowMediaScanner.class})
public class MediaGalleryTest {

	@Before
	public void deviceWithPhotos() {
		// Run's provider rebuilds its media rows from the DCIM and Pictures folders on every
		// query, so the photos written next are what the gallery lists.
		Robolectric.setupContentProvider(Run.SystemStore.class, "media");
		Run.SystemStore.samplePhotos();
		DeviceShadows.addCameras();
	}

	@Test
	public void folderListShowsOnlyThatFoldersPhotos() throws Exception {
		final Activity g = Robolectric.buildActivity(MediaGalleryActivity.class,
				new android.content.Intent().putExtra("media_type", 601)).setup().get();
		final GridView grid = (GridView) g.findViewById(R.id.grid);
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The null check covers the time before the gallery has set an adapter on the
				// grid.
				return grid.getAdapter() != null && grid.getAdapter().getCount() >= 4;
			}
		});
		ListView folders = (ListView) g.findViewById(R.id.src_list);
		int row = 0;
		// The folder list must contain a row whose item is "WeiXin"; row ends at its position.
		while (!"WeiXin".equals(folders.getAdapter().getItem(row))) {
			row++;
		}
		// The row's view, position and id are passed as a real tap would pass them.
		folders.performItemClick(folders.getAdapter().getView(row, null, folders), row, folders.getAdapter().getItemId(row));
		until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		});
	}

	@Test
	public void cameraShotIsSavedToTheGalleryAndReturned() throws Exception {
		final CameraActivity c = Robolectric.buildActivity(CameraActivity.class).setup().get();
		c.findViewById(R.id.btn_take_picture).performClick();
		c.findViewById(R.id.btn_ok).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return c.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		MediaItem shot = shadowOf(c).getResultIntent().getParcelableExtra(CameraActivity.MEDIA_CARGO);
		// The path is the assertion message, so a failure shows where the shot was saved.
		assertTrue(shot.getData(), shot.getData().contains("/IxteTro/IMG_") && new File(shot.getData()).length() > 0);
	}
}
