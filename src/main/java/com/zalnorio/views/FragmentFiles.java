/*
 * A fragment that shows the root folder of a file manager as a list, with a search box over an
 * in-memory index that replaces the list while matches exist. The host activity is stored in
 * onAttach and used by onCreate to open the preferences. onCreateView inflates the layout, wires
 * widgets through initView, shows the current folder, starts a background fill of the index, and
 * picks the purchase buttons and banner from premium status and remote boolean flags. Opening any
 * folder other than the root hands it to FileManagerActivity. A broadcast receiver registered
 * between onStart and onStop calls refresh on each "new_file" intent.
 */
package com.zalnorio.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FFileDB;
import com.zalnorio.utils.GTMUtils;
import com.zalnorio.utils.InvertedIndex;
import com.zalnorio.utils.archive.Archive;
import com.zalnorio.utils.archive.Entry;
import com.zalnorio.viewers.ImageViewerActivity;
import com.zalnorio.views.adapters.FileManagerAdapter;
import com.zalnorio.views.adapters.FileManagerListAdapter;
import com.zalnorio.views.adapters.FilemanagerSearchSuggestionsAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixravel.nativeads.IxravelNativeAd;
import com.ixravel.nativeads.IxravelNativeAdListener;
import com.ixravel.nativeads.IxravelNativeAdsLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FragmentFiles extends AbstractFilesFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener
{
    public final static String TAG = FragmentFiles.class.getSimpleName();
    /**
     * Created lazily by getInstance and then returned for every later call, so the same fragment
     * object is reused.
     */
    private static FragmentFiles instance;
    public final static int DIALOG_NEW_FOLDER = 0;
    public final static int DIALOG_RENAME = 1;
    public final static int DIALOG_MOVE = 2;
    public final static int DIALOG_CONFIRM_DELETE = 3;
    private View viewer;
    private ListView gridlist;
    private LinearLayout openxNativeAdFirst;
    private EditText headerSearch;
    private RelativeLayout headerBar;
    private ListView searchResults;
    private FilemanagerSearchSuggestionsAdapter searchAdapter;
    private ImageButton closeButton;
    private FFile.Manager filemanager;
    private FileManagerAdapter adapter;
    private InvertedIndex searchIndex;
    private FilesActivity filesActivity;  // current activity
    private BroadcastReceiver newFileReceiver;
    private LinearLayout bannerView;
    private DMApplication app;
    private PublisherAdView adView;
    //Buttons to buy, subscribe, download vpn
    private TextView mBuyButton;
    private TextView mSubscribeButton;
    private TextView vpnBuyButton;
    private TextView vpnSubscribeButton;
    private ViewGroup mBuyLayout;
    /**
     * The private "dm_preferences" store; it supplies the upgrade mode and receives
     * purchase_source when a purchase button is clicked.
     */
    private SharedPreferences prefs;

    public static FragmentFiles getInstance()
    {
        if(instance == null) instance = new FragmentFiles();
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This relies on onAttach having set filesActivity already, which the fragment lifecycle
        // guarantees because it runs before onCreate. The listener registered here keeps the buy
        // and subscribe labels and visibility in step with later preference writes.
        prefs = filesActivity.getSharedPreferences("dm_preferences", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Rebuilds the root list on each "new_file" broadcast; it only receives while registered,
        // which is between onStart and onStop.
        newFileReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                refresh();
            }
        };
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Premium users get no native ad; the list is reloaded on every resume so changes made
        // while the fragment was hidden appear.
        if(!DMApplication.isPremium())
        {
            loadOpenXNativeAds();
        }

        refresh();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        viewer = inflater.inflate(R.layout.file_manager_home, container, false);

        // initView has to run before displayFolderContent and the purchase block below, because it
        // assigns gridlist and the button fields they use.
        initView();
        openxNativeAdFirst = (LinearLayout) viewer.findViewById(R.id.openx_native_ad_first);
        // The native ad container stays hidden until the ad loader reports a loaded ad.
        openxNativeAdFirst.setVisibility(View.GONE);

        filemanager = FFile.Manager.getInstance(filesActivity);
        displayFolderContent(filemanager.current());

        app = (DMApplication) filesActivity.getApplication();
        // The index belongs to the application object, so it holds entries between visits and is
        // refilled by InitSearchIndexTask.
        searchIndex = app.getFileManagerIndex();

        // From API 11, plain execute runs tasks one at a time on a single thread; the thread pool
        // lets the index fill run beside other tasks.
        if(Build.VERSION.SDK_INT >= 11){
            new InitSearchIndexTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else{
            new InitSearchIndexTask().execute();
        }

        // buy button and vpn button
        if(DMApplication.isPremium() == false
                && GTMUtils.getBooleanValueFromKey("IAP_FilesButton_isActive"))
        {
            // Passing true attaches this fragment as the click listener of the buy and subscribe
            // buttons, which onClick then tells apart by id.
            adaptLayoutForAdds(true);
            mBuyLayout.setVisibility(View.VISIBLE);
            mBuyButton.setEnabled(true);
            mSubscribeButton.setEnabled(true);
            vpnBuyButton.setEnabled(true);
            vpnSubscribeButton.setEnabled(true);

            // Mode 800 (the default) shows buy only, 801 subscribe only, and 802 both; any other
            // value leaves the visibilities from the layout.
            int mode = prefs.getInt("upgrade_choices_mode", 800);
            switch (mode)
            {
                case 800:
                    mBuyButton.setVisibility(View.VISIBLE);
                    mSubscribeButton.setVisibility(View.GONE);
					
					// Because && binds tighter than ||, this reads (promo flag and the other app
					// not installed) or the ifAppInstalled flag alone, so that flag shows the
					// button even when the app is installed. The widths are truncated fractions of
					// the screen width: on 1080 px the VPN button gets 324 and the buy button 712
					// (1080 × 0.66 = 712.8).
					if(GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_FilesPromo_isActive")
							&& Home.appInstalled(filesActivity, "com.ixravel.rocketvpn") == false || GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_FilesPromo_isActive_ifAppInstalled")){
						vpnBuyButton.setVisibility(View.VISIBLE);
						// INVISIBLE rather than GONE keeps the unused VPN button's space in the
						// row.
						vpnSubscribeButton.setVisibility(View.INVISIBLE);
						vpnBuyButton.getLayoutParams().width = (int) ( DMApplication.getScreenWidth() * 0.30 );
						mBuyButton.getLayoutParams().width = (int) ( DMApplication.getScreenWidth() * 0.66 );
					
						
					}
                    
                    break;
                case 801:
                    mBuyButton.setVisibility(View.GONE);
                    mSubscribeButton.setVisibility(View.VISIBLE);
					
					// Same grouping as the buy-only case: the second flag alone is enough to show
					// the VPN subscribe button.
					if(GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_FilesPromo_isActive")
							&& Home.appInstalled(filesActivity, "com.ixravel.rocketvpn") == false || GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_FilesPromo_isActive_ifAppInstalled")){
						vpnSubscribeButton.setVisibility(View.VISIBLE);
						vpnBuyButton.setVisibility(View.INVISIBLE);
						vpnSubscribeButton.getLayoutParams().width = (int) ( DMApplication.getScreenWidth() * 0.30 );
						mSubscribeButton.getLayoutParams().width = (int) ( DMApplication.getScreenWidth() * 0.66 );
					
						
					}
                    break;
                case 802:
                    mBuyButton.setVisibility(View.VISIBLE);
                    mSubscribeButton.setVisibility(View.VISIBLE);
					
					// With both upgrade buttons shown, each one is paired with its own VPN button
					// at the same 66/30 width split.
					if(GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_FilesPromo_isActive")
							&& Home.appInstalled(filesActivity, "com.ixravel.rocketvpn") == false || GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_FilesPromo_isActive_ifAppInstalled")){
						vpnSubscribeButton.setVisibility(View.VISIBLE);
						vpnBuyButton.setVisibility(View.VISIBLE);
						vpnBuyButton.getLayoutParams().width = (int) ( DMApplication.getScreenWidth() * 0.30 );
						mBuyButton.getLayoutParams().width = (int) ( DMApplication.getScreenWidth() * 0.66 );
						vpnSubscribeButton.getLayoutParams().width = (int) ( DMApplication.getScreenWidth() * 0.30 );
						mSubscribeButton.getLayoutParams().width = (int) ( DMApplication.getScreenWidth() * 0.66 );
					
						
					}
                    break;
                default:
                    break;

            }
        }
		else if(DMApplication.isPremium() == true && GTMUtils.getBooleanValueFromKey("IAP_Button_RocketVPN_FilesPromo_isActive_Premium") && Home.appInstalled(filesActivity, "com.ixravel.rocketvpn") == false){

			// Premium users see only the VPN buy button, across the full screen width, when the
			// premium flag is on and the other app is missing; adaptLayoutForAdds is not called on
			// this path.
			mBuyLayout.setVisibility(View.VISIBLE);
			mBuyButton.setVisibility(View.GONE);
			mSubscribeButton.setVisibility(View.GONE);
			vpnSubscribeButton.setVisibility(View.GONE);
			vpnBuyButton.setVisibility(View.VISIBLE);

			vpnBuyButton.getLayoutParams().width = DMApplication.getScreenWidth();
			
		} else {
            // Passing false hides the layout and pins the list to the bottom with a fixed margin.
            mBuyLayout.setVisibility(View.GONE);
            adaptLayoutForAdds(false);
        }

        // banners
        bannerView = (LinearLayout) viewer.findViewById(R.id.bannerView);

        // Precedence makes this (not premium and FilesBanner_isActive) or (premium and
        // FilesBanner_isActive_Premium).
        if (DMApplication.isPremium() == false
                && GTMUtils.getBooleanValueFromKey("FilesBanner_isActive")
                || DMApplication.isPremium() == true
                && GTMUtils.getBooleanValueFromKey("FilesBanner_isActive_Premium")) {

            bannerView.setVisibility(View.VISIBLE);

            // Create a DFP Banner ad.
            adView = new PublisherAdView(getActivity());
            adView.setAdSizes(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.DFP_banner_unit_id));

            bannerView.addView(adView);
            PublisherAdRequest dfpRequest = new PublisherAdRequest.Builder().build();
            adView.loadAd(dfpRequest);
        } else {
            bannerView.setVisibility(View.GONE);
        }

        closeButton = (ImageButton) viewer.findViewById(R.id.files_close);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The close button ends the whole hosting activity, not only this fragment.
                filesActivity.finish();
            }
        });

        return viewer;
    }

    /**
     * Requests one native ad for the zone read from string resources and fills the ad container
     * with its name, call to action and icon once it arrives.
     */
    private void loadOpenXNativeAds()
    {
        // Create the native ad loader.
        IxravelNativeAdsLoader ixravelNativeAdsLoader = IxravelNativeAdsLoader.with(filesActivity);

        // Add the OpenX ZoneID
        int zoneId = Integer.parseInt(getResources().getString(R.string.openx_native_files));
        ixravelNativeAdsLoader.setZoneId(zoneId);

        ixravelNativeAdsLoader.setListener(new IxravelNativeAdListener() // Listener result
        {
            @Override
            public void onAdLoaded(final IxravelNativeAd ixravelNativeAd)
            {
                // The impression is reported as soon as the ad loads, at the moment the container
                // becomes visible.
                ixravelNativeAd.reportImpressionEvent();
                openxNativeAdFirst.setVisibility(View.VISIBLE);
                // Native Ad UI Population
                TextView openXText = (TextView) openxNativeAdFirst.findViewById(R.id.openx_ad_text);
                openXText.setText(ixravelNativeAd.getName());

                TextView openXCta = (TextView) openxNativeAdFirst.findViewById(R.id.openx_ad_cta);
                openXCta.setText(ixravelNativeAd.getCallToAction());

                ImageView openXIcon = (ImageView) openxNativeAdFirst.findViewById(R.id.openx_ad_icon);
                // Picasso fetches the icon asynchronously and sets it on the image view when it is
                // ready.
                Picasso.with(filesActivity).load(ixravelNativeAd.getIcon()).into(openXIcon);

                RelativeLayout openXView = (RelativeLayout) openxNativeAdFirst.findViewById(R.id.openx_relative_layout);
                openXView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click opens the ad's URI in a new task and reports the click only
                        // after startActivity returns.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(ixravelNativeAd.getUri()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        filesActivity.startActivity(intent);
                        ixravelNativeAd.reportClickEvent();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(Exception exception)
            {
                // A failed load keeps the container hidden, so the list shows no empty ad slot.
                openxNativeAdFirst.setVisibility(View.GONE);
            }
        });

        ixravelNativeAdsLoader.load();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a FilesActivity; onCreate depends
        // on this field being set here.
        this.filesActivity = (FilesActivity) activity;
    }

    /**
     * Initializes gui elements
     */
    private void initView()
    {
        headerBar = (RelativeLayout) viewer.findViewById(R.id.header_bar);

        // search stuff
        headerSearch = (EditText) viewer.findViewById(R.id.search_box);
        searchResults = (ListView) viewer.findViewById(R.id.filemanager_search_results_listview);

        // buy button
        mBuyLayout = (ViewGroup) viewer.findViewById(R.id.buy_linearlayout);
        mBuyButton = (TextView) mBuyLayout.findViewById(R.id.buy_button);
        mSubscribeButton = (TextView) mBuyLayout.findViewById(R.id.subs_button);

		//rocket vpn buy button 
		vpnBuyButton = (TextView) mBuyLayout.findViewById(R.id.buy_vpn_button);
		vpnSubscribeButton = (TextView) mBuyLayout.findViewById(R.id.subs_vpn_button);
		
		// Both VPN buttons start invisible; onCreateView later decides which of them to show.
		vpnBuyButton.setVisibility(View.INVISIBLE);
		vpnSubscribeButton.setVisibility(View.INVISIBLE);
		
		vpnBuyButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				// Each VPN click logs an "ads" event labelled rocket_vpn_app and then has Home
				// open the other app's page, tagged with the button source.
				Tracker t = ((DMApplication) filesActivity.getApplication()).getTracker();
				t.send(new HitBuilders.EventBuilder()
					.setCategory("ads")
					.setAction("go_premium_mainmenu")
					.setLabel("rocket_vpn_app")
					.build());
				
				Home.showOtherMindgeekApp(filesActivity, "com.ixravel.rocketvpn", "buy_button_files");
			}	
		}
		);
		
		vpnSubscribeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Tracker t = ((DMApplication) filesActivity.getApplication()).getTracker();
				t.send(new HitBuilders.EventBuilder()
					.setCategory("ads")
					.setAction("go_subscription_mainmenu")
					.setLabel("rocket_vpn_app")
					.build());
				
				Home.showOtherMindgeekApp(filesActivity, "com.ixravel.rocketvpn", "subs_button_files");
				
			}	
		}
		);
		
		

        // file list
        gridlist = (ListView) viewer.findViewById(R.id.list_folders);

        headerSearch.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // swallow the enter key, search runs while typing
                return keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });

        // Search result clicks go to onItemClick, the same handler used by the folder list.
        searchResults.setOnItemClickListener(FragmentFiles.this);

        headerSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Every keystroke resets the index and searches again with a sanitized query in
                // which only letters, digits, underscore and space survive, so "Hé llo!" becomes
                // "H llo".
                searchIndex.reset();
                String query = headerSearch.getText().toString().replaceAll("[^A-Za-z0-9_ ]", "");
                displayResults(searchIndex.search(query), query);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    /**
     * Refreshes the content of the current folder
     */
    public void refresh()
    {
        // refresh can be reached from the receiver or onResume, so the manager is fetched here if
        // onCreateView has not set it yet.
        if(filemanager == null) {
            filemanager = FFile.Manager.getInstance(filesActivity);
        }

        displayFolderContent(filemanager.current());
    }

    public void displayFolderContent(FFile f)
    {
        // Only the root is listed in this fragment; any other folder is passed as the "file" extra
        // to FileManagerActivity, which is started on top.
        if(!f.isRoot())
        {
            Intent intent = new Intent(filesActivity, FileManagerActivity.class);
            intent.putExtra("file", f);
            startActivity(intent);
        }
        else
        {
            setAdapter(f);
            gridlist.setVisibility(ListView.VISIBLE);
            gridlist.setOnItemClickListener(this);
        }
    }

    private void displayResults(List<Object> search, String query)
    {
        // The search list is shown first and then shown or hidden again by result count, so a
        // query with no matches leaves the folder list visible.
        showSearchResults(true);

        ArrayList<FFile> results = new ArrayList<>();

        if(search != null)
        {
            for(Object file : search)
            {
                // The index returns each file found once.
                results.add((FFile) file);
            }
        }

        showSearchResults(results.size() > 0);

        // The suggestions adapter is created on the first search and after that updated in place
        // with new items and a new pattern.
        if(searchAdapter == null)
        {
            searchAdapter = new FilemanagerSearchSuggestionsAdapter(filesActivity, results);
            searchAdapter.setPattern(query);
            searchResults.setAdapter(searchAdapter);
        }
        else
        {
            searchAdapter.setItems(results);
            searchAdapter.setPattern(query);
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the shared index from filemanager.getAll() off the main thread, keyed on the name,
     * title, artist and album fields, then makes the search box focusable on the main thread.
     */
    private class InitSearchIndexTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            ArrayList<FFile> files = filemanager.getAll();
            // The index outlives this screen: files deleted or renamed since it was last filled go.
            searchIndex.clear();
            for(FFile file : files)
            {
                // The root itself is never indexed, so it can never appear as a search result.
                if(!file.isRoot())
                {
                    try
                    {
                        // Any of the four caught exceptions only drops that one file from the
                        // index; the loop goes on with the rest.
                        searchIndex.add(file, new String[]{"name", "title", "artist", "album"});
                    }
                    catch(SecurityException | IllegalArgumentException | NoSuchFieldException | IllegalAccessException e)
                    {
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            headerSearch.setFocusable(true);
        }
    }

    /**
     * Sets an Adapter to the folder list
     * @param f file f to look a content from
     */
    private void setAdapter(FFile f)
    {
        // At depth 0 the children are sorted by FFileDB.WEIGHT in ascending order; deeper folders
        // use the default order of ls.
        int depth = f.depth();
        ArrayList<FFile> files = depth == 0 ? f.ls(false, FFileDB.WEIGHT, FFile.Sort.ASC): f.ls(false);

        // Passing an empty selection set matches isSelectionMode returning false.
        adapter = new FileManagerListAdapter(this, files, new HashSet<FFile>());
        gridlist.setAdapter(adapter);
    }

    public void showParentFolder()
    {
        // At the top of the tree getParent yields null and nothing happens.
        FFile f = filemanager.current().getParent();
        if(f != null) displayFolderContent(f);
    }

    public void notifyDataSetChanged()
    {
        adapter.notifyDataSetChanged();
    }

    /**
     * Multi-selection is not supported on this screen, so these callbacks do nothing and
     * isSelectionMode always reports false.
     */
    @Override
    public void updateMultipleItemsSelection(FFile file)
    {
    }

    @Override
    public void updateMultipleItemsSelection(Archive archive, Entry entry)
    {
    }

    @Override
    public boolean isSelectionMode()
    {
        return false;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.i("onStart","onStart");
        // Registration here is paired with unregistration in onStop, so the receiver only runs
        // while the fragment is started.
        if(filesActivity != null)
            filesActivity.registerReceiver(newFileReceiver, new IntentFilter("new_file"));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if(filesActivity != null)
            filesActivity.unregisterReceiver(newFileReceiver);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The banner's activity is paused together with the fragment.
        if(adView != null)
            adView.pause();
    }

    @Override
    public void onDestroy()
    {
        // banner ad unmounting.
        if(adView != null)
            adView.destroy();

        super.onDestroy();
    }
	
	
    @Override
    public void onClick(View v)
    {
        // Both buttons log an analytics event, store purchase_source "mainmenu" with commit
        // (written synchronously) and then open the payment options dialog.
        if(v.getId() == mBuyButton.getId())
        {
            Tracker t = ((DMApplication) filesActivity.getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("ads")
                    .setAction("go_premium_mainmenu")
                    .setLabel("click")
                    .build());

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("purchase_source", "mainmenu");
            editor.commit();
            filesActivity.showPaymentOptionsDialog();
        }
        else if(v.getId() == mSubscribeButton.getId())
        {
            Tracker t = ((DMApplication) filesActivity.getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("ads")
                    .setAction("go_subscription_mainmenu")
                    .setLabel("click")
                    .build());

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("purchase_source", "mainmenu");
            editor.commit();
            filesActivity.showPaymentOptionsDialog();
        }
        // Set on every click handled here, including clicks that match neither button.
        Home.isAdShowenNewLogic = true;
    }




    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id)
    {
        // Any click, from the search list or the folder list, hides the search results first.
        showSearchResults(false);

        if(list.getAdapter() instanceof FilemanagerSearchSuggestionsAdapter)
        {
            Tracker t = ((DMApplication) filesActivity.getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("main_menu")
                    .setAction("search_from_main_menu")
                    .setLabel("search_from_main_menu")
                    .build());
        }

        // The item comes from the adapter of whichever list was clicked, so it can be a search
        // match or a folder entry.
        FFile f = (FFile) list.getAdapter().getItem(position);

        Log.i("file.getFullPath();",""+f.getFullPath());

        if(f != null)
        {
            // Entries at depth 2 or less always go to displayFolderContent; deeper entries open as
            // folders only if they are directories, and a file at depth 3 is passed to playFile.
            if(f.depth() <= 2)
            {
                displayFolderContent((FFile) list.getAdapter().getItem(position));
            }
            else
            {
                if(f.isDirectory())
                {
                    displayFolderContent(f);
                }
                else
                {
                    playFile(f);
                }
            }
        }
    }

    /**
     * Handles back button pressing
     *
     * @return true if the press was consumed
     */
    public boolean onBackPressed()
    {
        boolean handled = false;

        // While the search adapter holds any results, Back only clears the search text and is
        // consumed.
        if(searchResults.getAdapter() != null)
        {
            if(searchResults.getAdapter().getCount() > 0)
            {
                handled = true;
                headerSearch.setText("");
                return true;
            }
        }

        // The assignment stores whether the current folder is below the root; at the root it
        // returns false so the activity handles Back itself.
        if(handled = filemanager.current().depth() > 0)
        {
            showParentFolder();
        }

        return handled;
    }

    private void showSearchResults(boolean state)
    {
        // Exactly one of the two lists is visible at any time.
        searchResults.setVisibility(state ? View.VISIBLE : View.GONE);
        gridlist.setVisibility(state ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns the height available for list rows
     *
     * @return the row height in pixels
     */
    public int getListViewRowHeight()
    {
        int bottomMargin = DMApplication.isPremium() ? 0 : DMApplication.getBottomMenuMargin() + DMApplication.getAdMargin();
        // Screen height minus the header height, minus the menu and ad margins (zero for premium),
        // minus 80 dp converted with density/160; for example 1920 − 150 − 100 − 160 at density
        // 320 gives 1510 px.
        return (int) (DMApplication.getScreenHeight() - headerBar.getLayoutParams().height - bottomMargin - (80.0 * (DMApplication.getScreenDensity() / 160.0)));
    }

    public void hideKeyboard()
    {
        // Passing false to showKeyboard hides the soft keyboard for the search box.
        DMApplication.showKeyboard(headerSearch, false);
    }

    //to update buy and subscribe buttons when their preferences change
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(mSubscribeButton != null || mBuyButton != null)
        {
            // Only these three keys cause a change; the button texts come from fixed string
            // resources, not from the stored preference values.
            if(key.equals("product_name"))
            {
                mBuyButton.setText(filesActivity.getResources().getString(R.string.product_type_upgrade));
            }
            else if(key.equals("subscription_name_prefs_name"))
            {
                mSubscribeButton.setText(filesActivity.getResources().getString(R.string.product_type_subscribe));
            }

            else if(key.equals("upgrade_choices_mode"))
            {
                // Uses the same mode mapping as onCreateView but leaves the VPN buttons and the
                // widths as they are.
                int mode = sharedPreferences.getInt("upgrade_choices_mode", 800);
                switch (mode)
                {
                    case 800:
                        mSubscribeButton.setVisibility(View.GONE);
                        mBuyButton.setVisibility(View.VISIBLE);
                        break;
                    case 801:
                        mSubscribeButton.setVisibility(View.VISIBLE);
                        mBuyButton.setVisibility(View.GONE);
                        break;
                    case 802:
                        mSubscribeButton.setVisibility(View.VISIBLE);
                        mBuyButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    //to adapt file manager list view and buy button layout when supports billing
    public void adaptLayoutForAdds(boolean isBillingSupported) {
        // True attaches this fragment as the click listener; false hides the purchase row and
        // re-anchors the list to the parent bottom, below the header bar, with a 40 dip bottom
        // margin.
        if(isBillingSupported) {
            mBuyButton.setEnabled(true);
            mBuyButton.setOnClickListener(this);

            mSubscribeButton.setEnabled(true);
            mSubscribeButton.setOnClickListener(this);
        } else {
            mBuyLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, ImageViewerActivity.convertDip2Pixels(filesActivity.getApplicationContext(), 40));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            params.addRule(RelativeLayout.BELOW, R.id.header_bar);
            gridlist.setLayoutParams(params);
        }
    }
}
