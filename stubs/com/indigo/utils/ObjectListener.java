// Stand-in for the platform's listener of objects sent between nodes, which is not available here.
package com.indigo.utils;

public interface ObjectListener {

	void handleObject(Object object);
}
