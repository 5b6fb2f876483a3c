package com.aldavio.plugin.applicationproperties;

import com.indigo.basketserver.ClientSideProcessor;
import com.indigo.main.AlgorithmManager;
import com.indigo.utils.Log;
import com.indigo.utils.ObjectListener;
import com.indigo.utils.properties.ConfigUtil;
import com.indigo.utils.properties.ConfigUtilFactory;
import com.indigo.utils.properties.IConfigUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Singleton cache of application properties for every sub ID. Data is persisted through ConfigUtil
 * under type and name "APPLICATION".
 */
public class ApplicationProperties {
	
	/**
	 * Used as both source and target of the clear-cache messages. The listener acts only on maps
	 * where both equal this string, so every node must use the same value.
	 */
	final String className = "ApplicationProperties";
	
	static final String TYPE = "APPLICATION";
	static final String NAME = "APPLICATION";
	
	private Map rawData; // map: key=subID value=Map(key=appID value=Properties(base properties))
	private Map effectiveData = new HashMap(); // key=subID value=Map(key=appID value=Properties(user properties falling back to the GLOBAL properties))
	
	private static ApplicationProperties singleton;
	
	/**
	 * Stored keys are composite, for example "OMS,timeout", which getSeparatedPropertyLists splits
	 * back into appID "OMS" and key "timeout". A comma has no special meaning to String.split.
	 */
	final String KEY_SEPARATOR = ",";
	
	private ApplicationProperties()	{
		// Reacts to the "publishClearCache" broadcast sent by publishClearCache. It resets the raw
		// tree first and then forwards a "clearCache" message.
		ClientSideProcessor.getInstance().addObjectListener(new ObjectListener() {
			public void handleObject(Object object) {
				if (object instanceof Map) {
					try {
	        			Map map = (Map)object;
	        			Object source = map.get("source");
	        			Object target = map.get("target");
	        			Object command = map.get("value");
	        			// All three fields must match; any other map, including the forwarded
	        			// "clearCache" one, is ignored here.
	        			if (className.equals(source) && className.equals(target) && "publishClearCache".equals(command))	{
	        				trace("object received");
	        				newClearCache();
	        				Map m = new HashMap();
	        				m.put("source", className);
	        				m.put("target", className);
	        				m.put("value", "clearCache");
	        				ClientSideProcessor.getInstance().processObject(m);
	        			}
					}
	                catch (Throwable e) {
	                	Log.error("ApplicationProperties","ApplicationProperties.ObjectListener.handleObject()",e);
	                }
				}
			}
		});

	}
	
	/**
	 * The class lock makes creation happen once, so the listener is also registered only once.
	 */
	public synchronized static ApplicationProperties getInstance() {
		if (singleton == null)	{
			singleton = new ApplicationProperties();
		}
		return singleton;
	}
	
	/**
	 * rawData（原始数据）的格式
	 * map: key=subID value=Map(key=appID value=Properties(base properties))
	 * map <userId,map2>
	 * map2<appId,Properties>
	 * properties key = applicationName,paramKey value = value 
	 * 
	 */
	public synchronized Map getRawData() throws Exception {
		// Loaded on the first call and again after newClearCache resets the field. Both use the
		// instance lock.
		if (rawData == null)	{
			rawData = loadRawData();
		}
		return rawData;
	}
	
