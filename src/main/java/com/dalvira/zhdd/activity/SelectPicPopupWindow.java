/*
 * Lets the user take a photo or pick one from the gallery, and returns it as a file URI string in
 * the "image" extra. Both paths end in the same target file: the camera writes there directly
 * through EXTRA_OUTPUT, while a gallery pick is streamed into it by copy. The caller chooses the
 * file with "avatar_path"; without it, picked.png in the cache directory is used.
 */
package com.dalvira.zhdd.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.dalvira.zhdd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：拍照或从相册选取，图片存到 avatar_path，以 image（文件URI）返回
 */
public class SelectPicPopupWindow extends Activity implements View.OnClickListener {
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	/**
	 * Set once in onCreate and used by both request paths and by the returned URI.
	 */
	private File mTarget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_popup);
		String path = getIntent().getStringExtra("avatar_path");
		mTarget = path == null ? new File(getCacheDir(), "picked.png") : new File(path);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTarget));
			startActivityForResult(camera, REQUEST_CAMERA);
			break;
		case R.id.btn_pick_photo:
			Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			gallery.setType("image/*");
			startActivityForResult(gallery, REQUEST_GALLERY);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery leaves this screen open without setting a result.
		if (resultCode != RESULT_OK) {
			return;
		}
		// A gallery result with no URI, or a failed copy, also returns nothing. Camera results
		// need no copy because the camera already wrote the file.
		if (requestCode == REQUEST_GALLERY && (data == null || data.getData() == null || !copy(data.getData()))) {
			return;
		}
		Intent result = new Intent();
		result.putExtra("image", Uri.fromFile(mTarget).toString());
		setResult(RESULT_OK, result);
		finish();
	}

	/** 把选中的图片复制到 avatar_path */
	private boolean copy(Uri source) {
		try {
			// Creates missing parent folders so that opening the output stream does not fail.
			mTarget.getParentFile().mkdirs();
			InputStream in = getContentResolver().openInputStream(source);
			OutputStream out = new FileOutputStream(mTarget);
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			// Any exception, such as an unreadable source, makes copy return false.
			e.printStackTrace();
			return false;
		}
	}
}
