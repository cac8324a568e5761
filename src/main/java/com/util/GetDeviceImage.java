/*
 * Lets an Activity fill one fixed jpg file with a gallery pick or a camera shot, then read it
 * back. The constructor creates the cache directory and names the file. showSelectImageAction or
 * SelectImageIntent launches the picker with request code SHOW_PHOTO. After the result comes back,
 * getSelectBitmap or getSelectImageBase64StreamString reads that same file.
 */
package com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.kobjects.base64.Base64;

public class GetDeviceImage {
	/**
	 * 3021 and 3022 only choose the source inside SelectImageIntent; 3023 is the request code the
	 * activity receives back.
	 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int CAMERA_WITH_DATA = 3022;
	public static final int SHOW_PHOTO = 3023;
	public final static String headImagePath = "/sdcard/NaJieCache/handImage/";
	private Activity mActivity;

	private File sdcardTempFile;

	public GetDeviceImage(Activity _activity, String name) {
		this.mActivity = _activity;
		File tempFile = new File(headImagePath);
		if (!tempFile.exists()) {
			tempFile.mkdirs();
		}
		// The same name maps to the same file, so each new pick overwrites the previous image.
		sdcardTempFile = new File(headImagePath, name + ".jpg");
	}

	// 选着照片弹窗
	public void showSelectImageAction() {
		final CharSequence[] items = { "手机相册", "相机拍照" };
		AlertDialog dlg = new AlertDialog.Builder(mActivity).setTitle("选择图片来源")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式，去获取图片
						if (item == 0) {
							SelectImageIntent(PHOTO_PICKED_WITH_DATA);

						} else if (item == 1) {
							SelectImageIntent(CAMERA_WITH_DATA);
						}
					}
				}).create();// 创建AlertDialog的对象
		dlg.show();// 显示Dialog
	}

	public String getSelectImageBase64StreamString() {
		String stringByte = null;
		try {
			FileInputStream input = new FileInputStream(sdcardTempFile);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// Copies the file in 4096-byte chunks until read returns -1. The result is null if the
			// file is missing or unreadable.
			byte[] dataCache = new byte[4096];
			int reCount;
			while (true) {
				reCount = input.read(dataCache);
				if (reCount < 0)
					break;

				output.write(dataCache, 0, reCount);
			}
			input.close();
			stringByte = new String(Base64.encode(output.toByteArray()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringByte;
	}
	
	public Bitmap getSelectBitmap() {
		Bitmap bitmap = null;
		try {
			// decodeFile yields null, not an exception, when the file is absent or is not an
			// image.
			bitmap = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
		} catch (Exception e) {
			new Exception("图片还没有保存到本地");
		}
		return bitmap;
	}

	// 选择相册跳转
	public void SelectImageIntent(int id) {
		Intent intent = null;
		// Any id other than the two constants leaves intent null, and the putExtra below then
		// throws NullPointerException.
		if (id == PHOTO_PICKED_WITH_DATA) {
			intent = new Intent("android.intent.action.PICK");
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		} else if (id == CAMERA_WITH_DATA) { // 调用相机拍照
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		}
		// EXTRA_OUTPUT tells the picker to write into the temp file; the extras ask for a square
		// 1:1 crop scaled to 120 by 120.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(sdcardTempFile));
		intent.putExtra("crop", "true");// 才能出剪辑的小方框，不然没有剪辑功能，只能选取图片
		intent.putExtra("aspectX", 1);// 放大缩小比例的X
		intent.putExtra("aspectY", 1);// 放大缩小比例的Y
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		mActivity.startActivityForResult(intent, SHOW_PHOTO);
	}
	
}
