// Stand-in for MoPub's MediaLayout, the video area of a native-ad layout: an empty RelativeLayout.
package com.mopub.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaLayout extends RelativeLayout {

    public MediaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
