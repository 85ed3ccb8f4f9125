package com.hp.nis.eventmgr.common;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * This class is used to keep track of event rate statistics for a sample.
 * 
 * Stats to be kept track of:
 *  - Sample begin timestamp
 *  - Current rate
 *  - Average rate since beginning of state
 *  - Peak rates (largest rates - size, date)
 *  - Number of events in buffer
 */
public class EventRateSample implements Serializable
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor 
	 * @param intervalSecs 		the specified time interval for the sample
	 * @param numPeaks			number of peaks to keep track of
	 */
	public EventRateSample(int intervalSecs, int numPeaks)
	{
		this(intervalSecs, numPeaks, 10);
	}
	
	/**
	 * Constructor 
	 * @param intervalSecs 		the specified time interval for the sample
	 * @param numPeaks			number of peaks to keep track of
	 * @param rateThreshold		rate threshold
	 */
	public EventRateSample(int intervalSecs, int numPeaks, int rateThreshold)
	{
		m_interval = intervalSecs;
		m_beginTimeMilliSecs = System.currentTimeMillis();
		m_beginSampleMilliSecs = m_beginTimeMilliSecs;
		m_numPeaks = numPeaks;
		m_ratesCount = m_numPeaks + 1;  // to handle current rate
        m_peakRates = new Rate[m_ratesCount];
        resetPeakRates();
        m_rateThreshold = rateThreshold;
		
		m_comparator = new MyComparator();
	}
	
	public long getCurrentSampleCount() { return m_currentSampleCount; }
	public void resetCurrentSampleCount() { m_currentSampleCount = 0; }
	public void incrementCurrentSampleCount() 
	{ 
		m_currentSampleCount++; 
		m_totalEventCount++;
	}	
	public void incrementCurrentSampleCount(int numEvts) 
	{ 
		m_currentSampleCount += numEvts; 
		m_totalEventCount += numEvts;
	}
	
	public long getTotalEventCount() { return m_totalEventCount; }
	public void resetTotalEventCount() { m_totalEventCount = 0; }
	
	public int getCurrentRate() { return m_currentRate; }
	
	public Rate[] getPeakRates() { return m_peakRates; }
	public void resetPeakRates() 
	{
		for (int i = 0; i < m_ratesCount; i++)
        {
            m_peakRates[i] = new Rate(0, s_dateFormat.format(new Date()));
        }
	}
	
	public long getNumEventsInBuffer() { return m_numEventsInBuffer; }
	public void  setNumEventsInBuffer(long size) { m_numEventsInBuffer = size; }

	public int getRateThreshold() { return m_rateThreshold; }
	
	public void computeCurrentRate()
	{
		long secsLapsed = (System.currentTimeMillis() - m_beginSampleMilliSecs) / 1000;
		
		if (secsLapsed > 0)
		{
			m_currentRate = (int) (m_currentSampleCount / (secsLapsed)) ;
		}
		else
		{
			m_currentRate = (int) m_currentSampleCount;
		}
		
		// the last slot holds the current rate; sorting moves it among the peaks
		m_peakRates[m_numPeaks] = new Rate(m_currentRate, s_dateFormat.format(new Date()));
		Arrays.sort(m_peakRates, m_comparator);
		
		// reset sample count and sample begin time
		m_currentSampleCount = 0;
		
		m_beginSampleMilliSecs = System.currentTimeMillis();
	}
	
	public long getAverageRate()
	{	
		long elapsedMillis = (System.currentTimeMillis() - m_beginTimeMilliSecs) / 1000;
		
		if (elapsedMillis > 0)
		{
			return m_totalEventCount / (elapsedMillis); 
		}
		else
		{
			return m_totalEventCount;
		}
	}
	
	public int getRatesCount() { return m_ratesCount; }
	
	@Override
	public String toString()
	{
		return "Rate=(evts/sec)" + ", CURRENT=" + m_currentRate + 
		", PEAKS=" + Arrays.toString(m_peakRates) + 
		", AVERAGE=" + getAverageRate() +
		", TOTAL=" + m_totalEventCount;

	}
	
	public String toShortString()
	{
		return "C=" + m_currentRate + ",P=" + Arrays.toString(m_peakRates) + 
		",A=" + getAverageRate() + 
		",T=" + m_totalEventCount;
	}
	
	// ---------------------------------------------------
	// inner class to hold rate and timestamp pair
	// ---------------------------------------------------
	private class Rate implements Serializable
	{
		int m_rate;
		String m_timeStamp;
		
		public Rate(int rate, String timeStamp)
		{
			m_rate = rate;
			m_timeStamp = timeStamp;
		}
		
		@Override
		public String toString() { return m_rate + " on " + m_timeStamp; }
	}
	
	// Comparator to compare Rate
	private class MyComparator implements Comparator<Rate>, Serializable
    {
		@Override
        public int compare(Rate lhs, Rate rhs)
        {         
            // orders rates from highest to lowest
            return (rhs.m_rate - lhs.m_rate);
        }
    }	

	// ---------------------------------------------------
	// member variables
	// ---------------------------------------------------
	private static DateFormat s_dateFormat = DateFormat.getDateTimeInstance (DateFormat.SHORT, DateFormat.SHORT);
	private int m_ratesCount;
	private int m_numPeaks;
	private long m_currentSampleCount;
	private int m_currentRate;
	private long m_totalEventCount;
	private Rate[] m_peakRates;
	private long m_numEventsInBuffer;
	private long m_interval;
	private long m_beginTimeMilliSecs;			// when the data was started being collected
	private long m_beginSampleMilliSecs;		// when the current sample was started to be collected
	private int m_rateThreshold;
	private MyComparator m_comparator;

}
