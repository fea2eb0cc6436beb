package com.zalnorio.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The address bar's EditText in web_browser.xml. The browser code casts to it and uses only
 * EditText's own members.
 */
public class EditTextBackEvent extends EditText {

    /**
     * Layout inflation calls this two-argument constructor for a view declared in XML.
     */
    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
