/*
 * Wraps one ZipEntry and keeps its name and folder flag. equals and hashCode use only the full
 * name, so two entries with the same path count as equal. getDisplayName drops a folder's trailing
 * '/' and keeps the text after the last '/'. For example, "a/b/" gives "b" and "a/c.txt" gives
 * "c.txt".
 */
package com.zalnorio.utils.archive;

import java.util.zip.ZipEntry;


public class Entry {
	public static final int ZIP = 0;
	public static final int RAR = 1;
	/**
	 * Nothing shown here changes this from ZIP.
	 */
	int type = ZIP;
	private String fullName;
	private boolean isDirectory;
	ZipEntry zEntry;

    public Entry(ZipEntry entry) {
        this.zEntry = entry;
        fullName = entry.getName();
        isDirectory = entry.isDirectory();
    }


    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fullName == null) ? 0 : fullName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Entry other = (Entry) obj;
		if (fullName == null) {
			if (other.fullName != null)
				return false;
		} else if (!fullName.equals(other.fullName))
			return false;
		return true;
	}

	public int getType()
	{
		return type;
	}
	
	public String getFullName(){
		return fullName;
	}
	
	public boolean isDirectory(){
		return isDirectory;
	}
	
	public String getDisplayName(){
		String name = fullName;
		if(isDirectory){
			name = name.substring(0, name.length()-1);
		}
		return name.substring(name.lastIndexOf(getFileSeparator())+1);
	}
	
	public char getFileSeparator(){
		return '/';
	}

    public long getSize()
    {
        // ZipEntry reports -1 when the size is not known.
        return zEntry.getSize();
    }



}
