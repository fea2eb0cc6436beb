/*
 * Shows the download queue held by a bound download service, with native ads mixed into the list.
 * Tablets use a ListView; other devices use a RecyclerView. onStart binds the service, and the
 * connection callback rebuilds the list through setAdPositionsInFilesArray. That method copies the
 * service's files into filesArrayList and inserts placeholder rows at configured indices, which it
 * records in adsPositionsSet. The MoPub placer's loaded ad views go into cacheAds under keys such
 * as "position5". The adapters hold those same three collections, so they read them directly.
 * While refresh is true, a Handler re-runs a refresh step every second; onPause stops it and
 * onResume starts it again.
 */
package com.zalnorio.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.download.DownloadService;
import com.zalnorio.download.DownloadingFile;
import com.zalnorio.download.DownloadingFileAdapter;
import com.zalnorio.download.IDownloadService;
import com.zalnorio.download.IDownloadingListener;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FFileType;
import com.zalnorio.utils.GTMUtils;
import com.zalnorio.utils.ToastUtils;
import com.zalnorio.utils.WrapLinearLayoutManager;
import com.zalnorio.videofeed.VideoPlayerFeedsActivity;
import com.zalnorio.viewers.AudioPlayerActivity;
import com.zalnorio.viewers.ImageViewerActivity;
import com.zalnorio.viewers.Song;
import com.zalnorio.viewers.VideoPlayerActivity;
import com.zalnorio.views.adapters.DownloadsRecyclerViewAdapter;
import com.zalnorio.views.adapters.DownloadsRecyclerViewAdapterAd;
import com.zalnorio.views.adapters.IDownloadsViewHolderClickListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixravel.nativeads.IxravelNativeAd;
import com.ixravel.nativeads.IxravelNativeAdListener;
import com.ixravel.nativeads.IxravelNativeAdsLoader;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNativeAdLoadedListener;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubStreamAdPlacer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.RequestParameters.NativeAdAsset;
import com.mopub.nativeads.ViewBinder;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Listens for the buy and subscribe button clicks, for preference changes that relabel or show
 * those buttons, and for row clicks and deletions reported by the phone adapter.
 */
public class FragmentDownloads extends Fragment implements OnClickListener, OnSharedPreferenceChangeListener, IDownloadsViewHolderClickListener{
    
    
    /**
     * Holds the single instance handed out by getInstance; it is created on the first call and
     * kept for the life of the process.
     */
    private static FragmentDownloads instance;
    /**
     * Ad indices parsed from a remote config string such as "3;10". They stay null when the key is
     * absent, and then no placeholder rows are inserted.
     */
    private int[] fixedAdPositions;
    /**
     * Gap between repeated ads after the last fixed index. It stays 0 unless configured, and 0
     * means no repeats.
     */
    private int repeatAdPosition;

    private RecyclerView mRecyclerView;
    
    private DownloadingFileAdapter downloadingFileAdapter;
    private DownloadsRecyclerViewAdapter mDownloadsRecyclerViewAdapter;
    private RecyclerView mRecyclerViewNativeAd;
    private DownloadsRecyclerViewAdapterAd mAdapterOneAd;
    private MoPubStreamAdPlacer mStreamAdPlacer;
    private MoPubStreamAdPlacer mStreamAdPlacerOneAd;
    
    /**
     * Static, so every instance and caller sees the same binding. It is null until
     * onServiceConnected and becomes null again after onServiceDisconnected.
     */
    public static IDownloadService mService;
    /**
     * Created only in the phone layout. Its presence decides which enqueue call is made and
     * whether each file is given a listener.
     */
    private IDownloadingListener downloadsListener;
    
    private View contentView;
    private ListView listView;
    
    private TextView clear;
    private TextView mBuyButton;
    private TextView mSubscribeButton;
    private TextView vpnBuyButton;
    private TextView vpnSubscribeButton;
    private ViewGroup mBuyLayout;
    private RelativeLayout mainLayout;
    private Home home;
    private LinearLayout openxNativeAdFirst;
    private LinearLayout openxNativeAdSecond;

    private SharedPreferences prefs;

    /**
     * Two empty entries that back the single-ad adapter. Its size becomes the single-ad placer's
     * item count.
     */
    private ArrayList<String> oneAdList;

    /**
     * Gates the once-a-second handler loop. A tick that finds it false does not reschedule, so the
     * loop ends.
     */
    private boolean refresh = false;
    /**
     * Counts rebind attempts made while mService is null. It is capped at 3 and reset to 0 once a
     * tick finds the service connected.
     */
    private int retryCount = 0;

    private boolean useNativeAds = false;
    private WrapLinearLayoutManager linearLayoutManager;
    /**
     * Sorted indices in filesArrayList that hold ad placeholders rather than files. Adapters use
     * it to tell ad rows from file rows.
     */
    private TreeSet adsPositionsSet = new TreeSet();
    private MoPubNativeAdPositioning.MoPubClientPositioning adPositioning;
    /**
     * Maps "position"+index to a loaded ad View for the list. Single-ad mode stores its ad under
     * the bare key "position".
     */
    private HashMap cacheAds;
    /**
     * Service files in order, plus placeholder entries at ad indices. Row positions in the
     * adapters are indices into this list.
     */
    private ArrayList<DownloadingFile> filesArrayList;

    /**
     * Minutes before cached ads are discarded and reloaded, measured from the timestamp saved
     * under "downloads_native_ads_interval". The default is 15 and can be overridden by remote
     * config.
     */
    private int minutesToRefreshNativeAds = 15;
    
