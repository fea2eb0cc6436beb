/*
 * Shows a vertical feed of videos that plays the most visible entry whenever the list settles, and
 * switches to a single full-screen player when the device turns to landscape. onCreate builds the
 * list from the intent extras plus sibling or library videos from the file manager. It copies that
 * list into videoFilesNativeAdsArray and, when the ad flags allow, inserts placeholder entries at
 * ad slots that the MoPub stream placer fills. Portrait playback goes through
 * videoPlayerController; the landscape path builds its own VideoPlayer from the controller's
 * position, driven by VideoProgressThread and WaitThread through two Handlers. Both modes share
 * currentPlayingPosition, isVideoWatched and the placeholder-aware list, and skip entries with a
 * null path when moving on, while onDestroy releases players and ads and may show an interstitial
 * loaded at startup.
 */
package com.zalnorio.videofeed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.download.DownloadingFile;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.utils.GTMUtils;
import com.zalnorio.utils.SessionActivity;
import com.zalnorio.views.CheckPasscodeActivity;
import com.zalnorio.views.Home;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.TreeSet;

@SuppressWarnings("deprecation")
public class VideoPlayerFeedsActivity extends SessionActivity{

	private static String TAG = "VideoPlayerFeedsActivity";
	/**
	 * Static, so the RecyclerView can be reached without an instance of this activity; it is
	 * replaced each time onCreate runs.
	 */
	public static RecyclerView myRecyclerView;
	private CustomLinearLayoutManager linearLayoutManager;
	private RelativeLayout mainLandscapeRelativeLayout;
	private RelativeLayout layoutVideoPlayer;
	private View bottomBarRelativeLayout;
	private View topBarRelativeLayout;
	public VideoPlayerController videoPlayerController;
	/**
	 * Videos in feed order with no ad slots; setAdPositionsInArray measures its slot ranges
	 * against this list's size.
	 */
	private ArrayList<VideoFeed> videoFilesArray;
	/**
	 * The list actually shown and played: a copy of videoFilesArray with a placeholder VideoFeed
	 * inserted at each ad slot, so indices here are adapter positions.
	 */
	private ArrayList<VideoFeed> videoFilesNativeAdsArray;
	private SeekBar seekBar;
	private TextView currentPositionTimeTextView;
	private TextView durationTextView;
	public VideoFeed currentVideo;
	public VideoPlayer currentVideoPlayer;
	/**
	 * Playback position in milliseconds handed to the landscape player; -1 until
	 * startLandscapePlayer copies it from the controller.
	 */
	public int lastPosition = -1;
	public int videoDuration = -1;
	/**
	 * True while the user drags the landscape seek bar; the progress handler and the fade-out then
	 * leave the bar and controls alone.
	 */
	private boolean isEditingSeekBar = false;
	/**
	 * Created once with the activity, so startLandscapePlayer and playNextVideoInLandscape start
	 * it only when it is not alive.
	 */
	private VideoProgressThread videoProgressThread = new VideoProgressThread();
	/**
	 * Guards the control fade cycle: set when a WaitThread is launched, cleared when the fade-out
	 * ends, by pause or closeLoadingView, or on a failure, so taps do not stack timers.
	 */
	private boolean isWaitRunning = false;
	private View playImageButton;
	private View pauseImageButton;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private ImageView castbox; 
	private TextView videoNameTextView;
	private ArrayList<FFile> fileSiblings;
	private LinearLayout loadingView;
    /**
     * Length of the countdown before the next video, used by the landscape label and the portrait
     * bar; 5 gives a bar maximum of 500 and a 5000 ms animation.
     */
    public static int NEXT_VIDEO_SECONDS = 5;
    /**
     * A video counts as watched once its position reaches this many seconds.
     */
    public static int VIDEO_PROGRESS_SECONDS = 5;
    /**
     * Index into videoFilesNativeAdsArray of the landscape video; advanced by
     * playNextVideoInLandscape.
     */
    public int currentPlayingPosition;
    private RelativeLayout nextVideoRelativeLayoutLand;
    private TextView nextVideoTextViewLand;
    private RelativeLayout nextVideoRelativeLayout;
    private TextView nextVideoTextView;
    private ProgressBar nextVideoProgressBar;
    private ImageView nextVideoPauseButton;
    private ImageView nextVideoPlayButton;
    private ObjectAnimator nextVideoAnimation;
    /**
     * Play time saved when the portrait countdown is paused, so the play button can resume from
     * that point.
     */
    private long nextVideoAnimationTime;
    /**
     * Orientation at creation; when it was landscape, onConfigurationChanged hands orientation
     * back to the sensor.
     */
    private int initialOrientation;
    /**
     * Ad slot indices parsed from remote config, kept in the order given.
     */
    private int[] fixedAdPositions;
	/**
	 * Gap between repeated ad slots after the last fixed one; 0 leaves repeats off.
	 */
	private int repeatAdPosition;
    /**
     * Ad views keyed by "position" plus the adapter index, for example "position6"; shared with
     * the adapter and null when ads are off.
     */
    private HashMap cacheAds;
    private VideosAdapter myRecyclerViewAdapter;
    private MoPubStreamAdPlacer mStreamAdPlacer;
    private MoPubNativeAdPositioning.MoPubClientPositioning adPositioning;
	/**
	 * Adapter indices that hold ad placeholders, kept sorted by the TreeSet.
	 */
	private TreeSet adsPositionsSet = new TreeSet<>();
    /**
     * Set before the countdown animator is cancelled so that its end callback does not scroll.
     */
    private boolean nextVideoIsPaused = false;
	private SharedPreferences prefs;
	/**
	 * Videos played past VIDEO_PROGRESS_SECONDS; the landscape progress handler increments it and
	 * onDestroy sends it as an analytics label.
	 */
	public int numberOfVideosWatched = 0;
	/**
	 * Keeps one video from being counted twice; reset when the next landscape video starts.
	 */
	private boolean isVideoWatched = false;
    private PublisherInterstitialAd interstitial;
    private boolean isVideoInterstitialEnabled = false;
    /**
     * Configured opening count at which the interstitial loads; -1 until showInterstitial reads
     * it.
     */
    private int videoInterstitialCounter = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_feeds_activity);
        initialOrientation = getResources().getConfiguration().orientation;
        // A feed opened in landscape is forced to portrait first, then NOSENSOR keeps the sensor
        // from rotating it until onConfigurationChanged switches to SENSOR.
        if(initialOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
		// The same preferences file holds passcodeLock, read in onResume, and the interstitial
		// counter.
		prefs = this.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
		myRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        mainLandscapeRelativeLayout = (RelativeLayout)findViewById(R.id.mainLandscapeRelativeLayout);
		layoutVideoPlayer = (RelativeLayout)findViewById(R.id.layoutVideoPlayer);
		seekBar = (SeekBar)findViewById(R.id.seekBar);
		currentPositionTimeTextView = (TextView)findViewById(R.id.currentPositionTimeTextView);
		durationTextView = (TextView)findViewById(R.id.durationTextView);
		videoNameTextView = (TextView)findViewById(R.id.videoNameLandscape); 
		playImageButton = findViewById(R.id.playImageButton);
		pauseImageButton = findViewById(R.id.pauseImageButton);

		bottomBarRelativeLayout =  findViewById(R.id.bottomBarRelativeLayout);
		topBarRelativeLayout =  findViewById(R.id.topBarRelativeLayoutLand);
		castbox = (ImageView)findViewById(R.id.castbox_iconLand);
		loadingView = (LinearLayout)findViewById(R.id.loadingView);
        //Next Video Animations Land
        nextVideoRelativeLayoutLand = (RelativeLayout) findViewById(R.id.nextVideoRelativeLayoutLand);
        nextVideoTextViewLand = (TextView) findViewById(R.id.nextVideoTextViewLand);
        //Next Video Animations Portrait
        nextVideoRelativeLayout = (RelativeLayout) findViewById(R.id.nextVideoRelativeLayout);
        nextVideoTextView = (TextView) findViewById(R.id.nextVideoTextView);
        nextVideoProgressBar = (ProgressBar) findViewById(R.id.nextVideoProgressBar);
        nextVideoPlayButton = (ImageView) findViewById(R.id.nextVideoPlayImage);
        nextVideoPauseButton = (ImageView) findViewById(R.id.nextVideoPauseImage);
        // Hidden until nextVideoAnimationPortrait shows it.
        nextVideoRelativeLayout.setVisibility(View.GONE);

		Intent intent = getIntent();
		videoFilesArray = new ArrayList<VideoFeed>();
		VideoFeed videoFeed = null;
		// Set only for the file extra; it decides below whether the rest of the list comes from
		// the file's siblings or from every video in the file manager.
		boolean localFile = false;

		//It is a local FFile
		if(intent != null  && intent.getExtras()!=null &&  intent.getExtras().containsKey("file")){
			localFile = true;
			FFile file = (FFile)intent.getExtras().get("file");
			videoFeed = new VideoFeed(file.getName(), file.getFullPath(), file.getThumbPath(),VideoFeed.LOCAL_FILE);
			// The chosen file is index 0, which the post() runnable at the end of onCreate plays
			// first.
			videoFilesArray.add(0, videoFeed);
			try {
				// Sibling lookups can throw; the chosen file stays in the list even then.
				if(file.getParent()!=null){
					fileSiblings = file.getSiblings(false);
					if(fileSiblings != null){
						for (int i = 0; i < fileSiblings.size(); i++) {
							FFile fileTemp = fileSiblings.get(i);
							videoFilesArray.add(new VideoFeed(fileTemp.getName(), fileTemp.getFullPath(), fileTemp.getThumbPath(),VideoFeed.LOCAL_FILE));
						}
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		//It is a DownloadingFile
		else if(intent != null  && intent.getExtras()!=null &&  intent.getExtras().containsKey("downloadingFile")){
			// The extras are tested in order, so a file or downloadingFile extra wins when several
			// are present.
			DownloadingFile file = (DownloadingFile)intent.getExtras().get("downloadingFile");
			videoFeed = new VideoFeed(file.getName(), file.getUrl(), null,VideoFeed.REMOTE_FILE);
		}
		//It is a Video given by path and name
		else if(intent != null  && intent.getExtras()!=null &&  intent.getExtras().containsKey("videoPath") && intent.getExtras().containsKey("videoName")) {
			videoFeed = new VideoFeed(intent.getExtras().getString("videoName"), intent.getExtras().getString("videoPath"), null,VideoFeed.REMOTE_FILE);
		}
		//It is a Video given by remote url
		else if(intent != null  && intent.getExtras()!=null &&  intent.getExtras().containsKey("remoteUrl")) {
			// The URL serves as both name and path.
			videoFeed = new VideoFeed(intent.getExtras().getString("remoteUrl"), intent.getExtras().getString("remoteUrl"), null,VideoFeed.REMOTE_FILE);
		}

		//Not a local file: load all the videos from the file manager.
		if(!localFile){
			// The entry built from the intent goes first, followed by every video from the file
			// manager. No entry is built when no known extra was given.
			if(videoFeed != null){
				videoFilesArray.add(0, videoFeed);
			}
			// A null result leaves only the intent's entry in the list.
			fileSiblings = FFile.Manager.getInstance(this).getAllVideos();
			if(fileSiblings != null){
				for (int i = 0; i < fileSiblings.size(); i++) {
					FFile fileTemp = fileSiblings.get(i); 
					videoFilesArray.add(new VideoFeed(fileTemp.getName(), fileTemp.getFullPath(), fileTemp.getThumbPath(),VideoFeed.LOCAL_FILE));
				}
			} 	
		}

        // Remote config uses one flag for free users and another for premium users; all ad setup
        // below, including mStreamAdPlacer, happens only in this branch.
        if ((!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("VideoFeed_NativeAds_isActive")) || (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("VideoFeed_NativeAds_isActive_Premium"))){
            //Native Ads
            videoFilesNativeAdsArray = new ArrayList<VideoFeed>();
            // Copied entry by entry so that inserting placeholders leaves videoFilesArray
            // untouched.
            for (int i = 0; i < videoFilesArray.size(); i++) {
                videoFilesNativeAdsArray.add(i, videoFilesArray.get(i));
            }

            adPositioning = MoPubNativeAdPositioning.clientPositioning();

            // The config string is semicolon separated, so "2;8" gives fixedAdPositions [2, 8],
            // each also registered with the placer.
            if(GTMUtils.existValueForKey("VideoFeed_NativeAds_fixedPositions")){
                Log.i("mStreamAdPlacer", "fixedAdPosition" + GTMUtils.getStringValueFromKey("VideoFeed_NativeAds_fixedPositions"));
                String positionsString = GTMUtils.getStringValueFromKey("VideoFeed_NativeAds_fixedPositions");
                String [] positionsList = positionsString.split(";");
                fixedAdPositions = new int[positionsList.length];
                for (int i = 0; i < positionsList.length; i++) {
                    fixedAdPositions[i] = Integer.valueOf(positionsList[i]);
                    adPositioning.addFixedPosition(fixedAdPositions[i]);
                }
            }

            // Repeating slots continue every repeatAdPosition items after the last fixed one, both
            // in the placer and in the local placeholder list.
            if(GTMUtils.existValueForKey("VideoFeed_NativeAds_repeatPosition")) {
                Log.i("mStreamAdPlacer", "repeatAdPosition" + GTMUtils.getIntValueFromKey("VideoFeed_NativeAds_repeatPosition"));
                repeatAdPosition = GTMUtils.getIntValueFromKey("VideoFeed_NativeAds_repeatPosition");
                adPositioning.enableRepeatingPositions(repeatAdPosition);
            }

            // Filled by onAdLoaded and passed to the adapter so it can draw an ad view in a
            // placeholder row.
            cacheAds = new HashMap();

            // This must run after fixedAdPositions and repeatAdPosition are read, because it uses
            // both. mStreamAdPlacer is still null at this point, so the item count is set again
            // later, once the placer is built.
            setAdPositionsInArray();

            EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE, RequestParameters.NativeAdAsset.ICON_IMAGE,
                    RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
            new RequestParameters.Builder().desiredAssets(desiredAssets).build();

            // With image.
            final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_videofeed)
                    .mainImageId(R.id.native_main_image)
                    .textId(R.id.native_text)
                    .titleId(R.id.native_title)
                    .iconImageId(R.id.icon)
                    .callToActionId(R.id.native_cta)
                    .build();

            // Video.
            final MediaViewBinder mediaViewBinder = new MediaViewBinder.Builder(R.layout.native_ad_videofeed_video)
                    .mediaLayoutId(R.id.video)
                    .iconImageId(R.id.icon)
                    .titleId(R.id.native_title)
                    .textId(R.id.native_text)
                    .callToActionId(R.id.native_cta)
                    .build();

            // The static, network and Google renderers share viewBinder's layout, while video ads
            // use mediaViewBinder's layout.
            MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            MoPubVideoNativeAdRenderer videoAdRenderer = new MoPubVideoNativeAdRenderer(mediaViewBinder);

            /*** STREAM PLACER ***/
            mStreamAdPlacer = new MoPubStreamAdPlacer(this, adPositioning);
            mStreamAdPlacer.registerAdRenderer(adRenderer);
            mStreamAdPlacer.registerAdRenderer(videoAdRenderer);

            FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(viewBinder);
            mStreamAdPlacer.registerAdRenderer(facebookAdRenderer);

            final GooglePlayServicesAdRenderer googleAdRenderer = new GooglePlayServicesAdRenderer(viewBinder);
            mStreamAdPlacer.registerAdRenderer(googleAdRenderer);

            mStreamAdPlacer.setAdLoadedListener(new MoPubNativeAdLoadedListener() {
                @Override
                public void onAdLoaded(int position) {
                    try {
                        Log.i("mStreamAdPlacer", "onAdLoaded " + position);
                        // No view to reuse and no parent are passed; a null result leaves the
                        // cache and the row unchanged.
                        View tempAdView = mStreamAdPlacer.getAdView(position, null, null);
                        if (tempAdView != null) {
                            cacheAds.remove("position" + position);
                            cacheAds.put("position" + position, tempAdView);
                            myRecyclerViewAdapter.setCacheAds(cacheAds);
                            // Only that row rebinds, taking its view from the updated cache.
                            myRecyclerViewAdapter.notifyItemChanged(position);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAdRemoved(int position) {
                    try {
                        Log.i("mStreamAdPlacer", "onAdRemoved " + position);
                        // Dropping the key and rebinding the row takes the ad view out of that
                        // row's data.
                        cacheAds.remove("position" + position);
                        myRecyclerViewAdapter.setCacheAds(cacheAds);
                        myRecyclerViewAdapter.notifyItemChanged(position);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

        });
        // The count includes the placeholders inserted by setAdPositionsInArray.
        mStreamAdPlacer.setItemCount(videoFilesNativeAdsArray.size());

        /*** ADAPTER ***/
        myRecyclerViewAdapter = new VideosAdapter(this, videoFilesNativeAdsArray, adsPositionsSet,cacheAds);
        }else {
            // Without ads the shown list is a plain copy, adsPositionsSet stays empty and the
            // adapter gets no ad cache.
            videoFilesNativeAdsArray = new ArrayList<VideoFeed>();
            for (int i = 0; i < videoFilesArray.size(); i++) {
                videoFilesNativeAdsArray.add(i, videoFilesArray.get(i));
            }
            myRecyclerViewAdapter = new VideosAdapter(this, videoFilesNativeAdsArray,adsPositionsSet,null);
        }

        /*** VIDEO PLAYER CONTROLLER
         * This class is in charge of the videoPlayer object
         */

		videoPlayerController = new VideoPlayerController(this,videoFilesNativeAdsArray, this);

        /*** CUSTOM LAYOUT MANAGER
         * This class is used to control the scroll lenght, for preventing the super fast scroll when
         * the user scrolls only one time
         */
        linearLayoutManager = new CustomLinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);

		myRecyclerView.setAdapter(myRecyclerViewAdapter);
		myRecyclerView.setLayoutManager(linearLayoutManager);

        // The same premium/non-premium test as the one above. mStreamAdPlacer is only built under that
        // test, so the two must stay identical.
        if ((!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("VideoFeed_NativeAds_isActive")) || (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("VideoFeed_NativeAds_isActive_Premium"))){
            // Loading starts after myRecyclerViewAdapter exists, since onAdLoaded and onAdRemoved
            // notify it.
            mStreamAdPlacer.loadAds(getResources().getString(R.string.mopub_videofeed_native_ad_unit));
        }

        /**DECORATORS
         * This class, is used only to add some spaces between the items of the recyclerview.
         */
		myRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(100));

		/**
		 * This code is used for detect the scroll state of the recyclerview such as:
		 * idle
		 * dragging
		 * settling
		 */
		myRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				/*The RecyclerView is not scrolling (ready to be interacted with).*/
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {

					/*This code retrieve the first and last item who has the 100% visibility*/
					final int firstCompletelyVisiblePos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
					final int lastCompletelyVisiblePos = linearLayoutManager.findLastCompletelyVisibleItemPosition();

					// Completely visible positions are -1 when no row fits fully; the tests below
					// then fall back to the partly visible range. Position 0 fails the > 0 tests,
					// so a fully visible first row also goes through the later branches.
					final int firstVisiblePos = linearLayoutManager.findFirstVisibleItemPosition();
					final int lastVisiblePos = linearLayoutManager.findLastVisibleItemPosition();

					/*This code calls the method who detects which one is most visible on the screen and play it*/
					if (firstCompletelyVisiblePos > 0) {
						playMostVisibleVideo(firstCompletelyVisiblePos, firstCompletelyVisiblePos);
					}
					else if(lastCompletelyVisiblePos > 0){
						playMostVisibleVideo(lastCompletelyVisiblePos, lastCompletelyVisiblePos);
					}
					else {
						// No single row stands out: compare the partly visible first and last rows
						// and play the one with the larger share.
						playMostVisibleVideo(firstVisiblePos, lastVisiblePos);
					}

					/*Place ads while scrolling*/
					if(mStreamAdPlacer!=null){
						// Ads are requested only for the fully visible range.
						mStreamAdPlacer.placeAdsInRange(firstCompletelyVisiblePos, lastCompletelyVisiblePos);
					}

				}
                //Stop the animation of the bottom portrait
                nextVideoAnimationPortraitReset();
			}
		});

		/**
		 * VideoPlayer when the activity is open
		 */

		myRecyclerView.post(new Runnable() {
			@Override
			public void run() {
				// Plays the first entry once the first layout has run, because before that
				// findViewByPosition(0) has no view. The list is empty when no extra matched the
				// intent and the file manager has no video.
				VideoFeed videoFeed = videoFilesNativeAdsArray.isEmpty() ? null : videoFilesNativeAdsArray.get(0);
				// An entry with a null path is not played.
				if (videoFeed != null && videoFeed.getPath() != null) {
					final ViewGroup firstViewHolder = (ViewGroup) linearLayoutManager.findViewByPosition(0);
					videoPlayerController.playVideoInView(videoFeed, firstViewHolder, 0);
				}
			}
		});

		/**
		 * CODE TO PAUSE THE AUDIO PLAYER
		 */
		sendBroadcast(new Intent("com.zalnorio.pauseaudioplayer"));

        // Keeps the display on while this window is visible, including during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Get tracker.
        Tracker t = ((DMApplication) this.getApplication()).getTracker();
        t.setScreenName("Video Feed");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Runs last, after the list and player are set up; any ad it loads is shown only in
        // onDestroy.
        showInterstitial();
	}

    /**
     * Counts feed openings in dm_preferences and loads an interstitial on the configured count.
     * The stored counter starts at -1, so openings read 0, 1, 2; with
     * OpenVideoInterstitial_Counter at 2 the third opening loads the ad. A value above the target
     * resets the counter to -1 so the cycle restarts. The ad is not shown here; onDestroy shows it
     * if it has loaded.
     */
    public void showInterstitial(){
        if ((!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("OpenVideoInterstitial_isActive")) || (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("OpenVideoInterstitial_isActive_Premium"))){
            isVideoInterstitialEnabled = true;
            videoInterstitialCounter = GTMUtils.getIntValueFromKey("OpenVideoInterstitial_Counter");
            SharedPreferences.Editor editorP = prefs.edit();
            editorP.putInt("videoplayer_interstitial_counter", prefs.getInt("videoplayer_interstitial_counter", -1) + 1);
            editorP.commit();

            if (prefs.getInt("videoplayer_interstitial_counter", -1) == videoInterstitialCounter){

                try{
                    interstitial = new PublisherInterstitialAd(this);
                    interstitial.setAdUnitId(getString(R.string.DFP_open_file_interstitial_unit_id));
                    PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                            .build();
                    interstitial.loadAd(adRequest);
                    // The listener is set after loadAd; every callback sets
                    // Home.isAdShowenNewLogic, and all but onAdOpened also refresh the time stamp
                    // through avoidPasscode.
                    interstitial.setAdListener(new AdListener() {

                        @Override
                        public void onAdLoaded() {
                            avoidPasscode();
                            Home.isAdShowenNewLogic=true;
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            avoidPasscode();
                            Home.isAdShowenNewLogic=true;
                        }

                        @Override
                        public void onAdClosed() {
                            avoidPasscode();
                            Home.isAdShowenNewLogic=true;
                        }

                        @Override
                        public void onAdLeftApplication() {
                            avoidPasscode();
                            Home.isAdShowenNewLogic=true;
                        }

                        @Override
                        public void onAdOpened() {
                            Home.isAdShowenNewLogic=true;
                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                }
            }else if (prefs.getInt("videoplayer_interstitial_counter", -1) > videoInterstitialCounter) {
                editorP.putInt("videoplayer_interstitial_counter", -1);
                editorP.commit();
            }
        }
    }

	/**
	 * Stores the current time in milliseconds under time_name in session_preferences_name;
	 * onResume and the interstitial callbacks call it. The local prefs hides the field and points
	 * at a different file.
	 */
	public void avoidPasscode(){
		SharedPreferences prefs = this.getSharedPreferences("session_preferences_name", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("time_name", new Date().getTime());
		editor.commit();
	}


	@Override
	public void onResume() {
		// passcodeLock in dm_preferences decides whether CheckPasscodeActivity is registered as
		// the login activity; both this and the time stamp are set before super.onResume() runs.
		avoidPasscode();
		SharedPreferences prefs = getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
		boolean isPasscodeEnabled = prefs.getBoolean("passcodeLock", false);
		if(isPasscodeEnabled){
			setLoginActivity(new CheckPasscodeActivity());
		}else{
			setLoginActivity(null);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
        // The interstitial is shown on leaving only during the opening whose count matched; the
        // counter goes back to -1 first so the next opening starts a new cycle.
        if (isVideoInterstitialEnabled) {
            if (prefs.getInt("videoplayer_interstitial_counter", -1) == videoInterstitialCounter) {
                SharedPreferences.Editor editorP = prefs.edit();
                editorP.putInt("videoplayer_interstitial_counter", -1);
                editorP.commit();
                try {
                    if (interstitial != null) {
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
		Home.isAdShowenNewLogic=true;
		// The feed's players and progress threads stop with the screen.
		videoPlayerController.removeCurrentVideoPlayer();
		// Both progress loops exit after their current sleep once paused is set, and this
		// activity's thread cannot be started again.
		videoPlayerController.videoProgressThread.paused = true;
		videoProgressThread.paused = true;
		if (currentVideoPlayer != null) {
			currentVideoPlayer.releaseVideo();
		}
		Log.i(TAG, "numberOfVideosWatched " + numberOfVideosWatched);
		// Get tracker.
		Tracker t = ((DMApplication) this.getApplication()).getTracker();
		// numberOfVideosWatched becomes the event label.
		t.send(new HitBuilders.EventBuilder().setCategory("Video_Feed").setAction("Videos_Played").setLabel(""+numberOfVideosWatched).build());

		// Ad teardown runs only when ads were set up; the adapter is emptied of ad views before
		// the placer is destroyed.
		if(mStreamAdPlacer!=null){
			cacheAds.clear();
			myRecyclerViewAdapter.setCacheAds(cacheAds);
			myRecyclerViewAdapter.notifyDataSetChanged();
			mStreamAdPlacer.clearAds();
			mStreamAdPlacer.destroy();
			// Nulling mStreamAdPlacer marks ads as gone for the scroll listener and
			// setAdPositionsInArray, which both test it.
			mStreamAdPlacer = null;
			cacheAds = null;
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		Home.isAdShowenNewLogic=true;
		super.onPause();
	}

	/**
	 * Adds mVerticalSpaceHeight pixels below every row, the last one included; onCreate passes
	 * 100.
	 */
	public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

		private final int mVerticalSpaceHeight;

		public VerticalSpaceItemDecoration(int mVerticalSpaceHeight) {
			this.mVerticalSpaceHeight = mVerticalSpaceHeight;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,RecyclerView parent, RecyclerView.State state) {
			outRect.bottom = mVerticalSpaceHeight;
		}

	}

	/**
	 * Slows programmatic smooth scrolls, such as the countdown's scroll to the next video, and
	 * keeps an index error during layout from ending the activity.
	 */
	public class CustomLinearLayoutManager extends LinearLayoutManager {

		public CustomLinearLayoutManager(Context context,	int orientation, boolean reverseLayout){
			super(context,orientation,reverseLayout);

		}

		@Override
		public void smoothScrollToPosition(RecyclerView recyclerView,RecyclerView.State state, int position)
		{
			LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
				// Scroll speed, as milliseconds per inch of travel.
				private static final float MILLISECONDS_PER_INCH = 150f;

				@Override
				public PointF computeScrollVectorForPosition(int targetPosition) {
					return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
				}


				@Override
				protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
					// Converts to milliseconds per pixel: at 480 dpi, 150 / 480 = 0.3125 ms, so
					// 1000 pixels take about 313 ms.
					return MILLISECONDS_PER_INCH/displayMetrics.densityDpi;
				}
			};

			linearSmoothScroller.setTargetPosition(position);
			startSmoothScroll(linearSmoothScroller);
		}
		@Override
		public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state){
			try {
				// An IndexOutOfBoundsException during layout is printed and the rest of that pass
				// is skipped.
				super.onLayoutChildren(recycler, state);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; it acts as the back key does.
	 */
	public void back(View v){
		onBackPressed();
	}

	/**
	 * Returns the share of currentView's height on screen, 0 to 100, from its local visible
	 * rectangle. A top cut gives (height - top) * 100 / height, so height 400 with top 100 gives
	 * 75; a bottom cut gives bottom * 100 / height, so bottom 100 gives 25; otherwise 100. Integer
	 * division rounds down.
	 */
	public int getVisibilityPercents(View currentView){
		Rect currentViewRect =new Rect();
		currentView.getLocalVisibleRect(currentViewRect);
		int currentViewHeight=currentView.getHeight();
		int visibility=100;
		if (currentViewRect.top>0) visibility=((currentViewHeight- currentViewRect.top)*100)/currentViewHeight;
		else if (currentViewRect.bottom>0 && currentViewRect.bottom<currentViewHeight) visibility=(currentViewRect.bottom*100)/currentViewHeight;
		return visibility;
	}

	public void playMostVisibleVideo(int firstVisiblePosition,
									 int lastVisiblePosition) {

		// Rows are looked up by adapter index; either may be null when that index has no laid-out
		// view.
		final ViewGroup firstViewHolder = (ViewGroup) linearLayoutManager.findViewByPosition(firstVisiblePosition);
		final ViewGroup lastViewHolder = (ViewGroup) linearLayoutManager.findViewByPosition(lastVisiblePosition);
		// Entries are read before any null test, so both indices must be valid in
		// videoFilesNativeAdsArray.
		final VideoFeed firstVideo = videoFilesNativeAdsArray.get(firstVisiblePosition);
		final VideoFeed lastVideo = videoFilesNativeAdsArray.get(lastVisiblePosition);
		// The single-row case does not test for a view; playVideoInView receives whatever
		// findViewByPosition returned.
		if (firstVisiblePosition == lastVisiblePosition) {
			if (firstVideo.getPath() != null) {
				videoPlayerController.playVideoInView(firstVideo,firstViewHolder,firstVisiblePosition);
			}
		}
		else {

			// With two rows, the larger visible share wins and a tie goes to the later row;
			// nothing plays if either view is missing.
			if (firstViewHolder != null && lastViewHolder != null) {

				if (getVisibilityPercents(firstViewHolder) >getVisibilityPercents(lastViewHolder) ) {
					if (firstVideo.getPath() != null) {
						videoPlayerController.playVideoInView(firstVideo,firstViewHolder,firstVisiblePosition);
					}
				} else if (getVisibilityPercents(firstViewHolder)< getVisibilityPercents(lastViewHolder)) {
					if (lastVideo.getPath() != null) {
						videoPlayerController.playVideoInView(lastVideo,lastViewHolder,lastVisiblePosition);
					}
				} else if (getVisibilityPercents(firstViewHolder) ==getVisibilityPercents(lastViewHolder)) {
					if (lastVideo.getPath() != null) {
						videoPlayerController.playVideoInView(lastVideo,lastViewHolder,lastVisiblePosition);
					}
				}else {
					if (firstVideo.getPath() != null) {
						videoPlayerController.playVideoInView(firstVideo,firstViewHolder,firstVisiblePosition);
					}
				}
			}
		}
	}

	//----------------------- SEEK THREADS ----------------------- //
	public class VideoProgressThread extends Thread{

		/**
		 * Volatile because the main thread writes it while this loop reads it.
		 */
		volatile boolean paused = false;

		@Override
		public void run() {
			super.run();
			// The thread posts progress once a second as a 0–100 percentage of the duration. A
			// Thread can only be started once, so it runs on between landscape turns; interrupt
			// only cuts one sleep short, and the loop ends once onDestroy sets paused.
			while (!paused) {
				try {
					sleep(1000);
					if(!paused){
						if (currentVideoPlayer != null) {
							if (currentVideoPlayer.mediaPlayer != null) {
								Message message = videoProgressHandler.obtainMessage();
								// Percentage of the duration: 30000 ms into a 120000 ms video
								// gives 25, which videoProgressHandler reads as msg.arg1.
								message.arg1 = (int)((((float)currentVideoPlayer.mediaPlayer.getCurrentPosition()/(float)currentVideoPlayer.mediaPlayer.getDuration()) * 100));
								// The MediaPlayer is read on this thread, and the message hands
								// the UI update to the main thread.
								videoProgressHandler.sendMessage(message);
							}
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Sleeps waitTime milliseconds, then asks waitHandler to fade out the landscape controls.
	 */
	private class WaitThread extends Thread{

		private int waitTime = 0;

		public WaitThread(int waitTimeTemp) {
			waitTime = waitTimeTemp;
		}

		public void run() {
			super.run();
			try {
				sleep(waitTime);
				// No fade is requested once videoProgressThread is paused, which onDestroy sets.
				if(!videoProgressThread.paused){
					// waitHandler reacts to any message, whatever its value.
					waitHandler.sendEmptyMessage(12);
				}
			} catch (InterruptedException e) {
				isWaitRunning = false;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inserts a placeholder at each fixed slot, then every repeatAdPosition items after the last
	 * one, and records each index in adsPositionsSet. Nothing is inserted unless videoFilesArray
	 * is longer than the first fixed slot. Inserts run in the given order and shift later entries,
	 * so ascending fixed slots keep their indices in the final list.
	 */
	public void setAdPositionsInArray(){
		if(fixedAdPositions != null && fixedAdPositions.length > 0 && videoFilesArray.size() > fixedAdPositions[0]){
			// The same placeholder object fills every slot.
			VideoFeed emptyObj = new VideoFeed();
			for (int i = 0; i < fixedAdPositions.length; i++) {
				// A slot at or past the current end is left out.
				if(videoFilesNativeAdsArray.size() > fixedAdPositions[i]){
					videoFilesNativeAdsArray.add(fixedAdPositions[i], emptyObj);
					adsPositionsSet.add(fixedAdPositions[i]);
				}
			}
			// The last configured slot anchors repeats even when it was too large to be inserted.
			int lastFixedPosition = fixedAdPositions[fixedAdPositions.length-1];

			if(repeatAdPosition > 0){
				int nextPosition = lastFixedPosition + repeatAdPosition;
				int repeatPositionCounter = 0;
				// Trace with fixed [2], repeat 4 and 10 videos: slot 2 goes in and nextPosition
				// starts at 6; the counter hits 3 at i = 4 and i = 7, adding slots 6 and 10; at i
				// = 10 slot 14 is past the 13 entries, so ads land at 2, 6 and 10.
				for (int i = lastFixedPosition; i <= videoFilesArray.size(); i++) {
					repeatPositionCounter ++;
					if(repeatPositionCounter == repeatAdPosition -1){
						// A skipped slot leaves the counter unreset, so it passes repeatAdPosition
						// - 1 and no later slot is added.
						if(videoFilesNativeAdsArray.size() > nextPosition){
							adsPositionsSet.add(nextPosition);
							videoFilesNativeAdsArray.add(nextPosition, emptyObj);
							nextPosition += repeatAdPosition;
							repeatPositionCounter = 0;
						}
					}
				}
			}
		}

		// Pushes the new size to the placer and hands the adapter the slot set and list.
		if(mStreamAdPlacer!=null){
			mStreamAdPlacer.setItemCount(videoFilesNativeAdsArray.size());
			myRecyclerViewAdapter.setAdsPositionsSet(adsPositionsSet);
			myRecyclerViewAdapter.setVideoFilesArray(videoFilesNativeAdsArray);
		}
	}

	public void showRemoveAdsDialog(){
		Log.i(TAG, "showRemoveAdsDialog");
	}

	//--------------------------- LANDSCAPE - PORTRAIT ---------------------------//

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait hands the position back to the feed; landscape moves it into the full-screen
		// player.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			stopLandscapePlayer();
		} else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			startLandscapePlayer();
		}
		if(initialOrientation == Configuration.ORIENTATION_LANDSCAPE){
			//Setting Sensor so as to go in portrait if the device is rotated when this activity is opened.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	/**
	 * Moves the controller's current video into the full-screen player. It pauses the feed, copies
	 * its position, duration, index and watched flag, replaces any earlier landscape VideoPlayer
	 * with a new one loaded at lastPosition, and wires the controls. Does nothing when the
	 * controller has no current video.
	 */
	public void startLandscapePlayer() {
		if (videoPlayerController.currentVideo != null) {

			myRecyclerView.setVisibility(View.GONE);
			mainLandscapeRelativeLayout.setVisibility(View.VISIBLE);

			videoPlayerController.pause();
			currentVideo = videoPlayerController.currentVideo;
			lastPosition = videoPlayerController.lastPosition;
			videoDuration = videoPlayerController.videoDuration;
			currentPlayingPosition = videoPlayerController.currentPlayingPosition;
            isVideoWatched = videoPlayerController.isVideoWatched;
			videoNameTextView.setText(currentVideo.getName());
			durationTextView.setText(videoPlayerController.durationTextView.getText());
			// Progress as a percentage: 45000 ms of 180000 ms gives 25.
			seekBar.setProgress((int)(((float)lastPosition / (float)videoDuration) * 100));

			// fadeOutAnimation hides the controls when it ends, and fadeInAnimation shows them.
			fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_anim);
			fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Ending the fade frees the cycle for the next tap and turns taps on the
					// player area back on.
					isWaitRunning = false;
					pauseImageButton.setVisibility(View.GONE);
					topBarRelativeLayout.setVisibility(View.GONE);
					bottomBarRelativeLayout.setVisibility(View.GONE);
					layoutVideoPlayer.setEnabled(true);
				}
			});

			fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim);
			fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					pauseImageButton.setVisibility(View.VISIBLE);
					topBarRelativeLayout.setVisibility(View.VISIBLE);
					bottomBarRelativeLayout.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The player area stays disabled while the controls are up, so a tap cannot
					// restart the fade.
					layoutVideoPlayer.setEnabled(false);
				}
			});

			playImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					play();
					// Get tracker.
					Tracker t = ((DMApplication) getApplication()).getTracker();
					t.send(new HitBuilders.EventBuilder().setCategory("Video_Feed").setAction("Play").setLabel("Tap").build());
				}
			});

			pauseImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pause();
					// Get tracker.
					Tracker t = ((DMApplication) getApplication()).getTracker();
					t.send(new HitBuilders.EventBuilder().setCategory("Video_Feed").setAction("Pause").setLabel("Tap").build());
				}
			});

			castbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a video with a path is passed to Home.showCastboxApp.
					if(currentVideo.getPath()!=null)
					{
						Home.showCastboxApp(getApplicationContext(),currentVideo.getPath(), "video");
						// Get tracker.
						Tracker t = ((DMApplication) getApplication()).getTracker();
						t.send(new HitBuilders.EventBuilder().setCategory("Video_Feed").setAction("Casting").setLabel("Tap").build());
					}
				}
			});

			// Any earlier landscape player is detached and released, so the layout holds one
			// player.
			if(currentVideoPlayer!=null) {
				layoutVideoPlayer.removeView(currentVideoPlayer);
				if(currentVideoPlayer.mediaPlayer!=null) {
					currentVideoPlayer.releaseVideo();
				}
				currentVideoPlayer = null;
			}

			VideoPlayer videoPlayerNew = new VideoPlayer(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			videoPlayerNew.setLayoutParams(params);
			layoutVideoPlayer.addView(videoPlayerNew);
			currentVideoPlayer = videoPlayerNew;
			// Playback starts from lastPosition, the point where the feed was paused.
			currentVideoPlayer.loadVideo(currentVideo.getPath(),lastPosition);

			// Remote videos keep the bars and loading view up until closeLoadingView; local ones
			// start the 1.5 s fade timer below instead.
			if(currentVideo.getType() == VideoFeed.REMOTE_FILE){
				topBarRelativeLayout.setVisibility(View.VISIBLE);
				bottomBarRelativeLayout.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.VISIBLE);
				pauseImageButton.setVisibility(View.GONE);
			}else{
				loadingView.setVisibility(View.GONE);
				pauseImageButton.setVisibility(View.GONE);
			}

			if(!videoProgressThread.isAlive()){
				try {videoProgressThread.start();} catch (Exception e) {e.printStackTrace();}
			}

			isEditingSeekBar = false;

			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBarTemp, int progress, boolean fromUser) {
					if(isEditingSeekBar){
						try {
							// Maps percent to milliseconds: progress 30 on a 200000 ms video seeks
							// to 60000 ms.
							currentVideoPlayer.lastPosition = (int)(currentVideoPlayer.mediaPlayer.getDuration()* progress /100.0);
							currentVideoPlayer.mediaPlayer.seekTo((int)(currentVideoPlayer.mediaPlayer.getDuration()* progress /100.0));
							currentPositionTimeTextView.setText(formatTime(currentVideoPlayer.mediaPlayer.getCurrentPosition()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBarTemp) {
					isEditingSeekBar =true;
					if(currentVideoPlayer.mediaPlayer==null) {

					}

				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBarTemp) {
					isEditingSeekBar = false;
					// Releasing the thumb resumes playback whether or not the video was playing
					// before.
					play();
				}
			});

			layoutVideoPlayer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap during a running cycle is ignored; otherwise the controls fade in and
					// a 2 s WaitThread schedules their fade-out.
					if(!isWaitRunning){
						layoutVideoPlayer.setEnabled(false);
						pauseImageButton.startAnimation(fadeInAnimation);
						topBarRelativeLayout.startAnimation(fadeInAnimation);
						bottomBarRelativeLayout.startAnimation(fadeInAnimation);
						isWaitRunning = true;
						new WaitThread(2000).start();
					}
				}
			});

			// For a remote video isWaitRunning is set with no timer, so taps are ignored until
			// closeLoadingView(true) or pause clears it.
			if (!isWaitRunning) {
				isWaitRunning = true;
				if(currentVideo.getType() == VideoFeed.LOCAL_FILE){
					new WaitThread(1500).start();
				}
			}
		}
	}

	/**
	 * Hands playback back to the feed at the landscape position, releases the landscape player and
	 * cuts the progress thread's sleep short.
	 */
	public void stopLandscapePlayer() {
		if (videoPlayerController.currentVideo != null) {
			myRecyclerView.setVisibility(View.VISIBLE);
			mainLandscapeRelativeLayout.setVisibility(View.GONE);

			try {
				if(currentVideoPlayer!=null) {
					if(currentVideoPlayer.mediaPlayer!=null) {
						// Read before releaseVideo, while the MediaPlayer still holds the
						// position.
						lastPosition = currentVideoPlayer.mediaPlayer.getCurrentPosition();
						videoPlayerController.resumeVideoPlayer(lastPosition);
						currentVideoPlayer.releaseVideo();
					}
					layoutVideoPlayer.removeView(currentVideoPlayer);
					currentVideoPlayer = null;
				}

				if(videoProgressThread.isAlive()){
					try {videoProgressThread.interrupt();} catch (Exception e) {e.printStackTrace();}
				}

			} catch (Exception e) {e.printStackTrace();}
		}
	}

	/**
	 * Takes the outcome of loading: on success it hides the loading view and both bars, frees the
	 * fade cycle and shows the duration; on failure it only hides the loading view.
	 */
	public void closeLoadingView(boolean success){
		if(success){
			loadingView.setVisibility(View.GONE);
			topBarRelativeLayout.setVisibility(View.GONE);
			bottomBarRelativeLayout.setVisibility(View.GONE);
			isWaitRunning = false;
			durationTextView.setText(formatTime(currentVideoPlayer.getVideoDuration()));
		}else{
			loadingView.setVisibility(View.GONE);
		}


	}

	public void backLand(View v){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Runs on the main thread when a WaitThread finishes. It fits the video's aspect through
	 * adjustVideoRatio and fades the controls out if the video plays and the seek bar is idle. A
	 * missing player throws, which is caught and frees the fade cycle.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler waitHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				if(currentVideoPlayer.mediaPlayer!=null) {
					currentVideoPlayer.adjustVideoRatio();
					// A paused video or an active drag keeps the controls on screen.
					if(currentVideoPlayer.mediaPlayer.isPlaying() && !isEditingSeekBar){
						pauseImageButton.startAnimation(fadeOutAnimation);
						topBarRelativeLayout.startAnimation(fadeOutAnimation);
						bottomBarRelativeLayout.startAnimation(fadeOutAnimation);
					}
				}
			}
			catch (Exception e) {
				isWaitRunning = false;
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs on the main thread once a second with msg.arg1 as a percentage. While the landscape
	 * video plays and the seek bar is idle, it updates the bar and time, shows the next-video
	 * countdown and counts the video as watched.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler videoProgressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {

				if(currentVideoPlayer.mediaPlayer!=null){
					if(!isEditingSeekBar &&  currentVideoPlayer.mediaPlayer.isPlaying()) {
						if(currentVideoPlayer.mediaPlayer !=null){
							// The completion listener is set again on each tick, so whichever
							// player is current moves on to the next video when it finishes.
							currentVideoPlayer.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									playNextVideoInLandscape();
								}
							});
						}
						seekBar.setProgress(msg.arg1);
						currentPositionTimeTextView.setText(formatTime(currentVideoPlayer.mediaPlayer.getCurrentPosition()));
						//----------------------------------------------- CODE FOR PLAY THE NEXT VIDEO -----------------------------------------------//
						if(currentPlayingPosition< videoFilesNativeAdsArray.size() - 1){
							// The countdown shows only when this is not the last index and at
							// least 1 s but under NEXT_VIDEO_SECONDS is left: 3400 ms left shows
							// "Next Video starts in 3", and 800 ms left adds nothing.
							long videoDiff = currentVideoPlayer.mediaPlayer.getDuration()-currentVideoPlayer.mediaPlayer.getCurrentPosition();
							if(videoDiff/1000 > 0 && videoDiff < NEXT_VIDEO_SECONDS * 1000){
								topBarRelativeLayout.setVisibility(View.VISIBLE);
								bottomBarRelativeLayout.setVisibility(View.VISIBLE);
                                nextVideoRelativeLayoutLand.setVisibility(View.VISIBLE);
								nextVideoTextViewLand.setText("Next Video starts in " + (videoDiff/1000));
							}
						}
						if(!isVideoWatched){
                            // Counted once per video, at 5 s or more into it.
                            if(currentVideoPlayer.mediaPlayer.getCurrentPosition()/1000 >= VIDEO_PROGRESS_SECONDS){
                                numberOfVideosWatched ++;
                                isVideoWatched = true;
                            }
                        }
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Formats milliseconds as mm:ss, with hh: in front from one hour on. 3725000 ms gives sec 5,
	 * min 2, hour 1, so "2:05", then "02:05", then "01:02:05". Hours wrap at 24.
	 */
	public String formatTime(int millis){
		String duration = "";
		int sec = (millis / 1000) % 60;
		int min = (millis / (60 * 1000)) % 60;
		int hour = (millis / (60 * 60 * 1000)) % 24;

		if(String.valueOf(sec).length() == 1){duration = min + ":0" + sec;}else{duration = min + ":" + sec;}
		if(String.valueOf(min).length() == 1){duration = "0" + duration;}
		if(hour > 0){
			if(String.valueOf(hour).length() == 1){duration = "0" + hour + ":" + duration;}else{duration = hour + ":" + duration;}
		}
		return duration;
	}

	/**
	 * Starts the landscape player, shows the pause button and bars, and schedules a fade-out 100
	 * ms later unless a cycle is already running.
	 */
	public void play() {
		if (currentVideoPlayer != null) {
			if (currentVideoPlayer.mediaPlayer != null) {
				currentVideoPlayer.startPlay();
				pauseImageButton.clearAnimation();
				topBarRelativeLayout.clearAnimation();
				bottomBarRelativeLayout.clearAnimation();
				playImageButton.setVisibility(View.GONE);
				pauseImageButton.setVisibility(View.VISIBLE);
				topBarRelativeLayout.setVisibility(View.VISIBLE);
				bottomBarRelativeLayout.setVisibility(View.VISIBLE);
				if (!isWaitRunning) {
					isWaitRunning = true;
					new WaitThread(100).start();
				}
			}
		}
	}

	/**
	 * Pauses the landscape player and saves its position and duration both here and in the player;
	 * the controls stay up and the fade cycle is freed.
	 */
	public void pause() {
		if (currentVideoPlayer != null) {
			if(currentVideoPlayer.mediaPlayer!=null){
				currentVideoPlayer.pausePlay();
			try {
					lastPosition = currentVideoPlayer.mediaPlayer.getCurrentPosition();
					currentVideoPlayer.lastPosition = lastPosition;
					videoDuration =currentVideoPlayer.mediaPlayer.getDuration();
				} catch (Exception e) {}
				pauseImageButton.clearAnimation();
				topBarRelativeLayout.clearAnimation();
				bottomBarRelativeLayout.clearAnimation();
				pauseImageButton.setVisibility(View.GONE);
				playImageButton.setVisibility(View.VISIBLE);
				topBarRelativeLayout.setVisibility(View.VISIBLE);
				bottomBarRelativeLayout.setVisibility(View.VISIBLE);
				isWaitRunning = false;
			}
		}
	}

	/**
	 * Moves to the next entry with a path after currentPlayingPosition, jumping over one entry
	 * with a null path: from 5 with entry 6 pathless, it plays 7. With a next video it swaps in a
	 * new VideoPlayer starting at 0 and resets the labels and watched flag. With none, onVideoEnd
	 * leaves the current one paused at the start.
	 */
	public void playNextVideoInLandscape(){
		VideoFeed nextVideo = null, videoFeedTemp = null;
		if(currentPlayingPosition< videoFilesNativeAdsArray.size() - 1){
			videoFeedTemp = videoFilesNativeAdsArray.get(currentPlayingPosition+ 1);
			if(videoFeedTemp.getPath() != null){
				nextVideo = videoFeedTemp;
				currentPlayingPosition++;
			}else{
				if(currentPlayingPosition + 1 < videoFilesNativeAdsArray.size()){
					nextVideo = videoFilesNativeAdsArray.get(currentPlayingPosition + 2);
					currentPlayingPosition += 2;
				}
			}
		}
		if(nextVideo != null){
			topBarRelativeLayout.setVisibility(View.VISIBLE);
			bottomBarRelativeLayout.setVisibility(View.VISIBLE);
			pauseImageButton.setVisibility(View.GONE);
			playImageButton.setVisibility(View.GONE);
            nextVideoRelativeLayoutLand.setVisibility(View.GONE);
			if(currentVideoPlayer!=null) {
				layoutVideoPlayer.removeView(currentVideoPlayer);
				if(currentVideoPlayer.mediaPlayer!=null) {
					currentVideoPlayer.releaseVideo();
				}
				currentVideoPlayer = null;
			}

			pauseImageButton.clearAnimation();
			topBarRelativeLayout.clearAnimation();
			bottomBarRelativeLayout.clearAnimation();

			// Cleared so the local branch below can start a fresh 1.5 s fade timer.
			isWaitRunning = false;
            isVideoWatched = false;

			currentVideo = nextVideo;
			lastPosition = 0;
			videoDuration = 0;
			videoNameTextView.setText(currentVideo.getName());
			durationTextView.setText("00:00");
			seekBar.setProgress(0);

			VideoPlayer videoPlayerNew = new VideoPlayer(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			videoPlayerNew.setLayoutParams(params);		
			layoutVideoPlayer.addView(videoPlayerNew);
			currentVideoPlayer = videoPlayerNew;
			currentVideoPlayer.loadVideo(currentVideo.getPath(),lastPosition);

			if(currentVideo.getType() == VideoFeed.REMOTE_FILE){
				topBarRelativeLayout.setVisibility(View.VISIBLE);
				bottomBarRelativeLayout.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.VISIBLE);
				pauseImageButton.setVisibility(View.GONE);
			}else{
				loadingView.setVisibility(View.GONE);
				pauseImageButton.setVisibility(View.GONE);
			}

			if(!videoProgressThread.isAlive()){
				try {videoProgressThread.start();} catch (Exception e) {e.printStackTrace();}
			}

			isEditingSeekBar = false;

			if (!isWaitRunning) {
				isWaitRunning = true;
				if(currentVideo.getType() == VideoFeed.LOCAL_FILE){
					new WaitThread(1500).start();
				}
			}

            //Stop the animation of the bottom portrait
            nextVideoAnimationPortraitReset();

		}else{
            onVideoEnd();
		}

	}

    /**
     * Pauses at the end of the last video, rewinds the saved position to 0 and leaves the play
     * button and bars showing.
     */
    public void onVideoEnd() {
        if (currentVideoPlayer.mediaPlayer != null) {
            currentVideoPlayer.pausePlay();
            try {
                lastPosition = 0;
                currentVideoPlayer.lastPosition = 0;
            } catch (Exception e) {
            }
            pauseImageButton.clearAnimation();
            topBarRelativeLayout.clearAnimation();
            bottomBarRelativeLayout.clearAnimation();
            pauseImageButton.setVisibility(View.GONE);
            playImageButton.setVisibility(View.VISIBLE);
            topBarRelativeLayout.setVisibility(View.VISIBLE);
            bottomBarRelativeLayout.setVisibility(View.VISIBLE);
            isWaitRunning = false;
        }
    }

	/**
	 * Starts the portrait countdown: a bar climbs from 0 to NEXT_VIDEO_SECONDS * 100 over
	 * NEXT_VIDEO_SECONDS seconds. When it ends, the list scrolls to the next entry with a path,
	 * and the scroll listener plays it once the list settles. The pause and play buttons stop and
	 * resume the same animator.
	 */
	public void nextVideoAnimationPortrait(){
        // Ends any earlier countdown first, so only one animator is live.
        nextVideoAnimationPortraitReset();
        nextVideoIsPaused = false;
        nextVideoAnimationTime = 0;
        nextVideoProgressBar.setProgress(0);
        nextVideoProgressBar.setMax(NEXT_VIDEO_SECONDS * 100);
        nextVideoRelativeLayout.setVisibility(View.VISIBLE);
        nextVideoPauseButton.setVisibility(View.VISIBLE);
        nextVideoPlayButton.setVisibility(View.GONE);

        nextVideoPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextVideoPauseButton.setVisibility(View.GONE);
                nextVideoPlayButton.setVisibility(View.VISIBLE);
                // The flag is set before cancel(), because cancelling also delivers
                // onAnimationEnd, which would otherwise scroll.
                if(nextVideoAnimation.isRunning()){
                    nextVideoAnimationTime = nextVideoAnimation.getCurrentPlayTime();
                    nextVideoIsPaused = true;
                    nextVideoAnimation.cancel();
                }
				// Get tracker.
				Tracker t = ((DMApplication) getApplication()).getTracker();
				t.send(new HitBuilders.EventBuilder().setCategory("Video_Feed").setAction("Next_Video").setLabel("Tap").build());
				}
            });

        nextVideoPlayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nextVideoPauseButton.setVisibility(View.VISIBLE);
                nextVideoPlayButton.setVisibility(View.GONE);
                if(!nextVideoAnimation.isRunning()){
                    // start() begins at 0, so the saved play time is applied right after it.
                    nextVideoAnimation.start();
                    nextVideoAnimation.setCurrentPlayTime(nextVideoAnimationTime);
                    nextVideoIsPaused = false;
                }
				// Get tracker.
				Tracker t = ((DMApplication) getApplication()).getTracker();
				t.send(new HitBuilders.EventBuilder().setCategory("Video_Feed").setAction("Next_Video").setLabel("Tap").build());
            }
        });

        nextVideoAnimation = ObjectAnimator.ofInt(nextVideoProgressBar, "progress", 0, NEXT_VIDEO_SECONDS*100);
        nextVideoAnimation.setDuration(NEXT_VIDEO_SECONDS * 1000);
        // Decelerating, so the bar moves fast at first and slows near the end.
        nextVideoAnimation.setInterpolator(new DecelerateInterpolator());
        nextVideoAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // Skipped after a pause; otherwise it scrolls to currentPlayingPosition + 1, or to
                // + 2 when that entry has no path.
                if(videoPlayerController.currentPlayingPosition < videoFilesNativeAdsArray.size() && !nextVideoIsPaused){
                    nextVideoRelativeLayout.setVisibility(View.GONE);
                    VideoFeed videoFeed = videoFilesNativeAdsArray.get(videoPlayerController.currentPlayingPosition+1);
                    if(videoFeed.getPath() != null){
                        myRecyclerView.smoothScrollToPosition(videoPlayerController.currentPlayingPosition+1);
                    }else{
                        if(videoPlayerController.currentPlayingPosition + 1 < videoFilesNativeAdsArray.size()){
                            myRecyclerView.smoothScrollToPosition(videoPlayerController.currentPlayingPosition + 2);
                        }
                    }
                    //Stop the animation of the bottom portrait
                    nextVideoAnimationPortraitReset();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        nextVideoAnimation.start();

	}

    /**
     * Stops the countdown without scrolling: listeners are removed before end(), which would
     * otherwise fire onAnimationEnd. It also hides the panel and clears the controller's
     * nextVideoIsRunning flag. With no animator it does nothing, and the scroll listener calls it
     * on every state change.
     */
    public void nextVideoAnimationPortraitReset(){
        if(nextVideoAnimation != null){
            nextVideoAnimation.removeAllListeners();
            nextVideoAnimation.end();
            nextVideoAnimation = null;
            nextVideoIsPaused = false;
            nextVideoRelativeLayout.setVisibility(View.GONE);
            videoPlayerController.nextVideoIsRunning = false;
        }
    }

    /**
     * Pauses the countdown as the pause button does, only while it runs with its panel showing,
     * and keeps the play time for a resume.
     */
    public void nextVideoAnimationPortraitPause(){
        if(nextVideoAnimation != null){
            if(nextVideoAnimation.isRunning() && nextVideoRelativeLayout.getVisibility() == View.VISIBLE){
                nextVideoPauseButton.setVisibility(View.GONE);
                nextVideoPlayButton.setVisibility(View.VISIBLE);
                nextVideoAnimationTime = nextVideoAnimation.getCurrentPlayTime();
                nextVideoIsPaused = true;
                nextVideoAnimation.cancel();
            }
        }
    }
}
