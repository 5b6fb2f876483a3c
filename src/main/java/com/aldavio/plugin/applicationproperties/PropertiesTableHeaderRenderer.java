/*
 * Draws each header cell with its model column name. The column the model is sorted by gets an up
 * arrow when sorting is ascending and a down arrow otherwise. One label instance is reused for
 * every header cell, so the icon is cleared on unsorted columns.
 */
package com.aldavio.plugin.applicationproperties;

import com.indigo.utils.gui.ImageLoader;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

class PropertiesTableHeaderRenderer extends DefaultTableCellRenderer
{
  private final Icon                up = ImageLoader.loadAsIcon("images/icons/up_arrow.png");
  private final Icon                down = ImageLoader.loadAsIcon("images/icons/down_arrow.png");
  private PropertiesTableModel      tableModel;

  public PropertiesTableHeaderRenderer(PropertiesTableModel tableModel)
  {
    this.tableModel = tableModel;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    // Uses the model index so the name and the arrow follow a column after it is reordered.
    int modelColumnIndex = table.getColumnModel().getColumn(column).getModelIndex();
    setText(table.getModel().getColumnName(modelColumnIndex));

    if(modelColumnIndex == tableModel.getSortedColumnIndex())
    {
      setIcon((tableModel.isSortAscending()) ? up : down);
    }
    else
    {
      setIcon(null);
    }
    
    // Applies the look-and-feel's header cell border so these cells match standard headers.
    setBorder(UIManager.getBorder("TableHeader.cellBorder"));

    setHorizontalTextPosition(SwingConstants.LEFT);
    setHorizontalAlignment(SwingConstants.CENTER);
    return this;
  }
}
