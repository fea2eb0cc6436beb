/*
 * Collects the key strings used to read settings from a Google Tag Manager container, plus static
 * getters that read a key's value as a boolean, an int or a string. Each getter asks
 * getContainer() for the container on every call, so no container reference is kept here. Which
 * getter fits a key is decided only by the caller; nothing in this class ties a key to a type. The
 * container returned by ContainerSingleton must be available before any getter runs, because each
 * getter calls a method on it straight away.
 */
package com.zalnorio.utils;

import android.util.Log;

import com.google.android.gms.tagmanager.Container;

public class GTMUtils {

	// remember to organize this list by alphabetic order
	public static final String CONTAINER_ID = "GTM-XXXXXX";
	/**
	 * Log tag used by the three typed getters, which log each key together with the value read for
	 * it.
	 */
	public static final String TAG = "GTMUtils";

	/**
	 * Each constant below is the exact key text looked up in the container. The Java name can
	 * change freely, but editing the quoted text changes which container entry is read, so it must
	 * match the container exactly.
	 */
	public static final String BATTERY_NOTIFICATION_CANCELTEXT = "Battery_Notification_CancelText";
	public static final String BATTERY_NOTIFICATION_INSTALLTEXT = "Battery_Notification_InstallText";
	/**
	 * Most feature groups come as a plain isActive key and an isActive_Premium key. These are two
	 * independent container entries, and this class does not choose between them; the caller picks
	 * one.
	 */
	public static final String BATTERY_NOTIFICATION_ISACTIVE = "Battery_Notification_isActive";
	public static final String BATTERY_NOTIFICATION_ISACTIVE_PREMIUM = "Battery_Notification_isActive_Premium";
	/**
	 * Unlike the flag keys, this one and the package name and text keys beside it carry a number
	 * or text rather than a flag. The caller reads it through the matching getter.
	 */
	public static final String BATTERY_NOTIFICATION_LEVEL = "Battery_Notification_Level";
	public static final String BATTERY_NOTIFICATION_PACKAGE_NAME = "Battery_Notification_Package_Name";
	public static final String BATTERY_NOTIFICATION_TEXT = "Battery_Notification_Text";

	public static final String BROWSERBANNER_ISACTIVE = "BrowserBanner_isActive";
	public static final String BROWSERBANNER_ISACTIVE_PREMIUM = "BrowserBanner_isActive_Premium";

	public static final String CASTBOX_AUDIOPLAYERPROMO_ISACTIVE = "Castbox_AudioPlayerPromo_isActive";
	public static final String CASTBOX_AUDIOPLAYERPROMO_ISACTIVE_PREMIUM = "Castbox_AudioPlayerPromo_isActive_Premium";
	public static final String CASTBOX_CASTINGAUDIOPROMO_ISACTIVE = "Castbox_CastingAudioPromo_isActive";
	public static final String CASTBOX_CASTINGAUDIOPROMO_ISACTIVE_PREMIUM = "Castbox_CastingAudioPromo_isActive_Premium";
	public static final String CASTBOX_CASTINGIMAGEPROMO_ISACTIVE = "Castbox_CastingImagePromo_isActive";
	public static final String CASTBOX_CASTINGIMAGEPROMO_ISACTIVE_PREMIUM = "Castbox_CastingImagePromo_isActive_Premium";
	public static final String CASTBOX_CASTINGVIDEOPROMO_ISACTIVE = "Castbox_CastingVideoPromo_isActive";
	public static final String CASTBOX_CASTINGVIDEOPROMO_ISACTIVE_PREMIUM = "Castbox_CastingVideoPromo_isActive_Premium";
	public static final String CASTBOX_IMAGEVIEWERPROMO_ISACTIVE = "Castbox_ImageViewerPromo_isActive";
	public static final String CASTBOX_IMAGEVIEWERPROMO_ISACTIVE_PREMIUM = "Castbox_ImageViewerPromo_isActive_Premium";
	public static final String CASTBOX_VIDEOPLAYERPROMO_ISACTIVE = "Castbox_VideoPlayerPromo_isActive";
	public static final String CASTBOX_VIDEOPLAYERPROMO_ISACTIVE_PREMIUM = "Castbox_VideoPlayerPromo_isActive_Premium";

