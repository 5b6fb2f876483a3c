/*
 * Checked exception with only a message, thrown when a CSV line breaks the record format.
 */
package com.aldavio.plugin.applicationproperties;

public class InvalidFormatException extends Exception
{

  public InvalidFormatException( String msg )
  {
    super( msg );
  }
}
