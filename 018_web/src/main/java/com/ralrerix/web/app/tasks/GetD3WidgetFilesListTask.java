/*
 * Lists every regular file under a comma-separated set of plugin folders, pairs each file with its
 * last-modified time, and returns the list as one string property of a new root block. Folder
 * paths are sanitized first. They are then walked depth-first with an explicit stack, and any
 * folder whose canonical path falls outside the plugins directory is skipped. A malformed folder
 * path ends the request with a TaskRequestMalformedException.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.PluginsHelper;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.io.File;
import java.util.Date;
import java.util.Stack;
import java.util.StringTokenizer;

public class GetD3WidgetFilesListTask extends AbstractAppTask
{

    public GetD3WidgetFilesListTask()
    {
        super("Get the certain type of D3Widget files list in plugin folder");
    }

    public void processRequest(TaskRequestContext requestcontext, MarkupOutput markupoutput) throws TaskException
    {
        checkForRequiredParameters(requestcontext.getRequestKeys());
        try
        {
            FileLoader fileloader = FileLoader.getInstance();
            // The trailing slash stops a sibling such as plugins2 from passing the prefix test
            // below. Backslashes become forward slashes so that Windows paths compare the same way
            // as the canonical paths.
            String pluginsPath = new StringBuilder(fileloader.getRealPath("/plugins")).append("/").toString().replace("\\", "/");
            Block root = BlockFactory.getInstance().newBlock();
            String strPaths = needCacheFolderListTaskParam.getValue(requestcontext.getRequestKeys());
            StringTokenizer st = new StringTokenizer(strPaths, ",");

            String filesList = "";
            // Holds folder paths still to be visited. Because it is last-in first-out, the last
            // listed folder is walked first, so the input "a,b" yields b's files before a's.
            Stack tasks = new Stack();
            // Counts the files written so far, so a comma goes before every entry except the
            // first.
            int count = 0;
            while (st.hasMoreTokens())
            {
                String token = st.nextToken();
                try
                {
                    // Tokens are trimmed before sanitizing, and a token whose sanitized form is
                    // empty is dropped rather than rejected.
                    String sanitizedTokenPath = PluginsHelper.sanitizePluginsFolderPath(token.trim());
                    if(StringUtils.isNotEmpty(sanitizedTokenPath))
                    {
                        tasks.push(sanitizedTokenPath);
                    }
                }
                catch (IllegalArgumentException e)
                {
                    // One rejected path fails the whole request; this is a TaskException, so the
                    // handler below logs it and rethrows it.
                    throw new TaskRequestMalformedException("One of the folder path is invalid");
                }
            }

            while (!tasks.empty())
            {
                String thisFile = (String)tasks.pop();
                String thisRealPath = fileloader.getRealPath(thisFile);
                File thisPath = FileUtil.newFile(thisRealPath);
                // only folders inside the plugins directory are listed
                if (thisPath.getCanonicalPath().replace("\\", "/").startsWith(pluginsPath))
                {
                    // list() returns null when the path is not a directory or cannot be read, and
                    // such a path adds nothing.
                    String aFileNameList[] = thisPath.list();

                    if (aFileNameList != null)
                    {
                        String fileNames[];
                        int fileCount = (fileNames = aFileNameList).length;
                        for (int i = 0; i < fileCount; i++)
                        {
                            String fileName = fileNames[i];
                            File f = FileUtil.newFile(thisRealPath, fileName);
                            if (f.isFile())
                            {
                                if (count++ > 0)
                                {
                                    filesList += ",";
                                }
                                // Each entry is the request-side path, then "|", then
                                // Date.toString text in the form EEE MMM dd HH:mm:ss zzz yyyy, for
                                // example plugins/W/a.js|<that text>.
                                filesList += thisFile + "/" + fileName + "|";
                                filesList += new Date(f.lastModified()).toString();
                            } else if (f.isDirectory())
                            {
                                // Joins with a slash only when one is missing, so folder
                                // plugins/W/ with child img gives plugins/W/img, with no double
                                // slash. The child folder is checked again against the plugins
                                // directory when it is popped.
                                if (!thisFile.endsWith("/"))
                                {
                                    tasks.push(thisFile + "/" + fileName);
                                } else
                                {
                                    tasks.push(thisFile + fileName);
                                }
                            }
                        }

                    }
                }
            }
            // An empty string is stored when no files were found.
            root.setOrCreateProperty(NEED_CACHE_FILES_LIST, "String", filesList);
            requestcontext.setRootBlock(root, markupoutput);
        }
        catch (TaskException e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "processRequest", "EXCEPTION", e);
            throw e;
        }
        catch (Exception e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "processRequest", "EXCEPTION", e);
        }
    }

    private static final String CLASSNAME = "GetD3WidgetFilesListTask";
    
    protected static final String NEED_CACHE_FILES_LIST = "needCacheFilesList";

    protected static final String PARAM_NEED_CACHE_FLODER_LIST = "needCacheFolderList";
    
    /**
     * Required parameter read into strPaths; checkForRequiredParameters at the top of
     * processRequest rejects any request without it.
     */
    protected TaskParameterMetadata needCacheFolderListTaskParam = addParameterMetadata("needCacheFolderList", "List of folders need to be cached separated by comma", true, null);
}
