package com.hp.nis.eventmgr.agent.msnmp;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.eventmgr.agent.common.AbstractSnmpDriver;
import com.hp.nis.eventmgr.agent.common.SnmpEventInfo;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.common.EventInfoKeys;
import com.hp.nis.eventmgr.common.IEventInfo;
import com.hp.nis.eventmgr.common.IEventMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * DefaultSnmpDriver
 * 
 * 
 */
public class DefaultSnmpDriver extends AbstractSnmpDriver {
  /**
   * 
   * @see com.hp.nis.eventmgr.agent.common.AbstractSnmpDriver#handleMessage(com.hp.nis.eventmgr.common.IEventMessage)
   */
  @Override
  public IEventInfo handleMessage(IEventMessage eventMessage) {
    SnmpEventInfo eventInfo = (SnmpEventInfo) super.handleMessage(eventMessage);

    SnmpMessage snmpMsg = (SnmpMessage)eventMessage;
    SnmpEventProperties eventProperties = (SnmpEventProperties)snmpMsg.getEventProperties();
    
    eventInfo.setSeverity(eventProperties.getSeverity(snmpMsg));
    
    // Setup Base text generated with the trap parameters.
    String baseText = eventProperties.getBaseText();
    Map<String, String> varValMap;
        
    // With a null map the base text is kept as configured, placeholders included.
    varValMap = eventProperties.getSpecialVariableValues(snmpMsg);
    if (varValMap != null) {
      Iterator<Map.Entry<String, String>> varValIter = varValMap.entrySet().iterator();
      while (varValIter.hasNext()) {
        Map.Entry<String, String> mapEntry = varValIter.next();
        String varName = mapEntry.getKey();
        String varValue = mapEntry.getValue();

        // need to use the EventInfo method for setting these values
        // because we need to convert the string name of the key (aka name of the variable)
        // to the corresponding EventInfoKeys value
        try {
          // valueOf throws IllegalArgumentException for a name that is not a key, and the catch
          // then treats it as a trap-definition variable. Any other exception is swallowed and
          // leaves that placeholder unreplaced.
          EventInfoKeys key = EventInfoKeys.valueOf(varName);
          // The item keeps the raw value, null included; the fallback text below only goes into
          // the base text.
          eventInfo.setItem(key, varValue); 
          if (varValue == null) {
            varValue = "Unable to determine value for variable " + varName;
          }
          // quoteReplacement stops a '$' or '\' in the value from being read as a group reference
          // by replaceAll.
          baseText = baseText.replaceAll("%" + varName, Matcher.quoteReplacement(varValue));
        } catch (Exception ie) {
          // if it's an illegal arg exception, it may be a special varname that's not a valid key in EventInfoKeys
          if (ie instanceof IllegalArgumentException) {
            if (varValue == null) {
              varValue = "Unable to determine value for variable " + varName;
            }
            baseText = baseText.replaceAll("%" + varName, Matcher.quoteReplacement(varValue));
            // we need to add a property to the map so that we don't lose the value for varName
            eventInfo.setTrapDefnProperty(varName, varValue);
          }
        }
     
      } // end while there are more variables declared for this trap definition
    }
    eventInfo.setBaseText(baseText);
    
    return eventInfo;
  }
  
  /**
   * 
   * @see com.hp.nis.eventmgr.agent.common.AbstractSnmpDriver#toString()
   */
  public String toString() {
    return "Default SNMP Driver";
  }
  
  /**
   * 
   * @param traceLevel the trace level
   * @param logStr the string to log
   */
  public static void trace(int traceLevel, String logStr) {
    // Without a tracer the output goes to standard output and the level is ignored.
    if (s_tracer != null) {
      s_tracer.trace(traceLevel, logStr);
    } else {
      System.out.println(logStr);
    }  
  }
  
  /**
   * 
   * @param traceLevel the trace level
   * @param logStr the string to log
   * @param stack the <code>Exception</code> whose stack is printed
   */
  public static void stackTrace(int traceLevel, String logStr, Exception stack) {
    if (s_tracer != null)
      s_tracer.stackTrace(traceLevel, logStr, stack);
    else {
      stack.printStackTrace();
    }
  }

  /**
   * Read once at class initialization; if it is null then, every call falls back to standard
   * output.
   */
  private static Tracer s_tracer = NioEventInputThread.getTracer();
}
