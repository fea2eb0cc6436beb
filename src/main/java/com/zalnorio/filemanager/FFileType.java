/*
 * Classifies files as VIDEO, IMAGE, AUDIO, ARCHIVE, DOCUMENT or UNKNOWN, each with a fixed int
 * value used for reverse lookup. Static maps, filled once when the enum loads, answer lookups by
 * MIME type and by file extension. Anything not in a map comes back as UNKNOWN instead of null. A
 * separate helper asks a URL connection for its Content-Type header, which is the kind of string
 * getFileType takes.
 */
package com.zalnorio.filemanager;

import android.os.Build;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum FFileType {
	/**
	 * The int values 0 to 5 are what get(int) resolves; they are distinct from the collection ids
	 * 7 to 11 in DefaultCollection.
	 */
	VIDEO(0), IMAGE(1), AUDIO(2), ARCHIVE(3), DOCUMENT(4), UNKNOWN(5);

	private int value;

	FFileType(int value) {
        this.value = value;
    }

	public int value() {
        return value;
    }
	/**
	 * Keys are matched exactly as HashMap keys, so case and parameters count: "image/JPEG" or
	 * "text/html; charset=utf-8" is not found here.
	 */
	private static HashMap<String, FFileType> mimeTypes = new HashMap<String, FFileType>();
	/**
	 * Extension keys are lower-case with no leading dot, such as "mp3", so ".mp3" or "MP3"
	 * classifies as UNKNOWN.
	 */
	private static HashMap<String, FFileType> extensions = new HashMap<String, FFileType>();
    private static final Map<Integer, FFileType> lookup = new HashMap<Integer, FFileType>();
    
    static {
	//IMAGES
	      mimeTypes.put("image/gif", IMAGE);
	      mimeTypes.put("image/jpg", IMAGE);
	      mimeTypes.put("image/jpeg", IMAGE);
	      mimeTypes.put("image/png", IMAGE);
	      mimeTypes.put("image/bmp", IMAGE);
	      mimeTypes.put("image/x-bmp", IMAGE);
	      mimeTypes.put("image/bitmap", IMAGE);
	      mimeTypes.put("image/x-bitmap", IMAGE);  
	 	  mimeTypes.put("image/vnd.microsoft.icon", IMAGE); 
	      mimeTypes.put("image/ico", IMAGE);
	//VIDEOS
	      mimeTypes.put("video/mp4", VIDEO);
	      mimeTypes.put("video/3gp", VIDEO);
	      mimeTypes.put("video/3gpp", VIDEO);
	      mimeTypes.put("video/mpg", VIDEO);
	      // These entries depend on the running platform level: on a device below API 12,
	      // audio/aac and the FLAC types are not registered and classify as UNKNOWN.
	      if (Build.VERSION.SDK_INT >= 12) {
	    	//Honeycomb MR1
	    	//AUDIOS
	  	      mimeTypes.put("audio/aac", AUDIO);
	  	      mimeTypes.put("audio/flac", AUDIO);
	  	      mimeTypes.put("application/x-flac", AUDIO);
		    }
	      // Matroska video is registered only from API 14, so below that level "video/x-matroska"
	      // gives UNKNOWN.
	      if (Build.VERSION.SDK_INT >= 14) {
	    	//ICE_CREAM_SANDWICH
	      	//VIDEOS
		      mimeTypes.put("video/x-matroska", VIDEO); //mkv
		  }
	      
	//AUDIOS
      mimeTypes.put("audio/mpg", AUDIO);
      mimeTypes.put("audio/mpeg", AUDIO);
      mimeTypes.put("audio/x-wav", AUDIO);
      mimeTypes.put("audio/mpeg3", AUDIO);
      mimeTypes.put("audio/x-mpeg3", AUDIO);
      mimeTypes.put("audio/x-wav", AUDIO);
      mimeTypes.put("audio/mp3", AUDIO);
      mimeTypes.put("audio/mp4a-latm", AUDIO);
      mimeTypes.put("audio/mp4a", AUDIO);
      mimeTypes.put("audio/ogg", AUDIO);
      mimeTypes.put("application/ogg", AUDIO);
      mimeTypes.put("audio/x-aiff", AUDIO);
      mimeTypes.put("audio/aiff", AUDIO);
      
      //DOCUMENTS
      //.pdf
	      mimeTypes.put("application/pdf", DOCUMENT);
	      mimeTypes.put("application/x-pdf", DOCUMENT);
	      mimeTypes.put("application/acrobat", DOCUMENT);
	      mimeTypes.put("applications/vnd.pdf", DOCUMENT);
	      mimeTypes.put("text/pdf", DOCUMENT);
	      mimeTypes.put("text/x-pdf", DOCUMENT);
	      // HTML and plain text count as DOCUMENT, so a Content-Type of exactly "text/html"
	      // classifies as DOCUMENT.
	      mimeTypes.put("text/html", DOCUMENT);
	      mimeTypes.put("text/plain", DOCUMENT);
      //word doc, docx
	      mimeTypes.put("application/msword", DOCUMENT);
	      mimeTypes.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", DOCUMENT);
      //excel xls, xlsx
	      mimeTypes.put("application/vnd.ms-excel", DOCUMENT);
	      mimeTypes.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", DOCUMENT);
      //ppt pptx
	      mimeTypes.put("application/vnd.ms-powerpoint", DOCUMENT);
	      mimeTypes.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", DOCUMENT);
	    //docx word
		  mimeTypes.put("application/vnd.openxmlformats-officedocument.wordprocessingml.template", DOCUMENT);
	      mimeTypes.put("application/vnd.ms-word.document.macroEnabled.12", DOCUMENT);
	      mimeTypes.put("application/vnd.ms-word.template.macroEnabled.12", DOCUMENT);
		//excel
	      mimeTypes.put("application/vnd.openxmlformats-officedocument.spreadsheetml.template", DOCUMENT);
	      mimeTypes.put("application/vnd.ms-excel.sheet.macroEnabled.12", DOCUMENT);
	      mimeTypes.put("application/vnd.ms-excel.template.macroEnabled.12", DOCUMENT);
	      mimeTypes.put("application/vnd.ms-excel.addin.macroEnabled.12", DOCUMENT);
	      mimeTypes.put("application/vnd.ms-excel.sheet.binary.macroEnabled.12", DOCUMENT);
	    //power point
	      mimeTypes.put("application/vnd.openxmlformats-officedocument.presentationml.template", DOCUMENT);
	      mimeTypes.put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", DOCUMENT);
	      mimeTypes.put("application/vnd.ms-powerpoint.addin.macroEnabled.12", DOCUMENT);
	      mimeTypes.put("application/vnd.ms-powerpoint.presentation.macroEnabled.12", DOCUMENT);
	      mimeTypes.put("application/vnd.ms-powerpoint.template.macroEnabled.12", DOCUMENT);
	      mimeTypes.put("application/vnd.ms-powerpoint.slideshow.macroEnabled.12", DOCUMENT);
	      
	    //txt

		      mimeTypes.put("text/plain", DOCUMENT);
		      // Putting a key that is already present replaces its value; since each of these
		      // repeats stores DOCUMENT again, the map ends up the same.
		      mimeTypes.put("text/plain", DOCUMENT);
		      mimeTypes.put("text/plain", DOCUMENT);
		      mimeTypes.put("text/plain", DOCUMENT);
		      mimeTypes.put("text/plain", DOCUMENT);
	      
      //ARCHIVES
      mimeTypes.put("application/zip", ARCHIVE); 
      mimeTypes.put("application/vnd.android.package-archive", DOCUMENT); 
      
      
      
      
      //EXTENSIONS
      //IMAGES
      extensions.put("gif", IMAGE);
      extensions.put("jpg", IMAGE);
      extensions.put("jpeg", IMAGE);
      extensions.put("png", IMAGE);
      extensions.put("png", IMAGE);  
      
  //VIDEOS
      extensions.put("mp4", VIDEO);
      extensions.put("3gp", VIDEO);
      extensions.put("mpg", VIDEO);
  //AUDIO
      extensions.put("aac", AUDIO);
      extensions.put("flac", AUDIO);
      extensions.put("x-flac", AUDIO);
      extensions.put("wav", AUDIO);
      extensions.put("aiff", AUDIO);
      extensions.put("mp3", AUDIO);
      // An "mpg" file is MPEG video, so this later put keeps the VIDEO set above.
      extensions.put("mpg", VIDEO);
      extensions.put("mpeg", AUDIO);
      extensions.put("x-wav", AUDIO);
      extensions.put("mpeg3", AUDIO);
      extensions.put("x-mpeg3", AUDIO);
      extensions.put("mp4a-latm", AUDIO);
      extensions.put("mp4a", AUDIO);
      extensions.put("m4a", AUDIO);
      extensions.put("ogg", AUDIO);
      extensions.put("x-aiff", AUDIO);
      
  //DOCUMENTS
      extensions.put("pdf", DOCUMENT);
      extensions.put("doc", DOCUMENT);
      extensions.put("docx", DOCUMENT);
      extensions.put("xls", DOCUMENT);
      extensions.put("xlsx", DOCUMENT);
      extensions.put("ppt", DOCUMENT);
      extensions.put("pptx", DOCUMENT);
      extensions.put("txt", DOCUMENT);
      extensions.put("xml", DOCUMENT);
      extensions.put("html", DOCUMENT);
      extensions.put("dotx", DOCUMENT);
      extensions.put("docm", DOCUMENT);
      extensions.put("dotm", DOCUMENT);
      extensions.put("xlt", DOCUMENT);
      extensions.put("xla", DOCUMENT);
      extensions.put("xltx", DOCUMENT);
      extensions.put("xlsm", DOCUMENT);
      extensions.put("xltm", DOCUMENT);
      extensions.put("xlam", DOCUMENT);
      extensions.put("xlsb", DOCUMENT);
      extensions.put("pot", DOCUMENT);
      extensions.put("xlsb", DOCUMENT);
      extensions.put("pps", DOCUMENT);
      extensions.put("ppa", DOCUMENT);
      extensions.put("pptx", DOCUMENT);
      extensions.put("potx", DOCUMENT);
      extensions.put("ppsx", DOCUMENT);
      extensions.put("ppam", DOCUMENT);
      extensions.put("pptm", DOCUMENT);
      extensions.put("potm", DOCUMENT);
      extensions.put("ppsm", DOCUMENT);
      
  //ARCHIVES
      extensions.put("zip", ARCHIVE);
      extensions.put("rar", ARCHIVE);
    }
    static {
        // Static blocks run in source order, so this one runs after the maps above. It fills the
        // value-to-constant table that get(int) uses, so for example 3 gives ARCHIVE.
        for (FFileType s : EnumSet.allOf(FFileType.class))
              lookup.put(s.value(), s);
    }
    
    /**
     * Returns null, not UNKNOWN, for any number outside 0 to 5.
     */
    public static FFileType get(int value) { 
        return lookup.get(value); 
    }
    
    /**
     * A null mimeType finds no entry and also yields UNKNOWN, so callers never get null from here.
     */
    public static FFileType getFileType(String mimeType) {
    	FFileType type = mimeTypes.get(mimeType);
    	if(type == null) {
    		type = UNKNOWN;
    	}
    	return type;
    }
    public static FFileType getFileTypeFromExtension(String extension) {
    	FFileType type = extensions.get(extension);
    	if(type == null) {
    		type = UNKNOWN;
    	}
    	return type;
    }
    /**
     * getContentType opens the connection implicitly, which for HTTP means a request to the
     * server. The header value is returned as sent, possibly with parameters, or null when it is
     * absent. Only HTTP connections are disconnected afterwards, and a malformed URL string throws
     * before any connection is made.
     */
    public static String getMimeType(String fileUrl)
            throws IOException, MalformedURLException {
        URLConnection connection = new URL(fileUrl).openConnection();
        String type = connection.getContentType();
        if (connection instanceof HttpURLConnection)
            ((HttpURLConnection) connection).disconnect();
        return type;
    }
}
