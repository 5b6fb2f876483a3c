/*
 * Builds and runs a Swing panel for viewing and editing property records held by a
 * PropertiesTableModel, with user and application ID filters, insert and delete buttons, CSV load
 * and write, and save or cancel actions that end by hiding the enclosing window. Button presses
 * and the Delete key go to private handlers, which first check through validateLastInsertedRecord
 * that the last inserted row is complete. CSV reading and writing run on worker threads, and their
 * results come back to the event dispatch thread through invokeLater or through displayError and
 * displayInformation. File access and backups go through the shared PropertiesReaderWriter
 * singleton. Closing hides the window and wakes any threads waiting on its monitor.
 */
package com.aldavio.plugin.applicationproperties;

import com.indigo.ui.SimpleComboBoxModel;
import com.indigo.utils.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/** 
  * The panel that holds the user interface of the table.
*/

public class TablePanel extends JPanel{

  /**
   * Named constants whose text becomes the verb in validateLastInsertedRecord's error message, so
   * each action reports what it could not do.
   */
  private static class Operation{
    private String operationName;
    public Operation(String operationName){
      this.operationName = operationName;
    }
    public String getOperationName(){
      return operationName;
    }

    /**
     * Each action that checks the last inserted record uses its own instance, and the check only
     * reads getOperationName from it.
     */
    public static final Operation INSERT = new Operation("insert new record"); 
    public static final Operation SAVE_TO_DB = new Operation("save to database");
    public static final Operation WRITE_TO_CSV = new Operation("write to CSV");
    public static final Operation LOAD_CSV = new Operation("load CSV");
    public static final Operation CLOSE = new Operation("close application properties");
  }
  private static final long serialVersionUID = 1L;

  /**
   * One PropertiesReaderWriter singleton is shared by every TablePanel. The CSV worker threads and
   * the event thread both use it.
   */
  private static final PropertiesReaderWriter appPropRW = PropertiesReaderWriter.getInstance();
  /**
   * Created on the first chooseCSVFile call and reused afterwards, so the chooser keeps its filter
   * and current directory between dialogs.
   */
  private CSVFileChooser fileChooser;
  /**
   * The class name is passed to Log as the source of every error and trace entry.
   */
  private final String CLASS_NAME = TablePanel.class.getName();

  /**
   * The platform line separator is used to build the multi-line text of the confirm and error
   * dialogs.
   */
  private final String EOL = System.getProperty("line.separator");

  /**
    * The PropertiesTableModel whose data is displayed.
  */  

  private PropertiesTableModel tableModel;

  /** 
    * The Header Renderer used by the Table.
  */

  private PropertiesTableHeaderRenderer headerRenderer;

  /**
    * The model for the User ID combo box.
  */  

  private SimpleComboBoxModel userComboBoxModel;

  /**
    * The model for the Application ID combo box.
  */  

  private SimpleComboBoxModel appComboBoxModel;

  private JComboBox appComboBox;

  private JComboBox userComboBox;

  private JLabel appLabel;

  private JLabel westSpacer;

  private JLabel eastSpacer;

  private JLabel userLabel;

  private JPanel buttonPanel;

  private JPanel topPanel;

  private JPanel comboPanel;

  private JPanel csvPanel;

  private JButton cancel;

  private JButton deleteButton;

  private JButton insertButton;

  private JButton writeCsvButton;

  private JButton loadCsvButton;

  private JButton saveToDb;

  private JScrollPane scrollPane;

  private JTable table;

