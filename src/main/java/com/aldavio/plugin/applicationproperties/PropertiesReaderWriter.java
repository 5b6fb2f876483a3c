package com.aldavio.plugin.applicationproperties;

import com.indigo.utils.Log;
import com.indigo.utils.properties.PropertyFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Singleton that reads, writes, merges and backs up property records. Each record is a String
 * array of user ID, app ID, key and value.
 */
public final class PropertiesReaderWriter
{
  private final String CLASS_NAME = PropertiesReaderWriter.class.getName();
  
  /**
   * Counts filled in by update(). deletionStatements counts DEL records applied, and deletions
   * counts the rows they removed.
   */
  public static class UpdateStatus
  {
    private int deletionStatements =    0;
    private int deletions =             0;
    private int insertions =            0;
    private int replacements =          0;
    private int unchanged =             0;
    
    public int getDeletionStatements()
    {
      return deletionStatements;
    }

    public int getDeletions()
    {
      return deletions;
    }

    public int getInsertions()
    {
      return insertions;
    }

    public int getReplacements()
    {
      return replacements;
    }

    public int getUnchanged()
    {
      return unchanged;
    }    
  }
  
  private static final String           IGNORE_LINE_CHAR =        "#";
  private static final String           DELETE_TOKEN =            "DEL";
  
  private static final PropertiesReaderWriter INSTANCE =                new PropertiesReaderWriter();
  /**
   * Taken from PropertyFile, with a default of 10.
   */
  private final int NO_OF_BACKUP_FILES     =  PropertyFile.getInstance().getInteger("APP_PROPS_NO_OF_BACKUP_FILES", 10);
  
  private FilenameFilter          fileFilter =                new CsvFileFilter();  
  private File backUpDirectory;
  
  private PropertiesReaderWriter()
  {
    createBackUpDirectory();
  }
  private void createBackUpDirectory()
  {
    // Backups go to the workspace's applicationproperties folder. Only a SecurityException is
    // logged here.
    String directoryName = PropertyFile.getInstance().getWorkspaceDir() + File.separator + "applicationproperties" + File.separator;
    backUpDirectory      = new File(directoryName);
    try
    {
      if(!backUpDirectory.exists())
      {
        backUpDirectory.mkdirs();
      }
    }
    catch(SecurityException se)
    {
     Log.error(CLASS_NAME, "createBackUpDirectory", se);
    }
  }
  public static PropertiesReaderWriter getInstance()
  {
    return INSTANCE;
  }  

   /**
   * Reads the specified file and returns a List of String array consisting of the property records in the file. 
   */
  public List readCsv( String fileName ) throws InvalidFormatException,
                                                IOException,
                                                SQLException,
                                                InvalidFileExtension   
                                                
