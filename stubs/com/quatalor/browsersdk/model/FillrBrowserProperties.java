// Stand-in for Fillr's FillrBrowserProperties: the browser's name, description and icon shown by Fillr.
package com.quatalor.browsersdk.model;

public class FillrBrowserProperties {

    public FillrBrowserProperties(String browserName, String browserDescription, int iconResId) {
    }
}
