package com.aldavio.plugin.applicationproperties;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * A left click on a header sorts the model by that column.
 */
class PropertiesTableHeaderListener extends MouseAdapter
{
  private JTable                      table;
  private PropertiesTableModel        tableModel;

  public PropertiesTableHeaderListener(JTable table) throws ClassCastException
  {
    this.table = table;
    tableModel = (PropertiesTableModel) table.getModel();
  }

  public void mouseClicked(MouseEvent e)
  {
    switch(e.getButton())
    {
      case MouseEvent.BUTTON1:
        TableColumnModel tcm = table.getColumnModel();
        int visibleColumnIndex = tcm.getColumnIndexAtX(e.getX());
        // A click right of the last column (index -1) leaves the sort unchanged. The index is
        // converted to the model index because columns may have been reordered in the view.
        if(visibleColumnIndex == -1)
        {
          return;
        }
        int modelColumnIndex = tcm.getColumn(visibleColumnIndex).getModelIndex();
        tableModel.sortVisibleRecords(modelColumnIndex);
        table.getTableHeader().repaint();   // moves the sort arrow to this header
        break;
    }
  }
}
