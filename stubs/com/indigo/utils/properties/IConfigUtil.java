// Stand-in for the platform's configuration store interface, which is not available here.
package com.indigo.utils.properties;

import java.util.List;
import java.util.Map;

public interface IConfigUtil {

	void saveObject(String userID, String type, String name, Object object) throws Exception;

	Object loadObject(String userID, String type, String name) throws Exception;

	void deleteObject(String userID, String type, String name) throws Exception;

	List getNamesByType(String userID, String type) throws Exception;

	Map<String, ConfigUtil.UserConfigBean> loadObjectsByTypeAndName(String type, String name) throws Exception;

	String[] getUserIDs() throws Exception;
}
