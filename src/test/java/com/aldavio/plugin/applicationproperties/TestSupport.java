package com.aldavio.plugin.applicationproperties;

import com.indigo.utils.properties.PropertyFile;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helpers: a fresh configuration store in the test workspace, records written as CSV lines,
 * and the windows that the dialog opens.
 */
class TestSupport
{
  static final File WORKSPACE = new File(PropertyFile.getInstance().getWorkspaceDir());

  /** Empties the store, makes the given users the platform's accounts and drops the cache. */
  static void reset(String... users) throws Exception
  {
    delete(new File(WORKSPACE, "config"));
    WORKSPACE.mkdirs();
    Files.write(new File(WORKSPACE, "users.txt").toPath(), Arrays.asList(users));
    ApplicationProperties.getInstance().newClearCache();
  }

  static void delete(File f)
  {
    File[] children = f.listFiles();
    for(int i = 0; children != null && i < children.length; ++i)
    {
      delete(children[i]);
    }
    f.delete();
  }

  /** Each line "user,app,key,value" becomes a record; the value may hold commas. */
  static List records(String... lines)
  {
    List result = new ArrayList();
    for(int i = 0; i < lines.length; ++i)
    {
      result.add(lines[i].split(",", 4));
    }
    return result;
  }

  static List lines(List records)
  {
    List result = new ArrayList();
    for(int i = 0; i < records.size(); ++i)
    {
      result.add(String.join(",", (String[]) records.get(i)));
    }
    return result;
  }

  static void onEdt(Runnable r) throws Exception
  {
    SwingUtilities.invokeAndWait(r);
  }

  /** Waits for the visible dialog with the given title. */
  static JDialog dialog(String title) throws Exception
  {
    for(int i = 0; i < 200; ++i)
    {
      Window[] windows = Window.getWindows();
      for(int j = 0; j < windows.length; ++j)
      {
        if(windows[j].isVisible() && windows[j] instanceof JDialog && title.equals(((JDialog) windows[j]).getTitle()))
        {
          return (JDialog) windows[j];
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no dialog " + title);
  }

  /** Answers the option pane titled title with option, and returns its message. */
  static String answer(String title, int option) throws Exception
  {
    JOptionPane pane = find(dialog(title), JOptionPane.class).get(0);
    onEdt(() -> pane.setValue(Integer.valueOf(option)));
    // lets the code that showed the pane go on
    onEdt(() -> {});
    return String.valueOf(pane.getMessage());
  }

  /** Presses the button later on the event thread, since it may open a modal dialog. */
  static void press(Container c, String text)
  {
    List buttons = find(c, AbstractButton.class);
    for(int i = 0; i < buttons.size(); ++i)
    {
      AbstractButton b = (AbstractButton) buttons.get(i);
      if(text.equals(b.getText()))
      {
        SwingUtilities.invokeLater(() -> b.doClick());
        return;
      }
    }
    throw new AssertionError("no button " + text);
  }

  static <T> List<T> find(Component c, Class<T> type)
  {
    List<T> result = new ArrayList<T>();
    if(type.isInstance(c))
    {
      result.add(type.cast(c));
    }
    if(c instanceof Container)
    {
      Component[] children = ((Container) c).getComponents();
      for(int i = 0; i < children.length; ++i)
      {
        result.addAll(find(children[i], type));
      }
    }
    return result;
  }
}