  {
    
    // A null name returns null, not an empty list.
    if(fileName == null)
    {
      return null;
    }
    
      // The check is case-sensitive, so ".CSV" is rejected.
      if(!fileName.endsWith(".csv"))
      {
          throw new InvalidFileExtension("Please choose a csv File.");
      }
    trace(fileName, "readCsv ");  
    List result =                     new ArrayList();
    BufferedReader rdr =              null;
    Set validUserIDs;
    
    // get valid user ids
    try
    {
      // Any failure loading the user IDs is reported as SQLException.
      validUserIDs = new HashSet(ApplicationProperties.getInstance().getAllUserIDs());
    }
    catch( Exception e)
    {
      throw new SQLException("Unable to load user ID from Database");
    }

    try
    {
      rdr =      new BufferedReader( new FileReader( new File( fileName ) ) );
      // i is incremented before it is used, so messages carry 1-based line numbers.
      int i =    0;
      for (String line; ( line = rdr.readLine() ) != null; )
      {           
        trace( "line " + i + " " + line, "readCsv " );
        i ++;
        line =   line.trim();
        //ignore empty and comment lines 
        if (line.length() == 0 || line.startsWith(IGNORE_LINE_CHAR))
        {
          continue;
        }
        
        // this is to force exposure of trailing empty strings
        line =         line + " ";
		
		
        // split drops trailing empty strings. The added space keeps them: "u,a,k," becomes
        // ["u","a","k"," "], which then fails as a missing value instead of as too few fields.
        String[] tokens =  line.split( "," );
        int nTokens =      tokens.length;
        
        // A lone "DEL" clears everything. "DEL <user>[,app[,key]]" removes the records matching
        // that prefix, and the user must exist.
        String userID =    tokens[0].trim();
        
        //if true, it's a record for deletion.        
        if (isDeleteToken(userID))
        {
          //is the string 'DEL' only?
          if (isOnlyDeleteToken(userID))
          {
            //should contain only 1 field, which is the token 'DEL'
            if (nTokens == 1)
            {
              result.add( new String[] { userID } );
            }
            else
            {
              throw new InvalidFormatException( "line " + i + ": userID not found for deletion" );
            }
          }
          else
          {
            // The user ID is taken as the word after the first single space.
            String[] firstWords = userID.split(" ");
            String checkUserID = firstWords[1].trim();
            if (! validUserIDs.contains( checkUserID ))
            {
              throw new InvalidFormatException( "line " + i + ": invalid userID " + checkUserID );
            }
            else if (nTokens == 1)
            {
              // allow delete by user name only
              result.add( new String[] { userID } );
            }
			else if (nTokens == 2)
            {
              String appID =     tokens[1].trim();
              // allow delete by user name and app ID
              result.add( new String[] { userID, appID } );
            }
            else if (nTokens == 3)
            {
              String appID =     tokens[1].trim();
              String key =       tokens[2].trim();
              // allow delete by user name and app ID and key name
              result.add( new String[] { userID, appID, key } );
            }
            else
            {
				throw new InvalidFormatException( "line " + i + ": deletion must contain less than 3 tokens: " + toString(tokens) );
            }
          }
        }
        //otherwise, user id and app id and key and value must all be specified.
        else if (nTokens < 4)
        {
          throw new InvalidFormatException( "line " + i + ": not enough fields: " + toString(tokens) );
        }
        else
        {
          String appID =    tokens[1].trim();
          String key =      tokens[2].trim();

          StringBuffer buffer = new StringBuffer();
          
          if (!notNullOrEmpty(userID))
          {
            throw new InvalidFormatException( "line " + i + ": missing userID" );
          }
          if (!notNullOrEmpty(appID))
          {
            throw new InvalidFormatException( "line " + i + ": missing appID" );
          }
          if (!notNullOrEmpty(key))
          {
            throw new InvalidFormatException( "line " + i + ": missing key" );
          }

          if ( validUserIDs.contains(userID) == false )
          {

            // reject and report if userID does not exist            
            throw new InvalidFormatException( "line " + i + ": invalid userID " + userID );
          }
          
          //To value 
          for(int j=3;j<tokens.length;j++)
          {
            buffer.append(tokens[j].trim());
            if(j!= tokens.length-1)
            {
              buffer.append(",");
            }
          }  
         String value = buffer.toString();             
          if (!notNullOrEmpty(value))
          {
            throw new InvalidFormatException( "line " + i + ": missing value " + value );
          }

          result.add( new String[]{ userID
                                    , appID
                                    , key
                                    , value
            
          } );
        }
      }
    }
    finally
    {
      if ( rdr != null )
      {
        rdr.close();
      }
    }
    
    return result;
  }

