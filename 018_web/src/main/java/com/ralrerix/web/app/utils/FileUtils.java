/*
 * Reads, writes and sanitises files for the web app, using FileUtil to open every stream, writer
 * and File it touches. The text readers read line by line and join the lines with a space or a
 * chosen delimiter. The BOM-aware reader first looks at up to four bytes through a pushback stream
 * to pick the charset, then hands the remaining bytes to the same joining loop. Text writes run
 * under one lock on the FileUtils class. Object lists are written with Java serialization, and two
 * cleaners rewrite path and file names. All members are static, so no state is shared between
 * calls.
 */
package com.ralrerix.web.app.utils;

import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Arrays;

public class FileUtils implements Serializable
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.FileUtils";

    private final static long serialVersionUID = 1L;

    // Set of control characters that should never be allowed in a document title.
    static final int[] controlChars = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31};
    
    /**
     * Method FileUtils.getTextFileContents multiLine false causes all line breaks to be replaced
     * with spaces
     */
    public static String getTextFileContents(String fileName, boolean multiLine) throws WebAppException
    {
        // Passes a null encoding, so the platform default charset is used, and a null delimiter,
        // so multi-line reads join with "\n".
        return getTextFileContents(fileName, multiLine, null, null);
    }
    
    /**
     * Method FileUtils.getTextFileContents multiLine false causes all line breaks to be replaced
     * with spaces
     */
    public static String getTextFileContents(String fileName, boolean multiLine, final String encoding) throws WebAppException
    {
       return getTextFileContents(fileName, multiLine, encoding, null);
    }

    /**
     * Method FileUtils.getTextFileContents multiLine false causes all line breaks to be replaced with
     * spaces
     */
    public static String getTextFileContents(String fileName, boolean multiLine, final String encoding, String multiLineDelimiter) throws WebAppException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getTextFileContents", new Object[] { fileName, String.valueOf(multiLine) });
        }

        BufferedReader bufferedReader = null;
        FileInputStream fileInputStream = null;
        // Separator placed between consecutive lines, which is one space unless multiLine is true.
        String nextLine = " ";
        InputStreamReader fileReader = null;
        
        // multiLineDelimiter is only consulted in multi-line mode and falls back to "\n" when
        // null.
        if (multiLine)
        {
            if (multiLineDelimiter == null)
            {
                multiLineDelimiter = "\n";
            }
            nextLine = multiLineDelimiter;
        }
        
        try
        {
            fileInputStream = FileUtil.newFileInputStream(fileName);
            // A null or empty encoding means the platform default charset.
            if(encoding != null && encoding.length()>0)
            {
                try
                {
                    fileReader = new InputStreamReader(fileInputStream, encoding);
                }
                catch (UnsupportedEncodingException e)
                { 
                    // An unknown charset name does not fail the call; the default charset is used
                    // instead.
                    fileReader = new InputStreamReader(fileInputStream);
                }
            }
            else
               fileReader = new InputStreamReader(fileInputStream);
            
            bufferedReader = new BufferedReader(fileReader);
            StringBuffer fileContents = new StringBuffer(100);

            // The separator is added only when another line follows, so a trailing line break is
            // dropped. For example, "a\r\nb\n" gives "a b" when multiLine is false and "a\nb" with
            // the default delimiter.
            String fileLine = bufferedReader.readLine();
            while (fileLine != null)
            {
                fileContents.append(fileLine);
                fileLine = bufferedReader.readLine();
                if (fileLine != null)
                {
                    fileContents.append(nextLine);
                }
            }

            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASS_NAME, "getTextFileContents", fileContents.toString());
            }
            return fileContents.toString();
        }
        catch (FileNotFoundException e)
        {
            // Only this message carries the file name; other I/O and access errors are rewrapped
            // with the exception text.
            throw new WebAppException("Error in FileUtils.getTextFileContents(fileName): File " + fileName + " not found");
        }
        catch (IOException | MSTRAccessDeniedException e)
        { 
            throw new WebAppException("Error in FileUtils.getTextFileContents(fileName) Input/Output exception: " + e);
        }
        finally
        {
            try
            {
                // Closing the BufferedReader also closes the InputStreamReader and the
                // FileInputStream beneath it, so the second close has nothing left to do.
                if (bufferedReader != null)
                {
                    bufferedReader.close();
                }
            
                if(fileInputStream != null)
                {
                    fileInputStream.close();
                }  
            }
            catch (IOException e)
            {
                Log.logger.logp(Level.INFO, CLASS_NAME, "getTextFileContents", "File does not exist.", e);
            }
        }
    }

    /**
     * Method FileUtils.getTextFileContentsWithoutBom If the file starts with a BOM (UTF-32, UTF-8,
     * UTF-16), the BOM is excluded when returning the file contents. multiLine false causes all
     * line breaks to be replaced with spaces
     */
    public static String getTextFileContentsWithoutBom(String fileName, boolean multiLine) throws WebAppException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getTextFileContentsWithoutBom", new Object[] { fileName, String.valueOf(multiLine) });
        }

        // Four bytes is the longest BOM handled, which is the UTF-32 one.
        final int MAX_BOM_LENGTH = 4;
        BufferedReader bufferedReader = null;
        FileInputStream fileInputStream = null;
        String nextLine = " ";
        int bytesRead = MAX_BOM_LENGTH;
        int bytesToPush = 0;

        byte[] bom = new byte[MAX_BOM_LENGTH];
        PushbackInputStream pushBackStream = null;
        InputStreamReader fileReader = null;
        
        if (multiLine)
        {
            nextLine = "\n";
        }
        
        try
        {
            fileInputStream = FileUtil.newFileInputStream(fileName);
            pushBackStream = new PushbackInputStream(fileInputStream, MAX_BOM_LENGTH);

            try
            {
                // On an empty file read returns -1 and bom keeps its zero bytes, so no BOM
                // matches.
                bytesRead = pushBackStream.read(bom, 0, bom.length);
            }
            catch (IOException e) {}

            String encoding = null;

            // The UTF-32 checks must come before the UTF-16 ones, because the UTF-32LE mark FF FE
            // 00 00 begins with the UTF-16LE mark FF FE.
            if ((bom[0] == (byte) 0x00) && (bom[1] == (byte) 0x00) && (bom[2] == (byte) 0xFE) && (bom[3] == (byte) 0xFF))
            // UTF-32 stored in
            // big-endian
            {
                encoding = "UTF-32BE";
                // bytesToPush counts the bytes read past the BOM that belong to the content. For a
                // UTF-8 file starting EF BB BF 41, bytesRead is 4 and bytesToPush is 1.
                bytesToPush = bytesRead - 4;
            }
            else if ((bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE) && (bom[2] == (byte) 0x00) && (bom[3] == (byte) 0x00))
            // UTF-32 stored in
            // little-endian
            {
                encoding = "UTF-32LE";
                bytesToPush = bytesRead - 4;
            }
            else if ((bom[0] == (byte) 0xEF) && (bom[1] == (byte) 0xBB) && (bom[2] == (byte) 0xBF)) // UTF-8
            {
                encoding = "UTF-8";
                bytesToPush = bytesRead - 3;
            }
            else if ((bom[0] == (byte) 0xFE) && (bom[1] == (byte) 0xFF)) // UTF-16
                                                                         // stored in big-endian       
            {
                encoding = "UTF-16BE";
                bytesToPush = bytesRead - 2;
            }
            else if ((bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE)) // UTF-16
                                                                         // stored in little-endian
            {
                encoding = "UTF-16LE";
                bytesToPush = bytesRead - 2;
            }
            else
            {
                // no BOM: every byte read belongs to the content
                bytesToPush = bytesRead;
            }
            // bytesToPush is zero or negative when no content bytes follow the BOM, or when read
            // returned -1. In those cases nothing is pushed back.
            if (bytesToPush > 0)
            {
                try
                {
                    // This pushes back only the tail of bom after the BOM, so the reader sees the
                    // content bytes and not the mark. In the UTF-8 example, one byte is pushed
                    // back starting at index 3.
                    pushBackStream.unread(bom, bytesRead - bytesToPush, bytesToPush);
                }
                catch (IOException e)
                {
                    // don't do anything
                    // Hopefully the next read will work and an actual error code
                    // will be returned
                }
            }

            if (encoding == null)
            {
                // With no BOM, the default charset decodes every byte, including the pushed-back
                // ones.
                fileReader = new InputStreamReader(pushBackStream);
            }
            else
            {
                try
                {
                    fileReader = new InputStreamReader(pushBackStream, encoding);
                }
                catch (UnsupportedEncodingException e)
                { 
                    fileReader = new InputStreamReader(pushBackStream);
                }
            } 
            
            bufferedReader = new BufferedReader(fileReader);
            StringBuffer fileContents = new StringBuffer(100);

            // Same joining loop as getTextFileContents, but the separator here is always "\n" or
            // one space, never a custom delimiter.
            String fileLine = bufferedReader.readLine();
            while (fileLine != null)
            {
                fileContents.append(fileLine);
                fileLine = bufferedReader.readLine();
                if (fileLine != null)
                {
                    fileContents.append(nextLine);
                }
            }

            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASS_NAME, "getTextFileContentsWithoutBom", fileContents.toString());
            }
            return fileContents.toString();
        }
        catch (FileNotFoundException e)
        {
            throw new WebAppException("Error in FileUtils.getTextFileContentsWithoutBom(fileName): File not found");
        }
        catch (IOException | MSTRAccessDeniedException e)
        {
            throw new WebAppException("Error in FileUtils.getTextFileContentsWithoutBom(fileName) Input/Output exception: " + e);
        }
        finally
        {
            try
            {
                if (bufferedReader != null)
                {
                    bufferedReader.close();
                }
                
                if(fileInputStream != null)
                {
                    fileInputStream.close();
                }
                
                if(pushBackStream!=null)
                {
                    pushBackStream.close();
                }
                
                if(fileReader != null)
                {
                    fileReader.close();
                }
            }
            catch (IOException e)
            {
                Log.logger.logp(Level.INFO, CLASS_NAME, "getTextFileContentsWithoutBom", "File does not exist.", e);
            }
        }
    }
   
    /**
     * Multi-line read with "\n" between lines, the platform default charset and no BOM handling.
     */
    public static String getTextFileContents(String fileName) throws WebAppException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getTextFileContents", fileName);
        }
        String fileContents = getTextFileContents(fileName, true);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getTextFileContents", fileContents);
        }
        return fileContents;
    }

    public static boolean fileExists(String fileName)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "fileExists", fileName);
        }
        boolean exists = FileUtil.fileExists(fileName);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "fileExists", String.valueOf(exists));
        }
        return exists;
    }

    /**
     * Returns 0 for a missing file and for any exception, so an empty file and an unreadable name
     * give the same result.
     */
    public static long fileSize(String filename)
    {
        long len = 0;

        try
        {
            File f = FileUtil.newFile(filename);

            if (f.exists())
            {
                len = f.length();
            }
        }
        catch (Exception e)
        {}

        return len;
    }

    /**
     * Always writes fileContents followed by a line separator.
     */
    public static void setTextFileContents(String fileName, String fileContents, boolean append) throws WebAppException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setTextFileContents", new Object[] { fileName, fileContents, String.valueOf(append) });
        }
        setTextFileContents(fileName, fileContents, true, append);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setTextFileContents");
        }
    }

    public static void setTextFileContents(String fileName, String fileContents, boolean appendNL, boolean append) throws WebAppException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setTextFileContents", new Object[] { fileName, fileContents, String.valueOf(appendNL),
                    String.valueOf(append) });
        }
        // The class-wide lock serialises text writes made through this method, so two appends to
        // one file cannot interleave within this class loader.
        synchronized (FileUtils.class)
        {
            FileWriter fileWriter = null;
            BufferedWriter bufferedWriter = null;
            PrintWriter writer = null;
            try
            {
                // When append is false, the file is truncated before writing.
                fileWriter = FileUtil.newFileWriter(fileName, append);
                bufferedWriter = new BufferedWriter(fileWriter);
                writer = new PrintWriter(bufferedWriter);
                if (appendNL)
                {
                    // println ends the text with the platform line separator, not always "\n".
                    writer.println(fileContents);
                }
                else
                {
                    writer.print(fileContents);
                }
            }
            catch (IOException | MSTRAccessDeniedException e)
            {
                throw new WebAppException("Error in FileUtils.setTextFileContents(fileName, fileContents): " + e);
            }
            finally
            {
                // Closing the PrintWriter flushes and closes the BufferedWriter and the FileWriter
                // beneath it, so the second call closes nothing further.
                closeFileWriter(writer);
                closeFileWriter(bufferedWriter);
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setTextFileContents");
        }
    }

    /**
     * Overwrites the file with fileContents plus a line separator, and turns any exception into a
     * WebAppException.
     */
    public static void setTextFileContents(String fileName, String fileContents) throws WebAppException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setTextFileContents", new Object[] { fileName, fileContents });
        }
        try
        {
            setTextFileContents(fileName, fileContents, false);
        }
        catch (Exception e)
        {
            throw new WebAppException("Error in FileUtils.setTextFileContents(fileName, fileContents): " + e);
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setTextFileContents");
        }
    }

    /**
     * Serialises each element that objectList yields into one ObjectOutputStream on the file. With
     * append true, the new stream header comes after the existing bytes, so each appended batch
     * has to be read back with its own ObjectInputStream.
     */
    public static void saveObjectFileContents(String fileName, FileContentsObjectList objectList, boolean append) throws WebAppException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "saveObjectFileContents", new Object[] { fileName, objectList, String.valueOf(append) });
        }
        ObjectOutputStream serialOut = null;
        FileOutputStream fileOut = null;
        try
        {
            fileOut = 
                FileUtil.newFileOutputStream(fileName, append);
            serialOut = new ObjectOutputStream(fileOut);
            // Resets the list's cursor so the loop starts from the first element even if the list
            // was iterated before.
            objectList.resetList();
            while (objectList.hasNext())
            {
                // Every element must be serializable, or writeObject throws an IOException, which
                // is rewrapped below.
                serialOut.writeObject(objectList.next());
            }
            serialOut.flush();
        }
        catch (IOException | MSTRAccessDeniedException e)
        {
            // Only the message of the cause is kept in the WebAppException.
            throw new WebAppException(e.getMessage());
        }
        finally
        {
            try
            {
                // Each stream is closed in its own try, so a failed close of serialOut does not
                // stop fileOut from being closed.
                if (serialOut != null)
                {
                    serialOut.close();
                }
            }
            catch (IOException e) {}
            try
            {
                if(fileOut != null)
                {
                    fileOut.close();
                }
            }
            catch (IOException e){}
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "saveObjectFileContents");
        }
    }

    /**
     * Replaces any existing file content with the serialised list.
     */
    public static void setObjectFileContents(String fileName, FileContentsObjectList objectList) throws WebAppException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setObjectFileContents", new Object[] { fileName, objectList });
        }
        saveObjectFileContents(fileName, objectList, false);
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setObjectFileContents");
        }
    }
    public static void setObjectFileContents(String fileName, FileContentsObjectList objectList, boolean append) throws WebAppException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "setObjectFileContents", new Object[] { fileName, objectList, String.valueOf(append) });
        }
        try
        {
            saveObjectFileContents(fileName, objectList, append);
        }
        catch (WebAppException e)
        {
            // Rewraps the exception, keeping only its message.
            throw new WebAppException(e.getMessage());
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "setObjectFileContents");
        }
    }

    /**
     * Replaces each code point from 0 through 31 with '_', then removes ".." after a slash or
     * backslash. A null filename fails with a NullPointerException at length().
     */
    public static String cleanPathName(String filename)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "cleanPathName", filename);
        }
        StringBuilder sb = new StringBuilder();
        int length = filename.length();

        // The index steps by Character.charCount, so a supplementary code point is copied as one
        // unit and is never split.
        for (int i = 0; i < length; ) {
            int cp = filename.codePointAt(i);
            
            // binarySearch needs controlChars to be sorted in ascending order; a negative result
            // means the code point is not a control character.
            if (Arrays.binarySearch(controlChars, cp) < 0){
                sb.appendCodePoint(cp);
            }
            else{
                sb.appendCodePoint('_');
            }
            i += Character.charCount(cp);
        }         

        
        if (Log.logger.isLoggable(Level.FINE))
        {
            // The logged exit value is taken before the ".." removal below, so it can differ from
            // what is returned.
            Log.logger.exiting(CLASS_NAME, "cleanPathName", sb.toString());
        }
        // Example: "a\tb/../c" becomes "a_b/../c" after the loop, then "a_b//c" once "/.." is
        // replaced by "/".
        return sb.toString().replace("/..", "/").replace("\\..", "\\");
    }

    /**
     * Replaces each of the characters % . / \ : * ? " < > | and comma with '_', and keeps the
     * length unchanged. For example, "re:port.v1" becomes "re_port_v1".
     */
    public static String cleanFileName(String filename)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "cleanFileName", filename);
        }
        StringBuffer result = new StringBuffer(filename.length());
        result.append(filename);
        for (int i = 0; i < result.length(); i++)
        {
            if (result.charAt(i) == '%' || result.charAt(i) == '.' || result.charAt(i) == '/')
            {
                result.setCharAt(i, '_');
            }
            else if (result.charAt(i) == '\\' || result.charAt(i) == ':' || result.charAt(i) == '*')
            {
                result.setCharAt(i, '_');
            }
            else if (result.charAt(i) == '?' || result.charAt(i) == '"' || result.charAt(i) == '<')
            {
                result.setCharAt(i, '_');
            }
            else if (result.charAt(i) == '>' || result.charAt(i) == '|' || result.charAt(i) == ',')
            {
                result.setCharAt(i, '_');
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "cleanFileName", result.toString());
        }
        return result.toString();
    }

   
    /**
     * Tolerates a null writer, and logs a failed close at INFO instead of throwing, so cleanup
     * never hides the original exception.
     */
    private static void closeFileWriter(Writer w)
    {
        try
        {
            if (w != null)
            {
                w.close();
            }
        }
        catch (IOException e)
        {
           Log.logger.logp(Level.INFO, CLASS_NAME, "closeFileWriter", "A file does not exist.", e);
        }
    }

}