  /** 
    * Constructs a TablePanel and sets it up to display the given data.
    *
    * @param tableModel the PropertiesTableModel containing the data to be displayed by this TablePanel
  */
  public TablePanel(PropertiesTableModel tableModel){
    this.tableModel = tableModel;

    // create the table and set some of its properties up

    table = new JTable(this.tableModel);
    table.setRowHeight(18);
    // Releasing Delete while the table has focus runs the same confirm-and-delete path as the
    // Delete button. Other keys go to the default KeyAdapter behaviour.
    table.addKeyListener(new KeyAdapter(){
      public void keyReleased(KeyEvent e){
        if(e.getKeyCode()==KeyEvent.VK_DELETE)
          deleteButtonPressed();
        else super.keyReleased(e);
      }
    });    
    // When typing starts an edit, focus moves into the editor component, so keystrokes go to the
    // editor and not to the table.
    table.setSurrendersFocusOnKeystroke(true);
    // Only the last column absorbs width changes when the table is resized. The other columns keep
    // their set widths.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    // Multiple-interval selection lets deleteButtonPressed receive rows that are not next to each
    // other, such as 1, 4 and 7.
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // Mouse clicks on the header are handled by PropertiesTableHeaderListener, which receives the
    // table.
    table.getTableHeader().addMouseListener(new PropertiesTableHeaderListener(table));
      
    // set the header renderers

    headerRenderer = new PropertiesTableHeaderRenderer(this.tableModel);      
    // The custom editor and renderer are registered for String.class, so they apply to columns
    // whose model column class is String.
    table.setDefaultEditor(String.class,new PropertiesTableCellEditor(table));

    // set the cell renderers and change the size of each column

    table.setDefaultRenderer(String.class,new PropertiesTableCellRenderer());
    // Every column starts at a preferred width of 110 pixels and uses the one shared header
    // renderer built from the model.
    for(int i=0; i<this.tableModel.getColumnCount(); i++){
      table.getColumnModel().getColumn(i).setPreferredWidth(110);
      table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
    }
    // Must run last: initComponents puts the already configured table into the scroll pane and
    // creates the combo box models that setUserOptions and setAppOptions need.
    initComponents();
  }

  /** 
    * Sets this panel's User ID combo box's values. Use the method with an empty list if all is to be selected.
    *
    * @param users a list of users to be added to the User ID combo box
  */
  public void setUserOptions(List users){
    // A null list becomes a new list that ends up holding only "[ALL]".
    if(users==null)
      users = new ArrayList();
    // "[ALL]" is inserted at index 0 of the list that is passed in, so the caller's list itself
    // gains the entry and it becomes the first choice. insertButtonPressed compares the model's
    // user ID against this same text.
    users.add(0,"[ALL]");
    userComboBoxModel.replaceAll(users);  
      
  }

  /** 
    * Sets this panel's Application ID combo box's values.
    * Use the method with an empty list if all is to be selected.
    *
    * @param appIDs a list of Application IDs to be added to the Application ID combo box
  */
  public void setAppOptions(List appIDs){
    if(appIDs==null)
      appIDs = new ArrayList();
    appIDs.add(0,"[ALL]");
    appComboBoxModel.replaceAll(appIDs);  
  }

  /**
    * Stops editing(committing changes) in case it is in edit mode.
  */

  public boolean stopCellEditing(){
    // CellEditor.stopCellEditing returns false when the editor will not accept its current value,
    // and the table then stays in edit mode. When no cell is being edited, nothing needs
    // committing and the result is true.
    if(table.isEditing()) 
      return table.getCellEditor().stopCellEditing(); 
    return true;
  }

  /**
    * Returns the properties table.
    *
    * @return the Properties Table.
  */
  public JTable getPropertiesTable(){
    return table;
  }

