/*
 * Produces Bitmap previews for video, image and mp3 files. Video frames come from ThumbnailUtils,
 * with a bundled default icon on older platforms or when that call throws. Images are scaled so
 * their shorter side equals maxSize and are then cut to a centered maxSize square. Audio uses
 * ID3v2 album art, scaled to a density-based square, and returns null whenever anything fails.
 */
package com.zalnorio.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;
import com.elrilor.graphics.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ThumbnailGenerator
{
	public static int CENTER_CROPPED = 0;
	public static int CENTER_SCALED = 1;
	
	@SuppressLint("NewApi") 
	public static Bitmap getVideoThumbnail(String filePath, int maxPixels)
	{
		Log.i("ThumbnailGenerator", "getVideoThumbnail");
        Bitmap bitmap = null;

		// Exceptions are swallowed, so a missing or unreadable file still goes on to the thumbnail
		// step.
		try {
        	FileInputStream inputStream = new FileInputStream(new File(filePath));
        	inputStream.getFD();
        	inputStream.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            try {
                // Only an exception triggers the default icon; a null result from this call is
                // returned as null.
                bitmap = ThumbnailUtils.createVideoThumbnail(filePath, Thumbnails.MINI_KIND);
            }
            catch(Exception e) {
                e.printStackTrace();
                bitmap = BitmapFactory.decodeResource(DMApplication.getApplication().getApplicationContext().getResources(), R.drawable.collection_default_icon_video);
            }
        }
        else
        {
            bitmap = BitmapFactory.decodeResource(DMApplication.getApplication().getApplicationContext().getResources(), R.drawable.collection_default_icon_video);

        }
 
        return bitmap;
	}
	
	public static Bitmap getImageThumbnail(String path, int maxSize)
	{
		// A null from the sampled decode passes through the overload below as null.
		return getImageThumbnail(ImageLoader.decodeSampledBitmapFromStorage(path, maxSize, maxSize), maxSize);
	}

	public static Bitmap getImageThumbnail(Bitmap bitmap, int maxSize)
	{
		if(bitmap == null)
		{
			return null;
		}
		int bitmapWidth;
	    int bitmapHeight;
	    
	    bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		
		double width;
	    double height;
		
		double proportions = (double)bitmapWidth / (double)bitmapHeight;
		
		// Example: 400×300 with maxSize 100 gives proportions 1.333 and height 100, width 133. The
		// crop then starts at x = 66 − 50 = 16, y = 0 and yields 100×100. A 300×400 image instead
		// gets width 100, height 133 and y = 16. Square images take this first branch.
		if (bitmapWidth <= bitmapHeight) {
		    width = maxSize;
		    height = width / proportions ;
		} else {
		    height = maxSize;
		    width = height * proportions ;
		}

		bitmap = Bitmap.createScaledBitmap(bitmap, (int)width, (int)height, true);
		
		bitmap = Bitmap.createBitmap(
			    bitmap, bitmap.getWidth() / 2 - maxSize / 2, bitmap.getHeight() / 2 - maxSize / 2, maxSize, maxSize);
		
		return bitmap;

	}
	
	
	public static Bitmap getAudioThumbnail(String filePath,int maxSize)
	{
		Bitmap bitmap = null;
		try {
			Mp3File mp3file = new Mp3File(filePath);
			
		    if (mp3file.hasId3v2Tag())
		    {
		      	ID3v2 id3v2Tag = mp3file.getId3v2Tag();
 		      	
			      	// thumbnail data byte array
 			    byte[] imageData = id3v2Tag.getAlbumImage();
		    	if(imageData != null)
		    	{
		    	    Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		    	    // Divides the density by 160 to get a scale factor: if getScreenDensity
		    	    // returns 320, density is 2.0 and the side is 120 px.
		    	    float density = DMApplication.getScreenDensity() / 160f;
		    	    
		    	    int size = (int)(60 * density);

		    	    // Forces a square without keeping the aspect ratio, and without filtering.
		    	    bitmap = Bitmap.createScaledBitmap(bmp, size, size, false);
 		    	}
 	    	}
		} catch (Exception e) {

		}
		return bitmap;
	}
}
