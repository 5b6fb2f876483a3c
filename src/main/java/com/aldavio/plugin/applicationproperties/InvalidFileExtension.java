/*
 * Checked exception with only a message, thrown for names not ending in .csv.
 */
package com.aldavio.plugin.applicationproperties;

public class InvalidFileExtension extends Exception
{

  public InvalidFileExtension( String msg )
  {
    super( msg );
  }
}
