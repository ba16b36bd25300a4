// Stand-in for the StartApp ad network's Ad, handed to an AdEventListener.
package com.startapp.android.publish;

public interface Ad {
}
