/*
 * Chooses a Drawable to show for each FFile in the file manager: either a real preview decoded
 * from the file's thumbnail path, or a bundled icon. The constructor loads all icons once into
 * three tables. These are category and folder icons indexed by depth and type value, fallback
 * icons indexed by type value, and icons keyed by exact MIME string. getFileThumb(FFile, int)
 * picks among them by an explicit depth, while getFileThumb(FFile) works out the level from
 * f.depth() and f.isDirectory(). The static getThumbnail builds a preview bitmap by type without
 * touching these tables, so it needs no instance.
 */
package com.zalnorio.filemanager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zalnorio.R;
import com.zalnorio.utils.DrawableBitmapUtils;
import com.zalnorio.utils.ThumbnailGenerator;

import java.util.HashMap;

public class ThumbnailsManager {

    /**
     * Indexed as icons[depth][type value]. Only rows 1 and 2 are filled, so rows 0 and 3 hold
     * nulls, and a lookup at depth 4 or more throws ArrayIndexOutOfBoundsException.
     */
    private Drawable[][] icons;
    private Drawable[] defaultIcons;
    private HashMap<String, Drawable> fileIcons;

    /**
     * Passed to DrawableBitmapUtils whenever a decoded bitmap is wrapped as a Drawable.
     */
    private Context context;

    public ThumbnailsManager(Context context) {
        this.context = context;

        Resources resources = context.getResources();

        // Row 1: top-level category icons, row 2: collection (folder) icons
        icons = new Drawable[4][5];
        // Columns follow the same order in both rows (video, images, audio, zip, documents),
        // matching slots 0 to 4 of defaultIcons.
        icons[1][0] = resources.getDrawable(R.drawable.files_home_icon_video);
        icons[1][1] = resources.getDrawable(R.drawable.files_home_icon_images);
        icons[1][2] = resources.getDrawable(R.drawable.files_home_icon_audio);
        icons[1][3] = resources.getDrawable(R.drawable.files_home_icon_zip);
        icons[1][4] = resources.getDrawable(R.drawable.files_home_icon_documents);

        icons[2][0] = resources.getDrawable(R.drawable.collection_default_icon_video);
        icons[2][1] = resources.getDrawable(R.drawable.collection_default_icon_images);
        icons[2][2] = resources.getDrawable(R.drawable.collection_default_icon_audio);
        icons[2][3] = resources.getDrawable(R.drawable.collection_default_icon_zips);
        icons[2][4] = resources.getDrawable(R.drawable.collection_default_icon_docs);

        // Slots are assigned out of order, but each of 0 to 5 is filled; slot 5, the unknown-file
        // icon, is the last fallback in getFileThumb(FFile, int).
        defaultIcons = new Drawable[6];
        defaultIcons[1] = resources.getDrawable(R.drawable.file_icon_image);
        defaultIcons[0] = resources
                .getDrawable(R.drawable.file_icon_video);
        defaultIcons[2] = resources
                .getDrawable(R.drawable.audioplayer_default_album_art_list_item);
        defaultIcons[4] = resources.getDrawable(R.drawable.file_icon_txt);
        defaultIcons[3] = resources.getDrawable(R.drawable.file_icon_zip);
        defaultIcons[5] = resources.getDrawable(R.drawable.file_icon_unknown);

        // Several MIME strings share one icon; for example, "application/octet-stream" is shown
        // with the zip icon.
        fileIcons = new HashMap<>();
        fileIcons.put("image/*", resources.getDrawable(R.drawable.file_icon_image));
        fileIcons.put("audio/*", resources.getDrawable(R.drawable.audioplayer_default_album_art_list_item));
        fileIcons.put("application/ogg", resources.getDrawable(R.drawable.audioplayer_default_album_art_list_item));
        fileIcons.put("application/pdf", resources.getDrawable(R.drawable.file_icon_pdf));
        fileIcons.put("text/*", resources.getDrawable(R.drawable.file_icon_txt));
        fileIcons.put("text/plain", resources.getDrawable(R.drawable.file_icon_txt));
        fileIcons.put("text/xml", resources.getDrawable(R.drawable.file_icon_txt));
        fileIcons.put("application/x-compressed",
                resources.getDrawable(R.drawable.file_icon_zip));
        fileIcons.put("application/x-zip-compressed",
                resources.getDrawable(R.drawable.file_icon_zip));
        fileIcons.put("application/zip", resources.getDrawable(R.drawable.file_icon_zip));
        fileIcons.put("multipart/x-zip", resources.getDrawable(R.drawable.file_icon_zip));
        fileIcons.put("application/octet-stream", resources.getDrawable(R.drawable.file_icon_zip));
    }

    /**
     * type.value() must fall within 0 to 5, the length of defaultIcons.
     */
    public Drawable getDefaultThumb(FFileType type) {
        return defaultIcons[type.value()];
    }

