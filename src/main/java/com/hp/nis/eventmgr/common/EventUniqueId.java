package com.hp.nis.eventmgr.common;

import com.hp.jcore.logger.Tracer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;

public final class EventUniqueId
{
	public EventUniqueId(String fullPathEventUniqueIdFile, Tracer tracer) throws Exception
	{
		this(fullPathEventUniqueIdFile, 5, tracer);
	}
	
	public EventUniqueId(String fullPathEventUniqueIdFile, int flushOutMultiple, Tracer tracer)
	{
		// m_currentUniqueId is unique global counter for event uniqueness
		// Actually the counter is from 0 but base 0 of current unique id will make
		// it less readable at the begin of system.
		
		m_tracer = tracer;
		m_flushOutUnit = flushOutMultiple;

		File file = new File(fullPathEventUniqueIdFile);
		m_file = file;
		m_fileBackup = new File(fullPathEventUniqueIdFile + ".bk");

		if (m_file.exists())
		{
			// to deal with possible broken file content
			try
			{
				BufferedReader reader = new BufferedReader(new FileReader(m_file));

				String line = reader.readLine();
				reader.close();

				m_currentUniqueId = Long.valueOf(line);
				m_reservedUniqueId = m_currentUniqueId + m_flushOutUnit;
				writeId(m_reservedUniqueId);
			}
			catch (Exception ex)
			{
				trace(8, "Failed to get the last unique id from " + m_file.getName());
				// A broken file is set aside, so the backup below gives the last reserved id.
				m_file.delete();
			}
		}
		if (!m_file.exists())
		{
			PrintWriter pw;
			try
			{
				pw = new PrintWriter(new FileOutputStream(m_file));
				pw.print(1);
				pw.flush();
				pw.close();
			} 
			catch (Exception ex)
			{
				trace(8, "Failed to write the unique id 1 to "
					+ m_file.getName());
			}
			
			if (m_fileBackup.exists())
			{
				try
				{
					// recover the last unique id from the backup file
					BufferedReader reader = new BufferedReader(new FileReader(
						m_fileBackup));
	
					String line = reader.readLine();
					reader.close();
	
					m_currentUniqueId = Long.valueOf(line);

					m_currentUniqueId += m_flushOutUnit;
					m_reservedUniqueId = m_currentUniqueId + m_flushOutUnit;
					writeId(m_reservedUniqueId);
				}
				catch (Exception ex)
				{
					trace(8, "Failed to get the last unique id from " + m_fileBackup.getName());
					m_currentUniqueId = s_baseCounter;
				}
			}
			else
			{
				m_currentUniqueId = 1;
				m_reservedUniqueId = m_currentUniqueId + m_flushOutUnit;

				// write backup file with the current unique id
				try
				{
					pw = new PrintWriter(new FileOutputStream(m_fileBackup));
					pw.print(m_currentUniqueId);
					pw.flush();
					pw.close();
				} 
				catch (Exception ex)
				{
					trace(8, "Failed to write the last unique id to "
						+ m_fileBackup.getName());
				}	

				writeId(m_reservedUniqueId);
			}
		}
	}

	public synchronized long getNextEventUniqueId()
	{
		m_currentUniqueId++;	
		
		if (m_currentUniqueId >= m_reservedUniqueId)
		{
			m_reservedUniqueId = m_currentUniqueId + m_flushOutUnit;
				
			writeId(m_reservedUniqueId);
		}	

		return m_currentUniqueId;
	}
	
	public void setTracer(Tracer tracer)
	{
		m_tracer = tracer;
	}
	
	private void writeId(long id)
	{        
		try
		{
			if (m_fileBackup.exists())
			{
				m_fileBackup.delete();
			}
		        
			if (!m_file.renameTo(m_fileBackup))
			{
				trace(8, "Failed to save backup file "
					+ m_fileBackup.getName());
			}
	    
			PrintWriter pw = new PrintWriter(new FileOutputStream(m_file));
			pw.print(id);
			pw.flush();
			pw.close();
		}
		catch (Exception ex)
		{
			stackTrace(5, "Failed to save unique id:" + id, ex);
		}
	}
	
	private void trace(int level, String msg)
	{	
		if (m_tracer!=null)
		{
			m_tracer.trace(level, msg);
		}
		else
		{
			System.out.println(msg);
		}
	}

	private void stackTrace(int level, String msg, Exception e)
	{	
		if (m_tracer!=null)
		{
			m_tracer.stackTrace(level, msg, e);
		}
		else
		{
			e.printStackTrace();
		}
	}
	
	// =============================================================
	// member variables
	// =============================================================
	
	private static long s_baseCounter = 0L;			// base counter for uniqueId
	
	private Tracer m_tracer;
	private File m_file;					// file containing last reserved counter
	private File m_fileBackup;				// backup file of the counter
	private long m_currentUniqueId;			// current counter value
	private long m_reservedUniqueId;		// reserved uniqueId
	private int m_flushOutUnit;				// it is the reservered unit to reduce file flush out frequency
	
}
