/*
 * Chooses and prepares the folder where downloaded files are saved. There are three candidates:
 * the app's files directory, a "downloadmanager" folder on mounted primary external storage, and,
 * on devices whose build strings contain "samsung", one under its external_sd directory. Each
 * getter creates the folder and a .nomedia file as a side effect. getCurrentStorageFolder maps the
 * stored option code to one of these and falls back to the internal folder when a card folder is
 * null.
 */
package com.zalnorio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.zalnorio.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Storage
{
	public static final String SONY = "sony";
	public static final String HTC = "htc";
	public static final String MOTOROLA ="motorola";
	public static final String LG = "lg";
	public static final String SAMSUNG = "samsung";
	public static final String TAG = Storage.class.getName();
	public static final String DOWNLOAD_FOLDER_NAME = "downloadmanager";
	public static final String NOMEDIA_NAME = ".nomedia";


	/**
	 * Labels come in the order internal, primary, secondary, and missing locations are left out.
	 * The array length is therefore 1 to 3, and a label's index equals its option code only while
	 * no earlier entry was dropped. Checking availability creates folders on disk.
	 */
	public static String[] getStorageOptions(Context ctx)
	{

		ArrayList<String> options = new ArrayList<String>();
		options.add(ctx.getResources().getString(R.string.storage_internal_app));
		if(getSDStorageFolder() != null)
		{
			options.add(ctx.getResources().getString(R.string.storage_internal_sd));
		}
		if(getExternalSDStorageFolder() != null)
		{
			options.add(ctx.getResources().getString(R.string.storage_external_sd));
		}
		return options.toArray(new String[options.size()]);
	}

	/**
	 * Should always return a valid folder
	 */
	public static File getInternalStorageFolder(Context ctx)
	{
		// The .nomedia result is ignored here, unlike for the primary card.
		File folder =  ctx.getFilesDir();
		setNoMedia(folder);
		return folder;
	}

	public static File getSDStorageFolder()
	{
		File folder = getStorageFolder(getInternalSD());
		// A folder where .nomedia cannot be created counts as unavailable, so callers fall back to
		// internal storage.
		if(!setNoMedia(folder)){
			folder = null;
		}
		return folder;
	}

	public static File getExternalSDStorageFolder(){
		File folder = getStorageFolder(getExternalSD());
		setNoMedia(folder);
		return folder;
	}

	public static File getCurrentStorageFolder(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PreferencesConstants.PREFRENCES_NAME, Context.MODE_PRIVATE);

		// With no stored choice, the primary SD card is used. If the chosen card is missing,
		// internal storage is used instead.
		int storage = prefs.getInt(PreferencesConstants.STORAGE_OPTION_PREFRENCES_NAME,
				PreferencesConstants.PRIMARY_SDCARD_STORAGE_OPTION);
		File folder = null;
		// The fallbacks mean this never returns null, as long as getFilesDir does not.
		switch (storage)
		{
		case PreferencesConstants.INTERNAL_PHONE_STORAGE_OPTION:
			folder = getInternalStorageFolder(context);
			break;
		case PreferencesConstants.PRIMARY_SDCARD_STORAGE_OPTION:
			folder = getSDStorageFolder();
			if(folder == null)
			{
				folder = getInternalStorageFolder(context);
			}
			break;

		case PreferencesConstants.SECONDARY_SDCARD_STORAGE_OPTION:
			folder = getExternalSDStorageFolder();
			if(folder == null)
			{
				folder = getInternalStorageFolder(context);
			}
			break;
		default:
			folder = getInternalStorageFolder(context);
		}
		return folder;
	}

	/**
	 * Should always return a valid folder
	 */
	public static File getTempFolder(Context context)
	{
		// The mkdir result is not checked, so the returned File may not exist if creation failed.
		File temp = new File(getCurrentStorageFolder(context).getPath() + File.separator + "temp");
		if (!temp.exists())
		{
			temp.mkdir();
		}
		return temp;

	}

	public static File getExternalSD(){
		File sdFile = null;
		if (isSamsung())
		{
			// Points at external_sd inside the primary external storage directory. Devices not
			// matched as Samsung always get null, and so does a path that does not exist.
			sdFile = new File("/" + getInternalSD() + "/external_sd/");
		}
		if (sdFile != null)
		{
			if (!sdFile.exists())
			{
				sdFile = null;
			}
		}
		else
		{
			sdFile = null;
		}
		
		return sdFile;
	}
	
	public static String getDevice()
	{
		return Build.DEVICE;
	}

	public static String getManufacturer()
	{
		return Build.MANUFACTURER;
	}

	/**
	 * Bytes free = available blocks × block size, multiplied as longs. For example, 1000 blocks of
	 * 4096 bytes gives 4096000.
	 */
	public static long getFreeSpace(File path){
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		return availableBlocks*blockSize;

	}
	
	
	
	/**
	 * Same test as isInternalMounted: only MEDIA_MOUNTED counts; read-only and every other state
	 * return false.
	 */
	public static boolean isSDWritable()
	{
	     boolean bReturn = false;
	     String state = Environment.getExternalStorageState();
	     // Only mounted storage is writable.
	     if (Environment.MEDIA_MOUNTED.equals(state))
	     {
	    	 bReturn = true;
         }
         else
         {
             bReturn = false;
         }
         return bReturn;
	}

	/**
	 * Returns true when .nomedia already exists or was just created; returns false for a null
	 * folder or when creation throws IOException.
	 */
	private static boolean setNoMedia(File folder)
	{
		boolean created = false;
		if(folder != null){
			// a .nomedia file keeps media scanners out of the folder
			File nomedia = new File(folder.getAbsoluteFile() + File.separator + NOMEDIA_NAME);
			if(!nomedia.exists())
			{
				try
				{
					nomedia.createNewFile();
					created = true;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				created = true;
			}
		}
		return created;
	}

	/**
	 * 
	 * @param SDCardLocation is the location of the SDCard, may be null
	 * 
	 * @return Returns null if SDCard is not available
	 */
	private static File getStorageFolder(File SDCardLocation)
	{
		File storageFolder = null;
		if(SDCardLocation == null){
			storageFolder = null;
		}
		else{
			// Builds "<card path>/downloadmanager". A failed mkdir still returns the File, and
			// getSDStorageFolder then rejects it when .nomedia cannot be made.
			String storageFolderPath =	String.format("%s/%s",
									SDCardLocation.getAbsolutePath(),
									DOWNLOAD_FOLDER_NAME);
			storageFolder = new File(storageFolderPath);

			if(!storageFolder.exists()){
				storageFolder.mkdir();
			}
		}

		return storageFolder;
	}
	private static File getInternalSD(){
		// Primary external storage is offered only while mounted; otherwise callers get null.
		return (isInternalMounted() ? Environment.getExternalStorageDirectory() : null);
	}
	private static boolean isInternalMounted(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	private static boolean isSamsung(){
		return containsManufacturerString(SAMSUNG);
	}
	private static boolean isLG(){
		return containsManufacturerString(LG);
	}
	private static boolean isMotorola(){
		return containsManufacturerString(MOTOROLA);
	}
	private static boolean isSony(){
		return containsManufacturerString(SONY);
	}
	private static boolean isHTC(){
		return containsManufacturerString(HTC);
	}

	/**
	 * Lowercases both build strings and matches substrings, so a manufacturer of "Samsung" or any
	 * device name containing "samsung" counts.
	 */
	private static boolean containsManufacturerString(String manu){
		return 
				Build.DEVICE.toLowerCase().contains(manu) 
				|| Build.MANUFACTURER.toLowerCase().contains(manu);
	}

}
