/*
 * Checked exception that Archive throws when a MIME type is not accepted.
 */
package com.zalnorio.utils.archive;

public class UnsupportedArchiveException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedArchiveException(String detailMessage) 
	{
		super(detailMessage);
	}
	
	

}
