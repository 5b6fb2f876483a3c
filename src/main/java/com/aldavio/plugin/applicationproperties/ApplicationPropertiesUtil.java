package com.aldavio.plugin.applicationproperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * * This class has static methods that can be used in the classes related to ApplicationProperties
 */
final class ApplicationPropertiesUtil {

    /*
     * * Checks the composite primary key of two records and determines if they're the same or not.
     * * This method only uses the first three elements in the composite key for the comparison.
     * * An important point to note while using this method is that it expects properties records and
     * * not just composite keys. So if a composite key comes back from a table and it needs to be used 
     * * in this method, it needs to be converted into a properties record first.
     * * If either of the parameters is null, then the method returns false. The method also makes sure
     * * the records being compared contain exactly four elements.
     * * @param rec1 - A String array with the properties record that needs to be compared with <code>rec2</code>.
     * * @param rec2 - A String array with the properties record that needs to be compared with <code>rec1</code>.
     * * @return true - If both the records have same composite key. False otherwise.
     */
    static boolean hasSameCompositeKey(String[] rec1, String[] rec2) {

        // Two nulls are the same reference and return true. Comparison uses the first three
        // elements as they are, case-sensitive and untrimmed; the fourth must be non-null but is
        // ignored.
        if (rec1 == rec2) {
            return true;
        } else if (isValidPropertyRecord(rec1) && isValidPropertyRecord(rec2) && rec1[0].equals(rec2[0]) &&
                   rec1[1].equals(rec2[1]) && rec1[2].equals(rec2[2])) {

            return true;
        } else {
            return false;
        }
    }

    /*
     * * Compares two records and returns true if they are exactly the same (if all the elements in the lists are same).
     * * If either of the parameters is null, then the method returns false. The method also makes sure
     * * the records being compared contain exactly four elements.
     * * @param rec1 - A String array with the properties record that needs to be compared with <code>rec2</code>
     * * @param rec2 - A String array with the properties record that needs to be compared with <code>rec1</code>
     * * @return true - If both the records have same values. False otherwise.
     */
    static boolean areSameRecords(String[] rec1, String[] rec2) {

        if (rec1 == rec2) {
            return true;
        } else if (isValidPropertyRecord(rec1) && isValidPropertyRecord(rec2) && rec1[0].equals(rec2[0]) &&
                   rec1[1].equals(rec2[1]) && rec1[2].equals(rec2[2]) && rec1[3].equals(rec2[3])) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * * Checks if the input String array is a valid properties record or not.
     * *  A valid record is where length is 4 and all four elements have a value.
     * * @param record - A String array to be validated
     * * @return <code>true</code> if valid. <code>false</code> otherwise.
     */
    static boolean isValidPropertyRecord(String[] record) {

        // Empty strings count as present; only null elements fail.
        return (null != record && 4 == record.length && null != record[0] && null != record[1] &&
                null != record[2] && null != record[3]);
    }

    /*
     * * Gets the properties record that has the given 3 elements as the composite primary key
     *
     * * @param records - A List of properties records
     * * @param compositeKey - A String array with 3 values (SubId, ApplicationId, Key) that constitute the composite
     * *                       primary key of the record to search for.
     * * @return A String array with the four values of the required properties record.
     * *         If the record is not found, then null is returned.
     */
    static String[] getPropertyRecord(List records, String compositeKey[]) {

        /* Check for nulls */
        if (records == null || compositeKey == null || compositeKey.length != 3) {
            return null;
        } else {

            // The probe gets an empty value so it passes isValidPropertyRecord.
            // hasSameCompositeKey ignores that value. A null key part makes the probe invalid, so
            // nothing matches.
            String[] record = new String[4];
            record[0] = compositeKey[0];
            record[1] = compositeKey[1];
            record[2] = compositeKey[2];
            record[3] = "";

            for (int i=0; i < records.size(); i++) {

                // List elements must be String[]. The first match wins.
                String[] recordFromList = (String[]) records.get(i);

                if (hasSameCompositeKey(recordFromList, record)) {
                    return recordFromList;
                }
            }
        }

        // if the record was not found, then return null.
        return null;
    }

    /*
     * * Gets the properties record that matches the input record.
     * * The comparison is done based on all four:subId, applicationId, key and value.
     *  
     * * @param records - A List of properties records
     * * @param rec - A String array with 4 values (SubId, ApplicationId, Key and value) of the record to search for.
     * * @return Index of the matching properties record if the exact record is found. -1 otherwise.
     */
    static int getPropertyRecordIndex(List records, String[] record) {
        
        /* Check for nulls */
        if (records == null || record == null || record.length != 4) {
            return -1;
        } else {

            for (int i=0; i<records.size(); i++) {

                String[] recordFromList = (String[]) records.get(i);
                
                // All four elements must match exactly. The index of the first match is returned.
                if (areSameRecords(recordFromList, record)) {
                    return i;
                }
            }
        }

        // if the record was not found, then return -1.
        return -1;
    }

    /*
     * * Returns a deep clone of the input List of properties records. The record objects must be valid.
     */
    static List clonePropertyRecords(List records) {

        if (null == records) {
            return null;
        } else {

            List result = new ArrayList();
            Iterator i = records.iterator();

            while(i.hasNext()) {

                String rec[] = (String[]) i.next();
                String[] newRec = new String[4];
                
                newRec[0] = rec[0]; // sub id
                newRec[1] = rec[1]; // application id
                newRec[2] = rec[2]; // key
                newRec[3] = rec[3]; // value

                result.add(newRec);
            }
            return result;
        }
    }

    /**
     * Checks if the input file represents a CSV file.<br>
     * @param csvFile - The file to be checked.
     * @return true - if the specified file represents a CSV file.
     * false - otherwise.
     */
    static boolean isCsvFile(File csvFile) {
        // The extension check is case-sensitive, so "DATA.CSV" is rejected. Existence is not
        // checked.
        return null!=csvFile && 
               !csvFile.isDirectory() &&
               csvFile.getAbsolutePath().endsWith(Constants.CSV_FILE_EXTENSION);
    }
}
