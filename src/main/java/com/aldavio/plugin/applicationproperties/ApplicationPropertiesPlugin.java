package com.aldavio.plugin.applicationproperties;

import com.indigo.neuron.gui.MainPTSFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JDialog;

/**
 * The plug-in's start. The host calls start() off the event thread; it opens the Application
 * Properties dialog on the stored records, waits until the dialog is closed, then stores its layout
 * and, unless it was cancelled, its records.
 */
public class ApplicationPropertiesPlugin {

	public static void start() throws Exception {
		List records = new ArrayList(); // [String[]] userID, appID, key, value
		Map rawData = ApplicationProperties.getInstance().getRawData();
		Iterator users = rawData.keySet().iterator();
		while (users.hasNext()) {
			String userID = (String)users.next();
			Map apps = (Map)rawData.get(userID);
			Iterator i = apps.keySet().iterator();
			while (i.hasNext()) {
				String appID = (String)i.next();
				Properties props = (Properties)apps.get(appID);
				Enumeration e = props.propertyNames();
				while (e.hasMoreElements()) {
					String key = (String)e.nextElement();
					records.add(new String[] {userID, appID, key, props.getProperty(key)});
				}
			}
		}
		PropertiesTableModel model = new PropertiesTableModel(records);
		final TablePanel panel = new TablePanel(model);
		panel.setUserOptions(ApplicationProperties.getInstance().getAllUserIDs());
		panel.setAppOptions(model.getAllAppIDs(records));

		JDialog window = new JDialog(MainPTSFrame.getInstance(), Constants.APPLICATION_PROPERTIES);
		window.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				panel.performCloseOperation();
			}
		});
		window.getContentPane().add(panel);
		GUIStateManager.getInstance().applyStateTo(panel.getPropertiesTable(), window);
		window.setVisible(true);
		// TablePanel.closeWindow hides the window and then notifies the threads waiting on it.
		synchronized (window) {
			while (window.isVisible()) {
				window.wait();
			}
		}
		GUIStateManager.getInstance().saveStateOf(panel.getPropertiesTable(), window);
		window.dispose();
		if (!model.isCancelled()) {
			ApplicationProperties.getInstance().putData(model.getRecords(), false, true);
		}
	}
}
