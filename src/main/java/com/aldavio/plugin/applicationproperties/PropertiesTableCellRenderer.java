package com.aldavio.plugin.applicationproperties;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * String cell renderer that draws the focused cell's border in the colour set by
 * setCellFocusBorderColor, or the look and feel's border while none is set.
 */
class PropertiesTableCellRenderer extends DefaultTableCellRenderer
{
  private static Color cellFocusBorderColor;

  public static void setCellFocusBorderColor(Color color)
  {
    cellFocusBorderColor = color;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if(hasFocus && cellFocusBorderColor != null)
    {
      setBorder(new LineBorder(cellFocusBorderColor));
    }
    return this;
  }
}
