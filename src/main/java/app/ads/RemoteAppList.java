/*
 * Loads a list of promoted apps from a remote endpoint on a background thread started by the
 * constructor, downloads each app's image, then hands the entries out one by one through next. The
 * first line of the response is split on ';' into records and each record on '@' into fields;
 * records with fewer than five fields are dropped. Until the fetch finishes, or if it fails, items
 * stays null and next returns null.
 */
package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class RemoteAppList implements AdSource
{
	private final String listUrl = "http://apps.example/apps_new/get_native_list.php"; 
	private final String imageUrlPrefix = "http://apps.example/apps_new/get_app_image.php?name="; 

	private AppInfo[] items;
	/**
	 * Sent as the cnt query parameter; the constructor replaces this default of 3.
	 */
	private int count = 3;
	private int loadIndex = 0;
	private int cursor = 0;
	private Context context = null;
	private String requestUrl;

	public RemoteAppList(Context context, int count) {
		this.context = context;
		this.count = count;
		requestUrl = listUrl+"?app_id=YOUR_LIST_APP_ID&cnt="+this.count;
		Log.v("tag", requestUrl);
		this.start();
	}
	
	private Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;

		try {
			URL aURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private void parseList(String list) {
		this.loadIndex = 0;
		this.cursor = 0;
		// Example: "a@b@c@d@e;x@y" gives two records; the second has only two fields and is
		// skipped, so items ends up with one entry.
		String[] apps = list.split(";");
		Log.v("tag", list);
		AppInfo[] loaded = new AppInfo[apps.length];
		for (int i = 0; i < apps.length; i++) {
			String[] fields = apps[i].split("@");
			if (fields.length < 5) {
				continue;
			}
			// fields are separated by '@'; field 2 is the image name
			RemoteAppEntry ae = new RemoteAppEntry(this.context, fields[1], fields[0], fields[3], fields[4], this.imageUrlPrefix + fields[2]);
			// Images are fetched synchronously here, which is why parseList runs on the worker
			// thread.
			ae.setBitmap(downloadBitmap(ae.getImageUrl()));
			loaded[this.loadIndex++] = ae;
		}
		// loadIndex counts only the kept records, so the copy trims the slots left null by skipped
		// ones.
		this.items = Arrays.copyOf(loaded, this.loadIndex);
	}
	
	private void fetchList() {
		try {
			URL aURL = new URL(requestUrl);
			HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
			conn.setConnectTimeout(2000);
			// Only the first line is read, decoded as windows-1251; if the body is empty the line
			// is null, parseList throws on split, and the catch below leaves items as it was.
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "windows-1251"));
			String line = in.readLine();
			in.close();		
			parseList(line);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetchList();
			}
		}).start();
	}
	
	@Override
	public AppInfo next() {

		AppInfo ret = null;
		if (this.items != null) {
			// Past the end the cursor rewinds to 0 and this call returns null; with two items the
			// calls yield item 0, item 1, null, item 0 and so on.
			if (this.cursor >= this.items.length) {
				this.cursor = 0;
			}
			else {
				ret = this.items[this.cursor++];
			}
		}
		return ret;
	}

}
