/*
 * Turns a downloaded temporary file into a stored FFile record. write classifies the given MIME
 * type, deletes the temp file if the type is UNKNOWN, and otherwise creates the record under the
 * chosen parent or under the type's default collection. It then fills in the media length and MP3
 * tag fields where it can. Finally it moves the bytes either into app-private storage or to the
 * record's full path. getMimeType is a separate helper that guesses a MIME type from a path's
 * extension.
 */
package com.zalnorio.filemanager;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.zalnorio.DMApplication;
import com.zalnorio.utils.Storage;
import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;

import org.apache.commons.io.FileUtils;

public class FileWriter {
	public static String getMimeType(String path) {
	    String extension = MimeTypeMap.getFileExtensionFromUrl(path);
	    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	    if(type == null){
	        FileNameMap fileNameMap = URLConnection.getFileNameMap();
	        type = fileNameMap.getContentTypeFor(path.startsWith("/") ? "file:/" + path : "file://" + path);
	    }
	    return type;
	}
	public static FFile write(final Context context, String name, String tempfile,
			String mime, final boolean sendBroadcast, int parent) {
		final DMApplication app = (DMApplication) context.getApplicationContext();
		int thumbSize = app.getThumbnailSize();
		FFile file = null;
		final FFileType ftype = FFileType.getFileType(mime);
		Log.d("DS", mime + "FILE TYPE" +ftype.toString());
		// An UNKNOWN type gets no record: the temp file is deleted and null is returned, so
		// callers must handle a null result.
		if(ftype == FFileType.UNKNOWN){
			new File(tempfile).delete();
			return file;
		}
		// A parent of -1 means the type's default collection. UNKNOWN has already returned, so
		// DefaultCollection.get finds an entry; for example, AUDIO gives id 9.
		file = new FFile((parent == -1 ? DefaultCollection.get(ftype).id() : parent), name,
				Storage.getCurrentStorageFolder(context).getAbsolutePath(), false,
				ThumbnailsManager.getThumbnail(ftype, tempfile, thumbSize), mime, ftype);
		FFile.setContext(context);
		file.create();

		if(file.getType() == FFileType.AUDIO || file.getType() == FFileType.VIDEO ) {
			/* get length */
			MediaPlayer mp = new MediaPlayer();
			File mediafile = new File(tempfile);
			mp.reset();
			
			try {
					// The descriptor may be closed as soon as setDataSource returns.
					FileInputStream in = new FileInputStream(mediafile);
					try {
						mp.setDataSource(in.getFD(), 0, mediafile.length());
					} finally {
						in.close();
					}
					final FFile file2 = file;
		            // The duration arrives in milliseconds and is stored in whole seconds, so
		            // 185400 becomes 185. The "new_file" broadcast is sent here after the length
		            // is set, and only when sendBroadcast is true.
		            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							 file2.setLength(mp.getDuration()/1000);
							 if(sendBroadcast) {
								 context.sendBroadcast(new Intent("new_file"));
							 }
							 mp.release();
						}
		     		   });
		            mp.prepare();
			}
			catch(IllegalArgumentException e) {
				// On any failure to load or prepare the media, the player is released and the
				// length is left unset.
				mp.release();
			}
			catch(IllegalStateException e) {
				mp.release();
			}
			catch (IOException e) {
				mp.release();
			}
		}
		
		
		// Tags are read only for these three MPEG audio MIME strings. An ID3v2 tag is preferred,
		// and ID3v1 is used only when no v2 tag exists. Parse and read errors are ignored, so the
		// fields simply stay unset.
		if(file.getMime().equals("audio/mpeg") || file.getMime().equals("audio/mpeg3") || file.getMime().equals("audio/x-mpeg3")) {
			try {
				Mp3File mp3file = new Mp3File(tempfile);
				if (mp3file.hasId3v2Tag()) {
				  ID3v2 id3v2Tag = mp3file.getId3v2Tag();
				  if(id3v2Tag != null) {
					  file.setArtist(id3v2Tag.getArtist());
					  file.setAlbum(id3v2Tag.getAlbum());
					  file.setTitle(id3v2Tag.getTitle());
				  }
				} else if (mp3file.hasId3v1Tag()) {
					ID3v1 id3v1Tag = mp3file.getId3v1Tag();
					if(id3v1Tag != null) {
						  file.setArtist(id3v1Tag.getArtist());
						  file.setAlbum(id3v1Tag.getAlbum());
						  file.setTitle(id3v1Tag.getTitle());
					}
				}
				} catch (UnsupportedTagException e) {
					
				} catch (InvalidDataException e) {
					
				} catch(IOException e) {
					
				}
		}
		
		
		
		File newfile = new File(tempfile);
		// Documents and images on internal storage are copied into an app-private file named by
		// the record id, and then the temp file is removed; if the copy throws, the temp file is
		// kept. In every other case the temp file is renamed to the record's full path.
		if((file.getType() == FFileType.DOCUMENT || file.getType() == FFileType.IMAGE) && app.isStorageInternal()) {
			try {
				byte[] fb = FileUtils.readFileToByteArray(newfile);
				FileOutputStream fos = context.openFileOutput(String.valueOf(file.getId()), Context.MODE_PRIVATE);
				try {
					fos.write(fb);
				} finally {
					fos.close();
				}
				newfile.delete();
				}
			catch(IOException e) {
				e.printStackTrace();
		    	}
		}
		else
			newfile.renameTo(new File(file.getFullPath()));
		return file;
	}
}
