/*
 * Maps the five known file types to fixed collection ids 7 to 11, so that a file with no chosen
 * parent can be placed in its type's default collection. Two maps, filled once at class load, give
 * the lookups: get(int) from id to constant and get(FFileType) from type to constant. Both return
 * null for anything unmapped, such as id 6 or FFileType.UNKNOWN.
 */
package com.zalnorio.filemanager;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DefaultCollection {

		VIDEO(7),
		IMAGE(8),
		AUDIO(9), 
		ARCHIVE(10),
		DOCUMENT(11);

		private int id;

		DefaultCollection(int id) {
	        this.id = id;
	    }

		public int id() {
	        return id;
	    }
	    private static final Map<Integer, DefaultCollection> lookup = new HashMap<Integer, DefaultCollection>();
	    private static final Map<FFileType, DefaultCollection> collection = new HashMap<FFileType, DefaultCollection>();

	    static {
	        for (DefaultCollection s : EnumSet.allOf(DefaultCollection.class))
	              lookup.put(s.id(), s);
	    }
	    
	    static {
	        collection.put(FFileType.VIDEO, DefaultCollection.VIDEO);
	        collection.put(FFileType.IMAGE, DefaultCollection.IMAGE);
	        collection.put(FFileType.AUDIO, DefaultCollection.AUDIO);
	        collection.put(FFileType.ARCHIVE, DefaultCollection.ARCHIVE);
	        collection.put(FFileType.DOCUMENT, DefaultCollection.DOCUMENT);
	    }
	    public static DefaultCollection get(FFileType type) { 
	        return collection.get(type); 
	    }
	    public static DefaultCollection get(int value) { 
	        return lookup.get(value); 
	    }
}
