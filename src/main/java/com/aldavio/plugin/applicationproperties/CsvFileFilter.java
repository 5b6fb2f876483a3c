package com.aldavio.plugin.applicationproperties;

import com.indigo.utils.StringUtils;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * A class that provides an easy way to filter all the CSV files.<br>
 * This class is a combination of both a <code>javax.swing.filechooser.FileFilter</code>
 * implementation and a<br>
 * <code>java.io.FilenameFilter</code> implementation.
 * 
 */
public class CsvFileFilter extends FileFilter implements FilenameFilter {

	/**
	 * A separate copy of the extension; it must match Constants.CSV_FILE_EXTENSION for the filter
	 * and the chooser to agree.
	 */
	final static String CSV_FILE_EXTENSION = ".csv";

	public boolean accept(File dir, String name) {
		return isCSVFile(name);
	}

	public boolean accept(File pathname) {
		if (null == pathname)
			return false;
		// Directories are accepted so the chooser can still navigate into them. The name-based
		// accept applies no directory exception.
		return pathname.isDirectory() || isCSVFile(pathname.getName());
	}

	private boolean isCSVFile(String name) {
		// Null or empty names are rejected. The match is case-sensitive, so "A.CSV" is not listed.
		if (StringUtils.isNullOrEmpty(name))
			return false;
		return name.endsWith(CSV_FILE_EXTENSION);
	}
	
	public String getDescription() {
		return "Comma Separated Value(*.csv)";
	}

}