    /**
     * Returns null for any type other than VIDEO, IMAGE or AUDIO; for those three it returns
     * whatever ThumbnailGenerator produces, with size passed through unchanged.
     */
    public static Bitmap getThumbnail(FFileType type, String path, int size) {
        Bitmap result = null;

        switch (type) {
            case VIDEO:
                result = ThumbnailGenerator.getVideoThumbnail(path, size);
                break;
            case IMAGE:
                result = ThumbnailGenerator.getImageThumbnail(path, size);
                break;
            case AUDIO:
                result = ThumbnailGenerator.getAudioThumbnail(path, size);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Works in two steps: a default from icons[depth][type value], then a depth-specific override.
     * Depth 1 keeps the category icon, depth 2 tries a preview from the folder's first file, depth
     * 3 tries the file's own preview and then its MIME icon, and any other depth gets the
     * unknown-file icon.
     */
    public Drawable getFileThumb(FFile f, int depth) {

        Bitmap bitmap;
        // Evaluated before the switch, so depth must be 0 to 3 even for the default branch; at
        // depths 0 and 3 this yields null, which the switch overwrites.
        Drawable d = icons[depth][f.getType().value()];
        // Used only for video previews through ThumbnailGenerator; image and audio paths are
        // decoded at full size by BitmapFactory.decodeFile.
        int thumbSize = 100;

        switch (depth) {

        case 1:
            
            break;

        case 2: {
            
            // The count(false) > 0 check guards getFirstFile, so an empty video, image or audio
            // folder falls to the else branch and keeps its collection icon.
            if ((f.getType() == FFileType.VIDEO || f.getType() == FFileType.IMAGE || f
                    .getType() == FFileType.AUDIO) && f.count(false) > 0) {

                FFile thumbFile = f.getFirstFile(false, false);
                String picPath = thumbFile.getThumbPath();

                // A video's thumbnail path is itself an image, so it goes through the image
                // generator at thumbSize, while image and audio paths are decoded directly.
                if (f.getType() == FFileType.VIDEO) {
                    bitmap = ThumbnailGenerator.getImageThumbnail(picPath,
                            thumbSize);
                } else {
                    bitmap = BitmapFactory.decodeFile(picPath);
                }
                
                // If decoding fails, d keeps the collection icon taken from icons[2].
                if (bitmap != null) {
                    d = DrawableBitmapUtils.convertBitmapToDrawable(context, bitmap);
                }

            } else {
                // Falls back to the unknown-file icon if the collection lookup gave null.
                if( d == null)  {
                    d = defaultIcons[5];
                }
            }
                
            }
            break;

        case 3: {
        
            Log.d("WTF", f.getName() + "- " + f.getType().toString());
            
            if (f.getType() == FFileType.VIDEO || f.getType() == FFileType.IMAGE
                    || f.getType() == FFileType.AUDIO) {

                String picPath = f.getThumbPath();

                if (f.getType() == FFileType.VIDEO) {
                    bitmap = ThumbnailGenerator.getImageThumbnail(picPath,
                            thumbSize);
                } else {
                    bitmap = BitmapFactory.decodeFile(picPath);
                }
                // A failed decode falls back to the MIME icon, which is itself null when
                // f.getMime() is not an exact key, so a media file can return null from this
                // branch.
                if (bitmap == null) {
                    d= fileIcons.get(f.getMime());
                } else {
                    d = DrawableBitmapUtils.convertBitmapToDrawable(context, bitmap);
                }

            } else {
                // For example, "application/zip" gets the zip icon, while "application/msword" has
                // no key and gets defaultIcons[5].
                if (fileIcons.get(f.getMime()) != null) {
                    d = fileIcons.get(f.getMime());
                } else {
                    d = defaultIcons[5];
                }

            }
            }

            break;
                
        // Depth 0 is the only other value that gets past the icons lookup above.
        default:
                d= defaultIcons[5];
            
        }

        return d;

    }

    /**
     * Same preview logic as the two-argument overload, but the level comes from the file itself:
     * depth 1 uses category icons, other directories use a first-file preview or the collection
     * icon, and plain files use their own preview or an icon.
     */
    public Drawable getFileThumb(FFile f) {

        Bitmap bitmap;
        Drawable d;
        int thumbSize = 100;

        if (f.depth() == 1) {

            // f.getType().value() must be below 5, the row width of icons.
            d = icons[1][f.getType().value()];

        } else if (f.isDirectory()) {

            if ((f.getType() == FFileType.VIDEO || f.getType() == FFileType.IMAGE || f
                    .getType() == FFileType.AUDIO) && f.count(false) > 0) {

                // The preceding count(false) > 0 check is what keeps get(0) on this listing from
                // being reached for an empty folder.
                FFile thumbFile = f.ls(false, false).get(0);
                String picPath = thumbFile.getThumbPath();

                if (f.getType() == FFileType.VIDEO) {
                    bitmap = ThumbnailGenerator.getImageThumbnail(picPath,
                            thumbSize);
                } else {
                    bitmap = BitmapFactory.decodeFile(picPath);
                }

                d = DrawableBitmapUtils.convertBitmapToDrawable(context, bitmap);

            } else {
                d = icons[2][f.getType().value()];
            }

        } else {
            if (f.getType() == FFileType.VIDEO || f.getType() == FFileType.IMAGE
                    || f.getType() == FFileType.AUDIO) {

                String picPath = f.getThumbPath();

                if (f.getType() == FFileType.VIDEO) {
                    bitmap = ThumbnailGenerator.getImageThumbnail(picPath,
                            thumbSize);
                } else {
                    bitmap = BitmapFactory.decodeFile(picPath);
                }
                // On a failed decode, a media file falls back to its type's icon from defaultIcons
                // rather than the MIME table.
                if (bitmap == null) {
                    d= defaultIcons[f.getType().value()];
                } else {
                    d = DrawableBitmapUtils.convertBitmapToDrawable(context, bitmap);
                }

            } else {
                // There is no further fallback here: a MIME string that is not an exact key in
                // fileIcons yields null.
                d = fileIcons.get(f.getMime());
            }
        }

        return d;

    }
}