  /**
   * Backs up the old property records.Keeps a maximum of NO_OF_BACKUP_FILES
   */
  public void backUpPropertyRecords (List records) throws IOException
  {
    // Nothing to back up, so no file is created.
    if(records == null || records.size() == 0)
    {
      return;
    }
    // Timestamp names sort lexically in time order, which deleteOldBackUpFiles relies on. Two
    // backups in the same second share a name.
    String fileName = backUpDirectory.getAbsolutePath() + File.separator + new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()) + ".csv";
    try
    {
      writeCsv(fileName,records);
    }
    catch (InvalidFormatException ife)
    {
      // This will not occur
    }
    catch (InvalidFileExtension ife)
    {
      // This will not occur
    }
    trace(fileName,"backUpPropertyRecords");
    //maintain n files.
    deleteOldBackUpFiles();
  }
  
   /**
   * Delete old back up files to maintain NO_OF_BACKUP_FILES number of back up files
   */
  
  private void deleteOldBackUpFiles()
  {
    String[] files = backUpDirectory.list(fileFilter);
    if(files == null || files.length == 0)
    {
      return;
    }
    // Oldest first. With 12 files and a limit of 10, the first 2 are deleted.
    Arrays.sort(files);
    if(files.length > NO_OF_BACKUP_FILES)
    {
      int filesToDelete = files.length - NO_OF_BACKUP_FILES;
      for(int i = 0; i < filesToDelete;++i)
      {
        File f = new File(backUpDirectory.getAbsolutePath() + File.separator + files[i]);
        if(f.delete())
        {
          trace("Deleting old back up record: " + f.getAbsolutePath(), "deleteOldBackUpFiles");
        }
        else
        {
          trace("Unable to delete file: " + f.getAbsolutePath(), "deleteOldBackUpFiles");
        }
      }
    }
  }
  
  
  /**
   * Writes userID, applicationID, properties names and property values for all the records that
   * are sent to the specified fileName
   */
  public void writeCsv(String fileName, List records) throws IOException,InvalidFormatException,InvalidFileExtension
  {
    // Returns before the file is opened, so an existing file is left unchanged.
    if(records == null || records.isEmpty())
    {
      trace("No records were found to write","writeCsv");
      return;
    }
    
	if(fileName == null)
	{
		return;
	}
    if(!fileName.endsWith(".csv"))
      {
          throw new InvalidFileExtension("Please choose a csv File.");
      }
      

    trace("Writing Records to File: " + fileName, "writeCsv");
    BufferedWriter writer = null;
    
    
    try
    {
      writer = new BufferedWriter(new FileWriter(new File(fileName)));

      Iterator i = records.iterator();
      while(i.hasNext())
      {
        // Every record needs four fields. Values are written unescaped, and readCsv rejoins the
        // commas they contain.
        String[] rec = (String[]) i.next();
        // Windows line endings
        writer.write(rec[0] + "," + rec[1] + "," + rec[2] + "," + rec[3] + "\r\n");
      }
      writer.close();   // a failed final flush reaches the caller; the close below is then a no-op
    }
    finally
    {
      if(writer != null){
        try
        {
          writer.close();
        }
        catch(IOException e)
        {
          Log.error(CLASS_NAME, "writeCsv", e);
        }
      }
    }
  }
  
   
  
  /**
   * Merges incoming property records into oldRecords. Returns a status update object.
   */
  public UpdateStatus update( List oldRecords, List newRecords )
  {
    UpdateStatus status =   new UpdateStatus();
    // Mutates oldRecords in place, applying records in list order, so a later DEL can remove an
    // earlier insertion. Records are matched on user, app ID and key.
    for (Iterator i = newRecords.iterator(); i.hasNext(); )
    {
      String[] newRecord =    (String[]) i.next();
      // if record is a deletion record
      if (isDeleteToken(newRecord[0]))
      {
        ++ status.deletionStatements;
        // delete accordingly
        status.deletions +=     deleteRecord( newRecord, oldRecords );
      }
      else
      {
        // search for existing record
        String[] key =            new String[] { newRecord[0], newRecord[1], newRecord[2] };
        String[] existingRecord = ApplicationPropertiesUtil.getPropertyRecord( oldRecords, key );
        if (existingRecord == null)
        {
          // insert new record
          oldRecords.add( newRecord );
          ++ status.insertions;
        }
        else
		  if( ApplicationPropertiesUtil.areSameRecords(existingRecord, newRecord) )
          {
            // if  both file and db have same record then no need to update
            ++status.unchanged;
           }
		   else
          {
            // replace old value and store
            existingRecord[3] =   newRecord[3];
            ++ status.replacements;
          }

      }//end else
    }//end for loop

    return status;
  }
  /**
   * Returns the index of the first record whose leading fields equal searchRecord, or -1.
   */
  private int searchRecord( List records, String[] searchRecord )
  {
    for ( int i = 0; i < records.size(); i ++ )
    {
      String[] record = (String[]) records.get( i );

      if ( match( searchRecord, record ) )
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Prefix comparison. prefix must not be longer than record.
   */
  private boolean match( String[] prefix, String[] record )
  {
    // prefix should be smaller or equal to full record
    for ( int i = 0; i < prefix.length; i ++ )
    {
      if ( ! prefix[i].equals( record[i] ) )
      {
        return false;
      }
    }
    return true;
  }

  private boolean isDeleteToken( String token )
  {
    // Case-insensitive test of the first word: "DEL" and "del bob" are deletions, "della" is a user.
    return token.split(" ")[0].equalsIgnoreCase(DELETE_TOKEN);
  }

  private boolean isOnlyDeleteToken( String token )
  {
    String[] words = token.split(" ");
    return ( ( words.length == 1 ) && ( words[0].equalsIgnoreCase(DELETE_TOKEN) ) );
  }

  /**
   * Deletes records with the given key in the list records.
   * Returns the number of records deleted.
   */
  private int deleteRecord( String[] delKey, List records )
  {
    trace(toString(delKey), "deleteRecord");
    
    
    int deletions = 0;
    //if only field is the token 'DEL', we delete everything
    if ((delKey.length == 1) && isOnlyDeleteToken(delKey[0]))
    {
      // clear everything
      deletions =     records.size();
      records.clear();
    }
    else
    {
      // the delete token and userID are separated by a white space.
      String[] firstWords = delKey[0].split(" ");
      // Replaces "DEL <user>" with the bare user ID in the caller's array so it can be matched as
      // a prefix.
      delKey[0] = firstWords[1];

      // remove all records matching the given prefix of deletion key
      for (Iterator i = records.iterator(); i.hasNext(); )
      {
        String[] record =   (String[]) i.next();

        if (match(delKey, record))
        {
          i.remove();
          ++ deletions;
        }
      }
    }

    return deletions;
  }

  /**
   * Joined with spaces for messages only, leaving a trailing space.
   */
  private String toString( String[] words )
  {
    StringBuffer buffer =   new StringBuffer();
    for (int i = 0; i < words.length; i ++)
    {
      buffer.append( words[i] + " " );
    }
    return buffer.toString();
  }

  private boolean notNullOrEmpty( String s )
  {
    return ( s != null && s.trim().length() > 0 );
  }
  public void trace( String msg, String methodName )
  {
    Log.notice( CLASS_NAME, "trace." + methodName, msg );
  }
}
