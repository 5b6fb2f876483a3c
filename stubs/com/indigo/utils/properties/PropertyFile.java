// Stand-in for the platform's settings file, which is not available here: settings are Java system
// properties, and the workspace folder is -Dworkspace=..., by default ~/workspace.
package com.indigo.utils.properties;

import java.io.File;

public class PropertyFile {

	private static final PropertyFile INSTANCE = new PropertyFile();

	public static PropertyFile getInstance() {
		return INSTANCE;
	}

	public int getInteger(String key, int defaultValue) {
		return Integer.getInteger(key, defaultValue);
	}

	public String getWorkspaceDir() {
		return System.getProperty("workspace", System.getProperty("user.home") + File.separator + "workspace");
	}
}