	/**
	 * 根据userId 来实现读取真正的引用参数.
	 *  effectiveData（实际数据）的格式是:userId->AppId->Properties(key appName,key value value)
	 */
	public Map getEffectiveData(String userID) throws Exception	{
		trace("getEffectiveData " + userID);
		if (effectiveData.get(userID) != null)	{
			trace("found effective data");
			return (Map)effectiveData.get(userID);
		}
		trace("recomputing effective data");
		Map result = new HashMap();
		Map rawDataGlobal = (Map)getRawData().get("GLOBAL");
		Map rawDataUser = (Map)getRawData().get(userID);
		if ((rawDataUser==null) && (rawDataGlobal==null)) {	
			trace("no effective data");
			return null;
		}
		if (rawDataUser == null) 
			return rawDataGlobal;
		else if (rawDataGlobal == null) 
			return rawDataUser;
		// get the applicationIDs
		Set appIDs = new HashSet();
		if (rawDataUser != null)
			appIDs.addAll(rawDataUser.keySet());
		if (rawDataGlobal != null)
			appIDs.addAll(rawDataGlobal.keySet());
		Iterator i = appIDs.iterator();
		while (i.hasNext()) {
			String appID = (String)i.next();
			Properties globalProps = (Properties)rawDataGlobal.get(appID);
			Properties userIDprops = (Properties)rawDataUser.get(appID);
			// Example: GLOBAL app A {x=1, y=2} and user app A {y=5} give getProperty("y")="5" and
			// getProperty("x")="1".
			result.put(appID, combineProperties(userIDprops,globalProps));
		}
		return result;
	}
	
    /**
     * Update the underlying data store with the new records, replacing the existing data.
     * @param records
     */
    public void putData(List records) throws Exception {
        // Non-incremental: stored data of every user absent from records is deleted.
        putData(records, false, false);
    }

    /**
     * Update the underlying data store with the new records and optionally tell all nodes to clear their cache.
     * @param records
     * @param incremental
     * @param publish
     */
    public void putData(List records, boolean incremental, boolean publish) throws Exception {
        // The save runs first; if it throws, no clear-cache broadcast is sent.
        putData(records, incremental);
        if (publish)
            publishClearCache();
    }
	
    /**
     * Update the underlying data store with the new records. If incremental is true, the records are merged
     * into the existing data; otherwise users not present in the records have their data deleted.
     * @param records
     * @param incremental
     */
	public void putData(List records, boolean incremental) throws Exception {
		trace("putData " + records.size());
		// convert the flattened list into the hierarchical map
		Map data = new HashMap(); // key=userID, value=Properties (key=appID,key keyValue = value)
		Iterator i = records.iterator();
		while (i.hasNext()) {
			String[] record = (String[])i.next(); // [0]userID [1]appID [2]key [3]value
			String userID = record[0];
			String appID = record[1].trim();
			String key = record[2].trim();
			String value = record[3].trim();
			trace("record " + userID + " " + appID  + " " + key + " " + value);
	        Properties userProps = (Properties)data.get(userID);
	        if (userProps == null) {
	        	userProps = new Properties();
	        	data.put(userID,userProps);
	        }
	        // Example: {"u1", " OMS ", "timeout", " 30 "} stores "OMS,timeout"="30" for u1.
	        userProps.put(appID + KEY_SEPARATOR + key, value);
		}
		putData(data, incremental);
	}
	
	/**
	 * Save the properties of each user through ConfigUtil.
	 */
	void putData(Map data, boolean incremental) throws Exception {
		Map currData = getRawData(); // map: key=subID value=Map(key=appID value=Properties(base properties))
		IConfigUtil configUtil = ConfigUtilFactory.getDefaultInstance();
		//replace the individual elements
		Iterator i = data.keySet().iterator();
		while (i.hasNext()){
			String userID = (String)i.next();
			Properties newProps = (Properties)data.get(userID);
			// The existing tree is flattened back to composite keys and the new entries are laid
			// over it. Keys not in the new records survive. Otherwise the new Properties replace
			// the stored object.
			if (incremental && currData.containsKey(userID)){
				Properties currProps = flattenProperties((Map)currData.get(userID));
				currProps.putAll(newProps);
				configUtil.saveObject(userID, TYPE, NAME, currProps);
			} 
			else {
				configUtil.saveObject(userID, TYPE, NAME, newProps);
			}
		}
		if (incremental) return;
		//delete anu individual entries that are not present in the spreadsheet
		i = getAllUserIDs().iterator();
		while (i.hasNext()) {
			String user = (String)i.next();
			if (!data.keySet().contains(user)){
				List names = configUtil.getNamesByType(user, TYPE);
				// Only users that actually hold an APPLICATION object are deleted.
				if ((names != null)&&(names.contains(NAME))){
					trace("deleting application properties for " + user);
		        	try {
		        		configUtil.deleteObject(user, TYPE, NAME);
		        	} catch (Exception e) {
		        	    // A failed delete never stops the loop. The not-found case is only traced;
		        	    // anything else is logged.
		        	    if (isConfigUtilRethrow(e))
		        	        trace("no record found"); // delete of a non-existant record will cause ConfigUtil to rethrow, but this is not an error here
		        	    else {
                            Log.error("ApplicationProperties","uploadProperties",e);
                            e.printStackTrace();
		        	    }
		        	}
				} //if (names.contains(NAME))
			} // if (!data.keySet().contains(user))
		} //while
	}
	
