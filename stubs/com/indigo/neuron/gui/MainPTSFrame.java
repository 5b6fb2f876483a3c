// Stand-in for the host program's main window, which is not rebuilt here: a plain JFrame.
package com.indigo.neuron.gui;

import javax.swing.JFrame;

public class MainPTSFrame extends JFrame {

	private static MainPTSFrame instance;

	public static synchronized MainPTSFrame getInstance() {
		if (instance == null)
			instance = new MainPTSFrame();
		return instance;
	}
}
