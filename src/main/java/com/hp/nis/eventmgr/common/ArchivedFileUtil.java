/*
 * Lists the files in a folder whose names start with a base name and keeps them sorted by the
 * number after the first underscore or dot. Each file is inserted into the list at the position
 * found by binary search with FileComparator.
 */
package com.hp.nis.eventmgr.common;

import com.hp.jcore.logger.Tracer;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

public class ArchivedFileUtil
{
    File folder;

    String baseName;

    Tracer logTracer;

    private FileComparator fileComparator;

    /**
     * Constructor for ArchivedFileUtil object
     * 
     * @param path
     *            path of the folder on disk
     * @param baseName
     *            prefix of the files to list
     * @param logTracer
     *            tracer to use
     */
    public ArchivedFileUtil(String path, String baseName, Tracer logTracer)
    {
        folder = new File(path);        
        this.baseName = baseName;
        this.logTracer = logTracer;

        // create a comparator to sort export files
        fileComparator = new FileComparator();
    }
    

    public ArrayList<File> getExportFiles()
    {
        ArrayList<File> arrayList = null;

        // listFiles returns null when the folder is missing or is not a directory, and then this
        // method returns null rather than an empty list.
        File[] filenames = this.folder.listFiles(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                return name.startsWith(baseName);
            }
        });

        if (filenames != null)
        {
            int fileNum = filenames.length;   
            
            arrayList = new ArrayList<File> (fileNum);  
            
            for (int i = 0; i < fileNum; i++)
            {
                // A negative result encodes the insertion point as -index-1, so -3 inserts at
                // position 2. A non-negative result means a file comparing equal is already
                // listed, and the new file is skipped.
                int index = Collections.binarySearch (arrayList, filenames[i], fileComparator);
                
                if ( index < 0 )
                {
                    arrayList.add(-index -1, filenames[i]);
                }
            } 
            
        }
        
        return arrayList;
    }
    
    private class FileComparator implements Comparator<File>
    {
        private Pattern pattern; 
        private String REGEX = "_|\\.";   
        
        public FileComparator()
        {
            pattern = Pattern.compile(REGEX); 
        }
        
        public int compare(File f1, File f2)
        {   
            int fileNumber1;
            int fileNumber2;
 
            // Splits on underscore or dot, so "export_12.csv" gives 12. A name with neither
            // separator compares equal to every file, and a non-numeric second piece throws
            // NumberFormatException.
            String[] items = pattern.split(f1.getName());
            
            if (items.length < 2)
            {
                return 0;
            }
            
            fileNumber1 = Integer.parseInt(items[1]);

            items = pattern.split(f2.getName());
            
            if (items.length < 2)
            {
                return 0;
            }            
            
            fileNumber2 = Integer.parseInt(items[1]);            
            
            // Sorts in ascending order of file number.
            return (fileNumber1 - fileNumber2);            
        }        
    } 
    
    
    /**
     * Return current monitored directory
     */
    public File getFolder()
    {
        return this.folder;
    }

    /**
     * Set a tracer instance to trace some of the ArchivedFileUtil operations
     * 
     * @param t
     *            tracer to set for this object
     */
    public void setTracer(Tracer t)
    {
        logTracer = t;
    }

    private void trace(int level, String msg)
    {
        if (logTracer != null)
        {
            logTracer.trace(level, msg);
        }
        else
        {
            System.out.println(msg);
        }
    }
    
    private final boolean DEBUG = false;     
}
