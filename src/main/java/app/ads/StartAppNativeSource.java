/*
 * Wraps StartApp native ads as an AdSource: loadAds requests a batch of adsPerLoad ads with images
 * downloaded automatically, and the listener stores an iterator over the batch it receives. next
 * turns each ad into a NativeAppEntry; once the batch is used up it returns null and requests a
 * new batch, then keeps returning null until the load callback arrives.
 */
package app.ads;

import android.content.Context;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.Iterator;

public class StartAppNativeSource implements AdSource 
{
	
	private int adsPerLoad = 3;
	private int adCount = 0;
	private StartAppNativeAd nativeAd = null;
	private Context context = null;
	
	Iterator<NativeAdDetails> adIterator = null;
	
	public StartAppNativeSource(Context context, int adsPerLoad) {
	    this.context = context;
		this.adsPerLoad = adsPerLoad;
	    this.nativeAd = new StartAppNativeAd(context);
		this.loadAds();
	}

	public void loadAds() {
	    NativeAdPreferences npref = new NativeAdPreferences()
           .setAdsNumber(this.adsPerLoad)
           .setAutoBitmapDownload(true)
           .setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE340X340);
	    
	    AdEventListener listener = new AdEventListener() {        
	        @Override
	        public void onReceiveAd(Ad ad) {
	            adCount = nativeAd.getNumberOfAds();
	            adIterator = nativeAd.getNativeAds().iterator();
	        }
	        @Override
	        public void onFailedToReceiveAd(Ad ad) {
	            // A failed load leaves the iterator null, so next returns null early and no new
	            // request is made until loadAds is called again.
	            adIterator = null;
	        }      
	     };
	    adCount = 0;
	    
	    nativeAd.loadAd(npref, listener); 
	}

	@Override
	public AppInfo next() 
	{
		if (adIterator == null)
			return null;
		
		NativeAppEntry ret;
		if (adIterator.hasNext()) {
			ret = new NativeAppEntry(this.context, adIterator.next());
		}
		else {
			// all loaded ads were used, request a new batch
			ret = null;
			adIterator = null;
			loadAds();
		}
		return ret;		
	}
}
