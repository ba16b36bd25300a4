package app.ads;

import android.content.Context;

import com.startapp.android.publish.nativead.NativeAdDetails;

/**
 * An app of a native ad; the click and the impression are reported to the ad network.
 */
public class NativeAppEntry extends AppInfo {

	private NativeAdDetails details;

	public NativeAppEntry(Context context, NativeAdDetails details) {
		super(context, details.getTitle(), details.getPackageName(), details.getCategory(), details.getDescription(), details.getImageUrl());
		this.details = details;
		setBitmap(details.getImageBitmap());
	}

	@Override
	public void onClick() {
		details.sendClick(context);
	}

	@Override
	public void onShown() {
		details.sendImpression(context);
	}
}
