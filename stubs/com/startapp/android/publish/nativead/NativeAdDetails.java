// Stand-in for one of the StartApp ad network's native ads: the app it offers. A click opens the app's store
// listing; an impression is only logged.
package com.startapp.android.publish.nativead;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

public class NativeAdDetails {
	private final String title, packageName, category, description, imageUrl;
	private final Bitmap imageBitmap;

	public NativeAdDetails(String title, String packageName, String category, String description,
			String imageUrl, Bitmap imageBitmap) {
		this.title = title;
		this.packageName = packageName;
		this.category = category;
		this.description = description;
		this.imageUrl = imageUrl;
		this.imageBitmap = imageBitmap;
	}

	public String getTitle() { return title; }
	public String getPackageName() { return packageName; }
	public String getCategory() { return category; }
	public String getDescription() { return description; }
	public String getImageUrl() { return imageUrl; }
	public Bitmap getImageBitmap() { return imageBitmap; }

	public void sendClick(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	public void sendImpression(Context context) {
		Log.i("StartAppNativeAd", "impression " + packageName);
	}
}
