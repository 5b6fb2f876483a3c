package com.aldavio.plugin.applicationproperties;

import com.indigo.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for application property records.
 */
public class PropertiesTableModel extends AbstractTableModel {
    final String CLASS_NAME = PropertiesTableModel.class.getName();
    
    /**
     * Column positions match the USER, APP, KEY and VALUE indexes below.
     */
    final static String[] COLUMNS = {"UserID", "AppID", "Key", "Value"};
    final static String ALL_ITEMS = "[ALL]";
    
    static final int USER = 0;
    static final int APP = 1;
    static final int KEY = 2;
    static final int VALUE = 3;

    private String[] lastRecord;
    
    /**
     * sort order of the sorted column
     */
    static final int ASCENDING = 1;
    static final int DESCENDING = -1;
    private int sortingOrder = ASCENDING;
    private int sortedColumnIndex = 0;
    
    /**
     * In descending order a compare result of 1 becomes -1 and -1 becomes 1; any other value,
     * including 0, is returned unchanged.
     */
    private class PropertyComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            String c1 = ((String[])o1)[sortedColumnIndex];
            String c2 = ((String[])o2)[sortedColumnIndex];
            int result = CompareUtil.compareStringValues(c1, c2);
            if (sortingOrder == DESCENDING) {
                if (result == ASCENDING) return DESCENDING;
                if (result == DESCENDING) return ASCENDING;
            }
            return result;
        }
    }

    /**
     * all property records; inserted, deleted and edited records are changed in this list.
     */
    List records;      // [String[]]
    
    /**
     * subset of records matched by the user selection
     */
    List visibleRecords = new ArrayList();
    
    /**
     * copy of the records as they were when the model was created,
     * used to detect modifications.
    */
    List initialRecords;
    
    // user selection
    private String userIDSelected = ALL_ITEMS;
    private String appIDSelected = ALL_ITEMS;
    private boolean isCancelled = false;
    
    public PropertiesTableModel(List records) {
        // The clone is taken before the list is adopted, so later in-place edits are compared
        // against untouched copies.
        this.initialRecords = ApplicationPropertiesUtil.clonePropertyRecords(records);
        setRecords(records);
    }
    
    /**
     * Adopts the records and refilters, so the table shows them under the current selection.
     */
    public void setRecords(List records) {
        this.records = records;
        this.lastRecord = null;
        filter();
    }
    
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    public boolean isCellEditable(int row, int column) {
        // User and app cells can be edited only while blank; key and value cells can always be
        // edited.
        return (column == VALUE) || 
               (column == KEY) || 
               (!notNullOrEmpty((String)this.getValueAt(row, column)));  //blank cells may be filled in
    }

    public Class getColumnClass(int column) {
        return String.class;
    }
    
    public Object getValueAt(int row, int column) {
        String[] rec = (String[])visibleRecords.get(row);
        return rec[column];
    }
    
    public void setValueAt(Object value, int row, int column) {
        String[] rec = (String[])visibleRecords.get(row);
        // The array is shared with records, so an edit here changes the full list too, and
        // areRecordsModified can see it against the cloned initial records.
        rec[column] = (String)value;
    }
    
    public int getRowCount() {
        return visibleRecords.size();
    }
    
    public int getColumnCount() {
        return COLUMNS.length;
    }

    public String getUserIDSelected() {
        return this.userIDSelected;
    }
    
    public String getAppIDSelected() {
        return this.appIDSelected;
    }
    
    public void cancel() {
        this.isCancelled = true;
    }
    
    public boolean isCancelled() {
        return this.isCancelled;
    }
    
    /**
     * returns true if the records differ from the initial records
     */
    public boolean areRecordsModified() {
        // The comparison is by position, so the same records in a different order count as
        // modified; a null list or a size change always counts as modified.
        if ((records != null) && (initialRecords.size() == records.size())) {
            for (int i = 0; i < records.size(); i++) {
                String[] rec1 = (String[])records.get(i);
                String[] rec2 = (String[])initialRecords.get(i);
                if (!ApplicationPropertiesUtil.areSameRecords(rec1, rec2)) {
                    return true;
                }
            }
            return false;  // reached end without finding any differences
        } else {
            return true;
        }
    }
    
    /**
     * returns the records whose user, app and key are filled in
     */
    public List getRecords() {
        // Records with a blank or whitespace-only user, app or key are left out, such as rows
        // inserted but never filled in.
        List result = new ArrayList();
        Iterator i = records.iterator();
        while (i.hasNext()) {
            String[] rec = (String[])i.next();
            if (notNullOrEmpty(rec[USER]) &&
                notNullOrEmpty(rec[APP]) &&
                notNullOrEmpty(rec[KEY]) 
            ) {
                result.add(rec);
            }
        }
        trace("returning " + result.size() + " valid records out of " + records.size(), "getRecords()");
        return result;
    }
    
    /**
     * returns the records as they were when the model was created
     */
    public List getInitialRecords() {
        return this.initialRecords;
    }

    List getVisibleRecords() {
        return Collections.unmodifiableList(this.visibleRecords);
    }
    
    /**
     * checks that no other visible row has the same composite key (userID,appID,key)
     */
    boolean isPropertyRecordUnique(int editingRow, String[] editingRecord) {
        // Only visible rows are checked, so a duplicate hidden by the current filter is not found;
        // a null record or one without four fields is reported unique.
        if ((editingRecord != null) && (editingRecord.length == 4)) {
            for (int i = 0; i < visibleRecords.size(); i++) {
                String[] existingRecord = (String[])visibleRecords.get(i);
                if (ApplicationPropertiesUtil.hasSameCompositeKey(existingRecord, editingRecord)) {
                    if (editingRow != i) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * filters the visible records by appID
     */
    void setAppIDFilter(String appID) {
        trace("setting AppIDFilter " + appID, "setAppIDFilter");
        this.appIDSelected = appID;
        filter();
    }

    /**
     * filters the visible records by userID
     */
    void setUserIDFilter(String userID) {
        trace("setting UserIDFilter " + userID, "setUserIDFilter");
        this.userIDSelected = userID;
        filter();
    }
    
    /**
     * removes the selected record from the table model and list;
     */
    void deleteRecord(int row) {
        // Rows are matched by identity because visibleRecords holds the same array objects as
        // records, so equal-looking records elsewhere in the list are never removed.
        String[] recordToDelete = (String[])visibleRecords.get(row);
        Iterator i = records.iterator();
        while (i.hasNext()) {
            String[] record = (String[])i.next();
            if (record == recordToDelete) {
                visibleRecords.remove(row);
                records.remove(record);
                this.fireTableDataChanged();
                // Clearing this keeps isLastInsertedRecordFilled from reporting on a row that is
                // no longer in the model.
                if (record == lastRecord) {
                    lastRecord = null;
                }
                return;
            }
        }
        Log.error(CLASS_NAME, "deleteRecord", "Error, couldn't find record " + row);
    }

    /**
     * inserts a new record into the table model and list; 
     * @param row the visible row at which the record is inserted
     */
    void insertRecord(int row) {
        trace("Insert record at row " + row, "insertRecord");
        String[] newRecord = newRecord();
        if (row == visibleRecords.size()) {    //append after last record
            if (visibleRecords.size() == 0) {
                trace("first record for user " + userIDSelected, "insertRecord");
            }
            records.add(newRecord);
            visibleRecords.add(newRecord);
        } else {   
            trace("subsequent record", "insertRecord");
            // A mid-table insert goes into records just before the record currently shown at that
            // row, so both lists keep the new row next to the same neighbour.
            int index = ApplicationPropertiesUtil.getPropertyRecordIndex(records, (String[])visibleRecords.get(row));
            records.add(index, newRecord);
            visibleRecords.add(row, newRecord);
        }
        lastRecord = newRecord;   // to keep track whether last record is blank
        this.fireTableDataChanged();
    }
    
    void sortVisibleRecords(int sortIndex) {
        // Choosing the sorted column again reverses the order; a different column always starts
        // ascending.
        if (sortIndex == sortedColumnIndex) {
            if (sortingOrder == ASCENDING) {
                sortingOrder = DESCENDING;
            } else {
                sortingOrder = ASCENDING;
            }
        } else { //new column
            sortedColumnIndex = sortIndex;
            sortingOrder = PropertiesTableModel.ASCENDING;
        }
        sortVisibleRecords();
        fireTableDataChanged();   // the rows are shown in the new order
    }
    
    void sortVisibleRecords() {
        trace("sorting records based on " + getColumnName(sortedColumnIndex), "sortVisibleRecords");
        // This sorts only the visible rows and fires no table event itself; filter() and a header click fire one.
        Collections.sort(visibleRecords, new PropertyComparator());
    }

    void filter() {
        this.visibleRecords.clear();
        Iterator i = records.iterator();
        while (i.hasNext()) {
            String[] record = (String[])i.next();
            // ALL_ITEMS matches every record; any other selection must equal the field exactly.
            if ((userIDSelected.equals(ALL_ITEMS) || userIDSelected.equals(record[USER])) &&
                (appIDSelected.equals(ALL_ITEMS) || appIDSelected.equals(record[APP]))) {
                visibleRecords.add(record);
            }
        }
        trace("selected " + visibleRecords.size() + " of " + records.size() + " records", "filter");
        // Sorting comes before the change event, so listeners see the rows in their final order.
        sortVisibleRecords();
        fireTableDataChanged();   // all records have changed, so all rows have to be notified
    }

    boolean isSortAscending() {
        return sortingOrder == ASCENDING;
    }
    
    void sortBy(int index, boolean isAscending) {
        if (index >= 0  && index < getColumnCount()) {
            this.sortedColumnIndex = index;
            this.sortingOrder = isAscending ? ASCENDING : DESCENDING;
            sortVisibleRecords();
        } else {
            throw new IllegalArgumentException("Index: " + index + " is invalid.");
        }
    }
    
    int getSortedColumnIndex() {
        return sortedColumnIndex;
    }

    String[] getlastInsertedRecord() {
        return lastRecord;
    }
    
    boolean isLastInsertedRecordFilled() {
        if (lastRecord == null) return true;
        // A null lastRecord counts as filled. Unlike notNullOrEmpty, this checks length without
        // trimming, so a field holding only spaces counts as filled here.
        return lastRecord[USER].length() > 0 
            && lastRecord[APP].length() > 0 
            && lastRecord[KEY].length() > 0;
    }
    
    String[] getRecordAtVisibleRow(int row) {
        if ((row < 0) || (row >= visibleRecords.size())) {
            return null;
        } else {
            return (String[])visibleRecords.get(row);
        }
    }

    /**
     * returns the distinct app IDs of the given records, sorted.
     * @param records
     */
    List getAllAppIDs(List records) {
        // The set removes duplicate app IDs before sorting, e.g. A, B, A gives [A, B].
        Set values = new HashSet();
        Iterator i = records.iterator();
        while (i.hasNext()) {
            String[] record = (String[])i.next();
            values.add(record[APP]);
        }
        List result = new ArrayList(values);
        Collections.sort(result);
        return result;
    }

    // --------------------------------------------- Private methods -------------------------------------------
    
    /**
     * called when adding row: user and app fields are prefilled, KEY and VALUE are blank.
     */
    private String[] newRecord() {
        // The user field always takes the current user selection; the app field is left blank
        // while all apps are shown.
        if (this.appIDSelected.equals(ALL_ITEMS)) {
            // user wants all keys for all applications
            // but might want to add the keys for specific application
            return new String[] {
                userIDSelected, "", "", ""
            }; 
        } else {
            return new String[] {
                userIDSelected, appIDSelected, "", ""
            }; 
        }
    }
    
    private boolean notNullOrEmpty(String s) {
        return ((s != null) && (s.trim().length() > 0));
    }

    private void trace(String msg, String methodName) {
        Log.notice(CLASS_NAME, "trace." + methodName, msg);
    }

}
