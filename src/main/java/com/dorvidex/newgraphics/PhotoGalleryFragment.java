package com.dorvidex.newgraphics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.dorvidex.customclass.A5FirebaseMessagingService;
import com.dorvidex.customclass.DatabaseConnector;
import com.dorvidex.models.PhotoItem;

/**
 * Shows the photo that it is handed in the extra "photoItem", fetched by its name from the
 * application server.
 */
public class PhotoGalleryFragment extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		setContentView(imageView);
		PhotoItem photoItem = (PhotoItem) getIntent().getSerializableExtra("photoItem");
		// The download blocks, so it runs off the main thread.
		new Thread(() -> {
			Bitmap bitmap = A5FirebaseMessagingService.getBitmapFromURL(DatabaseConnector.ServerURL + photoItem.imageName);
			runOnUiThread(() -> imageView.setImageBitmap(bitmap));
		}).start();
	}
}