  /**
    * Performed when the user has selected the Cancel button.
  */
  public void performCloseOperation(){
  
    // An incomplete new row blocks closing. The error dialog has already been shown when this
    // returns false.
    if(!validateLastInsertedRecord(Operation.CLOSE))
      return;

    if(tableModel.areRecordsModified()){
 
      String saveMsg = "There are unsaved changes. Save changes to Database ?";
      String operation = "Close Application Properties";

      // Yes backs up the initial records and closes. No calls the model's cancel and closes.
      // Cancel, or closing the dialog, returns with the window still open.
      final int opt = JOptionPane.showConfirmDialog(
        this, saveMsg, operation, JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);

      if(opt==JOptionPane.YES_OPTION){
        List initialRecords = tableModel.getInitialRecords();
        try{
          // A failed backup is only logged, and the window still closes.
          PropertiesReaderWriter.getInstance().backUpPropertyRecords(initialRecords);
        }catch(IOException e1){
          Log.error(CLASS_NAME,"performCloseOperation",e1);
        }
      } 
      else if(opt==JOptionPane.NO_OPTION)
        tableModel.cancel();   
      else 
        return;     
      
    }else tableModel.cancel();

    // Reached for Yes, for No, and when nothing was modified. The early returns above keep the
    // window open in the other cases.
    closeWindow();
    
  }

  /**
    * Sets the color of the border drawn over the cell that has focus.
    *
    * @param color The Color for the cell focus border
  */

  public static void setTableCellFocusBorderColor(Color color){
    // Sets the border colour on PropertiesTableCellRenderer through a static call, so it affects
    // every table that uses that renderer class, not just this panel.
    PropertiesTableCellRenderer.setCellFocusBorderColor(color);
  }

