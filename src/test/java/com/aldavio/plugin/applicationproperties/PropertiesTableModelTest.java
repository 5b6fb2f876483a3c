/*
 * Tests PropertiesTableModel on its own with four records: user and app filters, header sorting,
 * and inserting and deleting rows. getVisibleRecords is the filtered and sorted view, while
 * getRecords is the full list behind it.
 */
package com.aldavio.plugin.applicationproperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PropertiesTableModelTest
{
  /**
   * JUnit creates a new instance for each test, so every test starts from these four records
   * sorted by UserID.
   */
  private final PropertiesTableModel model = new PropertiesTableModel(TestSupport.records(
      "bob,RISK,limit,9", "alice,OMS,timeout,45", "GLOBAL,OMS,timeout,30", "alice,RISK,limit,100"));

  @Test
  public void filterShowsTheChosenUserAndAppAndAllShowsEveryRow()
  {
    assertEquals(4, model.getRowCount());
    // Filters combine: alice alone leaves two rows, and adding RISK leaves one. Resetting the user
    // to ALL_ITEMS keeps the RISK filter, so both RISK rows show.
    model.setUserIDFilter("alice");
    assertEquals(Arrays.asList("alice,OMS,timeout,45", "alice,RISK,limit,100"), TestSupport.lines(model.getVisibleRecords()));
    model.setAppIDFilter("RISK");
    assertEquals(Arrays.asList("alice,RISK,limit,100"), TestSupport.lines(model.getVisibleRecords()));
    model.setUserIDFilter(PropertiesTableModel.ALL_ITEMS);
    assertEquals(Arrays.asList("alice,RISK,limit,100", "bob,RISK,limit,9"), TestSupport.lines(model.getVisibleRecords()));
  }

  @Test
  public void sortTakesNumbersAsNumbersTextIgnoringCaseAndASecondClickReverses()
  {
    // sorted by UserID when created
    assertEquals(Arrays.asList("alice", "alice", "bob", "GLOBAL"), column(PropertiesTableModel.USER));
    // Counts model events, to check that one sort fires exactly one event.
    final List events = new ArrayList();
    model.addTableModelListener(events::add);
    model.sortVisibleRecords(PropertiesTableModel.VALUE);
    // Numbers compare as numbers: 9, 30, 45, 100, not the text order "100", "30", "45", "9".
    // UserID text ignores case, so "GLOBAL" sorts after "bob".
    assertEquals(Arrays.asList("9", "30", "45", "100"), column(PropertiesTableModel.VALUE));
    assertEquals("a header click redraws the table", 1, events.size());
    // A second sort on the same column flips it to descending.
    model.sortVisibleRecords(PropertiesTableModel.VALUE);
    assertFalse(model.isSortAscending());
    assertEquals(Arrays.asList("100", "45", "30", "9"), column(PropertiesTableModel.VALUE));
  }

  private List column(int index)
  {
    List result = new ArrayList();
    for(int row = 0; row < model.getRowCount(); ++row)
    {
      result.add(model.getValueAt(row, index));
    }
    return result;
  }

  @Test
  public void insertAddsABlankRowForTheChosenUserAndAppUntilDeleted()
  {
    model.setUserIDFilter("alice");
    model.setAppIDFilter("OMS");
    // The new row takes the filtered user and app with an empty key and value. getRecords still
    // counts four while the row is blank, and only its non-key columns such as UserID are locked.
    model.insertRecord(0);
    assertEquals(Arrays.asList("alice,OMS,,", "alice,OMS,timeout,45"), TestSupport.lines(model.getVisibleRecords()));
    assertFalse(model.isLastInsertedRecordFilled());
    assertEquals(4, model.getRecords().size());
    assertTrue(model.isCellEditable(0, PropertiesTableModel.KEY));
    assertFalse(model.isCellEditable(0, PropertiesTableModel.USER));

    model.setValueAt("timeout", 0, PropertiesTableModel.KEY);
    assertTrue(model.isLastInsertedRecordFilled());
    // The uniqueness check at row 0 fails for timeout, which alice's OMS row already has, and
    // passes for retries.
    assertFalse(model.isPropertyRecordUnique(0, new String[] {"alice", "OMS", "timeout", ""}));
    assertTrue(model.isPropertyRecordUnique(0, new String[] {"alice", "OMS", "retries", ""}));
    assertTrue(model.areRecordsModified());

    // Row 0 is deleted twice: first the new row, then alice's OMS timeout, which has moved up to
    // row 0. That empties the filtered view, and the remaining records keep their original order.
    model.deleteRecord(0);
    model.deleteRecord(0);
    assertEquals(0, model.getRowCount());
    assertEquals(Arrays.asList("bob,RISK,limit,9", "GLOBAL,OMS,timeout,30", "alice,RISK,limit,100"), TestSupport.lines(model.getRecords()));
  }
}
