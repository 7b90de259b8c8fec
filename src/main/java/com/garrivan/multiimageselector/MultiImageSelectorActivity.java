/*
 * Lets the user pick up to a maximum number of device images, or take a new photo, and returns
 * their paths to the caller. onCreate reads the limit and any preselected paths from the intent,
 * wires the buttons and the grid, and then loads every image from the media store, grouped by
 * parent directory. resultList is the one record of the selection. Grid ticks, the preview
 * screen's result and a camera shot all change it, and updateButtons runs after each change to
 * keep the counts right. Finish returns resultList as "select_result" with RESULT_OK, and the
 * title returns RESULT_CANCELED.
 */
package com.garrivan.multiimageselector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansano.wuxi.application.PDAApplication;
import com.lansano.wuxi.baida.R;
import com.garrivan.adapter.ImageGridAdapter;
import com.garrivan.model.FolderDetail;
import com.garrivan.model.ImageDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the device's images.
 */
public class MultiImageSelectorActivity extends Activity {

	/**
	 * Request codes that onActivityResult uses to tell the camera's return apart from the preview
	 * screen's.
	 */
	private static final int REQUEST_CAMERA = 100;
	private static final int REQUEST_PREVIEW = 101;

	/** 最多可选的图片数 */
	private int maxCount;
	/** 已选图片的路径，按选择的先后 */
	private ArrayList<String> resultList = new ArrayList<String>();
	/** 手机里的全部图片，新的在前 */
	private List<ImageDetail> allImages = new ArrayList<ImageDetail>();
	private List<FolderDetail> folders = new ArrayList<FolderDetail>();
	/** 当前文件夹：0 为所有图片，其余为 folders 的下标加一 */
	private int folderIndex = 0;
	private ImageGridAdapter adapter;
	private Button commitButton;
	private Button categoryButton;
	private Button previewButton;
	/** 拍照的存放文件 */
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_images_fragment);
		Intent intent = getIntent();
		// The limit defaults to 9 when the caller sets none. Preselected paths count toward it
		// from the start, so with 9 allowed and 3 given, only 6 more can be ticked.
		maxCount = intent.getIntExtra("max_select_count", 9);
		ArrayList<String> defaultList = intent.getStringArrayListExtra("default_list");
		if (defaultList != null) {
			resultList.addAll(defaultList);
		}

		findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		commitButton = (Button) findViewById(R.id.commit);
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
		categoryButton = (Button) findViewById(R.id.category_btn);
		categoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFolders();
			}
		});
		previewButton = (Button) findViewById(R.id.preview);
		previewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview gets new ImageDetail objects built from the paths alone, in
				// selection order. Its result replaces resultList in onActivityResult.
				ArrayList<ImageDetail> selected = new ArrayList<ImageDetail>();
				for (String path : resultList) {
					selected.add(new ImageDetail(path));
				}
				Intent preview = new Intent(MultiImageSelectorActivity.this, PreviewImageActivity.class);
				preview.putExtra("list", (Serializable) selected);
				startActivityForResult(preview, REQUEST_PREVIEW);
			}
		});

		// The "show_camera" extra decides whether the adapter has a camera cell. The grid's click
		// listener below checks this before treating position 0 as the camera.
		adapter = new ImageGridAdapter(this, intent.getBooleanExtra("show_camera", false));
		adapter.setOnItemSelectedListener(new ImageGridAdapter.ItemSelectedListener() {
			@Override
			public void onItemSelected(ImageDetail imageDetail) {
				// isSelected gives the new state of the tapped image. True appends its path to the
				// end of the selection order, and false removes the first equal path string.
				if (imageDetail.isSelected) {
					resultList.add(imageDetail.path);
				} else {
					resultList.remove(imageDetail.path);
				}
				updateButtons();
			}

			@Override
			public boolean isLimit() {
				// Answers the adapter through reachLimit, which also shows the toast when the
				// selection is full.
				return reachLimit();
			}
		});
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(adapter);
		// 图片格自己处理点击，这里只剩拍照格
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the camera cell only when the adapter shows one. A full selection
				// stops the shot and shows reachLimit's toast instead.
				if (adapter.isShowCamera() && position == 0 && !reachLimit()) {
					takePhoto();
				}
			}
		});
		// loadImages hands the adapter its data, and updateButtons then shows counts that include
		// any preselected paths.
		loadImages();
		updateButtons();
	}

	/**
	 * 读取手机里的图片，按加入时间倒序，并按所在目录分成文件夹
	 */
	private void loadImages() {
		// Columns are later read by index in the order of this projection: 0 is the path, 1 the
		// display name and 2 the date added.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.DATE_ADDED },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves both lists empty, but the adapter is still given them below.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageDetail image = new ImageDetail(cursor.getString(0), cursor.getString(1), cursor.getLong(2));
				allImages.add(image);
				File dir = new File(image.path).getParentFile();
				// A probe folder holding just the path is searched for with indexOf. When it is
				// new it becomes the stored entry, and because rows come newest first, its cover
				// is the newest image in that directory.
				FolderDetail folder = new FolderDetail();
				folder.path = dir.getAbsolutePath();
				int index = folders.indexOf(folder);
				if (index < 0) {
					folder.name = dir.getName();
					folder.cover = image;
					folder.images = new ArrayList<ImageDetail>();
					folders.add(folder);
				} else {
					folder = folders.get(index);
				}
				folder.images.add(image);
			}
			cursor.close();
		}
		adapter.setData(allImages, resultList);
	}

	/**
	 * 已选满时提示，返回 true
	 */
	private boolean reachLimit() {
		// Using >= also reports full when the preselected list is already longer than the limit.
		if (resultList.size() >= maxCount) {
			Toast.makeText(this, getString(R.string.only_choose_num, maxCount), Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	private void updateButtons() {
		// With 3 of 9 chosen this shows "(3/9)" on commit and "(3)" on preview. Preview is
		// disabled with nothing chosen, so the preview screen never opens empty.
		commitButton.setText(getString(R.string.finish) + "(" + resultList.size() + "/" + maxCount + ")");
		previewButton.setText(getString(R.string.preview) + "(" + resultList.size() + ")");
		previewButton.setEnabled(resultList.size() > 0);
	}

	private void commit() {
		Intent data = new Intent();
		data.putStringArrayListExtra("select_result", resultList);
		setResult(RESULT_OK, data);
		finish();
	}

	private void takePhoto() {
		// The shot goes to a new file in the public DCIM directory, named by the current
		// milliseconds. mkdirs makes sure the directory exists before the camera writes there, and
		// cameraFile keeps the path for onActivityResult.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 文件夹列表：第一行为所有图片，选中一行后图片格只显示该文件夹的图片
	 */
	private void showFolders() {
		new AlertDialog.Builder(this).setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// There is one more row than there are folders: row 0 is all images, and row n
				// shows folders.get(n - 1).
				return folders.size() + 1;
			}

			@Override
			public Object getItem(int position) {
				// Null marks row 0, which getView reads as all images.
				return position == 0 ? null : folders.get(position - 1);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated on each call; convertView is not reused.
				View view = getLayoutInflater().inflate(R.layout.multi_images_folder_item, parent, false);
				FolderDetail folder = (FolderDetail) getItem(position);
				List<ImageDetail> images = folder == null ? allImages : folder.images;
				((TextView) view.findViewById(R.id.name)).setText(folder == null ? getString(R.string.folder_all) : folder.name);
				((TextView) view.findViewById(R.id.size)).setText(images.size() + "张");
				if (images.size() > 0) {
					// The first image of the list is used as the cover, which is the newest
					// because of the load order.
					ImageLoader.getInstance().displayImage("file:///" + images.get(0).path,
							(ImageView) view.findViewById(R.id.cover), PDAApplication.getInstance().getDisplayImageOptions());
				}
				// folderIndex uses the same row numbering, so the indicator marks the folder now
				// shown.
				view.findViewById(R.id.indicator).setVisibility(position == folderIndex ? View.VISIBLE : View.INVISIBLE);
				return view;
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which follows the getCount numbering, so 0 is all images and 3 is
				// folders.get(2).
				folderIndex = which;
				if (which == 0) {
					categoryButton.setText(R.string.folder_all);
					adapter.setData(allImages, resultList);
				} else {
					categoryButton.setText(folders.get(which - 1).name);
					adapter.setData(folders.get(which - 1).images, resultList);
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// takePhoto is only reached below the limit, so adding the shot at most fills it. The shot
		// is then returned at once together with the earlier selections.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			// 拍好的照片随已选的一起返回
			resultList.add(cameraFile.getAbsolutePath());
			commit();
		} else if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK) {
			// 预览中仍勾选的即为已选
			resultList.clear();
			for (ImageDetail detail : (List<ImageDetail>) data.getSerializableExtra("list")) {
				resultList.add(detail.path);
			}
			for (ImageDetail image : allImages) {
				image.isSelected = resultList.contains(image.path);
			}
			adapter.notifyDataSetChanged();
			updateButtons();
		}
	}
}
