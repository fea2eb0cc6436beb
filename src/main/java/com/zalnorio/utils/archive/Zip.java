/*
 * Opens a ZipFile once in the constructor and keeps it open for the object's lifetime. entries()
 * lists its entries, and uncompress copies a single entry into a file. getZipInputStream instead
 * opens a fresh stream on the same path each time it is called, and the caller must close that
 * stream.
 */
package com.zalnorio.utils.archive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;



public class Zip{
	
	private String archivePath;
	private ZipFile zipFile;
	
	public Zip(String path) throws IOException {
		archivePath = path;
		zipFile= new ZipFile(path);
	}
	
	public ZipInputStream getZipInputStream() throws FileNotFoundException{
		return new ZipInputStream(new BufferedInputStream(new FileInputStream(archivePath)));
	}
	
	public List<ZipEntry> entries(){
		LinkedList<ZipEntry> entries = new LinkedList<ZipEntry>();
		Enumeration<?> e = zipFile.entries();
		while (e.hasMoreElements()) {
			// Inserting at index 0 returns the entries in the reverse of the ZipFile's order;
			// Archive.getDir's addFirst reverses them back.
			entries.add(0, (ZipEntry) e.nextElement());
		}		
		return entries;
		
	}


	boolean isEncrypted() {
		return false;
	}

	static final int BUFFER = 2048;
	/**
	 * Copies an entry to the destination path in 2048-byte chunks, and does nothing for
	 * directories. Streams are closed on failure too.
	 */
	void uncompress(ZipEntry e, String destination) throws IOException {

		// Folder entries have no data, so no file is created for them.
		if (!e.isDirectory()) {


			BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(e));
			int count;
			byte data[] = new byte[BUFFER];

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(destination);
				BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);

				// read returns -1 at the end of the entry's data, and count bytes are written each
				// pass.
				while ((count = is.read(data, 0, BUFFER)) != -1) {
					dest.write(data, 0, count);
				}

				// Closing the buffered stream also closes fos, so the close in finally matters
				// only when an exception comes first.
				dest.flush();
				dest.close();
				fos.flush();
			} finally {
				if (fos != null)
					fos.close();
				is.close();
			}

		}
	}

}
