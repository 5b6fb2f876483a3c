// Stand-in for the platform's image loader, which is not available here: icons come from the
// classpath.
package com.indigo.utils.gui;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ImageLoader {

	public static Icon loadAsIcon(String path) {
		return new ImageIcon(ImageLoader.class.getClassLoader().getResource(path));
	}
}
