package com.hp.nis.eventmgr.agent.msnmp;

import com.procurve.netmgmt.core.fsnmp.Target;

/**
 * AbstractDeviceUtil
 * 
 * 
 */
public abstract class AbstractDeviceUtil {

  /**
   * 
   * @param deviceIp device ip
   * @return FSnmp target
   */
  public abstract Target createTargetFromDeviceIp(String deviceIp);

  /**
   * 
   * @param engId engine id
   * @return FSnmp target
   */
  public abstract Target getTargetForEngineId(String engId);

  /**
   * 
   * @param engId engine id
   * @param fsnmpTarget FSnmp target to cache for this engine id
   */
  public abstract void putTargetForEngineId(String engId, Target fsnmpTarget);

  /**
   * 
   * @param engId engine id formatted for FSnmp
   * @return IP address of device corresponding to <code>engId</code>
   */
  public abstract String getDeviceIpByEngineId(String engId);

  /**
   * 
   * @param engineId
   * @return an engine id string ready for a non-FSnmp caller to use
   */
  public String fsnmpEngineIdToString(byte [] engineId) {
    // A null engine id throws here, so fsnmpTargetToString also throws for a non-null target that
    // has no engine id.
    if (engineId == null) {
      throw new NullPointerException("engine id is null");
    } else {
      return MsnmpUtil.engineIdArrayToString(engineId);
    }
  }
  
  /**
   * 
   * @param target
   * @return a <code>String</code> representing an FSnmp <code>Target</code> in a human readable 
   * format. Returns the string <code>null</code> if <code>target</code> is <code>null</code>. Each
   * field of <code>target</code> exists on a separate line.
   * @see #fsnmpEngineIdToString
   * @see #fsnmpVersionToString(int)
   * @see #fsnmpHashToString(int)
   * @see #fsnmpCryptoToString(int)
   */
  public String fsnmpTargetToString(Target target) {
    if (target == null) {
      return "null";
    } else {
      // Each helper below throws on a code it does not know, so this can throw for a non-null
      // target as well as returning text.
      return 
      "host [" + target.getHost() + "]\n"    +
      "readComm [" + target.getReadCommName() + "]\n" +
      "writeComm [" + target.getWriteCommName() + "]\n" +
      "userName [" + target.getUserName() + "]\n" + 
      "authPass [" + target.getAuthPwd() + "]\n" + 
      "privPass [" + target.getPrivPwd() + "]\n" + 
      "engineId [" + fsnmpEngineIdToString(target.getEngId()) + "]\n" + 
      "version [" + fsnmpVersionToString(target.getVersion()) + "]\n" + 
      "authHash [" + fsnmpHashToString(target.getAuthHash()) + "]\n" + 
      "privAlgo [" + fsnmpCryptoToString(target.getPrivType()) + "]";
    }        
  }
  
  /**
   * 
   * @param fsnmpCrypto an integer constant defined by FSnmp 
   * @return user-readable string representing <code>fsnmpCrypto</code>
   */
  final protected String fsnmpCryptoToString(int fsnmpCrypto) {
    // Only 0 and 1 are known; any other code throws a RuntimeException rather than returning a
    // placeholder.
    switch (fsnmpCrypto) {
      case 0: return "fsnmp crypto [NONE]";
      case 1: return "fsnmp crypto [DES]";
      default : throw new RuntimeException("unknown fsnmp crypto [" + fsnmpCrypto + "]");
    }
  }
  
  /**
   * 
   * @param fsnmpHash an integer constant defined by FSnmp 
   * @return user-readable string representing <code>fsnmpHash</code>
   */
  final protected String fsnmpHashToString(int fsnmpHash) {
    // Accepts 0 to 2; any other code throws.
    switch (fsnmpHash) {
      case 0: return "fsnmp hash [NONE]";
      case 1: return "fsnmp hash [MD5]";
      case 2: return "fsnmp hash [SHA]";
      default : throw new RuntimeException("unknown fsnmp hash [" + fsnmpHash + "]");
    }
  }
  
  /**
   * 
   * @param fsnmpVersion an integer constant defined by FSnmp
   * @return user-readable string representing <code>fsnmpVersion</code>
   */
  final protected String fsnmpVersionToString(int fsnmpVersion) {
    // Accepted codes are 0, 1 and 3; 2 and every other value throw.
    switch (fsnmpVersion) {
      case 0: return "fsnmp version [SNMPV1]";
      case 1: return "fsnmp version [SNMPV2]";
      case 3: return "fsnmp version [SNMPV3]";
      default : throw new RuntimeException("unknown fsnmp version [" + fsnmpVersion + "]");
    }
  }

}
