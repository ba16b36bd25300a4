package app.ads;

import android.content.Context;

/**
 * An app of the remote app list.
 */
public class RemoteAppEntry extends AppInfo {

	public RemoteAppEntry(Context context, String name, String packageName, String category, String description, String imageUrl) {
		super(context, name, packageName, category, description, imageUrl);
	}
}
