package com.aldavio.plugin.applicationproperties;

/**
 * CSV_FILE_EXTENSION is matched case-sensitively by ApplicationPropertiesUtil.isCsvFile and
 * CSVFileChooser.
 */
public final class Constants {

    /**
     * The extension expected to be present in the file if it is a CSV file.
     */
    public static final String CSV_FILE_EXTENSION = ".csv";

    /**
     * A comma(",") to be used as a delimiter for the records in the CSV file.
     */
    public static final String RECORDS_DELIMITER = ",";

    /**
     * The name of the component
     */
    public static final String APPLICATION_PROPERTIES = "Application Properties";
}
