package com.hp.nis.eventmgr.common;

import com.hp.jcore.eventserver.LocalEventListener;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.AgingHashtable;
import com.hp.jcore.util.PropertyDB;
import com.hp.nis.eventmgr.server.common.EventActionInfo;
import com.hp.nis.eventmgr.server.common.EventActionMap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;
import java.util.concurrent.Semaphore;

/**
 * Abstract Action Manager class which can be extended to handle events based on
 * their ID and source IP.
 *
 * It keeps track of ignored or suppressed event configurations, stored as
 * one config file per event ID.
 *
 * NOTE - All AgingHashtable usage is for the purpose of caching strings, not
 * storing information.
 */
public abstract class  EventActionManager extends LocalEventListener {
    /**
     * Holds the Aging Hash Table
     */
    private static AgingHashtable stringCache = new AgingHashtable(EventActionManager.DEFAULT_TIMEOUT);
    /**
     * The lock on the action DB
     */
    private Semaphore dbLock;
    /**
     * The lock on the hash table - necessary
     * for aging
     */
    private static Semaphore cacheLock = new Semaphore(1);
   /**
    * The default aging hash table timeout for
    * the cache
    */
    public final static long DEFAULT_TIMEOUT = 600000; 
    /**
     * Holds the subkey info
     */
    private PropertyDB events;
    /**
     * Scan information
     */
    protected String scanSpec;
    /**
     * Scan information
     */
    protected String dir;
    /**
     * The name of the newly created/modified
     * config files.
     */
    protected ArrayList<String> mAddConfigFiles;
    /**
     * The name of the newly removed
     * config files.
     */
    protected ArrayList<String> mRemoveConfigFiles;
    /**
     * The tracer
     */
    protected static Tracer s_tracer;
       
    
    /* Source keys are agentAddress + ':' + ip. */
    private static final String SOURCE_KEY_DELIMITER = ":";

    /**
     * CTOR
     * @param timeout not used; the shared cache uses DEFAULT_TIMEOUT
     * @param scanSpec
     * @param dir
     */
    public  EventActionManager(final long timeout, final String scanSpec, final String dir) {
        this.dbLock = new Semaphore(1);
        this.scanSpec = scanSpec;
        this.dir = dir;
        this.mAddConfigFiles = new ArrayList<String>();
        this.mRemoveConfigFiles = new ArrayList<String>();
        // initDB scans dir and scanSpec, so both must be assigned before it runs.
        this.initDB();
        // This runs from the constructor, before the subclass's field initializers and constructor
        // body.
        this.registerListener();
    }
    
