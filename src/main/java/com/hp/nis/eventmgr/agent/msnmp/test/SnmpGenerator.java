/*
 * Sends one fixed SNMP trap to a single address a chosen number of times and logs how long the
 * sends took. main reads the command line into static fields, builds one trap message for the
 * resulting target, then resends that same message in a loop. processOptions must run before
 * prepareSnmp, because the trap is created for whichever target the options produced. sendSnmp
 * then depends on both the parsed count and the prepared trap.
 */
package com.hp.nis.eventmgr.agent.msnmp.test;

import com.hp.nis.eventmgr.agent.common.ExtendedLogger;
import com.hp.nis.eventmgr.agent.msnmp.MsnmpUtil;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Snmp;
import com.procurve.netmgmt.core.fsnmp.Target;
import com.procurve.netmgmt.core.util.SysTime;

import java.util.logging.Level;

/**
 * Command-line SNMP trap generator
 */
public class SnmpGenerator {

	/**
	 * Prints the usage banner and the given reason to standard error, then ends the process with
	 * status 1, so no code after a usage call runs.
	 */
	private static void usage(String message) {

		System.err.println("*******************************************************************************");
		System.err.println("SnmpGenerator SNMP Trap Generator                                              ");
		System.err.println("Acme Networking Immunity Manager (NIM) Testing Utility                         ");
		System.err.println("Author: Jane Doe <jane.doe@mail.example>                                       ");
		System.err.println("(C) Copyright 2006 Acme Corp                                                   ");
		System.err.println("*******************************************************************************");
		System.err.println("Usage:                                                                         ");
		System.err.println("java -jar generator.jar [-C trapComm] [-P v3pass] [-U v3user] [-V snmpVer]     ");
		System.err.println("    <-a address> [-c count] [-d (DEBUG)]                                       ");
		System.err.println("*******************************************************************************");
		System.err.println("Confidential computer software. Valid license from Acme Corp required for      ");
		System.err.println("possession, use or copying. Consistent with FAR 12.211 and 12.212, Commercial  ");
		System.err.println("Computer Software, Computer Software Documentation, and Technical Data for     ");
		System.err.println("Commercial Items are licensed to the U.S. Government under vendor's standard   ");
		System.err.println("commercial license.                                                            ");
		System.err.println("*******************************************************************************");
		System.err.println(": " + message);
		System.exit(1);
	}

	// Variables for SNMP
	private static final AsnObj SYSUPTIME_OID = new AsnObj((byte) 0x06, ".1.3.6.1.2.1.1.3.0");

	private static final AsnObj TRAP_OID = new AsnObj((byte) 0x06, ".1.3.6.1.6.3.1.1.4.1.0");

	private static final AsnObj TEXT_EVENT_OID = new AsnObj((byte) 0x06, ".1.3.6.1.4.1.11.0.64000000.0.1");

	private static final AsnObj TEXT_ATTACKER_MAC_OID = new AsnObj((byte) 0x06, ".1.3.6.1.4.1.11.0.64000000.1.1");

	private static final AsnObj TEXT_ATTACKER_IP_OID = new AsnObj((byte) 0x06, ".1.3.6.1.4.1.11.0.64000000.1.2");

	private static final AsnObj TEXT_VICTIM_MAC_OID = new AsnObj((byte) 0x06, ".1.3.6.1.4.1.11.0.64000000.1.3");

	private static final AsnObj TEXT_VICTIM_IP_OID = new AsnObj((byte) 0x06, ".1.3.6.1.4.1.11.0.64000000.1.4");

	private static final AsnObj EVENT_SEVERITY_OID = new AsnObj((byte) 0x06, ".1.3.6.1.4.1.11.0.64000000.1.5");

	private static final AsnObj EVENT_ID_OID = new AsnObj((byte) 0x06, ".1.3.6.1.4.1.11.0.64000000.1.6");

	private static final AsnObj EVENT_SUB_ID_OID = new AsnObj((byte) 0x06, ".1.3.6.1.4.1.11.0.64000000.1.7");

	private static final AsnObj EVENT_DESCRIPTION_OID = new AsnObj((byte) 0x06, ".1.3.6.1.4.1.11.0.64000000.1.8");

	/**
	 * Number of traps to send; with the default of -1 and no -c option, the send loop runs zero
	 * times.
	 */
	private static int count = -1;

	private static String address;

	/**
	 * Version selector set by -V; processOptions accepts only 1 and 3.
	 */
	private static int version = 1;

	private static Msg trap;

	private static Snmp snmp = new Snmp();

	/**
	 * Replaced in processOptions by a version 1 or version 3 target built from the options.
	 */
	private static Target target = new Target();

	private static ExtendedLogger log = ExtendedLogger.getExtendedLogger(SnmpGenerator.class);