	public static final String CLEANER_NOTIFICATION_CANCELTEXT = "Cleaner_Notification_CancelText";
	public static final String CLEANER_NOTIFICATION_INSTALLTEXT = "Cleaner_Notification_InstallText";
	public static final String CLEANER_NOTIFICATION_ISACTIVE = "Cleaner_Notification_isActive";
	public static final String CLEANER_NOTIFICATION_ISACTIVE_PREMIUM = "Cleaner_Notification_isActive_Premium";
	public static final String CLEANER_NOTIFICATION_PACKAGE_NAME = "Cleaner_Notification_Package_Name";
	/**
	 * Like the Level key, this is read as a value rather than a flag. If it is read through
	 * getIntValueFromKey, it goes through the double-to-int truncation shown there.
	 */
	public static final String CLEANER_NOTIFICATION_SUCCESSFUL_DOWNLOADS = "Cleaner_Notification_Successful_Downloads";
	public static final String CLEANER_NOTIFICATION_TEXT = "Cleaner_Notification_Text";

	/**
	 * Counter keys such as this one are numeric settings. Read through getIntValueFromKey, they
	 * are truncated from the container's double.
	 */
	public static final String DOWNLOADFILEINTERSTITIAL_COUNTER = "DownloadFileInterstitial_Counter";
	public static final String DOWNLOADFILEINTERSTITIAL_ISACTIVE = "DownloadFileInterstitial_isActive";
	public static final String DOWNLOADFILEINTERSTITIAL_ISACTIVE_PREMIUM = "DownloadFileInterstitial_isActive_Premium";

	/**
	 * How the fixedPositions and repeatPosition values are encoded is up to the code that reads
	 * them. This class only supplies the key text.
	 */
	public static final String DOWNLOADSNATIVEADS_FIXED_POSITIONS = "DownloadsNativeAds_fixedPositions";
	public static final String DOWNLOADSNATIVEADS_ISACTIVE = "DownloadsNativeAds_isActive";
	public static final String DOWNLOADSNATIVEADS_ISACTIVE_PREMIUM = "DownloadsNativeAds_isActive_Premium";
	/**
	 * Minutes value. If it is read through getIntValueFromKey, a fractional number of minutes
	 * loses its fraction.
	 */
	public static final String DOWNLOADSNATIVEADS_MINUTES_TO_REFRESH = "DownloadsNativeAds_minutesToRefresh";
	public static final String DOWNLOADSNATIVEADS_REPEAT_POSITION = "DownloadsNativeAds_repeatPosition";

	public static final String DOWNLOADS_THUMBNAILS_ISACTIVE = "DownloadsThumbnails_isActive";
	public static final String DOWNLOADS_THUMBNAILS_ISACTIVE_PREMIUM = "DownloadsThumbnails_isActive_Premium";

	public static final String EXITDIALOG_APP_ISACTIVE = "ExitDialog_App_isActive";
	public static final String EXITDIALOG_APP_ISACTIVE_PREMIUM = "ExitDialog_App_isActive_Premium";
	public static final String EXITDIALOG_APP_TITLE = "ExitDialog_App_Title";
	public static final String EXITDIALOG_CANCEL = "ExitDialog_Cancel";
	public static final String EXITDIALOG_CLEANER_CANCEL = "ExitDialog_Cleaner_Cancel";
	public static final String EXITDIALOG_CLEANER_DESCRIPTION = "ExitDialog_Cleaner_Description";
	public static final String EXITDIALOG_CLEANER_INSTALL = "ExitDialog_Cleaner_Install";
	public static final String EXITDIALOG_CLEANER_ISACTIVE = "ExitDialog_Cleaner_isActive";
	public static final String EXITDIALOG_CLEANER_ISACTIVE_PREMIUM = "ExitDialog_Cleaner_isActive_Premium";
	public static final String EXITDIALOG_CLEANER_TITLE = "ExitDialog_Cleaner_Title";
	public static final String EXITDIALOG_DESCRIPTION = "ExitDialog_Description";
	public static final String EXITDIALOG_INSTALL = "ExitDialog_Install";

	public static final String FILESBANNER_ISACTIVE = "FilesBanner_isActive";
	public static final String FILESBANNER_ISACTIVE_PREMIUM = "FilesBanner_isActive_Premium";

	public static final String FILESNATIVEADS_ISACTIVE = "FilesNativeAds_isActive";
	public static final String FILESNATIVEADS_ISACTIVE_PREMIUM = "FilesNativeAds_isActive_Premium";