  /**
    * This method is called from within the constructor to initialize the form.
  */
  private void initComponents() {
    scrollPane = new JScrollPane();
    buttonPanel = new JPanel();
    insertButton = new JButton();
    saveToDb = new JButton();
    cancel = new JButton();
    deleteButton = new JButton();
    topPanel = new JPanel();
    comboPanel = new JPanel();
    userLabel = new JLabel();
    appLabel = new JLabel();
    userComboBox = new JComboBox();
    userComboBoxModel=new SimpleComboBoxModel();
    userComboBox.setModel(userComboBoxModel);
    appComboBox = new JComboBox();
    // The prototype value fixes the application combo box width to the width of this text,
    // whatever IDs are loaded.
    appComboBox.setPrototypeDisplayValue("xxxxxxxxx");
    appComboBoxModel=new SimpleComboBoxModel();
    appComboBox.setModel(appComboBoxModel);    
    csvPanel = new JPanel();
    loadCsvButton = new JButton();
    writeCsvButton = new JButton();
    westSpacer = new JLabel();
    eastSpacer = new JLabel();

    // Layout: table in the centre, action buttons south, filters and CSV buttons north. Horizontal
    // gaps are 20 pixels and vertical gaps 10.
    setLayout(new BorderLayout(20, 10));

    scrollPane.setPreferredSize(new Dimension(442, 200));
    scrollPane.setViewportView(table);

    add(scrollPane, "Center");

    buttonPanel.setMinimumSize(new Dimension(200, 110));
    buttonPanel.setPreferredSize(new Dimension(200, 90));

    insertButton.setText("Insert");
    insertButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        insertButtonPressed();
      }
    });

    saveToDb.setText("Save to DB");
    saveToDb.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        saveToDbButtonPressed();
      }
    });

    cancel.setText("Cancel");
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cancelButtonPressed();
      }
    });

    deleteButton.setText("Delete");
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        deleteButtonPressed();
      }
    });

    // Insert and Delete sit in a left column of equal width, Save to DB and Cancel follow on one
    // row, and fixed gaps of 35, 74, 26 and 324 pixels separate them.
    GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
    buttonPanel.setLayout(buttonPanelLayout);
    buttonPanelLayout.setHorizontalGroup(
      buttonPanelLayout.createParallelGroup(GroupLayout.LEADING)
      .add(buttonPanelLayout.createSequentialGroup()
          .add(35, 35, 35)
          .add(buttonPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
              .add(insertButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .add(deleteButton, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE))
          .add(74, 74, 74)
          .add(saveToDb, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
          .add(26, 26, 26)
          .add(cancel, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
          .add(324, 324, 324))
    );
    // Save and Cancel are offset 27 pixels down and share a baseline, which puts them about level
    // with the gap between Insert and Delete.
    buttonPanelLayout.setVerticalGroup(
      buttonPanelLayout.createParallelGroup(GroupLayout.LEADING)
      .add(buttonPanelLayout.createSequentialGroup()
          .add(buttonPanelLayout.createParallelGroup(GroupLayout.LEADING)
              .add(buttonPanelLayout.createSequentialGroup()
                  .addContainerGap()
                  .add(insertButton)
                  .addPreferredGap(LayoutStyle.UNRELATED)
                  .add(deleteButton))
              .add(buttonPanelLayout.createSequentialGroup()
                  .add(27, 27, 27)
                  .add(buttonPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                      .add(saveToDb)
                      .add(cancel))))
          .addContainerGap(22, Short.MAX_VALUE))
    );

    add(buttonPanel, "South");

    topPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));

    // The 2x2 grid fills row by row, so the two labels form the first row and each combo box lands
    // under its label.
    comboPanel.setLayout(new GridLayout(2, 2, 20, 5));

    userLabel.setText("UserID:");
    comboPanel.add(userLabel);

    appLabel.setText("AppID:");
    comboPanel.add(appLabel);

    // Each selection change sends the chosen text, "[ALL]" included, to the model as a filter.
    userComboBox.setModel(userComboBoxModel);
    userComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        userComboBoxActionPerformed();
      }
    });
    comboPanel.add(userComboBox);

    appComboBox.setModel(appComboBoxModel);
    appComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        appComboBoxActionPerformed();
      }
    });
    comboPanel.add(appComboBox);

    topPanel.add(comboPanel);

    csvPanel.setPreferredSize(new Dimension(225, 100));

    loadCsvButton.setText("Load CSV");
    loadCsvButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        readCsvButtonPressed();
      }
    });

    writeCsvButton.setText("Write CSV");
    writeCsvButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        writeCsvButtonPressed();
      }
    });

    GroupLayout csvPanelLayout = new GroupLayout(csvPanel);
    csvPanel.setLayout(csvPanelLayout);
    csvPanelLayout.setHorizontalGroup(
      csvPanelLayout.createParallelGroup(GroupLayout.LEADING)
      .add(csvPanelLayout.createSequentialGroup()
          .addContainerGap()
          .add(loadCsvButton, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
          .addPreferredGap(LayoutStyle.UNRELATED)
          .add(writeCsvButton, GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE)
          .add(18, 18, 18))
    );
    csvPanelLayout.setVerticalGroup(
      csvPanelLayout.createParallelGroup(GroupLayout.LEADING)
      .add(csvPanelLayout.createSequentialGroup()
          .add(52, 52, 52)
          .add(csvPanelLayout.createParallelGroup(GroupLayout.BASELINE)
              .add(loadCsvButton)
              .add(writeCsvButton))
          .addContainerGap(25, Short.MAX_VALUE))
    );

    topPanel.add(csvPanel);

    add(topPanel, "North");

    // Empty labels take the West and East slots, so BorderLayout's 20-pixel horizontal gap also
    // appears on both sides of the table.
    add(westSpacer, "West");

    add(eastSpacer, "East");
  }

  /**
   * A new row goes in at the selected row, or at the end when nothing is selected. With 4 rows and
   * no selection it is inserted at index 4 and then selected.
   */
  private void insertButtonPressed(){
    int row = table.getSelectedRow();
    // New rows need a concrete user, so the [ALL] filter is refused before the completeness check.
    if(tableModel.getUserIDSelected().equals("[ALL]")){
      displayError("Please select a user from "+tableModel.getColumnName(PropertiesTableModel.USER)+" dropdown for the new record.");
      return;
    }
    if(!validateLastInsertedRecord(Operation.INSERT))
      return;
    if(row<0) 
      row = tableModel.getRowCount();
    trace("insert row "+row,"insertButtonPressed");
    tableModel.insertRecord(row);    
    // Selects the new row so the user can see it and fill it in.
    table.setRowSelectionInterval(row,row);
  }

  private void deleteButtonPressed(){
    // getSelectedRows returns indexes in ascending order. An empty array means there is nothing to
    // delete.
    int[] selectedRows = table.getSelectedRows(); 
    if(selectedRows.length==0)
      displayError("Please select the row(s) to delete.");
    else{
      String msg = "Are you sure you want to delete"+
        (selectedRows.length==1?" this row ?":" these "+selectedRows.length+" rows ?");
      if(displayWarning(msg,"Delete Rows")==JOptionPane.YES_OPTION){
        trace("deleting "+selectedRows.length+" row ","deleteButtonPressed");
        // Deleting from the highest index down keeps the lower indexes valid. For selected rows 2
        // and 5, row 5 is removed first, so row 2 still points at the same record.
        for(int i=selectedRows.length-1;i>=0;i--) 
          tableModel.deleteRecord(selectedRows[i]);
        // Moves the selection to the first deleted position, clamped to the new last row. For 10
        // rows with 2 and 5 deleted, 8 remain and min(2, 7) selects row 2. When every row is gone
        // the value is -1 and nothing is selected.
        int newRowIndex = Math.min(selectedRows[0],tableModel.getRowCount()-1);
        if(newRowIndex >= 0)
          table.setRowSelectionInterval(newRowIndex,newRowIndex);

      }
    }
  }
  
  private void writeCsvButtonPressed(){
    
    if(!validateLastInsertedRecord(Operation.WRITE_TO_CSV))
      return;
       
    // Only the records the model reports as visible under the current filters are written.
    final List records = tableModel.getVisibleRecords();
    if(records == null || records.isEmpty()){
      displayError("No Application Properties records found to be written.");
      return;
    }
    
    // A null result means the user cancelled the chooser, and nothing is written.
    final String csvFileName = chooseCSVFile("Write CSV", JFileChooser.SAVE_DIALOG);
    if(csvFileName == null)
      return;
      
    // Writing runs off the event thread so the UI stays responsive. Errors and the completion
    // message reach the user through displayError and displayInformation, which move the dialog
    // onto the event thread.
    Thread appPropWriter = new Thread(){
      public void run(){
        try{
          appPropRW.writeCsv(csvFileName,records);
        }catch(IOException e){
          Log.error(CLASS_NAME,"writeCsvButtonPressed",e);
          TablePanel.this.displayError(e.getMessage());
          return;
        }catch(InvalidFormatException e1){
          Log.error(CLASS_NAME,"writeCsvButtonPressed",e1.getMessage());
          TablePanel.this.displayError(e1.getMessage());
          return;
        }catch(InvalidFileExtension e){
          Log.error(CLASS_NAME,"writeCsvButtonPressed",e.getMessage());
          TablePanel.this.displayError("Invalid File: "+csvFileName+".\n"+e.getMessage());
          return;
        }
        // Shown only when writeCsv returns without an exception, because each catch branch returns
        // first.
        TablePanel.this.displayInformation("Write CSV",
          "Writing Application Properties records to \n'"+csvFileName+"'\ncompleted.");
      }
    };
    appPropWriter.start();
  }

  private void readCsvButtonPressed(){
    
    if(!validateLastInsertedRecord(Operation.LOAD_CSV))
      return;

    final String csvFileName = chooseCSVFile("Load CSV", JFileChooser.OPEN_DIALOG);
    if(csvFileName == null)
      return;
       
    // Reading and parsing run on this worker thread. Any of the four exception types ends the load
    // with an error dialog and leaves the model untouched.
    Thread appPropReader = new Thread(){
      public void run(){
        try{
          final List newRecords = appPropRW.readCsv(csvFileName);
          // Only the file is read here; the merge, the confirm dialog and the model update run on
          // the event dispatch thread.
          SwingUtilities.invokeLater(new Runnable(){
            public void run(){
              // The update works on a copy of the records, so its additions, removals and changed
              // values reach the model only through setRecords, after the user approves.
              List records = ApplicationPropertiesUtil.clonePropertyRecords(tableModel.getRecords());
              // The returned status counts delete commands, deletions, insertions, replacements
              // and unchanged records. The confirm dialog shows these counts.
              PropertiesReaderWriter.UpdateStatus status = appPropRW.update(records,newRecords);

              String confirmMsg = "File: "+csvFileName+EOL+
                                "\u2022"+" Delete-Commands: "+status.getDeletionStatements()+EOL+
                                "\u2022"+" Delete-Records: "+status.getDeletions()+EOL+
                                "\u2022"+"  Add-Records: "+status.getInsertions()+EOL+
                                "\u2022"+" Update-Records: "+status.getReplacements()+EOL+
                                "\u2022"+" Unchange-Records: "+status.getUnchanged()+EOL;

              int option = JOptionPane.showConfirmDialog(
                TablePanel.this,confirmMsg,"Confirm Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
              // Only on approval are the application choices rebuilt from the merged records and
              // the records handed to the model. Declining discards the merged copy.
              if(option==JOptionPane.YES_OPTION){
                trace("user approved changes","readCsvButtonPressed");
                setAppOptions(tableModel.getAllAppIDs(records));
                tableModel.setRecords(records);
              }else trace("user cancelled operation","readCsvButtonPressed");
            }
          });
        }catch(IOException e){
          Log.error(CLASS_NAME,"readCsvButtonPressed",e);
          TablePanel.this.displayError(e.getMessage());
        }catch(InvalidFormatException e){
          Log.error(CLASS_NAME,"readCsvButtonPressed",e);
          TablePanel.this.displayError(e.getMessage());
        }catch(SQLException e){
          Log.error(CLASS_NAME,"readCsvButtonPressed",e);
          TablePanel.this.displayError(e.getMessage());
        }catch(InvalidFileExtension e){
          Log.error(CLASS_NAME,"readCsvButtonPressed",e);
          TablePanel.this.displayError("Invalid File: "+csvFileName+".\n"+e.getMessage());
        }
      }
    };
    appPropReader.start();
  }

  /**
   * After the completeness check, saving backs up the model's initial records, if there are any,
   * and then hides the window. A failed backup is only logged and does not stop the close.
   */
  private void saveToDbButtonPressed(){
    
    if(!validateLastInsertedRecord(Operation.SAVE_TO_DB))
      return;

    List initialRecords;
    initialRecords = tableModel.getInitialRecords();
    if(initialRecords!=null && initialRecords.size()>0){
      trace("Taking back up of old records","saveToDbButtonPressed");
      try{
        PropertiesReaderWriter.getInstance().backUpPropertyRecords(initialRecords);
      }catch(IOException e){
        Log.error(CLASS_NAME,"saveToDbButtonPressed",e);
      }
    }
    closeWindow();
  }

  private void cancelButtonPressed(){
    performCloseOperation();
  }

  /**
   * The cast assumes the model holds only strings, which setUserOptions supplies.
   */
  private void userComboBoxActionPerformed() {                                               
    tableModel.setUserIDFilter((String)userComboBoxModel.getSelectedItem());
  }                                              

  private void appComboBoxActionPerformed() {                                              
    tableModel.setAppIDFilter((String)appComboBoxModel.getSelectedItem());
  }                                             

  /**
   * Hides the enclosing window and then calls notifyAll on it, waking any thread blocked in wait()
   * on that window object. notifyAll requires holding the window's monitor, which is why the
   * synchronized block is needed.
   */
  private void closeWindow(){
    trace("closing application properties","closeWindow");
    Window window = findWindow(this);
    window.setVisible(false);
    synchronized(window){
      window.notifyAll();
    }
  }

  /**
   * Returns true when the model reports the last inserted record as filled. Otherwise it shows an
   * error naming the operation and the record's user, app and key values, and returns false so the
   * caller stops.
   */
  private boolean validateLastInsertedRecord(Operation operation){

    if(!tableModel.isLastInsertedRecordFilled()){
      // The application and key lines are added to the message only when they are non-empty.
      String[] lastRecord = tableModel.getlastInsertedRecord(); 
      final String user = lastRecord[PropertiesTableModel.USER];
      String userColName = tableModel.getColumnName(PropertiesTableModel.USER);
      String app = lastRecord[PropertiesTableModel.APP];
      String appColName = tableModel.getColumnName(PropertiesTableModel.APP);
      String key = lastRecord[PropertiesTableModel.KEY];
      String keyColName = tableModel.getColumnName(PropertiesTableModel.KEY);
      // For example, an INSERT with user "u1", app "a1" and empty key gives "Cannot insert new
      // record. Last inserted record", then the user line and the app line, then "is incomplete.".
      String errMsg = "Cannot "+operation.getOperationName()+". "+
        "Last inserted record"+EOL+
        userColName+": "+user+
        (app.length()>0?EOL+appColName+": "+app:"")+
        (key.length()>0?EOL+keyColName+": "+key:"")+
        "\nis incomplete.";
      displayError(errMsg);
      return false;
    }
    return true;
  }

  /**
   * Walks up the parent chain and returns the first Window ancestor, which may be the component
   * itself. It returns null when the component is not inside any window.
   */
  static Window findWindow(Component component){
    Component current = component;
    while(current!=null){
      if(current instanceof Window)
        return(Window)current;
      current = current.getParent();
    }
    return null;
  }

  private String chooseCSVFile(String title, int dialogType){
    
    // Only the CSV filter is offered, because the accept-all filter is turned off.
    if(fileChooser==null){
      fileChooser = new CSVFileChooser();
      fileChooser.setAcceptAllFileFilterUsed(false);
      fileChooser.setFileFilter(new CsvFileFilter());
    }
    fileChooser.setDialogTitle(title);
    fileChooser.setDialogType(dialogType);
    // Passing null as the approve-button text leaves the dialog type set above unchanged, so the
    // chooser acts as an open or a save dialog. The absolute path is returned only on approval.
    // Cancel or close returns null.
    int option = fileChooser.showDialog(this,null);
    if(option == JFileChooser.APPROVE_OPTION){
      File selectedFile = fileChooser.getSelectedFile();
      return selectedFile.getAbsolutePath();
    }
    
    return null;
  }

  /**
   * Logs the message, then returns JOptionPane's YES_OPTION, NO_OPTION or CLOSED_OPTION from a
   * Yes/No warning dialog.
   */
  private int displayWarning(String msg, String operation){
    trace(msg,"displayWarning");
    return JOptionPane.showConfirmDialog(
        TablePanel.this,
        msg,
        operation,
        JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE);
  }
  
  private void displayError(final String msg){
    // When called from a worker thread, the method reposts itself to the event thread and returns
    // at once. The reposted call then finds itself on the event thread and shows the dialog.
    if(!SwingUtilities.isEventDispatchThread()){
      SwingUtilities.invokeLater(new Runnable(){
        public void run(){
          displayError(msg);
        }
      });
      return;
    }
    JOptionPane.showMessageDialog(this,msg,"Error",JOptionPane.ERROR_MESSAGE);
  }

  private void displayInformation(final String title, final String message){
    if(!SwingUtilities.isEventDispatchThread()){
      SwingUtilities.invokeLater(new Runnable(){
        public void run(){
          displayInformation(title,message);
        }
      });
      return;
    }
    JOptionPane.showMessageDialog(this,message,title,JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Writes a notice-level log entry whose method name is prefixed with "trace.".
   */
  public void trace(String msg, String methodName){
    Log.notice(CLASS_NAME,"trace."+methodName,msg);
  }

}
