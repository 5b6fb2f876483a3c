// Stand-in for the platform's configuration store factory, which is not available here.
package com.indigo.utils.properties;

public class ConfigUtilFactory {

	private static final IConfigUtil INSTANCE = new ConfigUtil();

	public static IConfigUtil getDefaultInstance() {
		return INSTANCE;
	}
}
