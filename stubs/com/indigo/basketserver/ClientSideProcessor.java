// Stand-in for the platform's receiver of objects sent between nodes, which is not available here:
// processObject hands the object to every listener.
package com.indigo.basketserver;

import com.indigo.utils.ObjectListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClientSideProcessor {

	private static final ClientSideProcessor INSTANCE = new ClientSideProcessor();

	private final List<ObjectListener> listeners = new CopyOnWriteArrayList<ObjectListener>();

	public static ClientSideProcessor getInstance() {
		return INSTANCE;
	}

	public void addObjectListener(ObjectListener listener) {
		listeners.add(listener);
	}

	public void processObject(Object object) {
		for (ObjectListener listener : listeners) {
			listener.handleObject(object);
		}
	}
}