    /**
     * Lazily creates the shared fragment; every later call returns that same object.
     */
    public static FragmentDownloads getInstance() {
    if (instance == null) {
        instance = new FragmentDownloads();
    }
    return instance;
    }
    
    
    /**
     * Drives the periodic refresh. Each message runs one step and then posts the next message one
     * second later, as long as refresh is still true.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        if (refresh) {
            // Only the tablet branch creates downloadingFileAdapter. On phones a step therefore
            // only reschedules itself, and rows update through DownloadsListener instead.
            if (downloadingFileAdapter != null) {
                downloadingFileAdapter.notifyDataSetChanged();
            if (mService != null) {
                try {
                    boolean showClearButton = false;
                    // Shows the clear button when any file is canceled, completed or failed. For
                    // example, statuses {running, completed} make it visible, while {running,
                    // running} hide it.
                    List<DownloadingFile> downloadingFiles = mService.getAllFile();
                    for (DownloadingFile downloadingFile : downloadingFiles) {
                        int status = downloadingFile.getStatus();
                        if (status == DownloadingFile.CANCELED || status == DownloadingFile.COMPLETED || status == DownloadingFile.FAILED) {
                        showClearButton = true;
                        }
                    }
                    clear.setVisibility(showClearButton ? View.VISIBLE : View.GONE);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // A connected service resets the retry budget, so a later disconnect gets three
                // fresh rebind attempts.
                retryCount = 0;
                } else {
                    // With no service, each step rebinds, at most three times. After that,
                    // rebinding stops until a connected step resets retryCount.
                    if (retryCount < 3) {
                        bindDownloadService();
                        retryCount++;
                    }
                }
            }
                // Reposts only inside the refresh check, so setting refresh to false or removing
                // the handler's messages ends the loop.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    /**
     * Stores the host activity as Home for later calls. Any other activity type causes a
     * ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        home = (Home) activity;
    }
    
    /**
     * On connect, turns the binder into the service interface and builds the list. On disconnect,
     * clears mService, which makes the next handler steps try to rebind.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IDownloadService.Stub.asInterface(service);
            if (mService != null)
            initDownloadsList(mService);
        }

        public void onServiceDisconnected(ComponentName arg0) {
            mService = null;
        }
    };
    
    /**
     * Receives per-file change callbacks from the service; phone layout only. Every exception is
     * printed and dropped, so a bad update leaves the rows as they were.
     */
    public class DownloadsListener implements IDownloadingListener {
    /**
     * Finds the row with indexOf on filesArrayList, so the index already counts any ad
     * placeholders before the file and matches the adapter's position. Only that row is redrawn,
     * and the clear button is shown once the file has finished in any way.
     */
    @Override
    public void onValuesChange(DownloadingFile downloadingFile) throws RemoteException {
        try {
            int filePosition = filesArrayList.indexOf(downloadingFile);
            mDownloadsRecyclerViewAdapter.notifyItemChanged(filePosition);
            int status = downloadingFile.getStatus();
            if (status == DownloadingFile.CANCELED || status == DownloadingFile.COMPLETED || status == DownloadingFile.FAILED) {
            clear.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the whole list, because a cancel can change more than one row. The clear button
     * appears only if the reported status is CANCELED.
     */
    @Override
    public void onDownloadingFileCancelled(DownloadingFile downloadingFile) throws RemoteException {
        try {
        mDownloadsRecyclerViewAdapter.notifyDataSetChanged();
        if (downloadingFile.getStatus() == DownloadingFile.CANCELED) {
            clear.setVisibility(View.VISIBLE);
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
    }
    
    
    /**
     * Relies on home, which onAttach sets before onCreate runs. Registering the listener lets
     * later preference changes update the purchase buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        prefs = home.getSharedPreferences("dm_preferences",
                android.content.Context.MODE_PRIVATE);

        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Builds the view. It picks the tablet or phone list and creates the shared collections and
     * adapters, with ads only when the tier's config flag is on. It then sets up the scroll, click
     * and purchase-button handlers. The files themselves are filled in later, after the service
     * connects.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.download_manager_list_fragment, container, false);
        mainLayout = (RelativeLayout) contentView.findViewById(R.id.mainlayout);
        listView = (ListView) contentView.findViewById(R.id.dowloadsList);
        mBuyLayout = (ViewGroup) contentView.findViewById(R.id.buy_linearlayout);
        mBuyButton = (TextView) mBuyLayout.findViewById(R.id.buy_button);
        mSubscribeButton = (TextView) mBuyLayout.findViewById(R.id.subs_button);
        vpnBuyButton = (TextView) mBuyLayout.findViewById(R.id.buy_vpn_button);
        vpnSubscribeButton = (TextView) mBuyLayout.findViewById(R.id.subs_vpn_button);
        // The promo buttons start hidden; the purchase-layout block at the end of this method
        // decides whether they become visible.
        vpnBuyButton.setVisibility(View.INVISIBLE);
        vpnSubscribeButton.setVisibility(View.INVISIBLE);
        openxNativeAdFirst = (LinearLayout) contentView.findViewById(R.id.openx_native_ad_first);
        openxNativeAdSecond = (LinearLayout) contentView.findViewById(R.id.openx_native_ad_second);
        // Both banner slots stay hidden until loadOpenXNativeAds receives an ad for them.
        openxNativeAdFirst.setVisibility(View.GONE);
        openxNativeAdSecond.setVisibility(View.GONE);
        
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
       
        // Kept in a field because the scroll listener, onResume and setAdPositionsInFilesArray all
        // ask it for the visible positions.
        linearLayoutManager = new WrapLinearLayoutManager(home, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(home));
        
        mRecyclerViewNativeAd = (RecyclerView) contentView.findViewById(R.id.recyclerViewNativeAd);
        mRecyclerViewNativeAd.setLayoutManager(new WrapLinearLayoutManager(home, LinearLayoutManager.VERTICAL, false));
        
        clear = (TextView) contentView.findViewById(R.id.clear);

        // Hides the button and drops all cached ads, then asks the service to clear.
        // setRefreshable(true) then reloads the banners, restarts the handler loop and rebuilds
        // the list and placeholders. Finally a "downloads/clear" analytics event is sent.
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            clear.setVisibility(View.INVISIBLE);
                if(cacheAds!=null){
                cacheAds.clear();
                }
                setRefreshable(false);
                clearDownloaded();
                setRefreshable(true);
                Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("downloads")
                    .setAction("clear")
                    .setLabel("clear")
                    .build());

            }
        });
        
        // Lets Home find this fragment again by its tag.
        home.setfDownloadsTag(getTag());
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Non-premium users get a bottom margin of DMApplication.getAdMargin() below the content;
        // premium users get 0.
        int margin = DMApplication.isPremium() ? 0 : DMApplication.getAdMargin();
        lp.setMargins(0, 0, 0, margin);
        mainLayout.setLayoutParams(lp);
        
        // Because && binds tighter than ||, this reads as (non-premium and flag) or (premium and
        // premium flag). The tier's own flag alone decides whether ads are used.
        if (!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("DownloadsNativeAds_isActive")
            || (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("DownloadsNativeAds_isActive_Premium"))) {
            
        useNativeAds = true;
            // Saves the current time as the start of the ad interval, so the first onResume reload
            // waits a full minutesToRefreshNativeAds.
            Editor editor = prefs.edit();
                    editor.putLong("downloads_native_ads_interval", new Date().getTime());
                    editor.commit();

        // Splits on ";" and parses each part, so "2;6" gives {2, 6}. A part that is not a number
        // throws NumberFormatException out of this method.
        if (GTMUtils.existValueForKey("DownloadsNativeAds_fixedPositions")) {
            String positionsString = GTMUtils.getStringValueFromKey("DownloadsNativeAds_fixedPositions");
                    String[] positionsList = positionsString.split(";");
            fixedAdPositions = new int[positionsList.length];
                    for (int i = 0; i < positionsList.length; i++) {
                        fixedAdPositions[i] = Integer.valueOf(positionsList[i]);
                }
            }

            if (GTMUtils.existValueForKey("DownloadsNativeAds_repeatPosition")) {
                repeatAdPosition = GTMUtils.getIntValueFromKey("DownloadsNativeAds_repeatPosition");
            }
            if (GTMUtils.existValueForKey("DownloadsNativeAds_minutesToRefresh")) {
                minutesToRefreshNativeAds = GTMUtils.getIntValueFromKey("DownloadsNativeAds_minutesToRefresh");
            }
            
                    // This branch and the non-ad branch build the same list, map and adapters;
                    // only this one then builds the stream placer.
                    filesArrayList = new ArrayList<DownloadingFile>();
            cacheAds = new HashMap<String, View>();
            if (getResources().getBoolean(R.bool.isTablet)) {
                mRecyclerView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                downloadingFileAdapter = new DownloadingFileAdapter(home, R.layout.downloads_list_item, R.layout.downloads_list_ad, filesArrayList, adsPositionsSet, cacheAds);
                listView.setAdapter(downloadingFileAdapter);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                // Only phones get the listener. Tablets enqueue without one and rely on the
                // handler loop to redraw.
                downloadsListener = new DownloadsListener();
                boolean useThumbnails = false;
                // useThumbnails ends true only when the config flag for the user's own tier is
                // true; every other case leaves it false.
                if (!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("DownloadsThumbnails_isActive")) {
                    useThumbnails =  GTMUtils.getBooleanValueFromKey("DownloadsThumbnails_isActive");
                } else if (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("DownloadsThumbnails_isActive_Premium")) {
                    useThumbnails =  GTMUtils.getBooleanValueFromKey("DownloadsThumbnails_isActive_Premium");
                }
                // The adapter receives the same list, set and map objects that this class later
                // edits in place, so a notify call is enough to show changes.
                mDownloadsRecyclerViewAdapter = new DownloadsRecyclerViewAdapter(home, filesArrayList, adsPositionsSet, cacheAds, this, useThumbnails);
                mRecyclerView.setAdapter(mDownloadsRecyclerViewAdapter);
            }

            // Must run after filesArrayList exists, because setupAdPlacer passes its size to the
            // placer.
            setupAdPlacer();
            }else {
            filesArrayList = new ArrayList<DownloadingFile>();
            cacheAds = new HashMap<String, View>();
            if (getResources().getBoolean(R.bool.isTablet)) {
                mRecyclerView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                downloadingFileAdapter = new DownloadingFileAdapter(home, R.layout.downloads_list_item, R.layout.downloads_list_ad, filesArrayList, adsPositionsSet, cacheAds);
                listView.setAdapter(downloadingFileAdapter);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                downloadsListener = new DownloadsListener();
                boolean useThumbnails = false;
                if (!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("DownloadsThumbnails_isActive")) {
                    useThumbnails =  GTMUtils.getBooleanValueFromKey("DownloadsThumbnails_isActive");
                } else if (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("DownloadsThumbnails_isActive_Premium")) {
                    useThumbnails =  GTMUtils.getBooleanValueFromKey("DownloadsThumbnails_isActive_Premium");
                }
                mDownloadsRecyclerViewAdapter = new DownloadsRecyclerViewAdapter(home, filesArrayList, adsPositionsSet, cacheAds, this, useThumbnails);
                mRecyclerView.setAdapter(mDownloadsRecyclerViewAdapter);
            }

            
        }
            
        
        // When scrolling stops, asks the placer to fill the fully visible range. The placer is
        // null when ads are off, so the check skips it.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                    
                }


                
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                        int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                        if(mStreamAdPlacer!=null){
                            mStreamAdPlacer.placeAdsInRange(firstCompletelyVisibleItemPosition, lastCompletelyVisibleItemPosition); 
                        }
                    }
                }
        });
                   
                   
        // The tablet counterpart; it uses the first and last partly visible rows as the range.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int listviewFirstVisibleItem = listView.getFirstVisiblePosition();
                    int listviewLastVisibleItem = listView.getLastVisiblePosition();
                    if(mStreamAdPlacer!=null){
                        mStreamAdPlacer.placeAdsInRange(listviewFirstVisibleItem, listviewLastVisibleItem);
                    }
                }
            }
        });

        // Acts only on completed downloads. The file id is the last URL path segment: for example,
        // ".../files/42" gives 42, while a non-numeric segment throws NumberFormatException. An id
        // that is not found shows a toast.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                DownloadingFile downloadingFile = (DownloadingFile) downloadingFileAdapter.getItem(arg2);
                if (downloadingFile != null && downloadingFile.getStatus() == DownloadingFile.COMPLETED) {
                String url = downloadingFile.getUrl();
                int index = url.lastIndexOf("/");
                int fileId = Integer.parseInt(url.substring(index + 1));
                    FFile f = FFile.Manager.getInstance(home).findFileById(fileId);
                    if (f != null) {
                        // Archives open through their parent folder instead of themselves.
                        if (f.getType().value() == FFileType.ARCHIVE.value()) {
                            playFile(f.getParent());
                        } else{
                            playFile(f);
                        }
                    } else {
                        ToastUtils.display(getActivity(), getResources().getString(R.string.download_manager_file_not_available));
                    }
                }
            }
        });

        mBuyButton.setOnClickListener(this);
        mSubscribeButton.setOnClickListener(this);

        // Logs a go-premium analytics event and opens the promoted app through Home, tagged as
        // coming from the downloads buy button.
        vpnBuyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ads")
                        .setAction("go_premium_download")
                        .setLabel("rocket_vpn_app")
                        .build());
                Home.showOtherMindgeekApp(home, "com.ixravel.rocketvpn", "buy_button_downloads");
            }
        });
        
        // Same as the button above, but logs the subscription action and uses the subscribe-button
        // source tag.
        vpnSubscribeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ads")
                        .setAction("go_subscription_download")
                        .setLabel("rocket_vpn_app")
                        .build());
                Home.showOtherMindgeekApp(home, "com.ixravel.rocketvpn", "subs_button_downloads");
            }
        });
        
        // Non-premium users with the flag on see the purchase row. The saved mode picks the
        // buttons: 800 (the default) shows buy, 801 shows subscribe, 802 shows both. Case 802 runs
        // on into default, which only breaks.
        if(!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("IAP_DownloadsButton_isActive")){
            mBuyLayout.setVisibility(View.VISIBLE);
            mBuyButton.setEnabled(true);
            mSubscribeButton.setEnabled(true);
            vpnBuyButton.setEnabled(true);
            vpnSubscribeButton.setEnabled(true);
            
            switch (prefs.getInt("upgrade_choices_mode", 800)) {
                case 800:
                    mBuyButton.setVisibility(View.VISIBLE);
                    mSubscribeButton.setVisibility(View.GONE);
                    // The promo appears when its flag is on and the promoted app is not installed,
                    // or whenever the "if installed" flag is on.
                    if((GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_DownloadsPromo_isActive") && !Home.appInstalled(home, "com.ixravel.rocketvpn")) || (GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_DownloadsPromo_isActive_ifAppInstalled"))
                            ){
                        vpnBuyButton.setVisibility(View.VISIBLE);
                        vpnSubscribeButton.setVisibility(View.INVISIBLE);
                        // Splits the row by screen width: on a 1080 px screen the promo gets
                        // (int)(0.25*1080)=270 px and the main button (int)(0.61*1080)=658 px.
                        vpnBuyButton.getLayoutParams().width = (int) (0.25 * DMApplication.getScreenWidth());
                        mBuyButton.getLayoutParams().width = (int) (0.61 * DMApplication.getScreenWidth());
                    }
                    break;
                case 801:
                    mBuyButton.setVisibility(View.GONE);
                    mSubscribeButton.setVisibility(View.VISIBLE);
                    if((GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_DownloadsPromo_isActive") && !Home.appInstalled(home, "com.ixravel.rocketvpn")) || (GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_DownloadsPromo_isActive_ifAppInstalled"))
                            ){
                        vpnSubscribeButton.setVisibility(View.VISIBLE);
                        vpnBuyButton.setVisibility(View.INVISIBLE);
                        vpnSubscribeButton.getLayoutParams().width = (int) (0.25 * DMApplication.getScreenWidth());
                        mSubscribeButton.getLayoutParams().width = (int) (0.61 * DMApplication.getScreenWidth());
                    }
                    break;
                case 802:
                    mBuyButton.setVisibility(View.VISIBLE);
                    mSubscribeButton.setVisibility(View.VISIBLE);
                    if((GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_DownloadsPromo_isActive") && !Home.appInstalled(home, "com.ixravel.rocketvpn")) || (GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_DownloadsPromo_isActive_ifAppInstalled"))
                            ){
                        vpnBuyButton.setVisibility(View.VISIBLE);
                        vpnSubscribeButton.setVisibility(View.VISIBLE);
                        vpnBuyButton.getLayoutParams().width = (int) (0.25 * DMApplication.getScreenWidth());
                        mBuyButton.getLayoutParams().width = (int) (0.61 * DMApplication.getScreenWidth());
                        vpnSubscribeButton.getLayoutParams().width = (int) (0.25 * DMApplication.getScreenWidth());
                        mSubscribeButton.getLayoutParams().width = (int) (0.61 * DMApplication.getScreenWidth());
                    }
                default:
                    break;
            }

        } else if (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_DownloadsPromo_isActive_Premium") && !Home.appInstalled(home, "com.ixravel.rocketvpn")){
            mBuyLayout.setVisibility(View.VISIBLE);
            mBuyButton.setVisibility(View.GONE);
            mSubscribeButton.setVisibility(View.GONE);
            vpnSubscribeButton.setVisibility(View.GONE);
            vpnBuyButton.setVisibility(View.VISIBLE);
            vpnBuyButton.getLayoutParams().width = (int) (0.88 * DMApplication.getScreenWidth());
        } else{
            mBuyLayout.setVisibility(View.GONE);
        }
        return contentView;
    }

    /**
     * Builds the main stream placer once; later calls do nothing while it exists. Repeating
     * positions are turned on only when fixed positions were configured.
     */
    private void setupAdPlacer() {
            
        if (mStreamAdPlacer == null) {
            adPositioning = MoPubNativeAdPositioning.clientPositioning();
                if (fixedAdPositions != null && fixedAdPositions.length > 0) {
                for (int i = 0; i < fixedAdPositions.length; i++) {
                    adPositioning.addFixedPosition(fixedAdPositions[i]);
                    }
                    adPositioning.enableRepeatingPositions(repeatAdPosition);
                }

            ViewBinder viewBinder;
            // Tablets bind only icon and title to the compact layout; phones also bind a main
            // image.
            if (getResources().getBoolean(R.bool.isTablet)) {
                viewBinder = new ViewBinder.Builder(R.layout.native_ad_item_layout)
                        .iconImageId(R.id.native_ad_icon_image)
                        .titleId(R.id.native_ad_title)
                        .build();
            } else {
                viewBinder = new ViewBinder.Builder(R.layout.native_ad_downloads)
                        .mainImageId(R.id.native_main_image)
                        .titleId(R.id.native_title)
                        .iconImageId(R.id.native_icon)
                        .build();
            }

            MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
            // Static, Facebook and Google Play Services ads all render through the same binder.
            // Phones also register a video renderer below.
            mStreamAdPlacer = new MoPubStreamAdPlacer(home, adPositioning);
            mStreamAdPlacer.registerAdRenderer(adRenderer);
            mStreamAdPlacer.registerAdRenderer(new FacebookAdRenderer(viewBinder));
            mStreamAdPlacer.registerAdRenderer(new GooglePlayServicesAdRenderer(viewBinder));

            if (!getResources().getBoolean(R.bool.isTablet)) {
                MediaViewBinder mediaViewBinder = new MediaViewBinder.Builder(R.layout.native_ad_video_downloads)
                        .mediaLayoutId(R.id.video)
                        .titleId(R.id.native_title)
                                .iconImageId(R.id.native_icon)
                                .build();

                MoPubVideoNativeAdRenderer videoAdRenderer = new MoPubVideoNativeAdRenderer(mediaViewBinder);
                mStreamAdPlacer.registerAdRenderer(videoAdRenderer);
            }
            // The placer counts rows in filesArrayList, so its positions include the placeholder
            // rows.
            mStreamAdPlacer.setItemCount(filesArrayList.size());
            mStreamAdPlacer.setAdLoadedListener(new MoPubNativeAdLoadedListener() {
                @Override
                public void onAdLoaded(int position) {
                // A placer position that is not a placeholder index is moved to the next larger
                // placeholder. The view is then stored under "position"+n, replacing any older ad
                // there. Tablets redraw the whole list; phones redraw only row n.
                View tempAdView = mStreamAdPlacer.getAdView(position, null, null);
                if (tempAdView != null) {
                        if (!adsPositionsSet.contains(position)) {
                            position = getNextAdPosition(position);
                        }
                        if (getResources().getBoolean(R.bool.isTablet)) {
                            cacheAds.remove("position" + position);
                            cacheAds.put("position" + position, tempAdView);
                            downloadingFileAdapter.setCacheAds(cacheAds);
                            downloadingFileAdapter.notifyDataSetChanged();
                        } else {
                            try {
                                cacheAds.remove("position" + position);
                                cacheAds.put("position" + position, tempAdView);
                                mDownloadsRecyclerViewAdapter.setCacheAds(cacheAds);
                                mDownloadsRecyclerViewAdapter.notifyItemChanged(position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onAdRemoved(int position) {
                if (getResources().getBoolean(R.bool.isTablet)) {
                    downloadingFileAdapter.notifyDataSetChanged();
                } else {
                    try {
                        cacheAds.remove("position" + position);
                        mDownloadsRecyclerViewAdapter.setCacheAds(cacheAds);
                        mDownloadsRecyclerViewAdapter.notifyItemChanged(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                }
            });
        }
    }

    /**
     * Walks the TreeSet in ascending order and returns the first index greater than position. With
     * {3, 9, 15}, 5 gives 9, and 20 gives 20, because no larger index exists and position comes
     * back unchanged.
     */
    private int getNextAdPosition(int position) {
        int adPosition = position;
        Iterator it = adsPositionsSet.iterator();
        while (it.hasNext()) {
            int currentPosition = (int) it.next();
            if (currentPosition > position) {
                adPosition = currentPosition;
                break;
            }
        }
        return adPosition;
    }

    /**
     * Loads the two banner slots independently, each zone id parsed from a string resource. On
     * load, it records an impression, fills the name, call-to-action and icon, and shows the slot.
     * A tap opens the ad URI, records a click and saves any "id" query value into
     * Home.packageNameToInstall. A failed load hides that slot.
     */
    public void loadOpenXNativeAds() {
        IxravelNativeAdsLoader ixravelNativeAdsLoader = IxravelNativeAdsLoader.with(home);
        ixravelNativeAdsLoader.setZoneId(Integer.parseInt(getResources().getString(R.string.openx_native_downloads_1)));
        
        ixravelNativeAdsLoader.setListener(new IxravelNativeAdListener() {
            @Override
            public void onAdLoaded(final IxravelNativeAd ixravelNativeAd) {

                ixravelNativeAd.reportImpressionEvent();
                openxNativeAdFirst.setVisibility(View.VISIBLE);
                TextView openXText = (TextView) openxNativeAdFirst.findViewById(R.id.openx_ad_text);
                openXText.setText(ixravelNativeAd.getName());

                TextView openXCta = (TextView) openxNativeAdFirst.findViewById(R.id.openx_ad_cta);
                openXCta.setText(ixravelNativeAd.getCallToAction());

                ImageView openXIcon = (ImageView) openxNativeAdFirst.findViewById(R.id.openx_ad_icon);
                Picasso.with(home).load(ixravelNativeAd.getIcon()).into(openXIcon);

                RelativeLayout openXView = (RelativeLayout) openxNativeAdFirst.findViewById(R.id.openx_relative_layout);
                openXView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(ixravelNativeAd.getUri()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        home.startActivity(intent);
                        ixravelNativeAd.reportClickEvent();
                        String appToInstall = Uri.parse(ixravelNativeAd.getUri()).getQueryParameter("id");
                        if (appToInstall != null && appToInstall.length() > 0) {
                            Home.packageNameToInstall = appToInstall;
                        }
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(Exception e) {
                openxNativeAdFirst.setVisibility(View.GONE);
            }
        });
        ixravelNativeAdsLoader.load();
    
            IxravelNativeAdsLoader ixravelNativeAdsLoaderSecond = IxravelNativeAdsLoader.with(home);
            ixravelNativeAdsLoaderSecond.setZoneId(Integer.parseInt(getResources().getString(R.string.openx_native_downloads_2)));
        
        ixravelNativeAdsLoaderSecond.setListener(new IxravelNativeAdListener() {
            @Override
            public void onAdLoaded(final IxravelNativeAd ixravelNativeAd) {

                ixravelNativeAd.reportImpressionEvent();
                openxNativeAdSecond.setVisibility(View.VISIBLE);
                TextView openXText = (TextView) openxNativeAdSecond.findViewById(R.id.openx_ad_text);
                openXText.setText(ixravelNativeAd.getName());

                TextView openXCta = (TextView) openxNativeAdSecond.findViewById(R.id.openx_ad_cta);
                openXCta.setText(ixravelNativeAd.getCallToAction());

                ImageView openXIcon = (ImageView) openxNativeAdSecond.findViewById(R.id.openx_ad_icon);
                Picasso.with(home).load(ixravelNativeAd.getIcon()).into(openXIcon);

                RelativeLayout openXView = (RelativeLayout) openxNativeAdSecond.findViewById(R.id.openx_relative_layout);
                openXView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(ixravelNativeAd.getUri()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        home.startActivity(intent);
                        ixravelNativeAd.reportClickEvent();
                        String appToInstall = Uri.parse(ixravelNativeAd.getUri()).getQueryParameter("id");
                        if (appToInstall != null && appToInstall.length() > 0) {
                            Home.packageNameToInstall = appToInstall;
                        }
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(Exception e) {
                openxNativeAdSecond.setVisibility(View.GONE);
            }
        });
        ixravelNativeAdsLoaderSecond.load();
    }

    /**
     * Binds on every start; onStop unbinds, so the binding lasts only while the fragment is
     * started.
     */
    @Override
    public void onStart() {
        super.onStart();
        bindDownloadService();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The refresh loop stops here; onResume starts it again.
        handler.removeCallbacksAndMessages(null);
             }

    /**
     * Clears and destroys both placers and empties the single-ad list. cacheAds is cleared only
     * when the main placer exists.
     */
    @Override
    public void onDestroy() {
        if (mStreamAdPlacer != null) {
            mStreamAdPlacer.clearAds();
            mStreamAdPlacer.destroy();
            mStreamAdPlacer = null;
            cacheAds.clear();
            
        }

        if (oneAdList != null) {
            oneAdList.clear();
        }

        if (mStreamAdPlacerOneAd != null) {
            mStreamAdPlacerOneAd.clearAds();
            mStreamAdPlacerOneAd.destroy();
            mStreamAdPlacerOneAd = null;
        }

        super.onDestroy();
    }

    /**
     * Needs an attached activity, since getActivity() is dereferenced. startService keeps the
     * service running after onStop unbinds; bindService then creates it if needed and calls
     * onServiceConnected.
     */
    private void bindDownloadService() {
        Intent intent = new Intent(getActivity().getApplicationContext(), DownloadService.class);
        getActivity().startService(intent);
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Sends one message to restart the handler loop, which does work only if refresh is true. It
     * then reloads ads once minutesToRefreshNativeAds has passed. With 15, the threshold is
     * 60*1000*15 = 900000 ms. A missing timestamp defaults to now, which gives a difference of 0
     * and no reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        handler.sendMessage(handler.obtainMessage());

        if (useNativeAds) {
            try {
                long savedTime = prefs.getLong("downloads_native_ads_interval", new Date().getTime());
                long nowDate = new Date().getTime();
                if (nowDate - savedTime > (60 * 1000) * minutesToRefreshNativeAds) {
                    Editor editor = prefs.edit();
                    editor.putLong("downloads_native_ads_interval", new Date().getTime());
                    editor.commit();

                    cacheAds.clear();

                    // The tablet branch asks for title, icon and call-to-action. If no row is laid
                    // out yet, getLastVisiblePosition gives -1, so the range is capped at 4.
                    if (listView.getVisibility() == View.VISIBLE) {
                        EnumSet desiredAssets = EnumSet.of(
                                NativeAdAsset.TITLE,
                                NativeAdAsset.ICON_IMAGE,
                                NativeAdAsset.CALL_TO_ACTION_TEXT);
                        RequestParameters mRequestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets).build();
                        mStreamAdPlacer.setItemCount(filesArrayList.size());
                        int listviewFirstVisibleItem = listView.getFirstVisiblePosition();
                        int listviewLastVisibleItem = listView.getLastVisiblePosition();
                        mStreamAdPlacer.loadAds(getResources().getString(R.string.mopub_native_ad_unit), mRequestParameters);
                        if (listviewLastVisibleItem == -1) {
                            listviewLastVisibleItem = 4;
                        }

                        mStreamAdPlacer.placeAdsInRange(listviewFirstVisibleItem, listviewLastVisibleItem);

                    } else if (mRecyclerViewNativeAd.getVisibility() == View.VISIBLE) {
                        EnumSet desiredAssets = EnumSet.of(
                                NativeAdAsset.TITLE,
                                NativeAdAsset.ICON_IMAGE,
                                NativeAdAsset.MAIN_IMAGE);
                        RequestParameters mRequestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets).build();
                        mStreamAdPlacer.setItemCount(filesArrayList.size());
                        int listFirstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                        int listLastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        if (listFirstVisibleItem == RecyclerView.NO_POSITION) {
                            listFirstVisibleItem = 0;
                            listLastVisibleItem = 4;
                        }
                        mStreamAdPlacer.loadAds(getResources().getString(R.string.mopub_native_ad_unit), mRequestParameters);
                        mStreamAdPlacer.placeAdsInRange(listFirstVisibleItem, listLastVisibleItem);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    
    /**
     * For the two request codes, a RESULT_OK result is passed to Home's upgrade or subscribe
     * handler. The Home flag at the end is set after every result, whatever its code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21212
                && resultCode == Activity.RESULT_OK) {

            home.upgradeButttonClicked();
        } else if (requestCode == 31313
                && resultCode == Activity.RESULT_OK) {

            home.subscribeButttonClicked();
        }

        Home.isAdShowenNewLogic = true;

    }
    
    /**
     * Pairs with the bind in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        getActivity().unbindService(mConnection);
        
    }
    
    /**
     * Requires a connected service, since mService is used without a null check and only
     * RemoteException is caught. When a listener exists, the service reports progress for the new
     * file through it.
     */
    public void enqueueUrl(String url, String contentType) {
        try {
            if (downloadsListener != null)
                mService.downloadWithContentTypeAndListener(url, contentType, downloadsListener);
            else
                mService.downloadWithContentType(url, contentType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same as the two-argument form, but also passes a display name to the service.
     */
    public void enqueueUrl(String url, String name, String contentType) {
        try {
            if (downloadsListener != null)
                mService.downloadWithNameAndContentTypeAndListener(url, name, contentType, downloadsListener);
            else
                mService.downloadWithNameAndContentType(url, name, contentType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the service to drop its finished entries. The list on screen changes only when
     * setAdPositionsInFilesArray runs, which the clear handler does through setRefreshable(true).
     */
    public void clearDownloaded() {
        try {
            mService.clear();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isRefreshable() {
        return refresh;
    }

    /**
     * Setting it to true loads the banners for non-premium users, sends a message to start the
     * loop, and rebuilds the list and ad placeholders. Setting it to false only stops the next
     * step from rescheduling.
     */
    public void setRefreshable(boolean refresh) {
        this.refresh = refresh;
        if (refresh) {
            if (!DMApplication.isPremium()) {
                loadOpenXNativeAds();
            }
            handler.sendMessage(handler.obtainMessage());
            setAdPositionsInFilesArray();

        }

    }

    /**
     * Both buttons send their own analytics event, save "download" as purchase_source, and open
     * Home's payment dialog. commit writes the preference before the dialog opens.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == mBuyButton.getId()) {
            Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ads")
                    .setAction("go_premium_download")
                    .setLabel("click")
                    .build());
            Editor editor = prefs.edit();
            editor.putString("purchase_source", "download");
            editor.commit();
            home.showPaymentOptionsDialog();

        } else if (v.getId() == mSubscribeButton.getId()) {
            Tracker tracker = ((DMApplication) home.getApplication()).getTracker();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ads")
                    .setAction("go_subscription_download")
                    .setLabel("click")
                    .build());
            Editor editor = prefs.edit();
            editor.putString("purchase_source", "download");
            editor.commit();
            home.showPaymentOptionsDialog();
        }
    }
    
    /**
     * The service argument is not used; the rebuild reads mService. It returns early when onAttach
     * has not yet set home.
     */
    public void initDownloadsList(IDownloadService service) {
        if (home == null)
            return;
        setAdPositionsInFilesArray();
    }
    
    /**
     * Empty-queue mode, active only when ads are on. It hides both lists and shows a single ad at
     * index 0 of a two-entry list. The adapter and placer are each created once and reused on
     * later calls. Ads are requested only when cacheAds is empty, so an ad cached within the
     * interval is shown again.
     */
    public void showNativeAdOnly(){
        if (useNativeAds) {
            try {
                mRecyclerView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                mRecyclerViewNativeAd.setVisibility(View.VISIBLE);

                if (oneAdList != null) {
                    oneAdList.clear();
                } else {
                    oneAdList = new ArrayList<String>();
                }

                for (int i = 0; i < 2; i++) {
                    oneAdList.add("");
                }

                // Index 0 is the only ad slot in this mode; the adapter reads this set to treat
                // row 0 as an ad.
                adsPositionsSet.clear();
                adsPositionsSet.add(0);

                long savedTime = prefs.getLong("downloads_native_ads_interval", new Date().getTime());
                long nowDate = new Date().getTime();
                // An expired interval resets the timestamp and empties the cache, which forces the
                // loadAds call below.
                if (nowDate - savedTime > (60 * 1000) * minutesToRefreshNativeAds) {
                    Editor editor = prefs.edit();
                    editor.putLong("downloads_native_ads_interval", new Date().getTime());
                    editor.commit();

                    cacheAds.clear();
                }

                if (mAdapterOneAd == null) {
                    mAdapterOneAd = new DownloadsRecyclerViewAdapterAd(home, oneAdList, adsPositionsSet, cacheAds);
                    mRecyclerViewNativeAd.setAdapter(mAdapterOneAd);
                    mAdapterOneAd.notifyDataSetChanged();
                }

                if (mStreamAdPlacerOneAd == null) {
                    ViewBinder viewBinder;
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        viewBinder = new ViewBinder.Builder(R.layout.native_ad_item_layout)
                                .iconImageId(R.id.native_ad_icon_image)
                                .titleId(R.id.native_ad_title)
                                .build();
                    } else {
                        viewBinder = new ViewBinder.Builder(R.layout.native_ad_downloads)
                                .mainImageId(R.id.native_main_image)
                                .titleId(R.id.native_title)
                                .iconImageId(R.id.native_icon)
                                .build();
                    }

                    MoPubNativeAdPositioning.MoPubClientPositioning adPositioningSecond;
                    adPositioningSecond = MoPubNativeAdPositioning.clientPositioning();
                    // The only fixed position is 0, and repeating is not enabled, so this placer
                    // serves exactly one slot.
                    adPositioningSecond.addFixedPosition(0);

                    MoPubStaticNativeAdRenderer adRendererSecond = new MoPubStaticNativeAdRenderer(viewBinder);
                    //your placer's constructor takes in a positioning source to define where it will insert the ads
                    mStreamAdPlacerOneAd = new MoPubStreamAdPlacer(home, adPositioningSecond);
                    mStreamAdPlacerOneAd.registerAdRenderer(adRendererSecond);
                    mStreamAdPlacerOneAd.registerAdRenderer(new FacebookAdRenderer(viewBinder));

                    if (!getResources().getBoolean(R.bool.isTablet)) {
                        MediaViewBinder mediaViewBinder = new MediaViewBinder.Builder(R.layout.native_ad_video_downloads)
                                .mediaLayoutId(R.id.video)
                                .titleId(R.id.native_title)
                                .iconImageId(R.id.native_icon)
                                .build();

                        MoPubVideoNativeAdRenderer videoAdRenderer = new MoPubVideoNativeAdRenderer(mediaViewBinder);
                        mStreamAdPlacerOneAd.registerAdRenderer(videoAdRenderer);
                    }

                    // Stores the view under the bare key "position" and redraws row 0; removal
                    // deletes that key and redraws row 0.
                    mStreamAdPlacerOneAd.setAdLoadedListener(new MoPubNativeAdLoadedListener() {
                        @Override
                        public void onAdLoaded(int position) {
                            try {
                                View tempAdView = mStreamAdPlacerOneAd.getAdView(position, null, null);
                                if (tempAdView != null) {
                                    cacheAds.put("position", tempAdView);
                                    mAdapterOneAd.setCacheAds(cacheAds);
                                    mAdapterOneAd.notifyItemChanged(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onAdRemoved(int position) {
                            try {
                                cacheAds.remove("position");
                                mAdapterOneAd.setCacheAds(cacheAds);
                                mAdapterOneAd.notifyItemChanged(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    
                    EnumSet desiredAssets = EnumSet.of(
                            NativeAdAsset.TITLE,
                            NativeAdAsset.ICON_IMAGE,
                            NativeAdAsset.MAIN_IMAGE,
                            NativeAdAsset.CALL_TO_ACTION_TEXT);
                    RequestParameters mRequestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets).build();
                    mStreamAdPlacerOneAd.setItemCount(oneAdList.size());

                    // Skips the network request while a cached ad is still present;
                    // placeAdsInRange(0, 0) still runs.
                    if (cacheAds.size() == 0) {
                        mStreamAdPlacerOneAd.loadAds(getResources().getString(R.string.mopub_native_ad_unit), mRequestParameters);
                    }

                    mStreamAdPlacerOneAd.placeAdsInRange(0, 0);
                } else {
                    EnumSet desiredAssets = EnumSet.of(
                            NativeAdAsset.TITLE,
                            NativeAdAsset.ICON_IMAGE,
                            NativeAdAsset.MAIN_IMAGE,
                            NativeAdAsset.CALL_TO_ACTION_TEXT);
                    RequestParameters mRequestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets).build();
                    mStreamAdPlacerOneAd.setItemCount(oneAdList.size());
                    if (cacheAds.size() == 0) {
                        mStreamAdPlacerOneAd.loadAds(getResources().getString(R.string.mopub_native_ad_unit), mRequestParameters);
                    }

                    mStreamAdPlacerOneAd.placeAdsInRange(0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the list from the service and does nothing while mService is null. An empty queue
     * hides the clear button and switches to single-ad mode. Otherwise it copies the files in and,
     * on phones, gives each file the listener. With ads on, it inserts placeholders, refreshes
     * expired ads and hands the updated set, list and cache to the adapter. All exceptions are
     * printed and dropped.
     */
    public void setAdPositionsInFilesArray() {
        try {

            if (mService != null) {
                filesArrayList.clear();
                adsPositionsSet.clear();

                if (mService.getAllFile().size() == 0) {
                    clear.setVisibility(View.INVISIBLE);
                    if (downloadingFileAdapter != null) {
                        downloadingFileAdapter.updatedData(filesArrayList);
                        downloadingFileAdapter.notifyDataSetChanged();
                    } else if(mDownloadsRecyclerViewAdapter != null){
                        mDownloadsRecyclerViewAdapter.updatedData(filesArrayList);
                        mDownloadsRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    showNativeAdOnly();
                } else {

                    // The single-ad view keeps its ad under the key "position", which list rows
                    // never read, so it is dropped when the list returns.
                    if(mRecyclerViewNativeAd.getVisibility() == View.VISIBLE){
                        cacheAds.clear();
                    }

                    if (getResources().getBoolean(R.bool.isTablet)) {
                        mRecyclerView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        mRecyclerViewNativeAd.setVisibility(View.GONE);
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        mRecyclerViewNativeAd.setVisibility(View.GONE);
                    }
                    
                    
                    // Each getAllFile() call asks the service again, so the loop fetches the list
                    // several times per file.
                    for (int i = 0; i < mService.getAllFile().size(); i++) {
                        if(mDownloadsRecyclerViewAdapter != null) {
                            mService.setDownloadingListener(downloadsListener, mService.getAllFile().get(i).getId());
                        int status = mService.getAllFile().get(i).getStatus();
                            if (status == DownloadingFile.CANCELED || status == DownloadingFile.COMPLETED || status == DownloadingFile.FAILED) {
                            clear.setVisibility(View.VISIBLE);
                        }
                        }
                        // Since the list was just cleared, adding at index i is the same as
                        // appending.
                        filesArrayList.add(i, mService.getAllFile().get(i));
                    }
                    
                    
                    if (useNativeAds) {
                        // Placeholders are inserted only when more files exist than the first
                        // fixed index. With fixed {5} and 4 files, none are added.
                        if (fixedAdPositions != null && fixedAdPositions.length > 0 && mService.getAllFile().size() > fixedAdPositions[0]) {
                            // One shared empty object fills every ad index; the adapters tell it
                            // apart by its position in adsPositionsSet.
                            DownloadingFile emptyObj = new DownloadingFile();

                                for (int i = 0; i < fixedAdPositions.length; i++) {
                                if (filesArrayList.size() > fixedAdPositions[i]) {
                                    // Each insert shifts later rows down by one. With 12 files and
                                    // fixed {2, 6}, the inserts go at 2 and then at 6, and the
                                    // list grows to 14.
                                    filesArrayList.add(fixedAdPositions[i], emptyObj);
                                    adsPositionsSet.add(fixedAdPositions[i]);
                                }
                            }
                            int lastFixedPosition = fixedAdPositions[fixedAdPositions.length - 1];
                            if (repeatAdPosition > 0) {
                                    // Continuing that example with repeat 5: nextPosition starts
                                    // at 11 and the counter runs for i = 6 to 12. It reaches 4
                                    // (repeat minus 1) at i = 9, inserting at 11, and does not
                                    // reach 4 again, so the set ends as {2, 6, 11}.
                                    int nextPosition = lastFixedPosition + repeatAdPosition;
                                    int repeatPositionCounter = 0;
                                    for (int i = lastFixedPosition; i <= mService.getAllFile().size(); i++) {
                                    repeatPositionCounter++;
                                    
                                        if ((repeatPositionCounter == repeatAdPosition - 1) && (filesArrayList.size() > nextPosition)) {
                                        adsPositionsSet.add(nextPosition);
                                        filesArrayList.add(nextPosition, emptyObj);
                                        nextPosition = nextPosition + repeatAdPosition;
                                        repeatPositionCounter = 0;
                                    }
                                }
                            }
                        }
                        
                        long savedTime = prefs.getLong("downloads_native_ads_interval", new Date().getTime());
                        long nowDate = new Date().getTime();
                        // Expiry empties the cache, so the loadAds check below requests fresh ads.
                        if (nowDate - savedTime > (60 * 1000) * minutesToRefreshNativeAds) {
                            Editor editor = prefs.edit();
                            editor.putLong("downloads_native_ads_interval", new Date().getTime());
                            editor.commit();
                            cacheAds.clear();
                        }

                        if (getResources().getBoolean(R.bool.isTablet)) {
                            downloadingFileAdapter.setAdsPositionsSet(adsPositionsSet);
                            downloadingFileAdapter.updatedData(filesArrayList);
                            downloadingFileAdapter.setCacheAds(cacheAds);
                            downloadingFileAdapter.notifyDataSetChanged();
                            EnumSet desiredAssets = EnumSet.of(
                                    NativeAdAsset.TITLE,
                                    NativeAdAsset.ICON_IMAGE,
                                    NativeAdAsset.CALL_TO_ACTION_TEXT);
                            RequestParameters mRequestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets).build();
                            mStreamAdPlacer.setItemCount(filesArrayList.size());
                            int listviewFirstVisibleItem = listView.getFirstVisiblePosition();
                            int listviewLastVisibleItem = listView.getLastVisiblePosition();
                            // Ads are requested only when nothing is cached, so rows keep their
                            // existing ad views within the interval.
                            if (cacheAds.size() == 0) {
                                mStreamAdPlacer.loadAds(getResources().getString(R.string.mopub_native_ad_unit), mRequestParameters);
                            }
                            // -1 means the ListView has no laid-out rows yet; 4 is used as the end
                            // of the placement range.
                            if (listviewLastVisibleItem == -1) {
                                listviewLastVisibleItem = 4;
                            }

                            mStreamAdPlacer.placeAdsInRange(listviewFirstVisibleItem, listviewLastVisibleItem);

                        } else if (mDownloadsRecyclerViewAdapter != null){
                            mDownloadsRecyclerViewAdapter.setAdsPositionsSet(adsPositionsSet);
                            mDownloadsRecyclerViewAdapter.updatedData(filesArrayList);
                            mDownloadsRecyclerViewAdapter.setCacheAds(cacheAds);
                            mDownloadsRecyclerViewAdapter.notifyDataSetChanged();
                            EnumSet desiredAssets = EnumSet.of(
                                    NativeAdAsset.TITLE,
                                    NativeAdAsset.ICON_IMAGE,
                                    NativeAdAsset.MAIN_IMAGE);
                            RequestParameters mRequestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets).build();
                            mStreamAdPlacer.setItemCount(filesArrayList.size());
                            int listFirstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                            int listLastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                            // When no row is laid out yet, rows 0 to 4 are placed.
                            if (listFirstVisibleItem == RecyclerView.NO_POSITION) {
                                listFirstVisibleItem = 0;
                                listLastVisibleItem = 4;
                            }

                            if (cacheAds.size() == 0) {
                                mStreamAdPlacer.loadAds(getResources().getString(R.string.mopub_native_ad_unit), mRequestParameters);
                            }

                            mStreamAdPlacer.placeAdsInRange(listFirstVisibleItem, listLastVisibleItem);

                        }

                    } else {
                        // Without ads, the adapter just receives the rebuilt list.
                        if (downloadingFileAdapter != null) {
                            downloadingFileAdapter.updatedData(filesArrayList);
                            downloadingFileAdapter.notifyDataSetChanged();
                        } else if(mDownloadsRecyclerViewAdapter != null){
                            mDownloadsRecyclerViewAdapter.updatedData(filesArrayList);
                            mDownloadsRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored until onCreateView has found the buttons. A change to either name key resets that
     * button's label to its string resource; the saved value is not read. A mode change re-applies
     * only the buy and subscribe visibility; other mode values and the promo buttons are left as
     * they are.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (mBuyButton == null || mSubscribeButton == null) {
            return;
        }
        if (key.equals("product_name")) {
            mBuyButton.setText(home.getResources().getString(
                    R.string.product_type_upgrade));
        } else if (key.equals("subscription_name_prefs_name")) {
            mSubscribeButton.setText(home.getResources().getString(
                    R.string.product_type_subscribe));
        } else if (key.equals("upgrade_choices_mode")) {
            int mode = sharedPreferences.getInt(
                    "upgrade_choices_mode",
                    800);
            switch (mode) {
            case 800:
                mSubscribeButton.setVisibility(View.GONE);
                mBuyButton.setVisibility(View.VISIBLE);

                break;
            case 802:
                mSubscribeButton.setVisibility(View.VISIBLE);
                mBuyButton.setVisibility(View.VISIBLE);
                break;
            case 801:
                mSubscribeButton.setVisibility(View.VISIBLE);
                mBuyButton.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Audio plays as a playlist of every entry in the file's parent folder, starting at the file's
     * index there; collectionName comes from the first entry's parent. Images, archives and videos
     * open in-app viewers, with different video players on tablets and phones. Any other type goes
     * to an external app by file Uri and MIME type, and a toast shows when no app can open it.
     */
    public void playFile(FFile file) {
        if (file.getType() == FFileType.AUDIO) {
            ArrayList<FFile> files = file.getParent().ls(false, false);
            ArrayList<Song> songs = new ArrayList<Song>(files.size());

            for (FFile f : files)
                songs.add(new Song(f));
            Intent intent = new Intent(home, AudioPlayerActivity.class);
            intent.putExtra("songs", songs);
            intent.putExtra("current", files.indexOf(file));
            intent.putExtra("collectionName", files.get(0).getParent().getName());
            startActivity(intent);
        } else if (file.getType() == FFileType.IMAGE) {
            Intent intent = new Intent(home, ImageViewerActivity.class);
            intent.putExtra("file", file);
            startActivity(intent);
        } else if (file.getType() == FFileType.VIDEO) {
            if (getResources().getBoolean(R.bool.isTablet)) {
                Intent intent = new Intent(home, VideoPlayerActivity.class);
                intent.putExtra("file", file);
                startActivity(intent);
            } else {
                Intent intent = new Intent(home, VideoPlayerFeedsActivity.class);
                intent.putExtra("file", file);
                startActivity(intent);
            }
        } else if(file.getType() == FFileType.ARCHIVE){
            Intent intent = new Intent(home, FileManagerActivity.class);
            intent.putExtra("file", file);
            startActivity(intent);
        } else {
            try {
                Intent i = new Intent();
                i.setAction(android.content.Intent.ACTION_VIEW);
                Uri uri = Uri.fromFile(new File(file.getFullPath()));
                i.setDataAndType(uri, file.getMime());
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                ToastUtils.display(getActivity(), getResources().getString(R.string.external_app_to_open_not_found));
            }
        }
    }

    /**
     * Phone counterpart of the tablet row click. Only completed files open; the last URL segment
     * is parsed as the id, and archives open their parent folder.
     */
    @Override
    public void onClickDownloadedFile(DownloadingFile downloadingFile) {
        if (downloadingFile != null && downloadingFile.getStatus() == DownloadingFile.COMPLETED) {
            String url = downloadingFile.getUrl();
            int index = url.lastIndexOf("/");
            int fileId = Integer.parseInt(url.substring(index + 1));
            FFile f = FFile.Manager.getInstance(home).findFileById(fileId);
            if (f != null) {
                if (f.getType().value() == FFileType.ARCHIVE.value()) {
                    playFile(f.getParent());
                } else {
                    playFile(f);
                }
            } else {
                ToastUtils.display(getActivity(), getResources().getString(R.string.download_manager_file_not_available));
            }
        }
    }

    /**
     * Rebuilds the list after the adapter removes an entry, so the ad indices are placed again
     * around the remaining files.
     */
    @Override
    public void onDeleteFromList() {
        setAdPositionsInFilesArray();
    }
    
    
    
    /**
     * Draws a horizontal divider below each RecyclerView item.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Loaded once in the constructor and reused for every row on each draw.
     */
    private Drawable mDivider;

    public DividerItemDecoration(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.divider_horizontal);
    }

    /**
     * Spans the padded width and sits just below each visible child plus its bottom margin. A
     * child whose bottom is 200 with margin 0 and an intrinsic height of 2 gets a divider from 200
     * to 202. onDrawOver draws it after the rows, so it is painted on top of them.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
        View child = parent.getChildAt(i);

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

        int top = child.getBottom() + params.bottomMargin;
        int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
    }

}
