// Stand-in for the platform's configuration store, which is not available here. Each object is
// serialized to <workspace>/config/<userID>/<type>/<name>; the user accounts are the lines of
// <workspace>/users.txt.
package com.indigo.utils.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigUtil implements IConfigUtil {

	public static class UserConfigBean {

		private final Object configObject;

		UserConfigBean(Object configObject) {
			this.configObject = configObject;
		}

		public Object getConfigObject() {
			return configObject;
		}
	}

	private File configDir() {
		return new File(PropertyFile.getInstance().getWorkspaceDir(), "config");
	}

	private File file(String userID, String type, String name) {
		return new File(new File(new File(configDir(), userID), type), name);
	}

	public synchronized void saveObject(String userID, String type, String name, Object object) throws Exception {
		File f = file(userID, type, name);
		f.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeObject((Serializable) object);
		}
	}

	public synchronized Object loadObject(String userID, String type, String name) throws Exception {
		File f = file(userID, type, name);
		if (!f.isFile())
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			return in.readObject();
		}
	}

	public synchronized void deleteObject(String userID, String type, String name) throws Exception {
		if (!file(userID, type, name).delete())
			throw new Exception("ConfigUtil Rethrow");
	}

	public synchronized List getNamesByType(String userID, String type) {
		String[] names = new File(new File(configDir(), userID), type).list();
		return names == null ? new ArrayList() : new ArrayList(Arrays.asList(names));
	}

	public synchronized Map<String, UserConfigBean> loadObjectsByTypeAndName(String type, String name) throws Exception {
		Map<String, UserConfigBean> result = new HashMap<String, UserConfigBean>();
		String[] userIDs = configDir().list();
		for (int i = 0; userIDs != null && i < userIDs.length; i++) {
			Object object = loadObject(userIDs[i], type, name);
			if (object != null)
				result.put(userIDs[i], new UserConfigBean(object));
		}
		return result;
	}

	public String[] getUserIDs() throws Exception {
		File users = new File(PropertyFile.getInstance().getWorkspaceDir(), "users.txt");
		List<String> result = new ArrayList<String>();
		if (users.isFile()) {
			for (String line : Files.readAllLines(users.toPath())) {
				if (line.trim().length() > 0)
					result.add(line.trim());
			}
		}
		return result.toArray(new String[0]);
	}
}
