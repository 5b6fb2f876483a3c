// Stand-in for the platform's combo box model, which is not available here. replaceAll swaps all
// items in one step and selects the first, so that the combo box fires one action with it.
package com.indigo.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class SimpleComboBoxModel extends AbstractListModel implements ComboBoxModel {

	private List items = new ArrayList();
	private Object selectedItem;

	public void replaceAll(List newItems) {
		items = new ArrayList(newItems);
		selectedItem = items.isEmpty() ? null : items.get(0);
		fireContentsChanged(this, -1, -1);
	}

	public void setSelectedItem(Object item) {
		selectedItem = item;
		fireContentsChanged(this, -1, -1);
	}

	public Object getSelectedItem() {
		return selectedItem;
	}

	public int getSize() {
		return items.size();
	}

	public Object getElementAt(int index) {
		return items.get(index);
	}
}
