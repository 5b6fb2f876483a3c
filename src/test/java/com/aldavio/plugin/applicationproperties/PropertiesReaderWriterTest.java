/*
 * Exercises PropertiesReaderWriter: how readCsv parses and rejects files, how update merges the
 * parsed lines into a record list and counts what it did, a writeCsv round trip, and the pruning
 * done by backUpPropertyRecords. setUp resets the store with three users, the only userIDs that
 * readCsv accepts here.
 */
package com.aldavio.plugin.applicationproperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesReaderWriterTest
{
  private final PropertiesReaderWriter rw = PropertiesReaderWriter.getInstance();

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void setUp() throws Exception
  {
    TestSupport.reset("alice", "bob", "della");
  }

  /**
   * Writes the lines to a new temporary file and returns its path. The name sets the extension
   * that readCsv checks.
   */
  private String csv(String name, String... lines) throws Exception
  {
    File f = tmp.newFile(name);
    Files.write(f.toPath(), Arrays.asList(lines));
    return f.getPath();
  }

  @Test
  public void readCsvTakesRecordsAndDeleteCommandsAndSkipsCommentsAndBlankLines() throws Exception
  {
    // Expected: comment and blank lines are dropped, and fields are trimmed, so " alice " becomes
    // "alice". A value after the fourth comma keeps its comma but loses the leading space ("oms,
    // a=1" becomes "oms,a=1"). DEL lines with zero to three fields are kept as given.
    List records = rw.readCsv(csv("in.csv", "# comment", "", " alice , OMS , timeout , 45 ",
                                  "GLOBAL,OMS,host,oms, a=1", "della,OMS,timeout,5", "DEL bob,RISK,limit", "DEL bob,RISK", "DEL bob", "DEL"));
    assertEquals(Arrays.asList("alice,OMS,timeout,45", "GLOBAL,OMS,host,oms,a=1", "della,OMS,timeout,5", "DEL bob,RISK,limit",
                               "DEL bob,RISK", "DEL bob", "DEL"), TestSupport.lines(records));
  }

  @Test
  public void readCsvRefusesAnUnknownUserAShortLineAndAnotherExtension() throws Exception
  {
    // Each file fails on its second line. Comment and blank lines still count toward the line
    // number, as in the second and third files.
    String[][] files = {{"alice,OMS,timeout,45", "carol,OMS,timeout,45"}, {"# comment", "alice,OMS,timeout"},
                        {"", "DEL carol"}, {"alice,OMS,timeout,45", "alice,OMS,,45"}};
    String[] messages = {"line 2: invalid userID carol", "line 2: not enough fields", "line 2: invalid userID carol",
                         "line 2: missing key"};
    for(int i = 0; i < files.length; ++i)
    {
      try
      {
        rw.readCsv(csv(i + ".csv", files[i]));
        fail(messages[i]);
      }
      catch(InvalidFormatException e)
      {
        assertTrue(e.getMessage(), e.getMessage().startsWith(messages[i]));
      }
    }
    try
    {
      // Only a .csv name is accepted; the same content in a .txt file throws InvalidFileExtension.
      rw.readCsv(csv("in.txt", "alice,OMS,timeout,45"));
      fail();
    }
    catch(InvalidFileExtension expected)
    {
    }
  }

  @Test
  public void updateMergesInOrderAndCountsWhatItDid() throws Exception
  {
    List old = TestSupport.records("alice,OMS,timeout,45", "alice,RISK,limit,100", "bob,RISK,limit,9", "bob,RISK,mode,x",
                                   "bob,OMS,timeout,60");
    // Trace in order: timeout 45→50 is a replacement, limit 100 is unchanged and FX spread is an
    // insertion. "DEL bob,RISK" removes limit and mode, and "DEL alice,OMS,timeout" then removes
    // the row just replaced: 3 deletions from 2 statements. Kept rows hold their places and the
    // insertion is appended.
    PropertiesReaderWriter.UpdateStatus status = rw.update(old, rw.readCsv(csv("in.csv",
        "alice,OMS,timeout,50", "alice,RISK,limit,100", "alice,FX,spread,0.5", "DEL bob,RISK", "DEL alice,OMS,timeout")));
    assertEquals(2, status.getDeletionStatements());
    assertEquals(3, status.getDeletions());
    assertEquals(1, status.getInsertions());
    assertEquals(1, status.getReplacements());
    assertEquals(1, status.getUnchanged());
    assertEquals(Arrays.asList("alice,RISK,limit,100", "bob,OMS,timeout,60", "alice,FX,spread,0.5"), TestSupport.lines(old));

    // A bare DEL removes every remaining record, here three.
    status = rw.update(old, rw.readCsv(csv("all.csv", "DEL")));
    assertEquals(3, status.getDeletions());
    assertTrue(old.isEmpty());
  }

  @Test
  public void writeCsvIsReadBackByReadCsv() throws Exception
  {
    // A value holding a comma must survive the write and the read back unchanged.
    List records = TestSupport.records("alice,OMS,host,oms,a=1", "GLOBAL,RISK,limit,9");
    String file = new File(tmp.getRoot(), "out.csv").getPath();
    rw.writeCsv(file, records);
    assertEquals(TestSupport.lines(records), TestSupport.lines(rw.readCsv(file)));
  }

  @Test
  public void backUpKeepsTheNewestOfTheSetNumberOfFiles() throws Exception
  {
    // the tests set APP_PROPS_NO_OF_BACKUP_FILES to 3
    File dir = new File(TestSupport.WORKSPACE, "applicationproperties");
    // Starts from four files with timestamp names. One backup with a limit of 3 removes the two
    // oldest (…01 and …02), and the new file, named from the current time, sorts last.
    TestSupport.delete(dir);
    dir.mkdirs();
    for(int i = 1; i <= 4; ++i)
    {
      new File(dir, "2000010100000" + i + ".csv").createNewFile();
    }
    rw.backUpPropertyRecords(TestSupport.records("alice,OMS,timeout,45"));
    String[] files = dir.list();
    Arrays.sort(files);
    assertEquals(3, files.length);
    assertEquals("20000101000003.csv", files[0]);
    assertEquals("20000101000004.csv", files[1]);
    assertEquals(Arrays.asList("alice,OMS,timeout,45"), Files.readAllLines(new File(dir, files[2]).toPath()));
  }
}
