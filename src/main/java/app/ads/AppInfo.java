package app.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * An app to offer in the App of the Day dialog.
 */
public class AppInfo {

	protected Context context;
	private String name;
	private String packageName;
	private String category;
	private String description;
	private String imageUrl;
	private Bitmap bitmap;

	public AppInfo(Context context, String name, String packageName, String category, String description, String imageUrl) {
		this.context = context;
		this.name = name;
		this.packageName = packageName;
		this.category = category;
		this.description = description;
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getCategory() {
		return category;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	// the user chose the app: open its store listing
	public void onClick() {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	// the dialog showed the app
	public void onShown() {
	}
}