	public static void main(String[] args) {

		log.setLevel(Level.FINEST);
		processOptions(args);
		prepareSnmp();

		long start = System.nanoTime();
		long time = System.nanoTime() - start;
		int trapCount = 0;

		start = System.nanoTime();
		trapCount = sendSnmp();
		// Elapsed nanoseconds are divided by 1,000,000 with integer division, so 2,999,999 ns is
		// logged as 2ms.
		time = System.nanoTime() - start;
		log.info("sent snmp traps count [" + trapCount + "] time [" + time / 1000000L + "ms.]");
	}

	private static void prepareSnmp() {
		// The trap is built once and every pass in sendSnmp resends this same message, so the
		// uptime value captured next is identical in each copy.
		trap = snmp.createTrap(target);

		trap.getPdu().addVB(SYSUPTIME_OID, new AsnObj((byte) 67, SysTime.getLocalSysUpTime()));

		// Follows the uptime varbind so the trap identifier sits second, the position SNMP v2c and
		// v3 receivers read it from.
		trap.getPdu().addVB(TRAP_OID, TEXT_EVENT_OID);

		trap.getPdu().addVB(TEXT_ATTACKER_MAC_OID, new AsnObj((byte) 4, "00:00:00:00:00:00"));

		trap.getPdu().addVB(TEXT_ATTACKER_IP_OID, new AsnObj((byte) 64, "0.0.0.0"));

		trap.getPdu().addVB(TEXT_VICTIM_MAC_OID, new AsnObj((byte) 4, "00:00:00:00:00:00"));

		trap.getPdu().addVB(TEXT_VICTIM_IP_OID, new AsnObj((byte) 64, "0.0.0.0"));

		trap.getPdu().addVB(EVENT_SEVERITY_OID, new AsnObj((byte) 2, 3L));

		trap.getPdu().addVB(EVENT_ID_OID, new AsnObj((byte) 2, 0L));

		trap.getPdu().addVB(EVENT_SUB_ID_OID, new AsnObj((byte) 2, 0L));

		trap.getPdu().addVB(EVENT_DESCRIPTION_OID, new AsnObj((byte) 4, "test event"));

	}

	private static int sendSnmp() {
		int trapCount = 0;

		while (trapCount < count) {
			// A nonzero return is logged but still counted, so the returned count is the number of
			// attempts, not of successful sends.
			final int error = snmp.sendTrap(target, trap);

			if (error != 0) {
				log.severe("unexpected snmp communication failure [" + error + "]");
			}
			trapCount++;
		}

		log.fine("sent snmp traps count [" + trapCount + "]");

		return trapCount;
	}

	public static void processOptions(String[] args) {
	    String trapComm = "public";
	    String username = "testuser";
	    String password = "PASSWORD_PLACEHOLDER";

		// Arguments without a leading dash are skipped, and each option except -d consumes the
		// next argument as its value by advancing idx.
		for (int idx = 0; idx < args.length; idx++) {
			if (args[idx].startsWith("-")) {
				final char i = args[idx].charAt(1);

				switch (i) {
				case 'a':
					idx++;
					// If -a is the last argument, the index exception is rethrown wrapped in an
					// Error.
					try {
						address = args[idx];
					} catch (final Exception e) {
						throw new Error(e);
					}
					break;
				case 'c':
					idx++;
					// A non-numeric count throws NumberFormatException, which this method does not
					// catch.
					count = Integer.parseInt(args[idx]);
					break;
				case 'C':
					idx++;
					trapComm = args[idx];
					break;
				case 'U':
					idx++;
					username = args[idx];
					break;
				case 'P':
					idx++;
					password = args[idx];
					break;
				case 'V':
					idx++;
					version = Integer.parseInt(args[idx]);
					break;
				case 'd':
					// set the TRACE flag
					log.setLevel(java.util.logging.Level.FINEST);
					break;
				default:
					usage("option [" + i + "] invalid");
				}
			}
		}

		// Checked after the loop, so -a may appear anywhere among the arguments.
		if (address == null) {
			usage("must specify destination address");
		}

		switch (version) {
		case 1:
			// The version 1 target passes the trap community for both community strings.
			target = new Target(1, address, trapComm, trapComm);
		    break;
		case 3:
			// The one password serves as both the authentication and the privacy password, with
			// both type codes set to 1 and a fixed engine ID set next.
			target = new Target(address, username, password, password, 1, 1);
			target.setEngId(MsnmpUtil.engineIdStringToArray("00:00:00:0b:00:00:00:04:ea:84:39:00"));
		    break;
	    default:
	    	// Any other version, including 2, stops the program here.
	    	usage("invalid snmp version ["+version+"]");
		}
	}
}
