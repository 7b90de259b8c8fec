/*
 * Tests the multi-image selector, the picture preview and the picture grids of the sign and
 * finished-task screens, and checks the uploads against the test backend. The image helper adds
 * real 4x4 PNG files to Robolectric's media store, each with its own DATE_ADDED second so that the
 * selector's order is known. The choose helper links the screens. It taps a screen's add cell,
 * opens the selector from the started intent, clicks images, commits and hands the result back to
 * the screen. The tests then count grid cells, and the add cell is part of that count. Chosen
 * pictures are compared as paths, and uploads as file bytes fetched back from the backend.
 */
package com.lansano.wuxi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.garrivan.model.ImageDetail;
import com.garrivan.multiimageselector.MultiImageSelectorActivity;
import com.lansano.wuxi.baida.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The image selector, the preview, the picture grids of the sign and finished-task screens and their uploads. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	@Before
	public void reset() throws Exception {
		// Each test starts from a reset backend logged in as zhangsan, as the other screen tests
		// do.
		Screens.backend().reset();
		Screens.loginAs("zhangsan", "123456");
	}

	/** A picture in the device's media store, added at the given second, its file under the external storage. */
	private static String image(String dir, long added) throws Exception {
		// The row gets its name and relative path on insert and its DATE_ADDED through a separate
		// update. The DATA column is then read back as the file path, and a PNG is written there
		// after its folders are made, so the entry has real bytes to decode and upload. For
		// example, image("DCIM/Camera", 2000) yields a file named 2000.png.
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, added + ".png");
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		values.clear();
		values.put(MediaStore.MediaColumns.DATE_ADDED, added);
		resolver.update(uri, values, null, null);
		File file;
		try (Cursor cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			cursor.moveToFirst();
			file = new File(cursor.getString(0));
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	private static Activity open(Class<? extends Activity> screen, String extra, Serializable value) {
		// Builds the screen with a single serializable extra, such as "expressNo" TH2109 for the
		// finished-task screen or "data" WX10003 for the sign screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, value);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Activity selector(boolean camera, int max, String... chosen) {
		// "show_camera" decides whether cell 0 is the camera cell, "max_select_count" caps the
		// picks, and "default_list" carries paths that are already chosen, as the tests below rely
		// on.
		Intent intent = new Intent().putExtra("show_camera", camera).putExtra("max_select_count", max)
				.putStringArrayListExtra("default_list", new ArrayList<String>(List.of(chosen)));
		return Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
	}

	/** The grid's cells once it shows count of them. */
	private static GridView grid(Activity screen, int id, int count) throws Exception {
		GridView grid = screen.findViewById(id);
		// getChildCount counts cells that are laid out, not adapter items, so the wait also covers
		// the asynchronous image query.
		Screens.waitFor(() -> grid.getChildCount() == count);
		return grid;
	}

	private static List<String> result(Activity selector) {
		// The result counts only if the selector set RESULT_OK, and the chosen paths come back
		// under "select_result".
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		return shadowOf(selector).getResultIntent().getStringArrayListExtra("select_result");
	}

	/** Taps the screen's add cell and, in the selector, the first count images after the camera cell. */
	private static void choose(Activity screen, int held, int count) throws Exception {
		// The add cell follows the held pictures at position held, so held + 1 cells are awaited
		// first. In the selector, cell 0 is the camera, so images start at child 1 and count + 1
		// cells are awaited. For held 0 and count 2, it taps position 0, waits for 3 selector
		// cells and clicks children 1 and 2.
		grid(screen, R.id.gridview, held + 1).performItemClick(null, held, 0);
		Activity selector = Screens.next(screen);
		GridView images = grid(selector, R.id.grid, count + 1);
		for (int i = 1; i <= count; i++) {
			images.getChildAt(i).performClick();
		}
		// Commit sets the selector's result, which returnResult then delivers to the screen's
		// onActivityResult.
		Screens.click(selector, R.id.commit);
		Screens.returnResult(selector, screen);
	}

	@Test
	public void selectorListsTheImagesNewestFirstAndReturnsTheChosenUpToTheLimit() throws Exception {
		// The files are added out of date order, so the grid must sort by DATE_ADDED, newest
		// first. After the camera cell come young (3000), mid (2000) and old (1000), and old shows
		// as selected because it came in default_list.
		String old = image("Pictures", 1000), young = image("DCIM/Camera", 3000), mid = image("DCIM/Camera", 2000);
		Activity selector = selector(true, 2, old);
		GridView grid = grid(selector, R.id.grid, 4);
		List<String> shown = new ArrayList<String>();
		for (int i = 1; i < 4; i++) {
			shown.add(((ImageDetail) grid.getAdapter().getItem(i)).path);
		}
		assertEquals(List.of(young, mid, old), shown);
		assertTrue(((ImageDetail) grid.getAdapter().getItem(3)).isSelected);
		// The limit is 2 and old is already chosen, so clicking young fills the limit and clicking
		// mid is refused with the toast. The result keeps the default first, then the new pick.
		grid.getChildAt(1).performClick();
		grid.getChildAt(2).performClick();
		assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
		Screens.click(selector, R.id.commit);
		assertEquals(List.of(old, young), result(selector));
	}

	@Test
	public void folderListNarrowsTheGrid() throws Exception {
		image("Pictures", 1000);
		String photo = image("DCIM/Camera", 2000);
		Activity selector = selector(false, 9);
		Screens.click(selector, R.id.category_btn);
		AlertDialog folders = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, folders.getListView().getCount()); // all images, Camera, Pictures
		// Item 1 picks the Camera folder. Because show_camera is false, the grid shrinks to that
		// folder's one photo, and the folder name becomes the button text.
		folders.getListView().performItemClick(null, 1, 1);
		GridView grid = grid(selector, R.id.grid, 1);
		assertEquals(photo, ((ImageDetail) grid.getAdapter().getItem(0)).path);
		assertEquals("Camera", ((Button) selector.findViewById(R.id.category_btn)).getText().toString());
	}

	@Test
	public void cameraCellTakesAPhotoThatComesBackAsTheResult() throws Exception {
		// For an app that targets less than 30, Android turns a file: camera output into a content:
		// one through the media scanner, which Robolectric's media store lacks
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 30;
		Activity selector = selector(true, 9);
		// With the camera on and no images, the only cell is the camera. Clicking it starts
		// ACTION_IMAGE_CAPTURE for a result with an EXTRA_OUTPUT uri, and RESULT_OK with no data
		// makes that uri's path the only result.
		grid(selector, R.id.grid, 1).performItemClick(null, 0, 0);
		Intent camera = shadowOf(selector).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(selector).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(List.of(output.getPath()), result(selector));
	}

	@Test
	public void signScreenPreviewsAPictureAndKeepsTheCheckedOnes() throws Exception {
		String old = image("Pictures", 1000), young = image("Pictures", 2000);
		Activity sign = open(SignforActivity.class, "data", "WX10003");
		// After two picks the grid holds three cells: the two pictures and the add cell.
		choose(sign, 0, 2);
		GridView grid = grid(sign, R.id.gridview, 3);
		ImageView first = grid.getChildAt(0).findViewById(R.id.item_grid_image);
		// The first thumbnail must finish loading before tapping it opens the preview.
		Screens.waitFor(() -> first.getDrawable() != null);
		grid.performItemClick(null, 0, 0);
		Activity preview = Screens.next(sign);
		// The checkbox drops the first preview page's picture, so after sure the grid falls to two
		// cells. The selector listed young before old, so old is the picture that is left and
		// uploaded.
		Screens.click(preview, R.id.checkbox);
		ViewPager pager = preview.findViewById(R.id.jazzy_pager);
		// A fake drag of -100 px turns the first page only partway, leaving its rotationY strictly
		// between 0 and -90 degrees.
		pager.beginFakeDrag();
		pager.fakeDragBy(-100);
		float turned = pager.getChildAt(0).getRotationY();
		assertTrue(turned < 0 && turned > -90);
		Screens.click(preview, R.id.sure);
		Screens.returnResult(preview, sign);
		grid(sign, R.id.gridview, 2);
		Screens.click(sign, R.id.post);
		Screens.waitFor(sign::isFinishing);
		// The backend serves the first picture it received at /pictures/0, and its bytes must
		// equal the file that was left.
		URL sent = new URL(System.getProperty("wuxi.server") + "/pictures/0");
		assertArrayEquals(Files.readAllBytes(new File(old).toPath()), sent.openStream().readAllBytes());
	}

	@Test
	public void finishedTaskSendsOnlyTheNewPicturesAndReopensWithThem() throws Exception {
		image("Pictures", 1000);
		image("Pictures", 2000);
		Activity info = open(AccomplishedInfoActivity.class, "expressNo", "TH2109");
		choose(info, 0, 2);
		Screens.click(info, R.id.post);
		Screens.waitForToast("上传成功");
		// The screen is reopened for the same task so that it loads the pictures the server now
		// holds.
		Activity again = open(AccomplishedInfoActivity.class, "expressNo", "TH2109");
		GridView grid = grid(again, R.id.gridview, 2);
		ImageView first = grid.getChildAt(0).findViewById(R.id.item_grid_image);
		Screens.waitFor(() -> first.getDrawable() != null);
		grid.performItemClick(null, 0, 0);
		ViewPager pager = Screens.next(again).findViewById(R.id.jazzy_pager);
		Screens.waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		// Clearing the toasts stops the first upload's "上传成功" from satisfying the wait after the
		// second post.
		ShadowToast.reset();
		Screens.click(again, R.id.post);
		Screens.waitForToast("上传成功");
		// The third opening shows the same two cells as before the second post, so posting with
		// only the pictures already held adds none.
		grid(open(AccomplishedInfoActivity.class, "expressNo", "TH2109"), R.id.gridview, 2);
	}

	@Test
	public void taskHoldingMoreThanTwoPicturesStillPosts() throws Exception {
		image("Pictures", 1000);
		image("Pictures", 2000);
		Activity info = open(AccomplishedInfoActivity.class, "expressNo", "TH2109");
		choose(info, 0, 2);
		Screens.click(info, R.id.post); // twice: the screen sends its pictures again
		Screens.click(info, R.id.post);
		Activity again = open(AccomplishedInfoActivity.class, "expressNo", "TH2109");
		// After the double post the server holds enough pictures for five cells, and a post from
		// the reopened screen must still succeed.
		grid(again, R.id.gridview, 5);
		ShadowToast.reset();
		Screens.click(again, R.id.post);
		Screens.waitForToast("上传成功");
	}

	@Test
	public void missingFileFailsTheUpload() throws Exception {
		// The media entry remains but its file is gone, so the selector still offers the picture
		// and only the upload fails.
		new File(image("Pictures", 1000)).delete();
		Activity info = open(AccomplishedInfoActivity.class, "expressNo", "TH2109");
		choose(info, 0, 1);
		Screens.click(info, R.id.post);
		Screens.waitForToast("上传失败");
	}
}