    /**
     * convenience ctor
     * @param scanSpec
     * @param dir
     */
    public EventActionManager(final String scanSpec, final String dir) {
        this(DEFAULT_TIMEOUT,
                scanSpec,
                dir);
    }
    
    
    /**
     * The event is only acted upon when its ID is configured,
     * either for all devices or for the given source IP.
     */
    public boolean takeAction(String ID, String IP) {
        boolean retVal = false;
        try {
			dbLock.acquire();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		try {
			PropertyDB d = events.getSubkeyDB(this.getKey(ID));
			if (d != null) {
				// An ID entry matches every source when ALL_DEVICES is set or when it has no
				// per-device subkeys.
				retVal = d.getBoolean(null, "ALL_DEVICES", false) || (d.getSubkeys(null).size() == 0);
				if (retVal == false) {
					retVal = d.existsKey(this.getKey(IP));
				}
			}
		} finally {
			dbLock.release();
		}
        return retVal;
    }

    public PropertyDB getEventsDB() {
        return this.events;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getScanSpec() {
        return scanSpec;
    }

    public void setScanSpec(String scanSpec) {
        this.scanSpec = scanSpec;
    }

    /** Dispatches configuration events to remove, merge or set
     *  the ignored event list.
     *  @param event the event carrying the configuration payload
     */
    @SuppressWarnings("unchecked")
	public void processEvent(SEvent event) {
        // ID 4 removes, 2 merges, and 1 or 8 set. Other IDs and payloads that are not a Collection
        // are ignored.
        if (event.getID() == EventActionMap.REMOVE_ACTION) {
            if (event.getPayload() instanceof Collection) {
                this.removeIgnored((Collection<EventActionInfo>) event.getPayload());
            }
        } else if (event.getID() == EventActionMap.MERGE_ACTION) {
            if (event.getPayload() instanceof Collection) {
                this.mergeIgnored((Collection<EventActionInfo>) event.getPayload());
            }
        } else if ((event.getID() == EventActionMap.SET_ACTION)
                || (event.getID() == EventActionMap.SET_ALL_ACTION)) {
            if (event.getPayload() instanceof Collection) {
                this.setIgnored((Collection<EventActionInfo>) event.getPayload());
            }
        }
    }
    /**
     * Method which is invoked when the manager is destroyed.
     */
    public abstract void destroy();
    
    /**
     * Acquire the semaphore used while writing asynchronously.
     * This can only be called by classes derived from
     * this class.
     */
    protected final void acquireWriteLock() throws InterruptedException {
        // dbLock has one permit and is not reentrant. While it is held, calling takeAction,
        // mergeIgnored, setIgnored or removeIgnored(Collection) blocks until interrupted.
        this.dbLock.acquire();
    }
    /**
     * Release the lock acquired by the acquireWriteLock method.
     */
    protected final void releaseWriteLock() {
        this.dbLock.release();
    }



    /**
     * Fill a PropertyDB based on EventActionInfo
     * @param info
     * @return the filled PropertyDB, or null if no source IPs are given
     */
    protected PropertyDB createDB( PropertyDB db, EventActionInfo info ) {
        // With all-IPs set, any source IPs in info are ignored.
        if (info.isAllIPs()) {
            db.setBoolean(null, "ALL_DEVICES", true);
            // Clear any per-device subkeys
            Vector v = db.getSubkeys(null);
            for (Object o : v) {
                db.removeSubkey(o.toString());
            }

        } else if ((info.getSourceIPs() == null) ||
        		   (info.getSourceIPs().length <= 0)) {
        	// With no IPs at all, null is returned and db is left as it was. setIgnored treats
        	// null as a delete. mergeIgnored ignores the result and stores the entry unchanged.
        	db = null;
        } else {
            // An ALL_DEVICES flag already set on db stays in effect, so merging IPs does not
            // narrow it.
            for (String s : info.getSourceIPs()) {
                db.addSubkey(this.getKey(s));
            }
        }
        return db;
    }

    /**
     * Method to convert a source IP to a key that the
     * machine can process as a file name.
     * @param baseKey
     * @return the key with dots replaced by underscores
     */
    protected final String getKey(String baseKey) {
    	String newIP;
		try {
			// cacheLock is static, so key conversion is serialized across all managers. An
			// interrupted wait returns null.
			cacheLock.acquire();
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		try {
			newIP = (String) stringCache.get(baseKey);
			if (newIP == null) {
				newIP = baseKey.replace(".", "_");
				stringCache.put(baseKey, newIP);
			}
		} finally {
			cacheLock.release();
		}
        return newIP;
    }
    
    public static final String getSourceKey(String ip, long agentAddress) {
    	return agentAddress + SOURCE_KEY_DELIMITER + ip;
    }
    
    public static final String getSourceKeyDelimiter() {
    	return SOURCE_KEY_DELIMITER;
    }
    
    /**
     * Get the registration query string.
     * NOTE:  the extending class must override
     * this method and specify the category to
     * register.
     * @return event category string
     */
    protected abstract String getEventCategory();
    /**
     * Initialize the database to the appropriate directory.
     */
    private void initDB() {
        this.events = new PropertyDB("EventActionDB");
        this.events.scanFilespec(this.dir, this.scanSpec);
    }
    
    /**
     * Method to register a listener.
     */
    public abstract void registerListener();


    /**
     * Merge the incoming event actions into the
     * existing list.
     * @param c
     */
    @SuppressWarnings("unchecked")
    protected void mergeIgnored(final Collection<EventActionInfo> c) {
    	try {
			this.dbLock.acquire();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			for (EventActionInfo info : c) {
	            String idKey = this.getKey(info.getEventID());
	            // An existing entry is reused, so new IPs are added to those already stored.
	            PropertyDB db = this.events.getSubkeyDB(idKey);
	            if (db == null) {
	                db = new PropertyDB(idKey);
	            }
	            this.createDB(db, info);
	            // The entry is stored even when createDB returned null. Merges never update
	            // mAddConfigFiles.
	            this.events.addSubkey(db);
	            db.store(this.createFile(idKey), true);
	        }
		} catch (IOException e) {
			// A failed store ends the loop: earlier entries are written and later ones are not.
			e.printStackTrace();
		} finally {
			this.dbLock.release();
		}
    }
    /**
     * Entry point for adding a new ignore event.
     * @param c
     */
    @SuppressWarnings("unchecked")
    protected void setIgnored(final Collection<EventActionInfo> c) {
    	try {
			this.dbLock.acquire();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Both lists are cleared under the lock, so afterwards they name only the files this call
		// wrote or deleted.
		this.mAddConfigFiles.clear();
		this.mRemoveConfigFiles.clear();
		try {
			for (EventActionInfo info : c) {
				String idKey = this.getKey(info.getEventID());
				// Each ID starts from an empty entry, so IPs stored before for it are replaced,
				// not merged.
				PropertyDB db = new PropertyDB(idKey);
				db = this.createDB(db, info);
				if (db != null) {
					this.events.addSubkey(db);
					File file = this.createFile(idKey);
					db.store(file, true);
					this.mAddConfigFiles.add(file.getName());
				} else {
					// The private overload is called directly because the Collection overload
					// would take dbLock again and block.
					this.removeIgnored(idKey);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} finally {
			this.dbLock.release();
		}
    }

    private File createFile(String key) {
        // Example: dir "conf", key "1_2" and scanSpec "ea" give "conf/1_2.ea" where the separator
        // is '/'.
        return new File(this.getDir() + File.separator + key + "." + this.getScanSpec());
    }

    /** Removes a single ignored event entry and its config file. */
    private void removeIgnored(String idKey) {
        // Callers must hold dbLock. If the ID is not in the DB, an existing file for it is left in
        // place.
        if (events.existsKey(idKey)) {
            this.events.removeSubkey(idKey);
            File f = this.createFile(idKey);
            if (f.exists()) {
            	f.delete();
            	this.mRemoveConfigFiles.add(f.getName());
            }
        }
    }
    /**
     * Removes a list of ignore or suppress events.
     * @param c
     */
    @SuppressWarnings("unchecked")
    protected void removeIgnored(final Collection c) {
    	try {
			this.dbLock.acquire();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			// Only the remove list is cleared here. mAddConfigFiles keeps what the last setIgnored
			// recorded.
			this.mRemoveConfigFiles.clear();
			for (Object o : c) {
				this.removeIgnored(this.getKey(o.toString()));
			}
		} finally {
			this.dbLock.release();
		}
    }

    /**
     * Helper method to trace information
     */
    protected static void trace(final int level, final String msg) {
        // s_tracer is not assigned in this class. Until it is set, messages go to standard output.
        if (s_tracer != null) {
            s_tracer.trace(level, msg);
        } else {
            System.out.println(msg);
        }
    }

    /**
     * Helper method to output a stack trace or real trace
     * depending on initialization.
     */
    protected static void stackTrace(final int level, final String msg, final Exception e) {
        if (s_tracer != null) {
            s_tracer.stackTrace(level, msg, e);
        } else {
            e.printStackTrace();
        }
    }    
}
