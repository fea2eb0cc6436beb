// Stand-in for Fillr's toolbar above the keyboard: a plain, empty view.
package com.quatalor.browsersdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FillrToolbarView extends View {

    public FillrToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
