/*
 * Shows the image at the file path given in the "imgPath" intent extra across the screen, and
 * closes when the image is tapped.
 */
package com.vellarel.travelness_travel_diary.utils;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.BitmapLoader;

import com.vellarel.travelness_travel_diary.R;

public class FullscreenImageActivity extends AppCompatActivity
{
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.fullscreen_img);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics (metrics);
		// The load size limit is twice the larger screen side; for example, on a 1080×2340 screen
		// it is 4680.
		int maxWidth = Math.max (metrics.widthPixels, metrics.heightPixels) * 2;

		// The launching intent has to carry extras with the imgPath string.
		String imgPath = getIntent().getExtras().getString ("imgPath");
		ImageView imageView = (ImageView) findViewById (R.id.fullscreen_img);
		imageView.setImageBitmap (BitmapLoader.loadFileBitmap (FullscreenImageActivity.this, imgPath, maxWidth, true, false, false).bitmap);

		imageView.setOnClickListener (new View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				FullscreenImageActivity.this.finish();
			}
		});
	}
}
