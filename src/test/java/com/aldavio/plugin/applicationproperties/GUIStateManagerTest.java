/*
 * Round-trips the dialog layout. saveStateOf stores a GUIState under "dialogstate" for the current
 * user, and the test reads that object straight from ConfigUtil. applyStateTo must then give a
 * fresh table and dialog the same size, location, column order, width and sort.
 */
package com.aldavio.plugin.applicationproperties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.indigo.utils.properties.ConfigUtilFactory;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.Test;

public class GUIStateManagerTest
{
  private JTable table()
  {
    return new JTable(new PropertiesTableModel(TestSupport.records("alice,OMS,timeout,45", "bob,RISK,limit,9")));
  }

  @Test
  public void theLayoutSavedOnCloseIsStoredForTheUserAndAppliedOnTheNextOpen() throws Exception
  {
    // An empty store, so no earlier layout can leak into applyStateTo.
    TestSupport.reset();
    JTable closed = table();
    JDialog closedWindow = new JDialog();
    closedWindow.setBounds(20, 30, 400, 300);
    // Moving Key to the front turns UserID, AppID, Key, Value into Key, UserID, AppID, Value, the
    // order expected after restore.
    closed.moveColumn(PropertiesTableModel.KEY, 0);
    closed.getColumnModel().getColumn(0).setWidth(150);
    ((PropertiesTableModel) closed.getModel()).sortBy(PropertiesTableModel.VALUE, false);
    GUIStateManager.getInstance().saveStateOf(closed, closedWindow);

    GUIState stored = (GUIState) ConfigUtilFactory.getDefaultInstance().loadObject("tester", "APPLICATION", "dialogstate");
    assertEquals("Value", stored.sortByColumn);

    JTable opened = table();
    JDialog openedWindow = new JDialog();
    GUIStateManager.getInstance().applyStateTo(opened, openedWindow);
    assertEquals(new Dimension(400, 300), openedWindow.getSize());
    assertEquals(new Point(20, 30), openedWindow.getLocation());
    String[] order = new String[4];
    for(int i = 0; i < 4; ++i)
    {
      order[i] = (String) opened.getColumnModel().getColumn(i).getIdentifier();
    }
    assertArrayEquals(new String[] {"Key", "UserID", "AppID", "Value"}, order);
    assertEquals(150, opened.getColumnModel().getColumn(0).getPreferredWidth());
    PropertiesTableModel model = (PropertiesTableModel) opened.getModel();
    assertEquals(PropertiesTableModel.VALUE, model.getSortedColumnIndex());
    assertFalse(model.isSortAscending());
    assertEquals("45", model.getValueAt(0, PropertiesTableModel.VALUE));
  }
}
