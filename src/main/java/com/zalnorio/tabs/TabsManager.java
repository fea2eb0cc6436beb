/*
 * Keeps the app's tab list in one static ArrayList shared by every caller, and provides lookups by
 * webview id, current-tab tracking, preview image storage and persistence. Preview bitmaps are
 * written as JPEG files named by webview id in an app-private directory, and each Tab keeps only
 * that file's path. saveTabsToPreferences stores the list as JSON in shared preferences, and
 * deleteAllTabs clears that entry and the image files. Only getTabs and addTab create the list
 * lazily; the other methods iterate it directly and need one of those, or setTabs with a non-null
 * list, to have run first.
 */
package com.zalnorio.tabs;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class TabsManager {
    private static String TAG = "TabsManager";
    private static ArrayList<Tab> tabsArray;


    public static ArrayList<Tab> getTabs(){
        if (tabsArray == null) {
           tabsArray = new ArrayList();
        }
         return  tabsArray;
    }

    public static void setTabs(ArrayList<Tab> tabs) {
        tabsArray = tabs;
    }

    /**
     * Clears the flag on every tab, then sets it on the argument, which is not checked against the
     * list.
     */
    public static void setCurrentTab(Tab tab) {
        for (Tab tabTemp : tabsArray) {
            if (tabTemp.isCurrent()) {
                tabTemp.setCurrent(false);
            }
        }

        tab.setCurrent(true);

    };

    /**
     * Each tab whose id matches is set current and all others are cleared; an id with no match
     * leaves no tab current, and duplicate ids leave several.
     */
    public static void setCurrentTabFromId(int id) {
        for (Tab tabTemp : tabsArray) {

            if (tabTemp.getWebViewId() == id) {
                tabTemp.setCurrent(true);
            } else {
                tabTemp.setCurrent(false);
            }
        }

    };

    /**
     * Returns the first tab flagged current; if none is flagged, it marks and returns the last
     * tab, so three unflagged tabs make the third current. An empty list returns null.
     */
    public static Tab getCurrentTab() {
        Tab currentTab = null;
        for (Tab tabTemp : tabsArray) {
            if (tabTemp.isCurrent()) {
                currentTab = tabTemp;
                break;
            }
        }

        if (currentTab == null) {
            if (tabsArray.size() > 0) {
                currentTab = tabsArray.get(tabsArray.size() - 1);
                currentTab.setCurrent(true);
            }
        }

        return currentTab;
    };

    /**
     * Returns the first tab with the given webview id, or null when none matches.
     */
    public static Tab getTabById(int tabId) {
        Tab currentTab = null;
        for (Tab tabTemp : tabsArray ) {
            if ( tabTemp.getWebViewId() == tabId) {
                currentTab = tabTemp;
                break;
            }
        }

        return currentTab;
    }
    public static  void addTab(Context context, String title, String url, boolean isCurrent, Bitmap previewImage, int
            webViewId){

        if (tabsArray == null) {
            tabsArray = new ArrayList();
        }

        // Existing tabs lose the flag even when isCurrent is false; then no tab is current until
        // getCurrentTab falls back to the last one, which is this new tab.
        for (Tab tabTemp : tabsArray) {
            if (tabTemp.isCurrent()) {
                tabTemp.setCurrent(false);
            }
        }


        if (previewImage != null) {
            // Writes previewImage_<webViewId>.jpg and stores the file's absolute path on the new
            // tab.
            String previewImagePath = saveImageToInternalStorage(context, previewImage, webViewId);

            tabsArray.add(new Tab(title,previewImagePath,url,isCurrent,webViewId));
        } else {
            tabsArray.add(new Tab(title,null,url,isCurrent,webViewId));
        }



    }

    public static void setPreviewImageToTab(Context context, Bitmap previewImage, int webViewId) {
        // With no break, every tab with this id gets the image; the file name depends only on the
        // id, so each gets the same path and the file is rewritten once per match.
        for (Tab tabTemp : tabsArray) {
            if ( tabTemp.getWebViewId() == webViewId) {
                String previewImagePath = saveImageToInternalStorage(context, previewImage, webViewId);
                tabTemp.setPreviewImagePath(previewImagePath);
            }
        }

    }


    /**
     * A null title, url or image leaves that field unchanged; only the first tab with the id is
     * updated.
     */
    public static void updateTabContent(Context context, String title, String url, Bitmap previewImage, int webViewId) {
        for (Tab tabTemp : tabsArray) {

            if ( tabTemp.getWebViewId() == webViewId) {

                if (title != null ) {
                    tabTemp.setTitle(title);
                }

                if (url != null ) {
                    tabTemp.setUrl(url);
                }

                if (previewImage != null) {
                    String previewImagePath = saveImageToInternalStorage(context,previewImage,webViewId);
                    tabTemp.setPreviewImagePath(previewImagePath);
                }

                break;
            }

        }
    }

    public static void deleteTab(Context context, Tab tab) {

        // A null path or a failed delete only skips the log line; the tab is removed either way.
        if (deleteImageFromInternalStorage(context, tab.getPreviewImagePath())) {
            Log.i(TAG, "deleteImageFromInternalStorage Image deleted: " + tab.getPreviewImagePath());
        }

        // ArrayList.remove(Object) removes the first element equal to tab under Tab's equals.
        tabsArray.remove(tab);
    }

    private static String saveImageToInternalStorage(Context context,Bitmap bitmapImage, int webViewId){
        // Create imageDir
        String imageName = "previewImage_" + webViewId + ".jpg";
        // getDir creates the app-private tabspreviews directory if it does not exist yet.
        File directory = new ContextWrapper(context.getApplicationContext()).getDir("tabspreviews", Context.MODE_PRIVATE);
        File imagePath=new File(directory,imageName);
        // There is one file per webview id, so saving again for the same id replaces the earlier
        // preview.
        if (imagePath.exists()) {
            Log.i(TAG, "saveImageToInternalStorage Exist: " + imagePath);
            if (deleteImageFromInternalStorage(context,directory + "/" + imageName)) {
                Log.i(TAG, "deleteImageFromInternalStorage saveImageToInternalStorage: " + imagePath);
            }

        }
        try{


            FileOutputStream fos = new FileOutputStream(imagePath, false);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            fos.close();

            Log.i(TAG,"saveImageToInternalStorage Saved" + imagePath);
        }catch(Exception e){
            Log.i(TAG,"saveImageToInternalStorage Exception" + imagePath);
            e.printStackTrace();
        }

        // The path is returned even when writing failed, so callers store it either way.
        return imagePath.getAbsolutePath();
    }

    public static boolean deleteImageFromInternalStorage(Context context, String imagePath){
        boolean success = false;


        // A null path returns false without touching the filesystem; File.delete also returns
        // false when the file is absent.
        if (imagePath != null ) {
            File file = new File(imagePath);
            // Deletes a file that is described by this file. Directories must be empty before they will be deleted.
            success = file.delete();
        }

        return success;
    }

    public static void deleteAllTabs(Context context) {
        // Only the files are deleted here; tabsArray keeps its entries and their paths.
        for (Tab tabTemp : tabsArray) {
            deleteImageFromInternalStorage(context, tabTemp.getPreviewImagePath());
        }

        SharedPreferences prefs = context.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Putting null for a key removes it from the preferences, and commit writes synchronously
        // before returning.
        editor.putString("TabsArray", null);
        editor.commit();

    };

    public static void saveTabsToPreferences(Context context){
        SharedPreferences prefs = context.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        try {
            // Gson serializes the whole list into a JSON array under the key deleteAllTabs clears;
            // if this throws, the key is not touched and the commit below writes nothing new.
            editor.putString("TabsArray", new Gson().toJson(tabsArray));
            Log.i(TAG, "saveTabsToPreferences: " + tabsArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    public static boolean isUrlInTabsArray(Context context, String websiteUrl) {
        boolean result = false;
        for (Tab tabTemp : tabsArray ) {
            // Case-insensitive substring test: a tab URL containing "NEWS" matches the argument
            // "news". Each tab's URL and the argument must be non-null.
            if ( tabTemp.getUrl().toLowerCase().contains(websiteUrl.toLowerCase()) ) {
                result = true;
                break;
            }
        }
        return result;
    }
}
