/*
 * Builds a two-way lookup between RMON names and OIDs from rmonMap.prp under the working folder
 * when constructed. Each key from the property file is read as a section holding Name and Oid
 * values, and both maps are filled from the same pair. Lookups return null for anything not
 * loaded. A parse or I/O failure is logged and leaves the maps holding only the entries read
 * before it.
 */
package com.hp.nis.eventmgr.agent;

import com.hp.jcore.framework.JCoreFramework;
import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.DBParseException;
import com.hp.jcore.util.PropertyDB;

import java.io.File;
import java.io.IOException;
import java.util.ListIterator;
import java.util.TreeMap;
import java.util.Vector;

public class RmonOidMapper {

	public static final String RMON_PROPERT_FILE = "config/TrapEventConfig/rmonMap.prp";

	protected static final String NAME_VALUE = "Name";

	protected static final String OID_VALUE = "Oid";

	protected TreeMap m_oids;

	protected TreeMap m_names;

	public RmonOidMapper() {
		m_oids = new TreeMap();
		m_names = new TreeMap();
		initMaps();
	}

	/*
	 * This method reads the oid to name mapping configuration from rmonMap.prp
	 * file
	 */
	protected void initMaps() {
		try {
			trace(8, "Reading RMON Property File");
			String workingDir = JCoreFramework.getWorkingFolder();
			PropertyDB rmonMap = new PropertyDB(new File(workingDir
					+ File.separator + RMON_PROPERT_FILE));
			// getSubkeys(null) is used to list the sections to iterate over.
			Vector keys = rmonMap.getSubkeys(null);
			ListIterator li = keys.listIterator();
			while (li.hasNext()) {
				String s = (String) li.next();
				String name = rmonMap.getString(s, NAME_VALUE);
				String oid = rmonMap.getString(s, OID_VALUE);
				// Entries with the same key overwrite earlier ones: two sections sharing an Oid
				// leave m_names with the later name, while m_oids still maps both names to that
				// Oid.
				m_oids.put(name, oid);
				m_names.put(oid, name);
			}
		} catch (DBParseException e) {
			stackTrace(8, "RmonOidMapper::initMaps:", e);
		} catch (IOException e) {
			stackTrace(8, "RmonOidMapper::initMaps:", e);
		}

	}

	public String getRmonOid(String name) {
		return (String) m_oids.get(name);
	}

	// This method converts the RMON oid to the RMON name
	public String getRmonName(String oid) {
		return (String) m_names.get(oid);
	}

	private static void trace(int level, String msg) {
		if (s_tracer != null) {
			s_tracer.trace(level, msg);
		} else {
			System.out.println(msg);
		}
	}
	
	private static void stackTrace(int level, String msg, Exception e) {
		if (s_tracer != null) {
			s_tracer.stackTrace(level, msg, e);
		} else {
			e.printStackTrace();
		}
	}

	private static Tracer s_tracer = EventMgrAgentComp.getInstance().getTracer();
}