    /**
     * Trimmed, case-insensitive match on the message. A null message gives false.
     */
    boolean isConfigUtilRethrow(Exception e) {
    	String msg = e.getMessage();
    	return msg!=null ? msg.trim().equalsIgnoreCase("ConfigUtil Rethrow") : false;
	}
	
    /**
     * Flatten the Maps of Properties for a single user into a single set of Properties.
     * @param propMap
     * @return
     */
    Properties flattenProperties(Map propMap)	{
    	Properties result = new Properties();
    	Iterator i = propMap.keySet().iterator();
    	while (i.hasNext()) {
    		String appID = (String)i.next();
    		Properties props = (Properties)propMap.get(appID);
    		Enumeration e = props.propertyNames();
    		while (e.hasMoreElements()) {
    			String key = (String)e.nextElement();
    			String value = props.getProperty(key);
    			result.setProperty(appID + KEY_SEPARATOR + key, value);
    		}
    	}
    	return result;
    }
	
    /**
     * Send a shared object to all nodes telling them to clear their cache
     * @throws Exception
     */
	void publishClearCache() throws Exception {
		Map map = new HashMap();
		map.put("source", className);
		map.put("target", className);
		map.put("value", "publishClearCache");
        try {
            AlgorithmManager.sendSharedObject(map);
        } catch (Throwable t) {
        	throw new Exception(t.getMessage());
        }
	}
	
	/**
	 * Does nothing; see newClearCache.
	 * */
	public void clearCache() {
	}
	
	/**
	 * Clear the raw data tree.
	 * This will insure the tree is refreshed from persisted data.
	 * */
	public void newClearCache() {
		trace("clearCache"); 
		synchronized(this){
			rawData = null;
		}
		// Fired after the reset, so a handler that calls getRawData loads fresh data.
		AlgorithmManager.fireCustomEvent("applicationPropertiesCacheCleared", new Object[0]);
	}

    /**
     * get the complete set of application properties for each sub ID
     * @return Map key=subID, value=Map(key=appID value=Properties)
     * @throws Exception
     */
    protected  Map loadRawData() throws Exception {
        Map result = new HashMap();

        Map<String, ConfigUtil.UserConfigBean> allUsersProperties = null;

        try {
            allUsersProperties = ConfigUtilFactory.getDefaultInstance().loadObjectsByTypeAndName(TYPE, NAME);
        }catch (Exception e) {

            Log.error(getClass().getName(), "loadRawData", "Failed loading data, falling back to the existing implementation", e);
            // fall back to loading the properties of each user separately
            Iterator i = getAllUserIDs().iterator();
            while (i.hasNext()) {
                String userID = (String)i.next();
                Properties properties = getApplicationProperties(userID);
                if (properties != null) {
                    result.put(userID, getSeparatedPropertyLists(properties));
                }
            }
            return result;
        }

        for (Map.Entry<String,ConfigUtil.UserConfigBean> entry : allUsersProperties.entrySet()) {
            try {
                Properties userProps = (Properties) entry.getValue().getConfigObject();
                if (userProps != null) {
                    result.put(entry.getKey(), getSeparatedPropertyLists(userProps));
                }
            } catch (Exception ex) {
                Log.error(getClass().getName(), "loadRawData", ex.getMessage(), ex);
            }

        }
        
        return result;
    }

