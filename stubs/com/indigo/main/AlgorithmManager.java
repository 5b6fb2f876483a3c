// Stand-in for the platform's node manager, which is not available here. This node is the only one,
// so a shared object goes to this node's ClientSideProcessor; custom events are logged.
package com.indigo.main;

import com.indigo.basketserver.ClientSideProcessor;
import com.indigo.utils.Log;

import java.util.Arrays;

public class AlgorithmManager {

	public static void sendSharedObject(Object object) {
		ClientSideProcessor.getInstance().processObject(object);
	}

	public static void fireCustomEvent(String name, Object[] args) {
		Log.info("AlgorithmManager", "fireCustomEvent", name + " " + Arrays.toString(args));
	}
}
