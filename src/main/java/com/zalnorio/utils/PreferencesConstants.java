/*
 * Names the SharedPreferences keys and the integer codes that the rest of the app shares. The
 * string values are what gets written to disk, so each one must stay exactly as it is, spelling
 * included, or values saved earlier are no longer found. Storage reads
 * STORAGE_OPTION_PREFRENCES_NAME from the file named by PREFRENCES_NAME. The session activities
 * write SHOW_BUY_PREMIUM_DIALOG into their own session file. So a key is tied to whichever file
 * its reader and writer agree on, not to this class.
 */
package com.zalnorio.utils;

public class PreferencesConstants {

	/**
	 * File name passed to getSharedPreferences by Storage.getCurrentStorageFolder; changing it
	 * makes every value read from that file fall back to its default.
	 */
	public static final String PREFRENCES_NAME = "dm_preferences";

	public static final String SHOW_ADDS_PREFS_NAME = "SHOW_ADDS_PREFS_NAME";
	public static final String NO_THANKS_FOR_PREMIUM_PREFS_NAME = "no_thanks_for_premium_prefs_name";
	public static final String YOUTUBE_REMAIND_PREFS_NAME = "youtube_remaind";
	public static final String PRODUCT_NAME_PREFS_NAME = "product_name";
	public static final String SUBSCRIPTION_NAME_PREFS_NAME = "subscription_name_prefs_name";
	public static final String PRODUCT_PRICE_PREFS_NAME = "product_price";
	public static final String PRODUCT_DISCOUNT_PRICE_PREFS_NAME = "product_discount_price";
	public static final String PRODUCT_DESCRIPTION_PREFS_NAME = "product_description";
	public static final String IS_PREMIUM_PREFS_NAME = "is_premium";
	public static final String AUDIOPLAYER_REPEAT_MODE_PREFRENCES_NAME = "audioplayer_repeat_mode_prefrences_name";
	public static final String AUDIOPLAYER_SHUFFLE_MODE_PREFRENCES_NAME = "shuffle_mode_prefrences_name";


	public static final String LAST_UPGRADE_CHOICES_MODE = "last_upgrade_choices_mode";
	public static final String UPGRADE_CHOICES_MODE = "upgrade_choices_mode";
	public static final String SECRETE_QUESTION_PREFERENCES_NAME = "secerete_question";
	public static final String SECRETE_ANSWER_PREFERENCES_NAME = "secerete_answer";
	public static final String SECURITY_MODE_PREFRENCES_NAME = "security_mode";

	/**
	 * Codes stored under STORAGE_OPTION_PREFRENCES_NAME and switched on in
	 * Storage.getCurrentStorageFolder: 0 picks app-internal files, 1 the primary card, 2 the
	 * secondary card. When nothing is stored 1 is assumed, and any other number falls back to
	 * internal storage.
	 */
	public static final int INTERNAL_PHONE_STORAGE_OPTION = 0;
	public static final int PRIMARY_SDCARD_STORAGE_OPTION = 1;
	public static final int SECONDARY_SDCARD_STORAGE_OPTION = 2;

	//session-related stuff
	public static final String LAUNCH_TIMES_PREFS_NAME = "launch_times_prefs_name";

	/**
	 * Holds one of the 0, 1 or 2 storage codes declared above.
	 */
	public static final String STORAGE_OPTION_PREFRENCES_NAME = "storage_option";
	public static final String NOTIFICATIONS_PREFRENCES_NAME = "notifications";
	public static final String SAVE_LAST_VISITED_DOMAIN_PREFRENCES_NAME = "saveLastVisitedDomaines";
	public static final String VIBRATE_PREFRENCES_NAME = "vibrate";

	public static final String PRIVATE_MODE_PREFRENCES_NAME = "privateMode";

	public static final String LARGE_FILES_ON_WIFI_PREFRENCES_NAME = "largeFilesOnWifi";

