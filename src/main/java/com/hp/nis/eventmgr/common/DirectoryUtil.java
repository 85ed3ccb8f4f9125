package com.hp.nis.eventmgr.common;

import com.hp.jcore.logger.Tracer;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Utility class to purge archived files in a directory once they exceed a
 * size limit
 * 
 */
public class DirectoryUtil
{
    /**
     * The lowercase l makes the product long: 1024 * 1024 * 1024 = 1073741824 bytes.
     */
    public static long ONE_GBYTES = 1024l*1024*1024;
    
    File file;

    /**
     * The comparator holds no instance state, so one shared copy serves every DirectoryUtil.
     */
    private static FileComparator sFileComparator = new FileComparator();

    private Tracer tracer;

    /**
     * Constructor - initializes with the directory to work on
     * 
     * @param path
     *            the path of the directory
     */
    public DirectoryUtil(String path)
    {
        file = new File(path);        
    }
  
    public void purgeArchivedFiles(long folderByteLimit)
    {
        File[] filenames = this.file.listFiles(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                // Only names ending in "].zip" count toward the limit or are ever deleted.
                return name.endsWith("].zip");
            }
        });
        
        if (filenames != null)
        {
            long totalBytes = 0;
            
            int fileNum = filenames.length;   
            
            ArrayList<File> arrayList = new ArrayList<File> (fileNum);
             
            
            for (int i = 0; i < fileNum; i++)
            {
                totalBytes += filenames[i].length();                
                // The list is kept sorted oldest first. A file comparing equal to one already
                // listed goes beside it.
                int index = Collections.binarySearch (arrayList, filenames[i], sFileComparator);
                
                arrayList.add((index < 0) ? -index -1 : index, filenames[i]);
            }
            
            // delete the oldest files until the folder fits the limit
            while (totalBytes > folderByteLimit)
            {
                // Index 0 is the oldest file, so the oldest is deleted first.
                File fileToBeDeleted = arrayList.remove(0);            
                // The size is subtracted even when the delete fails, so the loop still advances
                // toward the limit.
                totalBytes -= fileToBeDeleted.length();
      
                if(!fileToBeDeleted.delete())       // if return false
                   trace(5, "Failed to delete " + fileToBeDeleted.getName());
                else
                   trace(5, "Successfully purge " + fileToBeDeleted.getName());
            }
                       
        }
    } 
    
    
    private static class FileComparator implements Comparator<File>
    {
        /**
         * Names split on underscore or '[': "arch_7[a].zip" gives "arch", "7", "a].zip", so the
         * file number is 7.
         */
        private static String REGEX = "_|\\[";   
        private static Pattern sPattern = Pattern.compile(REGEX);
        
        public int compare(File f1, File f2)
        {   
            // Modification time orders files, and the file number breaks ties.
            long modificationTimeDiff = f1.lastModified()- f2.lastModified();
            
            if (modificationTimeDiff == 0)
            {
                int fileNumber1;
                int fileNumber2;
 
                String[] items = sPattern.split(f1.getName());

                if (items.length < 2)
                {
                    return 0;
                }

                fileNumber1 = Integer.parseInt(items[1]);

                items = sPattern.split(f2.getName());

                if (items.length < 2)
                {
                    return 0;
                }

                fileNumber2 = Integer.parseInt(items[1]);

                return (fileNumber1 - fileNumber2);
            }
            else
            {
                // Only the sign is returned, because narrowing a long difference to int could flip
                // it.
                return (modificationTimeDiff < 0) ? -1 : 1;
            }
        }
    } 
    
    
    /**
     * Return current monitored directory
     */
    public File getFile()
    {
        return this.file;
    }

    /**
     * Set a tracer instance to trace some of the DirectoryUtil operations
     * 
     * @param t
     *            tracer to set for this object
     */
    public void setTracer(Tracer t)
    {
        this.tracer = t;
    }

    private void trace(int level, String msg)
    {
        if (this.tracer != null)
        {
            this.tracer.trace(level, msg);
        }
        else
        {
            System.out.println(msg);
        }
    }    
}
