/*
 * Tests the editing checks and buttons of TablePanel on the event thread, using three records and
 * the user list alice, bob, GLOBAL. TestSupport.press clicks later on the event thread, so the
 * test thread is free to answer the error and confirm panes that a click opens.
 */
package com.aldavio.plugin.applicationproperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.JTableHeader;

import org.junit.Before;
import org.junit.Test;

public class TablePanelTest
{
  private final PropertiesTableModel model = new PropertiesTableModel(TestSupport.records(
      "alice,OMS,timeout,45", "alice,OMS,host,h", "bob,RISK,limit,9"));
  private TablePanel panel;
  private JTable table;
  /**
   * Carries the editor's result out of the event-thread lambda, which cannot assign a local
   * variable.
   */
  private boolean stopped;

  @Before
  public void setUp() throws Exception
  {
    TestSupport.onEdt(() -> {
      panel = new TablePanel(model);
      panel.setUserOptions(new ArrayList(Arrays.asList("alice", "bob", "GLOBAL")));
      panel.setAppOptions(model.getAllAppIDs(model.getRecords()));
      table = panel.getPropertiesTable();
    });
  }

  private void selectUser(String userID) throws Exception
  {
    TestSupport.onEdt(() -> TestSupport.find(panel, JComboBox.class).get(0).setSelectedItem(userID));
  }

  /**
   * Types text into the open editor and returns whether the editor accepted it. A refusal leaves
   * the editor open for the next attempt.
   */
  private boolean stopEditing(String text) throws Exception
  {
    TestSupport.onEdt(() -> {
      ((JTextField) table.getEditorComponent()).setText(text);
      stopped = table.getCellEditor().stopCellEditing();
    });
    return stopped;
  }

  @Test
  public void anAppIDOrKeyWithACommaOrAKeyThatAnotherRowHasIsRefused() throws Exception
  {
    // Row 1 is alice's OMS host row, because the stable sort by UserID keeps alice's two rows in
    // their given order.
    TestSupport.onEdt(() -> table.editCellAt(1, PropertiesTableModel.KEY));
    assertFalse(stopEditing("ho,st"));
    // A refused value marks the editor border red and opens an "Alert!" pane with the reason.
    assertEquals(Color.red, ((LineBorder) ((JTextField) table.getEditorComponent()).getBorder()).getLineColor());
    assertTrue(TestSupport.answer("Alert!", JOptionPane.OK_OPTION).contains("Key cannot contain comma."));
    // timeout is refused because alice's OMS app already has that key in another row, while port
    // is accepted and stored.
    assertFalse(stopEditing("timeout"));
    assertTrue(TestSupport.answer("Alert!", JOptionPane.OK_OPTION).contains("already exists"));
    assertTrue(stopEditing("port"));
    assertEquals("port", model.getValueAt(1, PropertiesTableModel.KEY));
  }

  @Test
  public void insertNeedsAUserAndAnIncompleteNewRowBlocksTheOtherOperations() throws Exception
  {
    // With the user filter still at [ALL], Insert shows an error and adds no row.
    TestSupport.press(panel, "Insert");
    assertTrue(TestSupport.answer("Error", JOptionPane.OK_OPTION).startsWith("Please select a user from UserID dropdown"));
    assertEquals(3, model.getRowCount());

    selectUser("bob");
    TestSupport.press(panel, "Insert");
    // An empty task waits until the queued click and its insert have run.
    TestSupport.onEdt(() -> {});
    // No app filter is set, so the new row has bob's userID and an empty AppID, Key and Value.
    assertEquals(Arrays.asList("bob,RISK,limit,9", "bob,,,"), TestSupport.lines(model.getVisibleRecords()));
    TestSupport.press(panel, "Write CSV");
    // The incomplete new row blocks Write CSV until it is filled.
    assertTrue(TestSupport.answer("Error", JOptionPane.OK_OPTION).startsWith("Cannot write to CSV. Last inserted record"));
  }

  @Test
  public void deleteRemovesTheSelectedRowsAfterAYes() throws Exception
  {
    TestSupport.press(panel, "Delete");
    assertEquals("Please select the row(s) to delete.", TestSupport.answer("Error", JOptionPane.OK_OPTION));
    // Selecting rows 0 and 1 makes the confirm message count 2, and Yes removes both of alice's
    // rows.
    TestSupport.onEdt(() -> table.setRowSelectionInterval(0, 1));
    TestSupport.press(panel, "Delete");
    assertEquals("Are you sure you want to delete these 2 rows ?", TestSupport.answer("Delete Rows", JOptionPane.YES_OPTION));
    assertEquals(Arrays.asList("bob,RISK,limit,9"), TestSupport.lines(model.getRecords()));
  }

  @Test
  public void aClickOnAHeaderSortsByItsColumnAndASecondReverses() throws Exception
  {
    JTableHeader header = table.getTableHeader();
    // x lies five pixels inside the Key header. Two clicks sort by Key descending: timeout, limit,
    // host.
    int x = header.getHeaderRect(PropertiesTableModel.KEY).x + 5;
    for(int i = 0; i < 2; ++i)
    {
      TestSupport.onEdt(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1)));
    }
    assertEquals(PropertiesTableModel.KEY, model.getSortedColumnIndex());
    assertFalse(model.isSortAscending());
    assertEquals(Arrays.asList("alice,OMS,timeout,45", "bob,RISK,limit,9", "alice,OMS,host,h"), TestSupport.lines(model.getVisibleRecords()));
  }
}
