/*
 * Binds a list of DownloadingFile records to list rows and mixes in ad rows at positions held in a
 * sorted set. getView picks a row type through getItemViewType, inflates the layout and caches its
 * child lookups in a Holder on first use. It then either fills a download row through initListItem
 * or places a cached ad view taken from a map keyed "position" plus the index. initListItem wires
 * each row's buttons to the static FragmentDownloads.mService, passing the record's id, and
 * chooses which controls are visible from the status. Ad positions still index the same list, so
 * the list needs an entry at every ad position.
 */
package com.zalnorio.download;

import android.content.Context;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.filemanager.FFileType;
import com.zalnorio.views.FragmentDownloads;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class DownloadingFileAdapter extends ArrayAdapter<DownloadingFile> {

    /**
     * getView, getCount and getItem read this list; after updatedData it can differ from the list
     * held by the ArrayAdapter base.
     */
    private List<DownloadingFile> filesArrayList;
    private LayoutInflater inflater;
    private int resourceId;

    private NumberFormat format;

    /**
     * Positions listed here render as ads; contains is called with an autoboxed int, so the set
     * must hold Integer values.
     */
    private TreeSet adsPositionsSet;

    /**
     * The two row types match getViewTypeCount returning 2; the list only recycles a convertView
     * of the same type, so a reused Holder always has the fields its type needs.
     */
    private static final int TYPE_FILE = 0;
    private static final int TYPE_AD = 1;

    private int resourceIdAds;
    private Context context;

    /**
     * Maps keys such as "position3" to already built ad views; ad rows stay empty when this is
     * null.
     */
    private HashMap cacheAds;

    /**
     * Caches the lookups for one inflated row so findViewById runs once per view; ad rows fill
     * only name, itemContent and mainLayout, and leave the other fields null.
     */
    class Holder
    {
        View item;
        LinearLayout mainLayout;
        RelativeLayout itemContent;
        TextView name;
        TextView downloadingInfo;
        ProgressBar progressBar;
        ImageView pause;
        ImageView resume;
        ImageView reload;
        ImageView cancel;
        ImageView delete;
        ImageView image;
    }

    /**
     * This constructor leaves cacheAds null, so ad rows show nothing until setCacheAds supplies a
     * map.
     */
    public DownloadingFileAdapter(Context context, int textViewResourceId, int resourceIdAds,
            List<DownloadingFile> downloadingFiles, TreeSet adsPositionsSet) {
        super(context, textViewResourceId, downloadingFiles);
        this.resourceId = textViewResourceId;
        this.resourceIdAds = resourceIdAds;
        inflater = LayoutInflater.from(context);
        filesArrayList = downloadingFiles;

        this.adsPositionsSet = adsPositionsSet;

        format = NumberFormat.getInstance();
        // Sizes show at most two decimals in the default locale, for example 1.23456 MB prints as
        // 1.23.
        format.setMaximumFractionDigits(2);

        this.context = context;
    }

    public DownloadingFileAdapter(Context context, int textViewResourceId, int resourceIdAds,
            List<DownloadingFile> downloadingFiles, TreeSet adsPositionsSet, HashMap cacheAds) {
        super(context, textViewResourceId, downloadingFiles);
        this.resourceId = textViewResourceId;
        this.resourceIdAds = resourceIdAds;
        inflater = LayoutInflater.from(context);
        filesArrayList = downloadingFiles;

        this.adsPositionsSet = adsPositionsSet;

        format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);

        this.context = context;

        this.cacheAds = cacheAds;
    }

    /**
     * Localized counterpart of DownloadingFile.getStatusName; a status matching no constant yields
     * the empty string.
     */
    private String getStatusName(int status) {
        String statusName = "";
        if (status == DownloadingFile.PENDING) {
            statusName = context.getResources().getString(R.string.download_pending);
        } else if (status == DownloadingFile.PAUSED) {
            statusName = context.getResources().getString(R.string.download_paused);
        } else if (status == DownloadingFile.DOWNLOADING) {
            statusName = context.getResources().getString(R.string.download_downloading);
        } else if (status == DownloadingFile.CANCELED) {
            statusName = context.getResources().getString(R.string.download_canceled);
        } else if (status == DownloadingFile.COMPLETED) {
            statusName = context.getResources().getString(R.string.download_done);
        } else if (status == DownloadingFile.FAILED) {
            statusName = context.getResources().getString(R.string.download_failed);
        } else if (status == DownloadingFile.WIFI_ONLY) {
            statusName = context.getResources().getString(R.string.download_wifi_only);
        }
        return statusName;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final Holder holder;
        final DownloadingFile downloadingFile;

        int typeView = getItemViewType(position);

        // Fetched for ad positions too, so an ad position past the end of the list throws
        // IndexOutOfBoundsException here.
        downloadingFile = filesArrayList.get(position);

        if (v == null) {

            holder = new Holder();

            switch (typeView) {
                case TYPE_FILE:
                    v = inflater.inflate(resourceId, null);
                    holder.image = (ImageView) v.findViewById(R.id.image);
                    holder.name = (TextView) v.findViewById(R.id.name);
                    holder.downloadingInfo = (TextView) v.findViewById(R.id.downloadingInfo);
                    holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

                    holder.pause = (ImageView) v.findViewById(R.id.pause);
                    holder.reload = (ImageView) v.findViewById(R.id.reload);
                    holder.resume = (ImageView) v.findViewById(R.id.resume);
                    holder.cancel = (ImageView) v.findViewById(R.id.cancel);
                    holder.delete = (ImageView) v.findViewById(R.id.delete);
                    holder.item = v.findViewById(R.id.itemContent);
                    holder.itemContent = (RelativeLayout) v.findViewById(R.id.itemContent);
                    holder.mainLayout = (LinearLayout) v.findViewById(R.id.mainLayout);
                    break;
                case TYPE_AD:
                    v = inflater.inflate(resourceIdAds, null);
                    holder.name = (TextView) v.findViewById(R.id.name);
                    holder.itemContent = (RelativeLayout) v.findViewById(R.id.itemContent);
                    holder.mainLayout = (LinearLayout) v.findViewById(R.id.mainLayout);

                    break;
            }

            v.setTag(holder);

        } else {
            // A recycled view has the same type as this position, so its tag holds a Holder filled
            // for that type.
            holder = (Holder) v.getTag();
        }

        switch (typeView) {
            case TYPE_FILE:
                initListItem(downloadingFile, holder);
                break;
            case TYPE_AD:

                // Any failure here, for example a map value that is not a View, is printed and
                // leaves the row as it was.
                try {
                    // With no cache entry for this position, a recycled ad row keeps the ad view
                    // it showed before.
                    if (cacheAds != null && cacheAds.containsKey("position" + position)) {
                        View tempAdView = (View) cacheAds.get("position" + position);
                        if (tempAdView != null) {
                            // Clears the previous ad so that one row never shows two ads.
                            holder.itemContent.removeAllViews();
                            
                            // Detach the cached ad view from its previous parent before reusing it
                            if(tempAdView.getParent() != null)
                            {
                                ((ViewGroup)tempAdView.getParent()).removeView(tempAdView);
                            }
                            
                            holder.itemContent.addView(tempAdView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        return v;
    }

    private void initListItem(final DownloadingFile downloadingFile, final Holder holder) {
        // Runs on every bind and sets the listeners again each time, so the buttons of a recycled
        // row act on the current record's id and not on an earlier one.
        holder.name.setText(downloadingFile.getName());

        // The length is cast to float before the multiply so that a length times progress product
        // cannot overflow int; a 10485760-byte file at 50 percent shows, for example, "Downloading
        // 5MB/10MB".
        holder.downloadingInfo.setText(getStatusName(downloadingFile.getStatus()) + " "
                + format.format((float) downloadingFile.getLength() * downloadingFile.getProgress()
                        / 100.f / (1024 * 1024)) + "MB/"
                + format.format((float) downloadingFile.getLength() / (1024 * 1024)) + "MB");

        // Progress is used directly as the bar value, so it is expected as a percentage against
        // the bar's maximum.
        holder.progressBar.setProgress(downloadingFile.getProgress());

        holder.pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Only RemoteException is caught; the call goes through the static service
                    // field in FragmentDownloads.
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
                    FragmentDownloads.mService.resume(downloadingFile.getId());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        holder.reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Reload calls resume with the same id as the resume button; it is shown only
                    // for canceled or failed downloads.
                    FragmentDownloads.mService.resume(downloadingFile.getId());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        holder.cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    FragmentDownloads.mService.cancel(downloadingFile.getId());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The service delete runs first; for a record that is not completed, the
                    // partial file at parentPath/fileName is then removed from disk, while a
                    // completed file stays on disk. If the call throws, the file is left in place.
                    FragmentDownloads.mService.delete(downloadingFile.getId());
                    if (downloadingFile.getStatus() != DownloadingFile.COMPLETED) {
                        File file = new File(downloadingFile.getParentPath() + "/"
                                + downloadingFile.getFileName());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        // Completed rows show only delete. Pending and downloading rows show pause, cancel and
        // progress. Canceled and failed rows show delete and reload. Paused and wifi-only rows
        // show resume, cancel and progress. A status matching none of these keeps the visibilities
        // left by the recycled row.
        if (downloadingFile.getStatus() == DownloadingFile.COMPLETED) {
            holder.delete.setVisibility(View.VISIBLE);
            holder.resume.setVisibility(View.GONE);
            holder.reload.setVisibility(View.GONE);
            holder.pause.setVisibility(View.GONE);
            holder.cancel.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            // Replaces the size text set above with the folder where the file was saved.
            holder.downloadingInfo.setText(downloadingFile.getParentPath());
        } else if (downloadingFile.getStatus() == DownloadingFile.PENDING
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

        // The four FFileType groups are checked first, and substring tests follow only for types
        // outside them. The html test comes before the text test, so "text/html" gets the xml
        // icon. A null type gets the unknown icon.
        String type = downloadingFile.getType();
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
            } else

                if (type.contains("html") || type.contains("xml") || type.contains("htm")) {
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

    /**
     * Ad rows are never clickable, download rows only once completed, and positions at or past
     * getCount return false.
     */
    @Override
    public boolean isEnabled(int position) {
        if (adsPositionsSet.contains(position)) {
            return false;
        }
        if (position < getCount()) {
            return filesArrayList.get(position).getStatus() == DownloadingFile.COMPLETED ? true
                    : false;
        }

        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * getItemViewType and isEnabled read the new set from the next call onward.
     */
    public void setAdsPositionsSet(TreeSet adsPositionsSet) {
        this.adsPositionsSet = adsPositionsSet;
    }

    /**
     * Any position in the ad set is an ad row, including one whose list entry is a real download.
     */
    public int getItemViewType(int position) {
        return adsPositionsSet.contains(position) ? TYPE_AD : TYPE_FILE;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever items are added or removed before a
        // given row.
        return position;
    }

    /**
     * Only swaps the list; the caller must still call notifyDataSetChanged. getCount and getItem
     * read the swapped list, not the one held by the ArrayAdapter base.
     */
    public void updatedData(List itemsArrayList) {
        this.filesArrayList = itemsArrayList;
    }

    @Override
    public int getCount() {
        // Counts list entries only; ad positions add no rows of their own because each one also
        // occupies a list entry.
        return filesArrayList.size();
    }

    @Override
    public DownloadingFile getItem(int position) {
        return filesArrayList.get(position);
    }

    public HashMap getCacheAds() {
        return cacheAds;
    }

    /**
     * Ad rows read the new map on their next getView.
     */
    public void setCacheAds(HashMap cacheAds) {
        this.cacheAds = cacheAds;
    }
}
