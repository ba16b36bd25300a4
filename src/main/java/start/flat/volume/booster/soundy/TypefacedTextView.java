package start.flat.volume.booster.soundy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that loads its typeface from an asset path declared in XML.
 */
public class TypefacedTextView extends TextView {

	public TypefacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is skipped in the layout editor preview.
		if (!isInEditMode()) {
			TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.TypefacedTextView);
	
			// Without the typeface attribute the default typeface stays.
			String font = array.getString(R.styleable.TypefacedTextView_typeface);
			array.recycle();
			if (font != null) {
				Typeface typeface =Typeface.createFromAsset(context.getAssets(), font);
				setTypeface(typeface);
			}
		}
	}
}
