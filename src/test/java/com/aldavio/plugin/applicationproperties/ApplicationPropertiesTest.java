/*
 * Checks ApplicationProperties against a store that setUp resets and then fills with five records
 * across GLOBAL and two users. The tests cover how getEffectiveData lays a user's values over
 * GLOBAL's and how the two flags of putData work. The second flag chooses between replacing every
 * stored record and merging into them; the third chooses whether the cached data is reloaded and a
 * "clearCache" message is sent.
 */
package com.aldavio.plugin.applicationproperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.indigo.basketserver.ClientSideProcessor;
import com.indigo.utils.ObjectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class ApplicationPropertiesTest
{
  private final ApplicationProperties ap = ApplicationProperties.getInstance();

  @Before
  public void setUp() throws Exception
  {
    TestSupport.reset("alice", "bob");
    // The host value "oms,a=1" keeps its comma because TestSupport.records splits each line into
    // at most four fields.
    ap.putData(TestSupport.records("GLOBAL,OMS,timeout,30", "GLOBAL,OMS,host,oms,a=1", "alice,OMS,timeout,45",
                                   "alice,RISK,limit,100", "bob,RISK,limit,9"), false, true);
  }

  private Properties props(String userID, String appID) throws Exception
  {
    return (Properties) ((Map) ap.getRawData().get(userID)).get(appID);
  }

  @Test
  public void effectiveDataTakesTheUsersValueOverGlobalAndGlobalForTheRest() throws Exception
  {
    Map alice = ap.getEffectiveData("alice");
    Properties oms = (Properties) alice.get("OMS");
    assertEquals("45", oms.getProperty("timeout"));
    assertEquals("oms,a=1", oms.getProperty("host"));
    assertEquals("100", ((Properties) alice.get("RISK")).getProperty("limit"));
    // bob has no OMS rows: GLOBAL's alone
    assertEquals("30", ((Properties) ap.getEffectiveData("bob").get("OMS")).getProperty("timeout"));
  }

  @Test
  public void putDataReplacingAllDropsTheUsersLeftOut() throws Exception
  {
    // With false as the second argument the given list replaces everything: users and apps left
    // out of it are dropped, so only alice's OMS timeout remains.
    ap.putData(TestSupport.records("alice,OMS,timeout,50"), false, true);
    assertNull(ap.getRawData().get("bob"));
    assertNull(ap.getRawData().get("GLOBAL"));
    assertNull(props("alice", "RISK"));
    assertEquals("50", props("alice", "OMS").getProperty("timeout"));
  }

  @Test
  public void incrementalPutDataKeepsTheOtherKeys() throws Exception
  {
    // With true, the records merge: retries is added, timeout is replaced, and every other stored
    // key stays.
    ap.putData(TestSupport.records("alice,OMS,retries,3", "alice,OMS,timeout,50"), true, true);
    assertEquals("3", props("alice", "OMS").getProperty("retries"));
    assertEquals("50", props("alice", "OMS").getProperty("timeout"));
    assertEquals("100", props("alice", "RISK").getProperty("limit"));
    assertEquals("9", props("bob", "RISK").getProperty("limit"));
  }

  @Test
  public void onlyPutDataWithPublishMakesGetRawDataReloadAndSendsClearCache() throws Exception
  {
    final List messages = new ArrayList();
    // Collects the "value" entry of each map passed to ClientSideProcessor, whose listeners
    // receive every processed object.
    ClientSideProcessor.getInstance().addObjectListener(new ObjectListener()
    {
      public void handleObject(Object object)
      {
        messages.add(((Map) object).get("value"));
      }
    });
    Map cached = ap.getRawData();
    // Without publish, getRawData still returns the same cached map object and no message is sent.
    ap.putData(TestSupport.records("bob,RISK,limit,10"), true, false);
    assertSame(cached, ap.getRawData());
    assertTrue(messages.isEmpty());

    // With publish, getRawData returns a freshly loaded map that holds 11, and a "clearCache"
    // value was sent.
    ap.putData(TestSupport.records("bob,RISK,limit,11"), true, true);
    assertNotSame(cached, ap.getRawData());
    assertEquals("11", props("bob", "RISK").getProperty("limit"));
    assertTrue(messages.contains("clearCache"));
  }
}
