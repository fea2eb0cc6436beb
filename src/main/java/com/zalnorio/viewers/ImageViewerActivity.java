/*
 * Full-screen image browser that pages through either every entry in a local file's folder or a
 * single remote URL, with a thumbnail strip kept in step with the swiping pager. onCreate builds
 * one Image array and a current index, and both the Gallery adapter and the fragment pager adapter
 * read from them. Its listeners keep the pager, the strip and the title aligned as that index
 * changes. Each page is an ImageFragment that uses the activity's shared ImageLoader, whose local
 * or internet source is chosen from the intent extras. Tapping an image fades the strip, header
 * and banner in or out, and resume, pause and destroy drive the optional banner ad.
 */
package com.zalnorio.viewers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnorio.DMApplication;
import com.zalnorio.R;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.utils.GTMUtils;
import com.zalnorio.utils.SessionFragmentActivity;
import com.zalnorio.views.CheckPasscodeActivity;
import com.zalnorio.views.Home;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class ImageViewerActivity extends SessionFragmentActivity implements View.OnClickListener {
    /**
     * Values for actionSource: GALLERY_ACTION marks a pager move started by a strip tap, so
     * onPageSelected does not push that selection back to the strip.
     */
    private static final int GALLERY_ACTION = 1;
    private static final int PAGER_ACTION = 2;
    private ImageAdapter imageAdapter;
    /**
     * Single list read by both adapters and every listener, indexed by currentImage; it stays null
     * when the extras hold neither "file" nor "remoteUrl".
     */
    private Image[] images;
    private Gallery gallery;
    private ViewPager pager;
    private PagerAdapter mPagerAdapter;
    private View header;
    private TextView imageName;
    private LinearLayout bannerView;
    private Context context;
    /**
     * Stays PAGER_ACTION except while a strip tap's setCurrentItem call runs.
     */
    private int actionSource = PAGER_ACTION;
    private int currentImage;
    /**
     * One loader serves both strip thumbnails and full pages; it is created in onCreate only for
     * the "file" or "remoteUrl" extras.
     */
    private com.elrilor.graphics.ImageLoader imageLoader;
    private PublisherAdView adView;
    private SharedPreferences prefs;
    private ImageView castbox;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_activity);
        context = getApplicationContext();
        prefs = getSharedPreferences("dm_preferences", MODE_PRIVATE);

        gallery = (Gallery) findViewById(R.id.gallery);
        header = findViewById(R.id.header);
        imageName = (TextView) findViewById(R.id.imageName);
        pager = (ViewPager) super.findViewById(R.id.pager);
        bannerView = (LinearLayout) findViewById(R.id.bannerView);

        // Keeps one page on each side of the current one built, so neighbours are ready before a
        // swipe.
        pager.setOffscreenPageLimit(1);
        currentImage = 0;
        Bundle bundle = getIntent().getExtras();
        // If both extras are present, "file" is checked first and wins.
        if (bundle != null && bundle.containsKey("file")) {
            // LOCAL source because pages are paths of files on the device.
            imageLoader = new com.elrilor.graphics.ImageLoader(context, com.elrilor.graphics.ImageLoader.BitmapSource.LOCAL);
            imageLoader.setPlaceHolderBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.background_download_fragment_2));
            FFile file = (FFile) bundle.get("file");
            try {
                if (file.getParent() != null) {
                    // Every entry the parent lists becomes a page, in listing order. The opened
                    // file's position in that list is the start page, so opening the second of
                    // three files starts at index 1.
                    ArrayList<FFile> files = file.getParent().ls(false, false);
                    images = new Image[files.size()];
                    int i = 0;
                    for (FFile f : files) {
                        images[i] = new Image(f);
                        i++;
                    }
                    currentImage = files.indexOf(file);
                }
            } catch (Exception e) {
                // When the folder cannot be listed, the opened file is shown alone.
                e.printStackTrace();
                images = new Image[]{new Image(file)};
                currentImage = 0;
            }
        } else if (bundle != null && bundle.containsKey("remoteUrl")) {
            imageLoader = new com.elrilor.graphics.ImageLoader(context, com.elrilor.graphics.ImageLoader.BitmapSource.INTERNET);
            imageLoader.setPlaceHolderBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.background_download_fragment_2));
            String imagePath = bundle.getString("remoteUrl");
            images = new Image[1];
            // The URL is passed for all three constructor arguments, so the thumbnail and the full
            // page load the same address.
            images[0] = new Image(imagePath, imagePath, imagePath);
            currentImage = 0;
        }

        if (images != null && images[currentImage].getName() != null)
            imageName.setText(images[currentImage].getName());
        // Unselected thumbnails are drawn at 75% opacity, which makes the selected one stand out.
        gallery.setUnselectedAlpha(.75f);
        gallery.setDrawingCacheEnabled(false);
        imageAdapter = new ImageAdapter(ImageViewerActivity.this, images);
        gallery.setAdapter(imageAdapter);
        // The strip and the pager both start on the same index.
        gallery.setSelection(currentImage);
        mPagerAdapter = new ImagesPagerAdapter(getSupportFragmentManager());
        // 30 dip of gap between pages, converted for this screen's density.
        pager.setPageMargin(convertDip2Pixels(ImageViewerActivity.this, 30));
        pager.setAdapter(mPagerAdapter);
        pager.setCurrentItem(currentImage, true);


        // A swipe updates the shared index and the title. The strip follows only when the change
        // did not come from a strip tap.
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                currentImage = pos;
                if (actionSource == PAGER_ACTION)
                    gallery.setSelection(currentImage, true);

                imageName.setText(images[currentImage].getName());
                Log.i("OnPageChangeListener", "currentImage=" + currentImage);
                Log.i("OnPageChangeListener", "onPageSelected=" + pager.getCurrentItem());

            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int pos) {


            }
        };

        pager.setOnPageChangeListener(onPageChangeListener);

        // The flag is raised around setCurrentItem because ViewPager reports onPageSelected from
        // inside that call when the page changes. The listener therefore sees GALLERY_ACTION and
        // leaves the strip alone. The flag is reset right after, so later swipes sync the strip
        // again.
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                currentImage = pos;
                actionSource = GALLERY_ACTION;
                pager.setCurrentItem(pos, true);
                actionSource = PAGER_ACTION;
                imageName.setText(images[currentImage].getName());
                Log.i("OnItemClickListener", "currentImage=" + currentImage);
            }
        };
        gallery.setOnItemClickListener(onItemClickListener);

        // The promo icon starts hidden and is shown only when the flags checked below allow it.
        castbox = (ImageView) findViewById(R.id.castbox_icon);
        castbox.setVisibility(View.GONE);
        castbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Tracker tracker = ((DMApplication) getApplication()).getTracker();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("imageviewer")
                        .setAction("castbox_app")
                        .setLabel("click")
                        .build());
                // Hands the current image's path, with the "photo" kind, to Home.
                com.zalnorio.views.Home.showCastboxApp(getApplicationContext(), images[currentImage].getPath(), "photo");
            }
        });

        // Non-premium users are gated by one flag and premium users by its "_Premium" twin. An
        // impression event is sent only when the icon is actually shown.
        if ((!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Castbox_ImageViewerPromo_isActive")) || (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("Castbox_ImageViewerPromo_isActive_Premium"))) {
            castbox.setVisibility(View.VISIBLE);
            Tracker tracker = ((DMApplication) getApplication()).getTracker();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("imageviewer")
                    .setAction("castbox_impressions")
                    .setLabel("click")
                    .build());
        }

        // One screen-view hit for each time the activity is created.
        Tracker tracker = ((DMApplication) getApplication()).getTracker();
        tracker.setScreenName("Image viewer");
        tracker.send(new HitBuilders.AppViewBuilder().build());

    }

    @Override
    protected void onResume() {

        // The login activity is chosen from the passcodeLock preference before the base class's
        // onResume runs.
        if (prefs.getBoolean("passcodeLock", false))
            setLoginActivity(new CheckPasscodeActivity());
        else
            setLoginActivity(null);

        super.onResume();

        // The same flag pair pattern as the promo, keyed on the files banner. removeAllViews runs
        // in both branches, so each resume leaves at most the one ad view it just added.
        if ((!DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("FilesBanner_isActive")) || (DMApplication.isPremium() && GTMUtils.getBooleanValueFromKey("FilesBanner_isActive_Premium"))) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.removeAllViews();

            adView = new PublisherAdView(this);
            adView.setAdSizes(AdSize.BANNER);
            adView.setAdUnitId(this.getResources().getString(R.string.DFP_banner_unit_id));
            bannerView.addView(adView);
            adView.loadAd(new PublisherAdRequest.Builder().build());
        } else {
            bannerView.setVisibility(View.GONE);
            bannerView.removeAllViews();
        }
    }

    public void back(View view) {
        onBackPressed();
    }

    /**
     * Converts density-independent pixels to pixels and drops any fraction. For example, 30 dip at
     * density 2.0 gives 60 px, and 1 dip at density 1.5 gives 1.5, which truncates to 1.
     */
    static public int convertDip2Pixels(Context ctx, int dip) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, ctx.getResources()
                        .getDisplayMetrics());
    }


    /**
     * Logs a share event, then offers the current image through the system chooser.
     */
    public void shareImage(View view) {
        Log.i("AA", "shareImage");
        Tracker tracker = ((DMApplication) getApplication()).getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("imageviewer")
                .setAction("share")
                .setLabel("image")
                .build());
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // A remote image's path is already its web address, which is shared as text: a stream
        // extra must be a file or content address.
        String path = images[currentImage].getPath();
        if (path.startsWith("/")) {
            share.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + path));
        } else {
            share.setType("text/plain");
            share.putExtra(android.content.Intent.EXTRA_TEXT, path);
        }

        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_image)));
        lock = false;
    }

    /**
     * Toggles the strip, header and banner together. The gallery's visibility stands for all
     * three, and an INVISIBLE gallery matches neither branch, so nothing happens then.
     */
    public void onClick(final View v) {

        Log.i("ImageViewerActivity", "onClick");
        if (gallery.getVisibility() == View.VISIBLE) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_anim);
            gallery.startAnimation(fadeOutAnimation);
            header.startAnimation(fadeOutAnimation);
            bannerView.startAnimation(fadeOutAnimation);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // The views are hidden only when the fade ends, so they stay on screen while
                    // they fade.
                    gallery.setVisibility(View.GONE);
                    header.setVisibility(View.GONE);
                    bannerView.setVisibility(View.GONE);
                }
            });

        } else if (gallery.getVisibility() == View.GONE) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim);
            gallery.startAnimation(fadeInAnimation);
            header.startAnimation(fadeInAnimation);
            bannerView.startAnimation(fadeInAnimation);
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                    // The views are made visible as the fade starts, otherwise the fade-in would
                    // not be seen.
                    gallery.setVisibility(View.VISIBLE);
                    header.setVisibility(View.VISIBLE);
                    bannerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {


                }
            });
        }
    }

    /**
     * Read by every ImageFragment; it returns null if neither extra matched in onCreate.
     */
    public com.elrilor.graphics.ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * One pager page, which shows the full image at the path passed in its arguments.
     */
    public static class ImageFragment extends Fragment {
        String path;
        com.elrilor.graphics.ImageLoader imageLoader;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The path comes from the arguments set in ImagesPagerAdapter.getItem. Fragment
            // arguments survive recreation, so a restored page still knows its image.
            path = getArguments().getString("path");

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup collection,
                                 Bundle savedInstanceState) {
            Log.e("ImageFragment", "Instantiate was called and position is ..." + path);
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The cast requires the host to be an ImageViewerActivity.
            imageLoader = ((ImageViewerActivity) getActivity()).getImageLoader();
            // Requests the bitmap at the screen's width and height.
            imageLoader.loadBitmap(path, imageView, null, DMApplication.getScreenWidth(), DMApplication.getScreenHeight());
            // Image taps go to the activity's onClick, which toggles the strip, header and banner.
            imageView.setOnClickListener((View.OnClickListener) getActivity());

            return imageView;

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

        }
    }

    /**
     * Strip adapter that reads the activity's context and shared imageLoader for sizing and
     * loading.
     */
    private class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private Image[] images;

        public ImageAdapter(Context c, Image[] images) {
            mContext = c;
            this.images = images;
        }

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return images.length;
        }

        public Image getItem(int position) {
            return images[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int index, View contentView, ViewGroup viewGroup) {

            ImageView imageView;
            // A new cell is built only when no recycled view is offered: a 50 dip square with 1
            // dip padding. FIT_XY stretches any thumbnail to that square, and the selector
            // background marks the chosen one.
            if (contentView == null) {

                imageView = new ImageView(mContext);
                int dim = (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context
                                .getResources().getDisplayMetrics());
                int padding = (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context
                                .getResources().getDisplayMetrics());

                imageView.setLayoutParams(new Gallery.LayoutParams(dim, dim));
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.gallery_selector));


            } else {
                imageView = (ImageView) contentView;
            }

            // The load runs on every bind, recycled cells included, so a reused cell is given this
            // position's thumbnail.
            imageLoader.loadBitmap(images[index].getThumbnailPath(), imageView);

            return imageView;
        }

    }

    /**
     * Builds each page as a new fragment with its image path in the arguments. The state adapter
     * may destroy off-screen fragments and rebuild them from those arguments.
     */
    private class ImagesPagerAdapter extends FragmentStatePagerAdapter {

        public ImagesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = new ImageFragment();
            Bundle b = new Bundle();
            b.putString("path", images[position].getPath());
            f.setArguments(b);
            return f;
        }

        @Override
        public int getCount() {
            return images.length;
        }


    }

    @Override
    public void onPause() {
        // Sets Home's static isAdShowenNewLogic flag on every pause, before the ad is paused.
        Home.isAdShowenNewLogic = true;
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The ad view exists only if a resume took the banner branch, hence the null check.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }
}
