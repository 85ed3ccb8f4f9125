// Stand-in for the JCore host framework's property database: a tree of named databases of NAME=value entries.
package com.hp.jcore.util;

import com.hp.jcore.framework.JCoreFramework;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * File format: NAME=value lines, [child] or [child/grandchild] section headers relative to the
 * file's own database, # comments.
 */
public class PropertyDB {

    public PropertyDB(String name) {
        m_name = name;
    }

    public PropertyDB(File file) throws IOException, DBParseException {
        this(baseName(file));
        m_file = file;
        load(file);
    }

    public String getDBName() {
        return m_name;
    }

    public synchronized Vector<String> getSubkeys(String key) {
        PropertyDB db = getSubkeyDB(key);
        return (db == null) ? null : new Vector<String>(db.m_subkeys.keySet());
    }

    /**
     * The key is a path such as "VARIABLES/SEVERITY"; null is this database.
     */
    public synchronized PropertyDB getSubkeyDB(String key) {
        PropertyDB db = this;
        if (key != null) {
            for (String part : key.split("/")) {
                db = db.m_subkeys.get(part);
                if (db == null) {
                    return null;
                }
            }
        }
        return db;
    }

    public synchronized void addSubkey(String key) {
        createSubkeyDB(key);
    }

    public synchronized void addSubkey(PropertyDB db) {
        m_subkeys.put(db.getDBName(), db);
    }

    public synchronized void removeSubkey(String key) {
        int idx = key.lastIndexOf('/');
        PropertyDB parent = (idx < 0) ? this : getSubkeyDB(key.substring(0, idx));
        if (parent != null) {
            parent.m_subkeys.remove(key.substring(idx + 1));
        }
    }

    public synchronized boolean existsKey(String key) {
        return getSubkeyDB(key) != null;
    }

    public synchronized boolean existsName(String name) {
        return m_values.containsKey(name);
    }

    public synchronized String getString(String key, String name) {
        PropertyDB db = getSubkeyDB(key);
        return (db == null) ? null : db.m_values.get(name);
    }

    public synchronized String getString(String key, String name, String def) {
        String value = getString(key, name);
        return (value == null) ? def : value;
    }

    public int getInteger(String key, String name, int def) {
        return (int) getLong(key, name, def);
    }

    public long getLong(String key, String name, long def) {
        String value = getString(key, name);
        try {
            return (value == null) ? def : Long.parseLong(value.trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    public boolean getBoolean(String key, String name, boolean def) {
        String value = getString(key, name);
        return (value == null) ? def : (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1"));
    }

    private synchronized void set(String key, String name, String value) {
        createSubkeyDB(key).m_values.put(name, value);
    }

    public void setInteger(String key, String name, int value) {
        set(key, name, Integer.toString(value));
    }

    public void setBoolean(String key, String name, boolean value) {
        set(key, name, Boolean.toString(value));
    }

    /**
     * Reads every *.spec file of dir as a child database named by its base name. A null dir is
     * the folder of this database's own file; a relative one is taken against that folder.
     */
    public synchronized void scanFilespec(String dir, String spec) {
        File base = (m_file != null) ? m_file.getAbsoluteFile().getParentFile()
                                     : new File(JCoreFramework.getWorkingFolder());
        File folder = (dir == null) ? base : new File(dir);
        if (dir != null && !folder.isAbsolute()) {
            folder = new File(base, dir);
        }
        File[] files = folder.listFiles(new FilenameFilter() {
            public boolean accept(File d, String n) {
                return n.endsWith("." + spec);
            }
        });
        if (files == null) {
            return;
        }
        for (File f : files) {
            try {
                addSubkey(new PropertyDB(f));
            } catch (Exception ex) {
                System.err.println("PropertyDB: skipping " + f + ": " + ex.getMessage());
            }
        }
    }

    public synchronized void store(File file, boolean overwrite) throws IOException {
        if (file.exists() && !overwrite) {
            throw new IOException(file + " exists");
        }
        PrintWriter out = new PrintWriter(new FileWriter(file));
        try {
            writeValues(out);
            writeSubkeys(out, "");
        } finally {
            out.close();
        }
    }

    private void writeValues(PrintWriter out) {
        for (Map.Entry<String, String> e : m_values.entrySet()) {
            out.println(e.getKey() + "=" + e.getValue());
        }
    }

    private void writeSubkeys(PrintWriter out, String prefix) {
        for (PropertyDB db : m_subkeys.values()) {
            out.println("[" + prefix + db.m_name + "]");
            db.writeValues(out);
            db.writeSubkeys(out, prefix + db.m_name + "/");
        }
    }

    private PropertyDB createSubkeyDB(String key) {
        PropertyDB db = this;
        if (key != null) {
            for (String part : key.split("/")) {
                PropertyDB child = db.m_subkeys.get(part);
                if (child == null) {
                    child = new PropertyDB(part);
                    db.m_subkeys.put(part, child);
                }
                db = child;
            }
        }
        return db;
    }

    private void load(File file) throws IOException, DBParseException {
        PropertyDB section = this;
        int lineNo = 0;
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                lineNo++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int eq = line.indexOf('=');
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = createSubkeyDB(line.substring(1, line.length() - 1).trim());
                } else if (eq > 0) {
                    section.m_values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                } else {
                    throw new DBParseException(file + ":" + lineNo + ": " + line);
                }
            }
        } finally {
            in.close();
        }
    }

    private static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return (dot > 0) ? name.substring(0, dot) : name;
    }

    private String m_name;
    private File m_file;
    private Map<String, String> m_values = new LinkedHashMap<String, String>();
    private Map<String, PropertyDB> m_subkeys = new LinkedHashMap<String, PropertyDB>();
}