	public static final String FILLR_ISACTIVE = "Fillr_isActive";
	public static final String FILLR_ISACTIVE_PREMIUM = "Fillr_isActive_Premium";

	public static final String HEXLOCK_PASSCODEPROMO_ISACTIVE = "HexLock_PasscodePromo_isActive";
	public static final String HEXLOCK_PASSCODEPROMO_ISACTIVE_PREMIUM = "HexLock_PasscodePromo_isActive_Premium";
	public static final String HEXLOCK_SETTINGSPROMO_ISACTIVE = "HexLock_SettingsPromo_isActive";
	public static final String HEXLOCK_SETTINGSPROMO_ISACTIVE_PREMIUM = "HexLock_SettingsPromo_isActive_Premium";

	public static final String HOMEPAGE_INSTALLEDAPPS = "Homepage_InstalledApps";
	public static final String HOMEPAGE_ISACTIVE = "Homepage_isActive";
	public static final String HOMEPAGE_ISACTIVE_PREMIUM = "Homepage_isActive_Premium";
	public static final String HOMEPAGE_TIMER = "Homepage_Timer";

	public static final String IAP_BROWSERBUTTON_ISACTIVE = "IAP_BrowserButton_isActive";
	public static final String IAP_BROWSERBUTTON_ROCKETVPN_PROMO_ISACTIVE = "IAP_BrowserButton_RocketVPN_Promo_isActive";
	/**
	 * The ifAppInstalled keys are a third entry beside the plain and _Premium ones for the same
	 * promo. Each is looked up separately.
	 */
	public static final String IAP_BROWSERBUTTON_ROCKETVPN_PROMO_ISACTIVE_IFAPPINSTALLED = "IAP_BrowserButton_RocketVPN_Promo_isActive_ifAppInstalled";
	public static final String IAP_BROWSERBUTTON_ROCKETVPN_PROMO_ISACTIVE_PREMIUM = "IAP_BrowserButton_RocketVPN_Promo_isActive_Premium";
	public static final String IAP_BUTTON_ROCKETVPN_DOWNLOADSPROMO_ISACTIVE = "IAP_Button_RocketVPN_DownloadsPromo_isActive";
	public static final String IAP_BUTTON_ROCKETVPN_DOWNLOADSPROMO_ISACTIVE_IFAPPINSTALLED = "IAP_Button_RocketVPN_DownloadsPromo_isActive_ifAppInstalled";
	public static final String IAP_BUTTON_ROCKETVPN_DOWNLOADSPROMO_ISACTIVE_PREMIUM = "IAP_Button_RocketVPN_DownloadsPromo_isActive_Premium";
	public static final String IAP_BUTTON_ROCKETVPN_FILESPROMO_ISACTIVE = "IAP_Button_RocketVPN_FilesPromo_isActive";
	public static final String IAP_BUTTON_ROCKETVPN_FILESPROMO_ISACTIVE_IFAPPINSTALLED = "IAP_Button_RocketVPN_FilesPromo_isActive_ifAppInstalled";
	public static final String IAP_BUTTON_ROCKETVPN_FILESPROMO_ISACTIVE_PREMIUM = "IAP_Button_RocketVPN_FilesPromo_isActive_Premium";
	public static final String IAP_BUTTON_ROCKETVPN_SETTINGSPROMO_ISACTIVE = "IAP_Button_RocketVPN_SettingsPromo_isActive";
	public static final String IAP_BUTTON_ROCKETVPN_SETTINGSPROMO_ISACTIVE_IFAPPINSTALLED = "IAP_Button_RocketVPN_SettingsPromo_isActive_ifAppInstalled";
	public static final String IAP_BUTTON_ROCKETVPN_SETTINGSPROMO_ISACTIVE_PREMIUM = "IAP_Button_RocketVPN_SettingsPromo_isActive_Premium";
	public static final String IAP_DOWNLOADSBUTTON_ISACTIVE = "IAP_DownloadsButton_isActive";
	public static final String IAP_FILESBUTTON_ISACTIVE = "IAP_FilesButton_isActive";
	public static final String IAP_SETTINGSBUTTON_ISACTIVE = "IAP_SettingsButton_isActive";

