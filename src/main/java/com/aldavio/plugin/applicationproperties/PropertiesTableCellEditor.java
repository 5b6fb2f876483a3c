/*
 * A text-field cell editor for the properties table. It will not finish an edit of the app or key
 * column when the value contains a comma, or when the model reports that the user, app and key
 * combination is already used by another row. stopCellEditing validates once and caches the result
 * in valid, and validationOver suppresses repeated checks and dialogs until the error dialog
 * closes or a focus loss ends the edit successfully. On failure the field turns red, its text is
 * selected, an error dialog is queued, and focus is pulled back so the user stays in the cell.
 */
package com.aldavio.plugin.applicationproperties;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

class PropertiesTableCellEditor extends DefaultCellEditor
{
  private JTable                  propertiesTable;
  private PropertiesTableModel    propertiesTableModel;
  /**
   * Set when a check has run, and reset by the dialog task or by a successful focus loss. While it
   * is set, stopCellEditing returns the cached valid without checking again.
   */
  private boolean                 validationOver =          false;
  //if already validation over, var valid stores the status.
  private boolean                 valid;
 
  
  
  
  public PropertiesTableCellEditor(JTable propertiesTable)
  {
    super(new JTextField());
    this.propertiesTable = propertiesTable;
    // Throws ClassCastException if the table's model is not a PropertiesTableModel.
    propertiesTableModel = (PropertiesTableModel) propertiesTable.getModel();
    getComponent().addFocusListener(new FocusAdapter()
                                      {
                                        public void focusLost(FocusEvent e)
                                        {
                                          // A failed stop keeps the editor open and takes focus
                                          // back, so an invalid value cannot be left by clicking
                                          // elsewhere.
                                          if(!stopCellEditing())
                                          {
                                            //request focus if invalid.
                                            getComponent().requestFocusInWindow();
                                            return;
                                          }
                                          super.focusLost(e);
                                          validationOver = false;
                                        }
                                      });
  }
  
  /**
   * Returns false without calling super, so JTable keeps the cell in edit mode while the value is
   * invalid.
   */
  public boolean stopCellEditing()
  {
    if(!validationOver)
    {
      validationOver = true;
      valid = validatePropertyRecord();
    }
    
    if(!valid)
    {
      return false;
    }
    return super.stopCellEditing();
  }
    
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
    //JTable calls this method, if it wants to edit a cell.
    //however, the returned component is used for rendering and editing.    
    //hence every time, it is called for the same cell(i.e. for separate operations),
    //the component returned has to be reset.
    
    JComponent c = (JComponent) super.getTableCellEditorComponent(table, value, isSelected, row, column);
    // A black border is set on every call, which undoes the red error border left on this shared
    // text field from an earlier failed edit.
    c.setBorder(new LineBorder(Color.black));
    return c;
  }
  
  private boolean validatePropertyRecord()
  {
    String value = (String) getCellEditorValue();
    // Empty values pass, so clearing a cell is never blocked here.
    if(value == null || value.length() == 0)
    {
      return true;
    }
    
    int row =              propertiesTable.getEditingRow();
    // Converts the view column to the model column because the columns can be reordered.
    int modelCol =         propertiesTable.convertColumnIndexToModel(propertiesTable.getEditingColumn());
    String appID;
    String key;
    //ensure that the editing record is unique.
    if(modelCol == PropertiesTableModel.APP)
    {
      appID = value;
      key =  (String) propertiesTableModel.getValueAt(row, PropertiesTableModel.KEY);
    }
    else if(modelCol == PropertiesTableModel.KEY)
    {
      key =   value;
      appID = (String) propertiesTableModel.getValueAt(row, PropertiesTableModel.APP);
    }
    else
    {
      return true;
    }
    
    // Commas are refused because CSV records are joined and split on commas, so a comma in an app
    // or key would shift the fields.
    if(value.indexOf(",") >= 0)
    {
      String colName = propertiesTableModel.getColumnName(modelCol);
      String errorMsg = "Invalid " + colName + ": " + value + "\n" + colName + " cannot contain comma.";
      showErrorPopUp(errorMsg);
      return false;
    }
    
    String user =          (String) propertiesTableModel.getValueAt(row, PropertiesTableModel.USER);
    // Only user, app and key identify a record, so the value slot is left empty.
    String[] editingRecord = new String[]{user, appID, key, ""};
    if(!propertiesTableModel.isPropertyRecordUnique(row, editingRecord))
    {
      String errorMsg = getInvalidRecordErrorMsg(editingRecord, modelCol);
      showErrorPopUp(errorMsg);
      return false;
    }
    return true;
  }
  
  
  /**
   * selectAll lets the user's next keystrokes replace the rejected text.
   */
  private void showErrorPopUp(String msg)
  {    
    JTextField textField = (JTextField) getComponent();
    textField.setBorder(new LineBorder(Color.red));
    textField.selectAll();
    
    //schedule the message to be shown before focus is given to the cell editor component. 
    SwingUtilities.invokeLater(new Runnable()
                   {
                     public void run()
                     {                        
                       // The dialog is modal, so validationOver is reset only after it is
                       // dismissed. The next stop attempt then checks the value again.
                       JOptionPane.showMessageDialog(propertiesTable, msg, "Alert!", JOptionPane.ERROR_MESSAGE);
                       validationOver = false;
                     }
                   });
  }
  
    
  /**
   * Lines for an empty app or key are left out. For example, user bob with an empty app and key
   * timeout lists only the user and key lines.
   */
  private String getInvalidRecordErrorMsg(String[] record, int editingColumn)
  {
    String user =           record[PropertiesTableModel.USER];
    String userColName =    propertiesTableModel.getColumnName(PropertiesTableModel.USER);
    String app =            record[PropertiesTableModel.APP];
    String appColName =     propertiesTableModel.getColumnName(PropertiesTableModel.APP);
    String key =            record[PropertiesTableModel.KEY];
    String keyColName =     propertiesTableModel.getColumnName(PropertiesTableModel.KEY);
    String editingColName = propertiesTableModel.getColumnName(editingColumn);
    
    String errMsg = "Cannot perform any other operations. " +
                    "Property record with" +                    
                    "\n" + userColName + ": " + user +                    
                    (app.length() > 0 ? "\n" + appColName + ": " + app : "") +
                    (key.length() > 0 ? "\n" + keyColName + ": " + key : "") +                    
                    "\nalready exists. Please enter another " + editingColName + " for property record.";
    return errMsg;
  }
}
