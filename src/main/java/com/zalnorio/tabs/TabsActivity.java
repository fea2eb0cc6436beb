/*
 * Shows the open tabs from TabsManager, as a grid on tablets or a list on phones, and lets the
 * user pick one (returned as the activity result), delete one (by swipe or by an animation
 * ending), or ask for a new tab through an "addNewTabReceiver" broadcast. On phones, native ads
 * can be mixed in when boolean keys read through GTMUtils allow it. In that case tabsArray holds
 * the tabs plus placeholder Tab objects at ad slots, and adsPositionsSet records those indices so
 * swipes skip them. An optional banner is added under the list; it is paused in onPause, resumed
 * and reloaded in onResume, and destroyed in onDestroy. The "imagePreviewTab" receiver registered
 * in onCreate refreshes the adapter and is unregistered in onDestroy.
 */
package com.zalnorio.tabs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.utils.GTMUtils;
import com.zalnorio.utils.SessionActivity;
import com.zalnorio.utils.WrapLinearLayoutManager;
import com.zalnorio.views.CheckPasscodeActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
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
import java.util.EnumSet;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Acts as the item click listener for whichever AbsListView onCreate sets up, so one onItemClick
 * serves both the grid and the list.
 */
public class TabsActivity extends SessionActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds a GridView on tablets and a ListView on phones; shared code uses only AbsListView
     * methods, and casts to ListView only on the phone path.
     */
    private AbsListView listview;
    private TabListAdapter adapter;
    private TextView tabsTitle, tabsCounter;
    /**
     * isTablet picks every branch between grid and list; isBannerViewEnabled is true only when a
     * banner view was created, and onResume checks it before touching adView.
     */
    private boolean isTablet, isBannerViewEnabled = false;
    /**
     * Set only on the phone paths that use the list view; it stays null on tablets and in the
     * single-tab recycler layout.
     */
    private SwipeDismissListViewTouchListener touchListener;
    private ImageView addTabButton;
    private PublisherAdView adView;
    private LinearLayout bannerView;
    /**
     * Replaces the list only in the single-tab layout whose ad sits at index 1; otherwise it is
     * found but never given an adapter.
     */
    private RecyclerView mRecyclerViewNativeAd;
    /**
     * The rows as shown on phones: the tabs plus placeholder Tab objects at ad slots and at
     * deleted tabs. It stays null on tablets, so there positions index TabsManager's list
     * directly.
     */
    private ArrayList<Tab> tabsArray;
    /**
     * Indices in tabsArray that are ad slots, shared by reference with the adapters and the swipe
     * callbacks; it stays empty when ads are off.
     */
    private TreeSet adsPositionsSet = new TreeSet();
    /**
     * Used only in the single-tab recycler layout, where it holds the one loaded ad view under the
     * key "position".
     */
    private HashMap cacheAds;
    private boolean nativeAdsEnabled = false;
    /**
     * Parsed from a semicolon-separated string in the order given; for example "1;4" gives {1, 4}.
     */
    private int[] fixedAdPositions;
    /**
     * Stays 0 when the repeat key is absent, which turns off repeated slots in
     * setAdPositionsInTabsArray.
     */
    private int repeatAdPosition;
    private MoPubStreamAdPlacer mStreamAdPlacer;
    private MoPubNativeAdPositioning.MoPubClientPositioning adPositioning;

    /**
     * Builds one of four layouts: the tablet grid; a phone single-tab recycler with one ad; a
     * phone list with a MoPub ad placer; or a phone list without ads. On phones the banner,
     * header, add button, receiver and counter are wired last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs_activity);
        isTablet = getResources().getBoolean(R.bool.isTablet);

        if (isTablet) {
            tabsCounter = (TextView) findViewById(R.id.tabsCounter);
            findViewById(R.id.tabsLayout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Tapping the header layout leaves the screen just as the back key does.
                    onBackPressed();
                }

            });
            addTabButton = (ImageView) findViewById(R.id.addTabButton);
            addTabButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The event label is the tab count before the new tab is added.
                    Tracker tracker = ((DMApplication) getApplication()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("tabs_activity")
                            .setAction("new_tab")
                            .setLabel(TabsManager.getTabs().size() + "")
                            .build());

                    // Only a broadcast is sent; this activity then closes without setting a
                    // result.
                    sendBroadcast(new Intent("addNewTabReceiver"));
                    finish();
                }

            });

            // Registered on both the tablet and phone paths, so the single unregister in onDestroy
            // always has a matching registration.
            registerReceiver(newImagePreviewReceiver,
                    new IntentFilter("imagePreviewTab"));

            listview = (GridView) findViewById(android.R.id.list);
            // The adapter gets TabsManager's own list with no ad placer, so a tab removed from
            // TabsManager disappears after notifyDataSetChanged.
            adapter = new TabListAdapter(this, TabsManager.getTabs(), null, adsPositionsSet);
            tabsCounter.setText(TabsManager.getTabs().size() + "");
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(this);


            if(TabsManager.getTabs().size() == 1) {
                listview.setOnTouchListener(null);
                listview.setOnScrollListener(null);
            }
        } else {

            listview = (ListView) findViewById(android.R.id.list);
            mRecyclerViewNativeAd = (RecyclerView)findViewById(R.id.recyclerViewNativeAd);
            mRecyclerViewNativeAd.setLayoutManager(new WrapLinearLayoutManager(this,OrientationHelper.VERTICAL,false));

            // Premium and non-premium users each have their own key, and only the key for the
            // current user counts.
            if((DMApplication.isPremium() == false && GTMUtils.getBooleanValueFromKey("TabsNativeAds_isActive")) ||
                    (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("TabsNativeAds_isActive_Premium"))) {

                nativeAdsEnabled = true;
                adPositioning = MoPubNativeAdPositioning.clientPositioning();
                boolean adIndexOne = false;

                if(GTMUtils.existValueForKey("TabsNativeAds_fixedPositions")) {
                    String positionsString = GTMUtils.getStringValueFromKey("TabsNativeAds_fixedPositions");
                    // Each entry goes through Integer.valueOf, so a non-numeric or empty entry
                    // throws NumberFormatException, which nothing here catches.
                    String[] positionsList = positionsString.split(";");
                    fixedAdPositions = new int[positionsList.length];

                    for(int i=0;i<positionsList.length;i++) {
                        // adIndexOne records whether 1 is among the fixed positions; together with
                        // a single tab, it selects the recycler layout below.
                        if ((Integer.valueOf(positionsList[i])) == 1) {
                            adIndexOne = true;
                        }
                        fixedAdPositions[i] = Integer.valueOf(positionsList[i]);
                        adPositioning.addFixedPosition(fixedAdPositions[i]);
                    }
                }


                // With one tab and an ad at index 1, the rows become [tab, placeholder,
                // placeholder], and only index 1 is marked as an ad slot.
                if (adIndexOne && TabsManager.getTabs().size() == 1) {
                    listview.setVisibility(View.GONE);
                    mRecyclerViewNativeAd.setVisibility(View.VISIBLE);
                    tabsArray = new ArrayList<Tab>();
                    for(int i=0;i<TabsManager.getTabs().size();i++) {
                        tabsArray.add(i,TabsManager.getTabs().get(i));
                    }

                    Tab emptyTabObj = new Tab();
                    tabsArray.add(1,emptyTabObj);

                    Tab emptyTabObjSecond = new Tab();
                    tabsArray.add(2,emptyTabObjSecond);

                    adsPositionsSet.add(1);

                    // A fresh map goes to the adapter; the load listener below replaces its
                    // "position" entry and hands the map over again.
                    cacheAds = new HashMap();
                    final TabAdRecyclerViewAdapter mAdapterSecond = new TabAdRecyclerViewAdapter(this,tabsArray,adsPositionsSet,cacheAds);
                    mRecyclerViewNativeAd.setAdapter(mAdapterSecond);

                    // Ads are requested with text, a main image and call-to-action text.
                    final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.MAIN_IMAGE, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
                    final RequestParameters mRequestParameters = new RequestParameters.Builder()
                            .desiredAssets(desiredAssets)
                            .build();
                    // Maps static ad fields to views in native_ad_tab_item; the same binder also
                    // serves the Facebook and Google renderers below.
                    final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_tab_item)
                            .mainImageId(R.id.native_main_image)
                            .textId(R.id.native_text)
                            .iconImageId(R.id.icon)
                            .callToActionId(R.id.native_cta)
                            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                            .build();
                    // Maps video ad fields to views in native_ad_video_item, used only by the
                    // video renderer.
                    final MediaViewBinder mediaViewBinder = new MediaViewBinder.Builder(R.layout.native_ad_video_item)
                            .mediaLayoutId(R.id.video)
                            .iconImageId(R.id.icon)
                            .titleId(R.id.mainText)
                            .callToActionId(R.id.cta)
                            .privacyInformationIconImageId(R.id.privacyIcon)
                            .build();

                    // The positioning is rebuilt with fixed position 1 alone, so positions read
                    // from the key do not apply to this placer.
                    adPositioning = MoPubNativeAdPositioning.clientPositioning();
                    adPositioning.addFixedPosition(1);
                    final MoPubStaticNativeAdRenderer adRendererSecond = new MoPubStaticNativeAdRenderer(viewBinder);
                    final MoPubVideoNativeAdRenderer videoAdRenderer = new MoPubVideoNativeAdRenderer(mediaViewBinder);

                    mStreamAdPlacer = new MoPubStreamAdPlacer(this, adPositioning);
                    mStreamAdPlacer.registerAdRenderer(adRendererSecond);
                    mStreamAdPlacer.registerAdRenderer(videoAdRenderer);
                    mStreamAdPlacer.registerAdRenderer(new FacebookAdRenderer(viewBinder));
                    mStreamAdPlacer.registerAdRenderer(new GooglePlayServicesAdRenderer(viewBinder));
                    // A loaded ad view is fetched from the placer and cached, and a removed ad is
                    // dropped from the cache; either way only row 1 is redrawn. Exceptions are
                    // printed and ignored.
                    mStreamAdPlacer.setAdLoadedListener(new MoPubNativeAdLoadedListener() {

                        @Override
                        public void onAdLoaded(int position) {
                            try {
                                // Null convertView and parent make the placer build a new view;
                                // only a non-null view is cached.
                                View tempAdView = mStreamAdPlacer.getAdView(position, null, null);
                                if(tempAdView != null) {
                                    cacheAds.put("position",tempAdView);
                                    mAdapterSecond.setCacheAds(cacheAds);
                                    mAdapterSecond.notifyItemChanged(1);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdRemoved(int position) {
                            try {
                                cacheAds.remove("position");
                                mAdapterSecond.setCacheAds(cacheAds);
                                mAdapterSecond.notifyItemChanged(1);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // The item count here is 3: the tab and two placeholders.
                    mStreamAdPlacer.setItemCount(tabsArray.size());
                    mStreamAdPlacer.loadAds(getResources().getString(R.string.mopub_tabs_native_ad_unit), mRequestParameters);
                    mStreamAdPlacer.placeAdsInRange(0,0);


                } else {
                    // canDismiss refuses ad slots. onDismiss uses only the first entry of
                    // reverseSortedPositions and deletes only while more than one tab remains, so
                    // the last tab can't be swiped away.
                    touchListener = new SwipeDismissListViewTouchListener((ListView) listview, new SwipeDismissListViewTouchListener.DismissCallbacks()
                    {
                        @Override public boolean canDismiss(int position)
                        {
                            return !adsPositionsSet.contains(position);
                        }

                        @Override public void onDismiss(ListView listView, int[] reverseSortedPositions)
                        {

                            if (TabsManager.getTabs().size() > 1) {
                                if(tabsArray != null) {
                                    // tabsArray is built further down in this branch, before any
                                    // swipe can reach this callback, so the tabsArray side is the
                                    // one taken here.
                                    Tab tabItem = tabsArray.get(reverseSortedPositions[0]);
                                    deleteItem(tabItem);
                                } else {
                                    Tab tabItem = TabsManager.getTabs().get(reverseSortedPositions[0]);
                                    deleteItem(tabItem);
                                }

                            }

                        }
                    });

                    // With one tab no swipe listener is attached. Otherwise the touch listener and
                    // its own scroll listener are attached together, since makeScrollListener
                    // comes from that touch listener.
                    if (TabsManager.getTabs().size() == 1) {
                        listview.setOnTouchListener(null);
                        listview.setOnScrollListener(null);
                    } else {
                        listview.setOnTouchListener(touchListener);
                        listview.setOnScrollListener(touchListener.makeScrollListener());
                    }

                    // repeatAdPosition must be set before setAdPositionsInTabsArray runs, because
                    // that method reads it to place the same repeated slots the placer uses.
                    if(GTMUtils.existValueForKey("TabsNativeAds_repeatPosition")) {
                        repeatAdPosition = GTMUtils.getIntValueFromKey("TabsNativeAds_repeatPosition");
                        adPositioning.enableRepeatingPositions(repeatAdPosition);
                    }


                    // The list must exist before setAdPositionsInTabsArray, which clears and
                    // refills it.
                    tabsArray = new ArrayList<Tab>();
                    setAdPositionsInTabsArray();


                    final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.MAIN_IMAGE, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
                    final RequestParameters mRequestParameters = new RequestParameters.Builder()
                            .desiredAssets(desiredAssets)
                            .build();

                    final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_tab_item)
                            .mainImageId(R.id.native_main_image)
                            .textId(R.id.native_text)
                            .iconImageId(R.id.icon)
                            .callToActionId(R.id.native_cta)
                            .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                            .build();
                    final MediaViewBinder mediaViewBinder = new MediaViewBinder.Builder(R.layout.native_ad_video_item)
                            .mediaLayoutId(R.id.video)
                            .iconImageId(R.id.icon)
                            .titleId(R.id.mainText)
                            .callToActionId(R.id.cta)
                            .privacyInformationIconImageId(R.id.privacyIcon)
                            .build();
                    final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
                    final MoPubVideoNativeAdRenderer videoAdRenderer = new MoPubVideoNativeAdRenderer(mediaViewBinder);
                    // This placer uses the fixed positions from the key plus any repeat interval
                    // set above.
                    mStreamAdPlacer = new MoPubStreamAdPlacer(this, adPositioning);
                    mStreamAdPlacer.registerAdRenderer(adRenderer);
                    mStreamAdPlacer.registerAdRenderer(videoAdRenderer);
                    mStreamAdPlacer.registerAdRenderer(new FacebookAdRenderer(viewBinder));
                    mStreamAdPlacer.registerAdRenderer(new GooglePlayServicesAdRenderer(viewBinder));
                    // The adapter reads ads from the placer, so any load or removal just redraws
                    // the whole list.
                    mStreamAdPlacer.setAdLoadedListener(new MoPubNativeAdLoadedListener() {

                        @Override
                        public void onAdLoaded(int position) {
                            try {
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdRemoved(int position) {
                            try {
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // The count includes the placeholders, so the placer sees the same indices as
                    // tabsArray and adsPositionsSet.
                    mStreamAdPlacer.setItemCount(tabsArray.size());

                    // The adapter field is assigned before loadAds, so the load listener, which
                    // uses that field, has an adapter to notify.
                    adapter = new TabListAdapter(this, tabsArray,
                            mStreamAdPlacer, adsPositionsSet);
                    listview.setAdapter(adapter);
                    listview.setOnItemClickListener(this);

                    mStreamAdPlacer.loadAds(getResources().getString(R.string.mopub_tabs_native_ad_unit),mRequestParameters);

                }
            } else {
                // Nothing adds to adsPositionsSet on this path, so canDismiss returns true for
                // every row.
                touchListener = new SwipeDismissListViewTouchListener((ListView) listview, new SwipeDismissListViewTouchListener.DismissCallbacks()
                {
                    @Override public boolean canDismiss(int position)
                    {
                        return !adsPositionsSet.contains(position);
                    }

                    @Override public void onDismiss(ListView listView, int[] reverseSortedPositions)
                    {
                        if (TabsManager.getTabs().size() > 1) {
                            if(tabsArray != null) {
                                Tab tabItem = tabsArray.get(reverseSortedPositions[0]);
                                deleteItem(tabItem);
                            } else {
                                Tab tabItem = TabsManager.getTabs().get(reverseSortedPositions[0]);
                                deleteItem(tabItem);
                            }

                        }
                    }
                });

                if (TabsManager.getTabs().size() == 1) {
                    listview.setOnTouchListener(null);
                    listview.setOnScrollListener(null);
                } else {
                    listview.setOnTouchListener(touchListener);
                    listview.setOnScrollListener(touchListener.makeScrollListener());
                }

                // A new list with the same Tab references; removing a tab from TabsManager leaves
                // it here, and deleteItem puts a placeholder in its slot.
                tabsArray = new ArrayList<Tab>();
                for(int i=0;i<TabsManager.getTabs().size();i++) {
                    tabsArray.add(i,TabsManager.getTabs().get(i));
                }


                adapter = new TabListAdapter(this, tabsArray, null, adsPositionsSet);
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(this);

            }


            bannerView = (LinearLayout) findViewById(R.id.bannerView);
            // The banner follows the same premium rule with its own keys; it is only created here,
            // and onResume makes the first request.
            if((DMApplication.isPremium() == false && GTMUtils.getBooleanValueFromKey("TabsBanner_isActive")) ||
                    (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("TabsBanner_isActive_Premium"))) {
                adView = new PublisherAdView(this);
                adView.setAdSizes(AdSize.BANNER);
                adView.setAdUnitId(getResources().getString(R.string.DPB_android_tabsViewBanner));
                bannerView.addView(adView);
                isBannerViewEnabled = true;
            } else {
                bannerView.setVisibility(View.GONE);
            }


            // The header and add button are wired as on tablets, after the list layout has been
            // chosen.
            tabsCounter = (TextView) findViewById(R.id.tabsCounter);
            findViewById(R.id.tabsLayout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    onBackPressed();
                }

            });

            addTabButton = (ImageView) findViewById(R.id.addTabButton);
            addTabButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Tracker tracker = ((DMApplication) getApplication()).getTracker();
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("tabs_activity")
                            .setAction("new_tab")
                            .setLabel(TabsManager.getTabs().size() + "")
                            .build());

                    sendBroadcast(new Intent("addNewTabReceiver"));
                    finish();
                }

            });

            registerReceiver(newImagePreviewReceiver,
                    new IntentFilter("imagePreviewTab"));

            // The counter shows the real tab count, not the row count that includes placeholders.
            tabsCounter.setText(TabsManager.getTabs().size() + "");
        }


    }

    /**
     * Rebuilds tabsArray from TabsManager and inserts one shared placeholder at each ad slot,
     * recording each slot in adsPositionsSet. Nothing is inserted unless there are more tabs than
     * the first fixed position. Fixed slots are applied in the order given, each index counting
     * earlier placeholders. Example: 6 tabs, fixed {1,4}, repeat 3 gives [T0,P,T1,T2,P,T3,T4,P,T5]
     * with slots {1,4,7}.
     */
    public void setAdPositionsInTabsArray() {

        tabsArray.clear();
        adsPositionsSet.clear();

        for(int i=0;i<TabsManager.getTabs().size();i++) {
            tabsArray.add(i,TabsManager.getTabs().get(i));
        }

        if(fixedAdPositions != null && fixedAdPositions.length > 0) {
            if(TabsManager.getTabs().size() > fixedAdPositions[0]) {


                Tab emptyTabObj = new Tab();
                // A fixed slot is skipped when its index is not below the current size. In the
                // example, 1 < 6 and 4 < 7 both pass.
                for(int i=0;i<fixedAdPositions.length;i++) {
                    if(tabsArray.size() > fixedAdPositions[i]) {
                        tabsArray.add(fixedAdPositions[i],emptyTabObj);
                        adsPositionsSet.add(fixedAdPositions[i]);
                    }
                }

                int repeatPositionCounter = 0;
                int lastFixedPosition = fixedAdPositions[fixedAdPositions.length - 1];
                // Starting at the last fixed slot, the counter steps once per tab index up to the
                // tab count. Each time it reaches repeat − 1 and the array is longer than the next
                // slot, a placeholder goes there and the slot moves on by repeat. In the example:
                // next = 7, the counter hits 2 at i = 5, size 8 > 7, so 7 is added and next
                // becomes 10.
                if(repeatAdPosition > 0) {
                    int nextPosition = lastFixedPosition + repeatAdPosition;
                    for(int i=lastFixedPosition;i<=TabsManager.getTabs().size();i++) {
                        repeatPositionCounter++;
                        if(repeatPositionCounter == repeatAdPosition - 1 && tabsArray.size() > nextPosition) {
                            adsPositionsSet.add(nextPosition);
                            tabsArray.add(nextPosition,emptyTabObj);
                            nextPosition += repeatAdPosition;
                            repeatPositionCounter = 0;
                        }
                    }
                }

            }
        }
    }

    @Override
    protected void onResume() {

        // Read again on every resume, so a change to the passcodeLock preference takes effect when
        // the user returns to this screen.
        SharedPreferences preferences = getSharedPreferences("dm_preferences",
                Context.MODE_PRIVATE);
        if (preferences.getBoolean("passcodeLock", false)) {
            setLoginActivity(new CheckPasscodeActivity());
        } else {
            setLoginActivity(null);
        }

        // isBannerViewEnabled guarantees that adView was created in onCreate.
        if (isBannerViewEnabled) {
            // The banner paused in onPause runs again, and a fresh request is made on every resume.
            adView.resume();
            adView.loadAd(new PublisherAdRequest.Builder().build());
            // Every callback is empty, so a failed banner load has no effect here.
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdLeftApplication() {
                }
            });
        }

        super.onResume();
    }

    /**
     * Takes a View so a layout can name it as a click handler; it behaves like the back key.
     */
    public void back(View view) {
        onBackPressed();
    }


    /**
     * Marks the tab as current in TabsManager and returns it under the "tab" extra with RESULT_OK
     * before closing.
     */
    public void clickOnItem(final Tab tab) {
        Tracker tracker = ((DMApplication) getApplication()).getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("tabs_activity")
                .setAction("tap_on_tab")
                .setLabel("click")
                .build());

        TabsManager.setCurrentTab(tab);
        Intent intent = new Intent();
        intent.putExtra("tab", tab);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    /**
     * Plays the delete animation on the row's view and deletes the tab only when the animation
     * ends. The adapter position becomes a child index by subtracting the first visible position,
     * less any header count on phones. Example: position 7, first visible 5, one header → 7 − 4 =
     * child 3. If the row is off screen, the view is null and nothing is deleted.
     */
    public void deleteItemAnimation(final Tab tab, int position) {
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.delete_tab_animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Tablets take the tablet-only path; phones reuse deleteItem.
                if (isTablet) {
                    deleteTabletItem(tab);
                } else {
                    deleteItem(tab);
                }

            }
        });
        int firstPosition;

        if (isTablet) {
            firstPosition = listview.getFirstVisiblePosition();

        } else {

            firstPosition = listview.getFirstVisiblePosition()
                    - ((ListView) listview).getHeaderViewsCount();
        }

        int wantedChild = position - firstPosition;

        View view = listview.getChildAt(wantedChild);
        if (view != null) {

            view.startAnimation(animation);
        }
    }

    /**
     * On tablets the tab is removed from TabsManager's list, which the adapter shows directly. On
     * phones tabsArray is always built in onCreate, and the tab's slot gets a new placeholder
     * instead of being removed. That keeps every later index, and so the ad slots, where they
     * were. The counter, save and event below run whether or not a tab was found.
     */
    public void deleteItem(final Tab tab) {
        if(isTablet) {
            try {
                // The broadcast carries the tab before TabsManager deletes it.
                Intent intent = new Intent("deleteTabItem");
                intent.putExtra("tab", tab);
                sendBroadcast(intent);
                TabsManager.deleteTab(this, tab);

                if(TabsManager.getTabs().size() == 1) {
                    listview.setOnTouchListener(null);
                    listview.setOnScrollListener(null);
                } else {
                    listview.setOnTouchListener(touchListener);
                    listview.setOnScrollListener(touchListener.makeScrollListener());
                }
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if(tabsArray != null) {
                try {
                    int indexArray = tabsArray.indexOf(tab);
                    // indexOf returns −1 when the tab isn't in tabsArray, so a tab that isn't
                    // shown changes nothing.
                    if(indexArray >= 0 && indexArray < tabsArray.size()) {
                        Intent intent = new Intent("deleteTabItem");
                        intent.putExtra("tab", tab);
                        sendBroadcast(intent);
                        TabsManager.deleteTab(this, tab);

                        // Once one tab remains, swipe is detached; with more, the listeners are
                        // attached again.
                        if(TabsManager.getTabs().size() == 1) {
                            listview.setOnTouchListener(null);
                            listview.setOnScrollListener(null);
                        } else {
                            listview.setOnTouchListener(touchListener);
                            listview.setOnScrollListener(touchListener.makeScrollListener());
                        }

                        Tab emptyTabObj = new Tab();
                        Log.i("deleteTab","indexArray" + indexArray);
                        tabsArray.set(indexArray,emptyTabObj);

                        // The adapter is given the list again after the slot was replaced, then
                        // redrawn.
                        adapter.setTabsArray(tabsArray);

                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        tabsCounter.setText(TabsManager.getTabs().size() + "");
        SharedPreferences preferences = getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
        // In private mode this call does not write the tab list to preferences.
        if (!preferences.getBoolean("privateMode", false)) {

            TabsManager.saveTabsToPreferences(this);
        }

        Tracker tracker = ((DMApplication) getApplication()).getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("tabs_activity")
                .setAction("delete_tab")
                .setLabel("click")
                .build());
    }


    /**
     * Does the same work as the tablet side of deleteItem, except that the event is sent first and
     * the swipe listeners are not attached again when several tabs remain.
     */
    public void deleteTabletItem(final Tab tab) {
        Tracker tracker = ((DMApplication) getApplication()).getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("tabs_activity")
                .setAction("delete_tab")
                .setLabel("click")
                .build());

        Intent intent = new Intent("deleteTabItem");
        intent.putExtra("tab", tab);
        sendBroadcast(intent);
        TabsManager.deleteTab(this, tab);


        // Once one tab remains, the touch and scroll listeners are removed.
        if(TabsManager.getTabs().size() == 1) {
            listview.setOnTouchListener(null);
            listview.setOnScrollListener(null);
        }

        SharedPreferences preferences = getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
        if (!preferences.getBoolean("privateMode", false)) {

            TabsManager.saveTabsToPreferences(this);
        }
        tabsCounter.setText(TabsManager.getTabs().size() + "");

        try {
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Redraws the rows when an "imagePreviewTab" broadcast arrives. The adapter stays null in the
     * single-tab recycler layout, hence the null check.
     */
    private final BroadcastReceiver newImagePreviewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(adapter != null ) {
                try {
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Going back sets no result, so the caller gets the platform's default of RESULT_CANCELED
     * rather than a tab.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {

        // This call matches the registration that every onCreate path makes.
        unregisterReceiver(newImagePreviewReceiver);


        if (adView != null) {
            adView.destroy();
        }

        // Ads are cleared before the placer is destroyed, and the field is nulled so nothing
        // reuses the destroyed placer.
        if(mStreamAdPlacer != null) {
            mStreamAdPlacer.clearAds();
            mStreamAdPlacer.destroy();
            mStreamAdPlacer = null;
        }

        if(cacheAds != null) {
            cacheAds.clear();
        }

        super.onDestroy();
    }

    /**
     * The banner paused here is resumed in onResume, but only when isBannerViewEnabled is true.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions index tabsArray when it exists, which includes placeholder slots of ads and
        // deleted tabs; those open nothing. Otherwise they index TabsManager's list directly.
        if(tabsArray != null) {
            Tab tabItem = tabsArray.get(position);
            if(TabsManager.getTabs().contains(tabItem)) {
                clickOnItem(tabItem);
            }
        } else {
            // On tablets the grid shows TabsManager's list itself, so the position indexes it
            // directly.
            Tab tabItem = TabsManager.getTabs().get(position);
            clickOnItem(tabItem);
        }

    }
}
