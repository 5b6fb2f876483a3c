// Stand-in for the host program's main window, which is not rebuilt here: a plain JFrame whose main
// shows it and opens the Application Properties plug-in, then again on each press of its button.
package com.indigo.neuron.gui;

import com.aldavio.plugin.applicationproperties.ApplicationPropertiesPlugin;
import com.indigo.utils.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

public class MainPTSFrame extends JFrame {

	private static MainPTSFrame instance;

	public static synchronized MainPTSFrame getInstance() {
		if (instance == null)
			instance = new MainPTSFrame();
		return instance;
	}

	public static void main(String[] args) {
		JButton open = new JButton("Application Properties");
		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new Thread() {
					public void run() {
						openApplicationProperties();
					}
				}.start();
			}
		});
		getInstance().getContentPane().add(open);
		getInstance().setDefaultCloseOperation(EXIT_ON_CLOSE);
		getInstance().setSize(300, 100);
		getInstance().setVisible(true);
		openApplicationProperties();
	}

	private static void openApplicationProperties() {
		try {
			ApplicationPropertiesPlugin.start();
		} catch (Exception e) {
			Log.error("MainPTSFrame", "openApplicationProperties", e);
		}
	}
}
