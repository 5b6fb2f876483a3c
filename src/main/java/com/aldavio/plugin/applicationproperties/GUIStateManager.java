/*
 * Saves and restores the properties dialog's table layout (column order, widths, sort) and its
 * window size and position for each user, through ConfigUtilFactory's loadObject and saveObject,
 * keyed by user ID, type and name. The single instance is built when the class initializes. Its
 * constructor loads the stored GUIState, or falls back to a default when none is stored or loading
 * throws. applyStateTo pushes the held state onto a JTable and a Window. saveStateOf captures a
 * fresh state from them, saves it, and only then replaces the held state.
 */
package com.aldavio.plugin.applicationproperties;

import com.indigo.neuron.gui.MainPTSFrame;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.utils.Log;
import com.indigo.utils.properties.ConfigUtilFactory;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GUIStateManager
{
	private static final String CLASS_NAME =        GUIStateManager.class.getName();
  /**
   * Read during class initialization, before INSTANCE is built, so the connection's user profile
   * must already exist when this class is first touched.
   */
  private static final String USER_ID =           ZConnection.getInstance().getUserProfile().getUserId();
  private static final String TYPE =              "APPLICATION";
  private static final String NAME =              "dialogstate";
  
  private static GUIStateManager INSTANCE =       new GUIStateManager();
  
  /**
   * The state that applyStateTo uses. applyWindowState may change its location.
   */
  private GUIState                state;
  
  private GUIStateManager()
  {
    try
    {
      state = (GUIState) ConfigUtilFactory.getDefaultInstance().loadObject(USER_ID, TYPE, NAME);
      if(state == null)
      {
        state = getDefaultState();
        Log.notice(CLASS_NAME, "GUIStateManager", "No state found in database. Defaulting to " + state);
      }
      else
      {
        Log.info(CLASS_NAME, "GUIStateManager", "Successfully Loaded state: " + state + " from database.");
      }
    }
    catch(Exception e)
    {
      // Any load failure, including a stored object that is not a GUIState (the cast fails), ends
      // with the default state rather than a failed constructor.
      state = getDefaultState();
      Log.error(CLASS_NAME, "GUIStateManager", "Failed to retreive state from database: " + e.getMessage()
                                               + ". Defaulting to " + state);
    }
  }
  
  private GUIState getDefaultState()
  {
    GUIState defState = new GUIState();
    defState.windowSize =         new Dimension(500, 500);
    defState.windowLocation =     getLocationRelativeToCenter(defState.windowSize);
    defState.sortByColumn =       PropertiesTableModel.COLUMNS[0];
    defState.sortAscending =      true;
    // This shares the PropertiesTableModel.COLUMNS array itself, so it must not be modified in
    // place.
    defState.columnOrder =        PropertiesTableModel.COLUMNS;
    // applyTableState reads columnWidths[i] for every index of columnOrder, so this array must be
    // at least as long as COLUMNS.
    defState.columnWidths =       new int[]{110, 110, 110, 110};//width of each column
    return defState;
  }
  
  public static GUIStateManager getInstance()
  {
    return INSTANCE;
  }  

  
  public void applyStateTo(JTable table, Window parent) throws Exception
  {
    Log.debug(CLASS_NAME, "applyStateTo", "Applying state: " + state);
    applyTableState(table);
    applyWindowState(parent);
  }
  
  /**
   * Null arguments throw before anything is saved. If saveObject throws, the held state stays
   * unchanged.
   */
  public void saveStateOf(JTable table, Window parent) throws Exception
  {
    GUIState newState = new GUIState();
    saveTableStateTo(newState, table);
    saveWindowStateTo(newState, parent);
    ConfigUtilFactory.getDefaultInstance().saveObject(USER_ID, TYPE, NAME, newState);
    this.state = newState;
    Log.debug(CLASS_NAME, "saveStateOf", "Saved state: " + newState + " to database.");
  }
    
  
  private void applyTableState(JTable table)
  {
    assertNotNull(table, "Table");
    TableColumnModel columnModel = table.getColumnModel();
    // Columns at positions below i are already in place, so the wanted column sits at i or to its
    // right. For example, stored [C,A,B] over current [A,B,C]: C moves from 2 to 0, giving
    // [C,A,B], and A and B then need no move.
    for(int i = 0; i < state.columnOrder.length; ++i)
    {
      // DefaultTableColumnModel.getColumnIndex throws IllegalArgumentException when no column has
      // this identifier.
      int presentIndex = columnModel.getColumnIndex(state.columnOrder[i]);
      TableColumn column = columnModel.getColumn(presentIndex);
      column.setPreferredWidth(state.columnWidths[i]);
      if(presentIndex != i)
      {
        columnModel.moveColumn(presentIndex, i);
      }
    }
    applyTableModelState(table);
  }
  
  private void saveTableStateTo(GUIState state, JTable table)
  {
    assertNotNull(table, "Table");
    int noOfCols = table.getColumnCount(); 
    state.columnOrder = new String[noOfCols];
    state.columnWidths = new int[noOfCols];
    for(int i = 0; i < noOfCols; ++i)
    {
      TableColumn column = table.getColumnModel().getColumn(i);
      state.columnOrder[i] = (String) column.getIdentifier();
      // Stores the actual width, while applyTableState restores it as the preferred width.
      state.columnWidths[i] = column.getWidth();
    }
    saveTableModelStateTo(state, table);
  }
  
  private void applyTableModelState(JTable table)
  {
    if(table.getModel() instanceof PropertiesTableModel)
    {
      PropertiesTableModel model = (PropertiesTableModel) table.getModel();    
      // The sort column is stored by its model column name and looked up here as a column
      // identifier. Its model index is used because the view order may differ.
      TableColumn col = table.getColumn(state.sortByColumn);
      if(col != null)
      {
        model.sortBy(col.getModelIndex(), state.sortAscending);
      }
    }
  }
  
  
  private void saveTableModelStateTo(GUIState state, JTable table)
  {
    if(table.getModel() instanceof PropertiesTableModel)
    {
      PropertiesTableModel model = (PropertiesTableModel) table.getModel();
      // If the model is not a PropertiesTableModel, sortByColumn stays null in the new state.
      state.sortByColumn = model.getColumnName(model.getSortedColumnIndex());
      state.sortAscending = model.isSortAscending();
    }
  }
  
  
  private void applyWindowState(Window parent)
  {
    assertNotNull(parent, "Window");
    // Only the stored top-left corner is tested, so a window that is partly off-screen keeps its
    // location.
    if(!isPointVisibleOnScreen(state.windowLocation))
    {
      Point p = getLocationRelativeToCenter(state.windowSize);
      String msg = "Stored location: " + state.windowLocation + " is not visible on current screen. " +
                   "Using location: " + p + " for window.";
      Log.notice(CLASS_NAME, "applyWindowState", msg);
      // Overwrites the held state, so the next saveStateOf or applyStateTo uses the new location.
      state.windowLocation = p;
    }
    parent.setSize(state.windowSize);
    parent.setLocation(state.windowLocation);
  }
  
  private void saveWindowStateTo(GUIState state, Window parent)
  {
    assertNotNull(parent, "Window");
    state.windowSize =      parent.getSize();
    state.windowLocation =  parent.getLocation();
  }
  
  
  private void assertNotNull(Object comp, String compName)
  {
    if(comp == null)
    {
      throw new IllegalArgumentException(compName + " is null.");
    }
  }
  
  private boolean isPointVisibleOnScreen(Point p)
  {
    GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
    for(int i = 0; i < devices.length; ++i)
    {
      Rectangle bounds = devices[i].getDefaultConfiguration().getBounds();
      if(bounds.contains(p))
      {
        return true;
      }
    }
    return false;
  }
  
  
  /**
   * Uses the bounds of the screen that the main frame is on. For bounds (0,0,1920,1080) and a size
   * of 500x500, x = (1920-500)/2 = 710 and y = (1080-500)/3 = 193, so the window sits centered
   * horizontally and a third of the way down.
   */
  private Point getLocationRelativeToCenter(Dimension compSize)
  {
    Rectangle bounds = MainPTSFrame.getInstance().getGraphicsConfiguration().getBounds();

    int x = bounds.x + (bounds.width - compSize.width) / 2;
    int y = bounds.y + (bounds.height - compSize.height) / 3;    
    return new Point(x, y);
  }  
}
