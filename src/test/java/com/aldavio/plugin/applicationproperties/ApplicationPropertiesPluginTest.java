/*
 * Drives the whole plug-in end to end. setUp seeds the store for GLOBAL and two users, runs
 * ApplicationPropertiesPlugin.start on its own thread through a FutureTask, and waits for the
 * Application Properties dialog before taking its table model. Each test then changes the dialog
 * on the event thread, presses its buttons and answers its option panes through TestSupport. It
 * then calls run.get with a timeout, which returns only once start has seen the dialog hidden and
 * has stored or discarded the records. The assertions then read the store back through getRawData.
 */
package com.aldavio.plugin.applicationproperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.indigo.utils.properties.ConfigUtilFactory;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationPropertiesPluginTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Holds start's outcome: get rethrows any exception from start and fails after its timeout if
   * the dialog never closes.
   */
  private FutureTask<Object> run;
  private JDialog window;
  private PropertiesTableModel model;

  @Before
  public void setUp() throws Exception
  {
    TestSupport.reset("alice", "bob");
    store("GLOBAL", "OMS,timeout", "30");
    store("alice", "OMS,timeout", "45", "RISK,limit", "100");
    store("bob", "RISK,limit", "9");
    // start blocks in window.wait until the dialog is hidden, so it needs its own thread: the test
    // thread must keep driving the dialog, and the event thread must stay free to run it.
    run = new FutureTask<Object>(() -> {
      ApplicationPropertiesPlugin.start();
      return null;
    });
    new Thread(run).start();
    // dialog polls up to 200 times at 50 ms, so start has 10 seconds to show the window.
    window = TestSupport.dialog(Constants.APPLICATION_PROPERTIES);
    model = (PropertiesTableModel) TestSupport.find(window, TablePanel.class).get(0).getPropertiesTable().getModel();
  }

  @After
  public void tearDown() throws Exception
  {
    // a failed test may leave its dialog open
    TestSupport.onEdt(() -> window.dispose());
  }

  /**
   * keysAndValues alternate key and value. Each key is stored as one "app,key" string, which the
   * test expects to come back as separate AppID and Key columns, e.g. "OMS,timeout" with "30" for
   * GLOBAL becomes the row GLOBAL,OMS,timeout,30.
   */
  private void store(String userID, String... keysAndValues) throws Exception
  {
    Properties props = new Properties();
    for(int i = 0; i < keysAndValues.length; i += 2)
    {
      props.setProperty(keysAndValues[i], keysAndValues[i + 1]);
    }
    ConfigUtilFactory.getDefaultInstance().saveObject(userID, "APPLICATION", "APPLICATION", props);
  }

  /**
   * Returns null when the user has no map at all, as happens once that user's last record is
   * deleted and saved.
   */
  private String stored(String userID, String appID, String key) throws Exception
  {
    Map apps = (Map) ApplicationProperties.getInstance().getRawData().get(userID);
    return apps == null ? null : ((Properties) apps.get(appID)).getProperty(key);
  }

  /**
   * Index 0 is the UserID filter and index 1 the AppID filter, in the depth-first order that find
   * walks the dialog.
   */
  private JComboBox combo(int index)
  {
    return TestSupport.find(window, JComboBox.class).get(index);
  }

  private List items(int index)
  {
    List result = new ArrayList();
    for(int i = 0; i < combo(index).getItemCount(); ++i)
    {
      result.add(combo(index).getItemAt(i));
    }
    return result;
  }

  /**
   * Waits for the file dialog with the given title, then sets and approves the file on the event
   * thread, where Swing components must be changed.
   */
  private void choose(String title, File file) throws Exception
  {
    CSVFileChooser chooser = TestSupport.find(TestSupport.dialog(title), CSVFileChooser.class).get(0);
    TestSupport.onEdt(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
  }

  /**
   * A set, because row order follows the model's current sort and not the order in which the
   * records were stored.
   */
  private HashSet visible()
  {
    return new HashSet(TestSupport.lines(model.getVisibleRecords()));
  }

  @Test
  public void theDialogShowsTheStoredRecordsAndSaveToDbStoresItsEdits() throws Exception
  {
    assertEquals(new HashSet(Arrays.asList("GLOBAL,OMS,timeout,30", "alice,OMS,timeout,45", "alice,RISK,limit,100",
                                           "bob,RISK,limit,9")), visible());
    // "[ALL]" leads both lists. The user list follows getAllUserIDs and the app list getAllAppIDs.
    assertEquals(Arrays.asList("[ALL]", "alice", "bob", "GLOBAL"), items(0));
    assertEquals(Arrays.asList("[ALL]", "OMS", "RISK"), items(1));

    // With only bob shown, row 0 is bob's single record, so setValueAt edits exactly that record.
    TestSupport.onEdt(() -> combo(0).setSelectedItem("bob"));
    assertEquals(new HashSet(Arrays.asList("bob,RISK,limit,9")), visible());
    TestSupport.onEdt(() -> model.setValueAt("10", 0, PropertiesTableModel.VALUE));
    TestSupport.press(window, "Save to DB");
    run.get(10, TimeUnit.SECONDS);
    assertEquals("10", stored("bob", "RISK", "limit"));
    assertEquals("45", stored("alice", "OMS", "timeout"));
    // Backup files are named so that their sorted order is their age. The newest one must hold
    // bob's value from before the edit, 9, so the save backs up the previous records.
    File dir = new File(TestSupport.WORKSPACE, "applicationproperties");
    String[] backups = dir.list();
    Arrays.sort(backups);
    assertTrue(Files.readAllLines(new File(dir, backups[backups.length - 1]).toPath()).contains("bob,RISK,limit,9"));
  }

  @Test
  public void loadCsvShowsTheMergedRecordsOnlyAfterAYesAndWriteCsvWritesTheVisibleRows() throws Exception
  {
    File in = tmp.newFile("in.csv");
    // Against the four seeded rows this file adds two records, replaces alice's OMS timeout and
    // deletes bob's RISK app, giving 4 + 2 − 1 = 5 rows.
    Files.write(in.toPath(), Arrays.asList("alice,FX,spread,0.5", "bob,OMS,timeout,60", "alice,OMS,timeout,50", "DEL bob,RISK"));
    HashSet before = visible();
    TestSupport.press(window, "Load CSV");
    choose("Load CSV", in);
    // A No leaves the visible rows exactly as they were before the load.
    assertTrue(TestSupport.answer("Confirm Changes", JOptionPane.NO_OPTION).contains("Add-Records: 2"));
    assertEquals(before, visible());

    // The listener flags any table model event fired off the event thread while the confirmed load
    // is applied.
    boolean[] offEdt = {false};
    model.addTableModelListener(e -> offEdt[0] |= !SwingUtilities.isEventDispatchThread());
    TestSupport.press(window, "Load CSV");
    choose("Load CSV", in);
    TestSupport.answer("Confirm Changes", JOptionPane.YES_OPTION);
    // The merge lands asynchronously, so the test polls up to 100 × 50 ms for the five expected
    // rows.
    for(int i = 0; i < 100 && model.getRowCount() != 5; ++i)
    {
      Thread.sleep(50);
    }
    assertEquals(new HashSet(Arrays.asList("GLOBAL,OMS,timeout,30", "alice,OMS,timeout,50", "alice,RISK,limit,100",
                                           "alice,FX,spread,0.5", "bob,OMS,timeout,60")), visible());
    assertEquals(Arrays.asList("[ALL]", "FX", "OMS", "RISK"), items(1));
    assertFalse("the model changed off the event thread", offEdt[0]);

    TestSupport.onEdt(() -> combo(0).setSelectedItem("alice"));
    TestSupport.press(window, "Write CSV");
    // The name is given without an extension, and the test expects the file written as out.csv,
    // holding only alice's visible rows.
    choose("Write CSV", new File(tmp.getRoot(), "out"));
    assertTrue(TestSupport.answer("Write CSV", JOptionPane.OK_OPTION).endsWith("completed."));
    assertEquals(visible(), new HashSet(Files.readAllLines(new File(tmp.getRoot(), "out.csv").toPath())));

    // the close prompt's No discards the changes
    TestSupport.press(window, "Cancel");
    // No at the close prompt discards every change made in this dialog, including the loaded CSV,
    // so the stored values stay 9 and 45.
    TestSupport.answer("Close Application Properties", JOptionPane.NO_OPTION);
    run.get(10, TimeUnit.SECONDS);
    assertEquals("9", stored("bob", "RISK", "limit"));
    assertEquals("45", stored("alice", "OMS", "timeout"));
  }

  @Test
  public void closingWithChangesAsksAndItsYesSavesWhileItsCancelStaysOpen() throws Exception
  {
    TestSupport.onEdt(() -> {
      combo(0).setSelectedItem("bob");
      model.deleteRecord(0);
    });
    TestSupport.press(window, "Cancel");
    TestSupport.answer("Close Application Properties", JOptionPane.CANCEL_OPTION);
    assertTrue(window.isVisible());
    // The close prompt is modal. A window event sent through invokeAndWait would block the test
    // thread until the prompt closed, yet only the test thread answers it, so the event is posted
    // with invokeLater.
    SwingUtilities.invokeLater(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
    TestSupport.answer("Close Application Properties", JOptionPane.YES_OPTION);
    run.get(10, TimeUnit.SECONDS);
    // The deleted row was bob's only record, so after Yes saves, bob has no stored map while
    // GLOBAL keeps its record.
    assertNull(stored("bob", "RISK", "limit"));
    assertEquals("30", stored("GLOBAL", "OMS", "timeout"));
  }
}
