/*
 * Opens one picture for rotating before it is accepted. When a Uri comes in, the picture's file
 * path and date taken are read from the media store; otherwise the path comes from the "path"
 * extra. The path is put in the result intent before LoadImageTask loads the bitmap, rotateBitmap
 * replaces the shared bitmap field with a rotated copy, and onDestroy recycles whichever bitmap is
 * current.
 */
package com.belbenex.lvke;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;

import com.belbenex.lvke.view.RotateImageView;

public class HandleImageActivity extends BaseActivity {

	ImageButton cancelButton;
	ImageButton okButton;
	ImageButton rotateButton;
	RotateImageView imageView;
	int rotation = 0;
	String dateTaken;
	Bitmap bitmap;

	Intent resultIntent = new Intent();

	String imagePath;

	private View.OnClickListener clickListener = new ImageClickListener(this);

	/**
	 * Builds a new bitmap over the whole image through a rotation matrix; the field then points at
	 * the copy.
	 */
	static void rotateBitmap(HandleImageActivity activity, int degrees) {
		int width = activity.bitmap.getWidth();
		int height = activity.bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		activity.bitmap = Bitmap.createBitmap(activity.bitmap, 0, 0, width, height, matrix, false);
	}

	static void processImage(HandleImageActivity activity) {
		new ProcessImageTask(activity).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handle_image);

		cancelButton = (ImageButton) findViewById(R.id.ib_cancel);
		okButton = (ImageButton) findViewById(R.id.ib_ok);
		rotateButton = (ImageButton) findViewById(R.id.ib_rotate);
		imageView = (RotateImageView) findViewById(R.id.iv_content);

		cancelButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
		rotateButton.setOnClickListener(clickListener);

		Uri data = getIntent().getData();
		if (data != null) {
			String path = data.getPath();
			String[] columns = { MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			// A path containing a colon is read as holding an id after it, so /document/image:42
			// looks up _id 42 among external images; any other Uri is queried directly.
			if (path.contains(":")) {
				String[] ss = path.split(":");
				cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						columns, "_id=?", new String[] { ss[1] }, null);
			} else {
				cursor = getContentResolver().query(data, columns, null, null, null);
			}
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					dateTaken = cursor.getString(0);
					imagePath = cursor.getString(1);
				}
				cursor.close();
			}
		} else {
			imagePath = getIntent().getStringExtra("path");
		}
		// The result carries the path even when it stayed null because the query found nothing.
		resultIntent.putExtra("path", imagePath);
		new LoadImageTask(this).start();
	}

	@Override
	protected void onDestroy() {
		// The drawable is detached before recycling so the view no longer draws the recycled
		// bitmap.
		imageView.setImageDrawable(null);
		if (bitmap != null)
			bitmap.recycle();
		super.onDestroy();
	}
}
