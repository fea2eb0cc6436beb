/*
 * Renders each Song as a list row showing its title, an artist-album line, and either its mm:ss
 * duration or a now-playing icon. Row views are recycled, and a SongHolder is stored as each
 * view's tag, so findViewById runs only when a row is first inflated.
 */
package com.zalnorio.viewers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SongsAdapter extends ArrayAdapter<Song> {

    /**
     * Shows only minutes and seconds, so durations of an hour or more wrap. For example, 3,725,000
     * ms (1:02:05) is shown as "02:05".
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    private LayoutInflater inflater;
    private int resourceId;
    /**
     * A single field reassigned on every getView call, pointing at the holder of the row being
     * bound.
     */
    private SongHolder holder;

    public SongsAdapter(Context context, int resource,
                        List<Song> objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
        resourceId = resource;
        // durations are formatted as elapsed time, not local clock time
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Song song = getItem(position);

        if (convertView == null) {
            holder = new SongHolder();
            // Inflated without a parent, so the list supplies its own layout params.
            convertView = inflater.inflate(resourceId, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.playlist = (TextView) convertView.findViewById(R.id.playlist);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.current = (ImageView) convertView.findViewById(R.id.current);
            convertView.setTag(holder);
        } else {
            // get holder back...much faster than inflate
            holder = (SongHolder) convertView.getTag();
        }

        String title = song.getTitle();
        if (title == null) title = "Unknown";
        holder.title.setText(title);
        String auther = song.getArtist();
        String album = song.getAlbum();
        String playlistNameString = "";
        // Uses "artist-album" when both are set, otherwise whichever one exists, otherwise
        // "Unknown". For example, artist "X" with no album gives "X".
        if (album != null && auther != null)
            playlistNameString = auther + "-" + album;
        else if (album != null)
            playlistNameString = album;
        else if (auther != null)
            playlistNameString = auther;
        else
            playlistNameString = "Unknown";

        holder.playlist.setText(playlistNameString);
        holder.duration.setText(timeFormat.format(new Date(song.getDurationMilliSeconds())));

        // Both views are set on every bind because a recycled row may still carry the other state.
        if (song.isPlaying()) {
            holder.duration.setVisibility(View.GONE);
            holder.current.setVisibility(View.VISIBLE);

        } else {
            holder.current.setVisibility(View.GONE);
            holder.duration.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class SongHolder {
        TextView title;
        TextView playlist;
        TextView duration;
        ImageView current;

    }

}
