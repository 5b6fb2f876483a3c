package com.aldavio.plugin.applicationproperties;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;

/**
 * The properties dialog's window and table layout, stored by GUIStateManager through ConfigUtil.
 */
class GUIState implements Serializable
{
  private static final long serialVersionUID = 1L;

  Dimension windowSize;
  Point     windowLocation;
  String    sortByColumn;
  boolean   sortAscending;
  String[]  columnOrder;
  int[]     columnWidths;
}
