/*
 * Starts the game activity and ties the SDK and its helpers into the activity lifecycle.
 * DeviceInfo, YogrtSdk2 and SDKHelper are set up in onCreate. YogrtSdk2 then follows resume, pause
 * and destroy, and SDKHelper is released first on destroy. The static takePhoto and choosePhoto
 * start camera or gallery activities whose results come back to onActivityResult. A returned
 * picture is copied into the cache directory, and its path goes to the Lua camera callback.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.quadara.yogrt.android.YogrtSdk2;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The game's start: sets up the Java side that the Lua code calls (DeviceInfo, SDKHelper) and the
 * account-and-payment SDK, and hands activity results on to the billing helper.
 */
public class AppActivity extends Cocos2dxActivity {
	/**
	 * Request codes that let onActivityResult tell photo results apart from other results.
	 */
	static final int RC_TAKE_PHOTO = 3001;
	static final int RC_CHOOSE_PHOTO = 3002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceInfo.init(this);
		YogrtSdk2.getInstance().init(this);
		SDKHelper.init(this);
		YogrtSdk2.getInstance().onCreate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		YogrtSdk2.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		YogrtSdk2.getInstance().onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The helpers are released before super.onDestroy, while the activity is still intact.
		SDKHelper.onDestory(this);
		YogrtSdk2.getInstance().onDestroy(this);
		super.onDestroy();
	}

	public static void takePhoto(Cocos2dxActivity activity) {
		// Without an output location, the camera returns only a small thumbnail bitmap in the
		// result's extras, which savePhoto reads.
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), RC_TAKE_PHOTO);
	}

	public static void choosePhoto(Cocos2dxActivity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, RC_CHOOSE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets each result first. A result it handles stops here and never
		// reaches the photo path. While the helper is null, every result goes on.
		if (PayHelper.mHelper != null && PayHelper.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a result without data or an unknown request code sends nothing to Lua.
		if ((requestCode == RC_TAKE_PHOTO || requestCode == RC_CHOOSE_PHOTO) && resultCode == RESULT_OK && data != null) {
			String path = savePhoto(requestCode, data);
			if (path != null) {
				SDKHelper.doCallback(SDKHelper.callback_camera, path, false);
			}
		}
	}

	/** Keeps the picture as a file of the app's and returns its path, or null when there is none. */
	private String savePhoto(int requestCode, Intent data) {
		// Each source has a fixed file name, so every new photo overwrites the previous one of the
		// same kind.
		File file = new File(getCacheDir(), requestCode == RC_TAKE_PHOTO ? "camera.jpg" : "gallery.jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			if (requestCode == RC_TAKE_PHOTO) {
				// The camera thumbnail is read from the extras and compressed to JPEG at quality
				// 90.
				Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
				if (bitmap == null) return null;
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} else {
				// With no picture URI, null is returned, and the empty file opened above stays in
				// the cache.
				if (data.getData() == null) return null;
				try (InputStream in = getContentResolver().openInputStream(data.getData())) {
					byte[] buffer = new byte[8192];
					// Copies the picture in 8 KB chunks until read returns -1 at the end of the
					// stream.
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
				}
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			// Any failure, such as an unreadable content URI, is logged and yields null, so no
			// callback is made.
			Log.e("AppActivity", "photo not kept", e);
			return null;
		}
	}
}
