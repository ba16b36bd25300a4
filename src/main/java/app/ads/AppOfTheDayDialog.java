/*
 * Builds and shows a dialog without a title that promotes one AppInfo: its bitmap in a square one
 * third of the screen height, plus name, category and description. Tapping the download button,
 * the image or the name calls the app's onClick and closes the dialog, while cancel only closes
 * it. onShown is reported right after the dialog is shown.
 */
package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import start.flat.volume.booster.soundy.R;

public class AppOfTheDayDialog
{
    public static void show(Activity activity, final AppInfo app, Bitmap bitmap)
    {
        // custom dialog
    	final Dialog dialog = new Dialog(activity);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.app_of_the_day);
    	
    	DisplayMetrics metrics = new DisplayMetrics();
    	WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
    	wm.getDefaultDisplay().getMetrics(metrics);

    	// Example: a screen 1920 pixels tall gives a 640 by 640 image area; the width also uses
    	// the height so the image stays square.
    	int imageSize = metrics.heightPixels/3;
    	
    	ImageView image = (ImageView) dialog.findViewById(R.id.appImageView);
        image.setImageBitmap(bitmap);
        // The layout params are changed before dialog.show(), so the new size is in place when the
        // dialog is first laid out.
        image.getLayoutParams().height = imageSize;
        image.getLayoutParams().width = imageSize;
    	((TextView)dialog.findViewById(R.id.appTextView)).setText(app.getName());
    	((TextView)dialog.findViewById(R.id.categoryTextView)).setText(app.getCategory());
    	((TextView)dialog.findViewById(R.id.descriptionTextView)).setText(app.getDescription());
    	
    	Button cancelButton = (Button) dialog.findViewById(R.id.cancelBtn);
    	cancelButton.setOnClickListener(new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			dialog.dismiss();
    		}
    	});

    	// One shared listener makes all three tap targets report the click and close the dialog
    	// the same way.
    	View.OnClickListener onClick = new View.OnClickListener() 
    	{
    		@Override
    		public void onClick(View v) 
    		{
    			app.onClick();
    			dialog.dismiss();
    		}
    	};
    	
    	Button downloadButton = (Button) dialog.findViewById(R.id.downloadBtn);
    	downloadButton.setOnClickListener(onClick);
    	
    	image.setOnClickListener(onClick);

    	TextView textView = (TextView) dialog.findViewById(R.id.appTextView);
    	textView.setOnClickListener(onClick);

    	dialog.show();
    	// Called after show() so the shown event is reported only once the dialog has been asked
    	// to display.
    	app.onShown();
    }
}