	public static final String SIMULTANEOUS_DOWNLOADS_PREFRENCES_NAME = "simultaneousDownloads";

	public static final String PORTRAIT_LOCK_PREFRENCES_NAME = "portrait_lock";

	public static final String PASSCODE_LOCK_PREFRENCES_NAME = "passcodeLock";
	public static final String PASSCODE_LOCK_VALUE_PREFRENCES_NAME = "passcodeLockValue";

	public static final String CLEANER_APP_PACKAGENAME = "com.ixravel.thecleaner";
	public static final String APPLOCK_APP_PACKAGENAME = "com.ixravel.hexlock";
	public static final String VPN_APP_PACKAGENAME = "com.ixravel.rocketvpn";
	public static final String CASTBOX_APP_PACKAGENAME = "com.ixravel.castbox";

	public static final String PROTECTED_PASSCODE_LOCK_PREFRENCES_NAME = "protectedFolderPasscodeLock";
	public static final String PROTECTED_PASSCODE_LOCK_VALUE_PREFRENCES_NAME = "protectedFolderPasscodeLockValue";
	public static final String FIRST_DOWNLOAD = "FIRST_DOWNLOAD";

	public static final String REQUEST_DESKTOP_SITE = "request_desktop_site";
	public static final String REQUEST_PHONE_SITE = "request_phone_site";


	public static final int NO_FILES_DOWNLOADED_YET = 0;
	public static final int FILES_HAVE_BEEN_DOWNLOADED = 1;
	public static final String SEARCH_ENGINE_NAME = "search_engine_name";
	public static final String VIDEOPLAYER_INTERSTITIALS_COUNTER = "videoplayer_interstitial_counter";
	public static final String DOWNLOADS_NATIVE_ADS_INTERVAL = "downloads_native_ads_interval";
	public static final String ADS_FREE_DOWNLOADS_CURRENT = "ads_free_current";

	public static final String RATING_DIALOG_FLAG = "rating_dialog_flag";
	public static final String RATING_DIALOG_INTERVAL = "rating_dialog_interval";

	/**
	 * The stored key text differs from the constant's name; both session activities put a
	 * millisecond timestamp under it on every pause.
	 */
	public static final String SHOW_BUY_PREMIUM_DIALOG = "show_sliding_banner";
	public static final String SHOW_DIALOG_INTERVAL_DURATION = "show_sliding_banner_or_dialog_interval_duration";

	public static final String CANCEL_PURCHASE_COUNT = "cancel_purchase_count";
	public static final String SUBSCRIPTION_TRANSACTION_ID = "subscription_transaction_id";

	public static final int HOMEPAGE_INTERVAL_MINUTES = 30;


	public static final int TABS_TOTAL_LIMIT = 10;
	/**
	 * Three distinct repeat-mode codes, 0 to 2; anything comparing against them relies on these
	 * exact numbers.
	 */
	public static final int AUDIOPLAYER_REPEAT_MODE_NOREPEAT = 0;
	public static final int AUDIOPLAYER_REPEAT_MODE_REPEAT = 1;
	public static final int AUDIOPLAYER_REPEAT_MODE_REPEAT_ONE = 2;

	public static final String LOAD_ADS_URL = "load_ads_url";
	public static final String GOOGLE_ANALYTICS_USERID = "google_analytics_userid";

	public static final String NUMBER_OF_LAUNCHES = "number_of_lunches";
	public static final String LAST_VERSION_CODE = "LAST_VERSION_CODE";

	public static final String DOWNLOADS_COUNT_PREFS_NAME = "DOWNLOADS_COUNT_PREFS_NAME";
	public static final String SESSION_COUNT_PREFS_NAME = "SESSION_COUNT_PREFS_NAME";


	/**
	 * A plain http address kept as a constant string, unlike the key names around it.
	 */
	public static final String ADS_URL = "http://m.adserver.example/dpb";
}