	/**
	 * Numeric interval key. The code reading it chooses the getter and the unit.
	 */
	public static final String INTERSTITIAL_APPLAUNCH_INTERVAL_NEWSESSION = "Interstitial_AppLaunch_Interval_NewSession";
	public static final String INTERSTITIAL_APPLAUNCH_ISACTIVE = "Interstitial_AppLaunch_isActive";
	public static final String INTERSTITIAL_APPLAUNCH_ISACTIVE_PREMIUM = "Interstitial_AppLaunch_isActive_Premium";

	public static final String MIRMAY_SEARCHENGINE_ISACTIVE = "Mirmay_SearchEngine_isActive";

	public static final String OPENVIDEOINTERSTITIAL_COUNTER = "OpenVideoInterstitial_Counter";
	public static final String OPENVIDEOINTERSTITIAL_ISACTIVE = "OpenVideoInterstitial_isActive";
	public static final String OPENVIDEOINTERSTITIAL_ISACTIVE_PREMIUM = "OpenVideoInterstitial_isActive_Premium";

	public static final String RATING_APPLAUNCH_ISACTIVE = "Rating_AppLaunch_isActive";
	public static final String RATING_APPLAUNCH_ISACTIVE_PREMIUM = "Rating_AppLaunch_isActive_Premium";
	public static final String RATING_APPLAUNCH_TIMER = "Rating_AppLaunch_Timer";

	public static final String SPLASHSCREEN_ISACTIVE = "SplashScreen_isActive";
	public static final String SPLASHSCREEN_ISACTIVE_PREMIUM = "SplashScreen_isActive_Premium";
	public static final String SPLASHSCREEN_TIMER = "SplashScreen_Timer";

	public static final String TABSBANNER_ISACTIVE = "TabsBanner_isActive";
	public static final String TABSBANNER_ISACTIVE_PREMIUM = "TabsBanner_isActive_Premium";

	public static final String TABSNATIVEADS_FIXED_POSITIONS = "TabsNativeAds_fixedPositions";
	public static final String TABSNATIVEADS_ISACTIVE = "TabsNativeAds_isActive";
	public static final String TABSNATIVEADS_ISACTIVE_PREMIUM = "TabsNativeAds_isActive_Premium";
	public static final String TABSNATIVEADS_REPEAT_POSITION = "TabsNativeAds_repeatPosition";

	public static final String VIDEOFEED_NATIVEADS_FIXED_POSITIONS = "VideoFeed_NativeAds_fixedPositions";
	public static final String VIDEOFEED_NATIVEADS_ISACTIVE = "VideoFeed_NativeAds_isActive";
	public static final String VIDEOFEED_NATIVEADS_ISACTIVE_PREMIUM = "VideoFeed_NativeAds_isActive_Premium";
	public static final String VIDEOFEED_NATIVEADS_REPEAT_POSITION = "VideoFeed_NativeAds_repeatPosition";
  
	/**
	 * Delegates to ContainerSingleton on every call. Each getter below therefore fetches the
	 * container again for its log line and again for its return value.
	 */
	public static Container getContainer(){
		return ContainerSingleton.getContainer();
	}
	
	//TODO complete list of getting values from key
    public static Boolean getBooleanValueFromKey(String key){
    	// The container is queried twice per call, once to build the log message and once to
    	// produce the result. The logged value and the returned value therefore come from separate
    	// reads. The primitive boolean is boxed into the Boolean return type.
    	Log.i(TAG, "key:"+key+" value:"+getContainer().getBoolean(key));
    	return getContainer().getBoolean(key);
    }
    public static Integer getIntValueFromKey(String key){
    	// The container's double is narrowed with an (int) cast, which truncates toward zero. For
    	// example, 3.9 becomes 3 and -2.7 becomes -2. Values beyond the int range clamp to
    	// Integer.MAX_VALUE or Integer.MIN_VALUE, and NaN becomes 0.
    	Log.i(TAG, "key:"+key+" value:"+(int) getContainer().getDouble(key));
    	return (int) getContainer().getDouble(key);
    }
    public static String getStringValueFromKey(String key){
    	// As with the other getters, the string is fetched once for the log line and again for the
    	// return value.
    	Log.i(TAG, "key:"+key+" value:"+getContainer().getString(key));
    	return getContainer().getString(key);
    }

	/**
	 * Presence is tested through the string form of the key, whatever type the caller later reads
	 * it as. An entry whose string value is empty is reported as absent, the same as a missing
	 * key.
	 */
	public static Boolean existValueForKey(String key){
		if(getContainer().getString(key).length() == 0)
			return false;
		else return true;
	}
}
