/*
 * Binds a list of downloads to a RecyclerView, drawing each position either as a download row or
 * as an ad view taken from a shared cache. getItemViewType checks the ads position set,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder either fills the row
 * through initListItem or moves the cached ad view into the holder. When thumbnails are enabled,
 * completed image or video downloads are shown as a thumbnail card instead of the full row. Row
 * buttons call the static download service held by FragmentDownloads and report opens and
 * deletions to the click listener.
 */
package com.zalnorio.views.adapters;

import android.content.Context;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.download.DownloadingFile;
import com.zalnorio.filemanager.FFile;
import com.zalnorio.filemanager.FFileType;
import com.zalnorio.views.FragmentDownloads;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class DownloadsRecyclerViewAdapter extends
        RecyclerView.Adapter<DownloadsRecyclerViewAdapter.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_FILE = 0;
    private static final int TYPE_AD = 1;
    // The filesArrayList of data,
    // we want to show in the RecyclerView.
    private ArrayList<DownloadingFile> filesArrayList;
    /**
     * Used for status strings, drawables, the file lookup by id and Picasso.
     */
    private Context context;
    private static String TAG = DownloadsRecyclerViewAdapter.class
            .getSimpleName();
    /**
     * Receives opens of completed files, and a callback after each delete request reaches the
     * service without a RemoteException.
     */
    private IDownloadsViewHolderClickListener mListener;
    /**
     * List positions that show an ad; such a position still counts toward filesArrayList's size,
     * but its element is never read.
     */
    private TreeSet adsPositionsSet;
    /**
     * Ad views keyed by the string "position" followed by the index, for example "position4" for
     * position 4; this adapter only reads from it.
     */
    private HashMap cacheAds;
    // Crate format decimal number
    private NumberFormat format;
    /**
     * Fixed at construction; no setter changes it.
     */
    private boolean useThumbnails = false;

    // The constructor of the adapter where we pass in a mListener object
    // that receives the item click callbacks.
    public DownloadsRecyclerViewAdapter(Context context,
                                        ArrayList<DownloadingFile> filesArrayList, TreeSet adsPositionsSet,
                                        HashMap cacheAds, IDownloadsViewHolderClickListener mListener, boolean useThumbnails) {
        this.mListener = mListener;
        this.context = context;
        this.filesArrayList = filesArrayList;
        this.adsPositionsSet = adsPositionsSet;
        this.cacheAds = cacheAds;
        this.useThumbnails = useThumbnails;
        // Crate format decimal number
        format = NumberFormat.getInstance();
        // Sizes print with at most two decimals in the default locale's format, for example
        // 1,572,864 bytes / 1048576 gives 1.5.
        format.setMaximumFractionDigits(2);
    }

    // The main public method that inflates the view and
    // passes it to the constructor of our ViewHolder class.
    @Override
    public DownloadsRecyclerViewAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two codes, but getItemViewType only yields
        // those two.
        ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_FILE:
                View viewFeed = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.downloads_list_videofeed, parent,
                                false);
                viewHolder = new ViewHolder(viewFeed);
                break;
            case TYPE_AD:
                View viewAd = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.downloads_list_video_ad, parent,
                                false);
                // Both view types share one ViewHolder class; ids missing from the ad layout leave
                // their fields null, and the ad path uses only mainLayout.
                viewHolder = new ViewHolder(viewAd);
                break;

        }
        return viewHolder;

    }

    // This method is used to populate views with data.
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case TYPE_FILE:
                final DownloadingFile downloadingFile = filesArrayList
                        .get(position);
                // The holder may be recycled, so initListItem resets visibility, text and every
                // click listener for this download.
                initListItem(downloadingFile, holder);
                break;
            case TYPE_AD:
                // When no cached ad exists for this position, or its value is null, the holder
                // keeps whatever views it already had.
                if (cacheAds.containsKey("position" + position)) {
                    View tempAdView = (View) cacheAds.get("position" + position);
                    if (tempAdView != null) {
                        holder.mainLayout.removeAllViews();
                        // An Android View can have only one parent, so the cached ad is detached
                        // from the holder that last showed it before being added here;
                        // removeAllViews first drops any earlier ad from this holder.
                        if (tempAdView.getParent() != null) {
                            ((ViewGroup) tempAdView.getParent())
                                    .removeView(tempAdView);
                        }
                        holder.mainLayout.addView(tempAdView);
                    }
                }
                break;
        }
    }

    // Return the size of the filesArrayList
    // (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Ad positions are counted inside this size, so an ad is shown only at positions below it.
        return filesArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The int position is boxed to Integer for the lookup, so the set is expected to hold
        // Integer positions.
        if (adsPositionsSet.contains(position)) {
            return TYPE_AD;
        } else {
            return TYPE_FILE;
        }
    }

    /**
     * These setters swap references without notifying the RecyclerView; visible rows change only
     * after a notify call on the adapter.
     */
    public void setCacheAds(HashMap cacheAds) {
        this.cacheAds = cacheAds;
    }

    public void setAdsPositionsSet(TreeSet adsPositionsSet) {
        this.adsPositionsSet = adsPositionsSet;
    }

    /**
     * Takes a raw list whose elements are read as DownloadingFile when file rows are bound.
     */
    public void updatedData(ArrayList itemsArrayList) {
        this.filesArrayList = itemsArrayList;
    }

    // inner class to hold a reference to each item of RecyclerView
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View item;
        public ImageView image;
        public TextView name;
        public TextView downloadingInfo;
        public ProgressBar progressBar;
        public ImageView pause, reload, resume, cancel, delete;
        public RelativeLayout itemContent;
        public LinearLayout mainLayout;
        public RelativeLayout thumbsLayout;

        /**
         * Looks up every control once; in the file layout, thumbsLayout holds the thumbnail card
         * and mainLayout the full row.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            downloadingInfo = (TextView) itemView
                    .findViewById(R.id.downloadingInfo);
            progressBar = (ProgressBar) itemView
                    .findViewById(R.id.progressBar);
            pause = (ImageView) itemView.findViewById(R.id.pause);
            reload = (ImageView) itemView.findViewById(R.id.reload);
            resume = (ImageView) itemView.findViewById(R.id.resume);
            cancel = (ImageView) itemView.findViewById(R.id.cancel);
            delete = (ImageView) itemView.findViewById(R.id.delete);
            itemContent = (RelativeLayout) itemView
                    .findViewById(R.id.itemContent);
            thumbsLayout = (RelativeLayout) itemView.findViewById(R.id.thumbs_layout);
            this.mainLayout = (LinearLayout) itemView
                    .findViewById(R.id.mainLayout);
        }

    }

    /**
     * Maps a status code to its localized label; any code other than the seven checked gives an
     * empty string, which still leaves the leading space in the progress text.
     */
    private String getStatusName(int status) {
        String statusName = "";
        if (status == DownloadingFile.PENDING) {
            statusName = context.getResources().getString(
                    R.string.download_pending);
        } else if (status == DownloadingFile.PAUSED) {
            statusName = context.getResources().getString(
                    R.string.download_paused);
        } else if (status == DownloadingFile.DOWNLOADING) {
            statusName = context.getResources().getString(
                    R.string.download_downloading);
        } else if (status == DownloadingFile.CANCELED) {
            statusName = context.getResources().getString(
                    R.string.download_canceled);
        } else if (status == DownloadingFile.COMPLETED) {
            statusName = context.getResources().getString(
                    R.string.download_done);
        } else if (status == DownloadingFile.FAILED) {
            statusName = context.getResources().getString(
                    R.string.download_failed);
        } else if (status == DownloadingFile.WIFI_ONLY) {
            statusName = context.getResources().getString(
                    R.string.download_wifi_only);
        }
        return statusName;
    }

    /**
     * Chooses between the thumbnail card and the full row, then wires the controls to the download
     * captured here; listeners are set again on each bind, so a recycled holder acts on its
     * current download.
     */
    private void initListItem(final DownloadingFile downloadingFile,
                              final ViewHolder holder) {
// show thumbnails
        if(useThumbnails && downloadingFile.getStatus() == DownloadingFile.COMPLETED &&
                downloadingFile.getType()!=null && (FFileType.getFileType(downloadingFile.getType()).equals(FFileType.VIDEO) ||
                FFileType.getFileType(downloadingFile.getType()).equals(FFileType.IMAGE))) {
            // Thumbnail mode needs thumbnails enabled, a completed download and a non-null type
            // mapped to VIDEO or IMAGE; the two layouts are toggled so only one shows.
            holder.thumbsLayout.setVisibility(View.VISIBLE);
            holder.mainLayout.setVisibility(View.GONE);

            ImageView iconThumbnail = (ImageView) holder.thumbsLayout.findViewById(R.id.thumbs_icon);
            ImageView imageThumbnail = (ImageView) holder.thumbsLayout.findViewById(R.id.thumbs_image);
            TextView nameThumbnail = (TextView) holder.thumbsLayout.findViewById(R.id.thumbs_title);
            ImageView deleteThumbnail = (ImageView) holder.thumbsLayout.findViewById(R.id.thumbs_delete);
            // Size label, for example 5,242,880 bytes gives "5 MB"; here the unit has a leading
            // space, unlike the full row.
            String sizeMb = format
                    .format(((float) downloadingFile.getLength()) / 1048576F) + " MB";
            nameThumbnail.setText(sizeMb);
            ImageView playButton = (ImageView) holder.thumbsLayout.findViewById(R.id.thumbs_button);
            // Images get the image icon and a view overlay; everything else reaching this branch
            // is a video and gets a play overlay.
            if (FFileType.getFileType(downloadingFile.getType()).equals(FFileType.IMAGE)) {
                iconThumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.file_icon_image));
                playButton.setImageDrawable(context.getResources().getDrawable(R.drawable.download_control_view));
            } else {
                iconThumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.file_icon_video));
                playButton.setImageDrawable(context.getResources().getDrawable(R.drawable.videoplayer_control_play));
            }
            deleteThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Thumbnail delete only asks the service to delete and removes nothing
                        // from disk itself; the listener is skipped if the call throws
                        // RemoteException.
                        FragmentDownloads.mService.delete(downloadingFile
                                .getId());
                        mListener.onDeleteFromList();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
            imageThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   mListener.onClickDownloadedFile(downloadingFile);
                }
            });
            String url = downloadingFile.getUrl();
            // Takes the text after the last slash of the URL as the file id, so a URL ending in
            // /42 gives 42; parseInt throws if that text is not a decimal integer.
            int fileId = Integer.parseInt(url
                    .substring(url.lastIndexOf("/") + 1));

            FFile fileTemp = FFile.Manager.getInstance(context).findFileById(
                    fileId);
            // Picasso loads the stored thumbnail only when the file manager finds a file with that
            // id.
            if(fileTemp !=null ) {
                Picasso.with(context).load(new File(fileTemp.getThumbPath())).into(imageThumbnail);
            }

        } else {
            holder.mainLayout.setVisibility(View.VISIBLE);
            holder.thumbsLayout.setVisibility(View.GONE);

            holder.name.setText(downloadingFile.getName());

            // Status label, downloaded MB and total MB; for length 10,485,760 and progress 30 it
            // computes 10485760*30/100/1048576 = 3, giving the label followed by "3MB/10MB". For
            // completed downloads this text is replaced below.
            holder.downloadingInfo
                    .setText(getStatusName(downloadingFile.getStatus())
                            + " "
                            + format.format(((float) downloadingFile
                            .getLength())
                            * downloadingFile.getProgress() / 100
                            / 1048576F) + "MB/"
                            + format.format((float) downloadingFile.getLength()
                            / 1048576F) + "MB");

            // Progress is treated as a percentage, matching the division by 100 above.
            holder.progressBar.setProgress(downloadingFile.getProgress());

            holder.pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FragmentDownloads.mService.pause(downloadingFile.getId());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.resume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FragmentDownloads.mService.resume(downloadingFile
                                .getId());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
            });
            // Reload issues the same resume call as the resume button; only their visibility
            // differs by status.
            holder.reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FragmentDownloads.mService.resume(downloadingFile
                                .getId());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
            });

            holder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FragmentDownloads.mService.cancel(downloadingFile
                                .getId());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
            });

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FragmentDownloads.mService.delete(downloadingFile
                                .getId());
                        // After the service delete, a download that is not completed also has its
                        // file at parentPath/fileName removed from disk; a completed file is left
                        // on disk by this handler.
                        if (downloadingFile.getStatus() != DownloadingFile.COMPLETED) {
                            File file = new File(
                                    downloadingFile.getParentPath() + "/"
                                            + downloadingFile.getFileName());
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        mListener.onDeleteFromList();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Tapping the row opens only completed downloads; other states ignore it.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloadingFile.getStatus() == DownloadingFile.COMPLETED) {
                        mListener.onClickDownloadedFile(downloadingFile);
                    }
                }
            });

            // Buttons per status: completed shows only delete; pending and downloading show pause,
            // cancel and progress; canceled and failed show delete and reload; paused and
            // wifi-only show resume, cancel and progress. Any other status keeps the visibility
            // from the holder's previous bind.
            if (downloadingFile.getStatus() == DownloadingFile.COMPLETED) {
                holder.delete.setVisibility(View.VISIBLE);
                holder.resume.setVisibility(View.GONE);
                holder.reload.setVisibility(View.GONE);
                holder.pause.setVisibility(View.GONE);
                holder.cancel.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);

                // Visualizza la grandezza del file
                String sizeMb = format
                        .format(((float) downloadingFile.getLength()) / 1048576F)
                        + "MB";
                // Completed rows show extension and size, for example "clip.mp4" at 2,097,152
                // bytes gives "MP4   2MB"; a name without a dot shows only the size, and a
                // trailing dot gives an empty extension.
                int dotIndex = downloadingFile.getName().lastIndexOf('.');
                if (dotIndex >= 0) {
                    String fileDescription = downloadingFile.getName()
                            .substring(dotIndex + 1).toUpperCase()
                            + "   "
                            + sizeMb;
                    holder.downloadingInfo.setText(fileDescription);
                } else {
                    holder.downloadingInfo.setText(sizeMb);
                }
            } else {

                if (downloadingFile.getStatus() == DownloadingFile.PENDING
                        || downloadingFile.getStatus() == DownloadingFile.DOWNLOADING) {
                    holder.delete.setVisibility(View.GONE);
                    holder.resume.setVisibility(View.GONE);
                    holder.reload.setVisibility(View.GONE);
                    holder.pause.setVisibility(View.VISIBLE);
                    holder.cancel.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else if (downloadingFile.getStatus() == DownloadingFile.CANCELED
                        || downloadingFile.getStatus() == DownloadingFile.FAILED) {
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.resume.setVisibility(View.GONE);
                    holder.reload.setVisibility(View.VISIBLE);
                    holder.pause.setVisibility(View.GONE);
                    holder.cancel.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                } else if (downloadingFile.getStatus() == DownloadingFile.PAUSED
                        || downloadingFile.getStatus() == DownloadingFile.WIFI_ONLY) {
                    holder.delete.setVisibility(View.GONE);
                    holder.resume.setVisibility(View.VISIBLE);
                    holder.reload.setVisibility(View.GONE);
                    holder.pause.setVisibility(View.GONE);
                    holder.cancel.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
            // Visualizza le immagini prima del nome file
            String type = downloadingFile.getType();
            // FFileType categories are checked first, then substring tests on the raw type in
            // order, so "text/html" matches the html test and gets the xml icon rather than the
            // text icon; a null type gets the unknown icon.
            if (type != null) {
                if (FFileType.getFileType(type).equals(FFileType.IMAGE)) {
                    holder.image.setImageResource(R.drawable.file_icon_image);
                } else if (FFileType.getFileType(type).equals(FFileType.VIDEO)) {
                    holder.image.setImageResource(R.drawable.file_icon_video);
                } else if (FFileType.getFileType(type).equals(FFileType.AUDIO)) {
                    holder.image.setImageResource(R.drawable.file_icon_audio);
                } else if (FFileType.getFileType(type).equals(FFileType.ARCHIVE)) {
                    holder.image.setImageResource(R.drawable.file_icon_zip);
                } else if (type.contains("pdf")) {
                    holder.image.setImageResource(R.drawable.file_icon_pdf);
                } else if (type.contains("html") || type.contains("xml")
                        || type.contains("htm")) {
                    holder.image.setImageResource(R.drawable.file_icon_xml);
                } else if (type.contains("text")) {
                    holder.image.setImageResource(R.drawable.file_icon_txt);
                } else {
                    holder.image.setImageResource(R.drawable.file_icon_unknown);
                }
            } else {
                holder.image.setImageResource(R.drawable.file_icon_unknown);
            }
        }
    }
}