	/**
	 * Get a list of all the user IDs currently in configUtil
	 * Also includes a special "GLOBAL" user
	 * @return List of user IDs
	 */
	public List getAllUserIDs() throws Exception {
		List result = new ArrayList();
        String[] configUsers = ConfigUtilFactory.getDefaultInstance().getUserIDs();
        for(int i=0; i<configUsers.length; i++) {
            result.add(configUsers[i]); 
        }
        //put the GLOBAL user at the end
		result.add("GLOBAL");
		return result;
	}
	
	/**
	 * Combine application properties from different sources.
	 * The properties parameter has precedence over the defaults parameter.
	 * properties and defaults can be null.
	 * @return a combined set of properties or null if properties and defaults are both null
	 */
	Properties combineProperties(Properties properties, Properties defaults)	{
		if (properties == null)
			return defaults;
		else if (defaults == null)
			return properties;
		// combined 应该是嵌套后的 properties
		Properties result = new Properties(defaults); // defaults properties are used only if the property key is not found in properties
		Enumeration e = properties.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			String value = properties.getProperty(key);
			result.setProperty(key,value);
        }
		return result;
	}
	
	/**
	 * Name the keys in properties using composite key appID,key
	 * then separate each element in properties into a hierarchical tree key=appID value=Properties
	 */
	Map getSeparatedPropertyLists(Properties properties) {
		Map result = new HashMap(); // key=appID value=Properties
		Enumeration e = properties.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			String value = properties.getProperty(key);
			String words[] = key.split(KEY_SEPARATOR, 2); // only the first comma ends the appID
			String appID = words[0].trim();
			String propKey = words[1].trim();
			
			Properties appProps = (Properties)result.get(appID);
			if (appProps == null) {
				appProps = new Properties();
				result.put(appID, appProps);
			}
			appProps.setProperty(propKey, value);
        }
		return result;
	}
	
	void trace(String msg) {
		Log.debug("ApplicationProperties","trace",msg);
	}



    /**
     * **********Helper Methods using the Old Implementation**********
     */

    /**
     * get the complete set of application properties for each sub ID
     * @return Map key=subID, value=Map(key=appID value=Properties)
     * @throws Exception
     */
    @Deprecated
    public synchronized Map getRawDataOld() throws Exception {
        trace ("Entered getRawDataOld");

        long startTime, endTime, timeTaken = 0;
        if (rawData == null)	{
            startTime = System.nanoTime();
            rawData = loadRawDataOld();
            endTime = System.nanoTime();
            timeTaken = endTime - startTime;

            // Elapsed time is in nanoseconds.
            trace ("Time taken to load application properties data (old way): " + timeTaken);
        }

        return rawData;
    }

    @Deprecated
    private Map loadRawDataOld() throws Exception {

        Map result = new HashMap();
        Iterator i = getAllUserIDs().iterator();
        while (i.hasNext()) {
            String userID = (String)i.next();
            Properties properties = getApplicationProperties(userID);
            if (properties != null) {
                result.put(userID, getSeparatedPropertyLists(properties));
            }
        }
        return result;
    }

    /**
     * load the stored Properties for a particular sub ID. if none are found, null is returned
     */
    @Deprecated
    protected Properties getApplicationProperties(String subID) throws Exception {
        Properties result = null;
        IConfigUtil configUtil = ConfigUtilFactory.getDefaultInstance();
        List names = configUtil.getNamesByType(subID,TYPE);
        if ((names != null)&&(names.contains(NAME)))
            result = (Properties)configUtil.loadObject(subID, TYPE, NAME);
        return result;
    }
	
}
