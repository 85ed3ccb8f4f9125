package com.hp.nis.eventmgr.agent.msnmp;

import com.hp.jcore.logger.Tracer;
import com.hp.jcore.util.PropertyDB;
import com.hp.nis.eventmgr.common.IEventDriver;
import com.hp.nis.eventmgr.common.IEventMessage;
import com.hp.nis.eventmgr.common.IEventProperties;
import com.hp.nis.util.common.eventmgr.EventCategoriesEnum;
import com.procurve.netmgmt.core.fsnmp.VarBinds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This class is the mapped object from the property file database. It holds the properties common to the SNMP event drivers,
 * including the classname and jar name of the trap driver being used.
 */
public class SnmpEventProperties implements IEventProperties {

    /**
     * A new map replaces this field on each getSpecialVariableValues call.
     */
    private Map<String, String> nameValuePairs = null;

    // This instance of the database represents a leaf within the database.
    private PropertyDB definitionDb;

    // This is the database with all the trap tables in.
    private PropertyDB tablesDb;

    private PropertyDB variablesDb;

    /**
     * Full description of the event
     */
    private String baseText;

    /**
     * The text field that goes against each event.
     */
    private String text;

    /**
     * The category that an event can go against.
     */
    private String category;

    /**
     * The entity that an event can go against.
     */
    private String entity;

    /**
     * The subEntity1 that an event can go against.
     */
    private String subEntity1;

    /**
     * The subEntity2 that an event can go against.
     */
    private String subEntity2;

    /**
     * The subEntity3 that an event can go against.
     */
    private String subEntity3;

    /**
     * The friendly name of the event.
     */
    private String friendlyName;

    /**
     * The severity that an event can go against.
     */
    private String severity;

    private String className;

    private String jarName;

    private static Tracer s_tracer;

    private IEventDriver<IEventMessage> m_driver;

    private SnmpEventProperties() {
    }

    /**
     * Reads the event properties from the event definition database and keeps the given databases.
     */

    public SnmpEventProperties(PropertyDB eventDefinitionDb, PropertyDB variablesDb, PropertyDB eventTableDb) {

        // With a null definition database every field stays null. Only base text, text and
        // severity have defaults in their getters.
        if (eventDefinitionDb != null) {
            baseText = eventDefinitionDb.getString(null, "BASE_TEXT");
            text = eventDefinitionDb.getString(null, "TEXT");
            // Category defaults to the GENERAL enum name when the key is missing.
            category = eventDefinitionDb.getString(null, "CATEGORY", EventCategoriesEnum.GENERAL.name());

            entity = eventDefinitionDb.getString(null, "ENTITY");
            subEntity1 = eventDefinitionDb.getString(null, "SUBENTITY1");
            subEntity2 = eventDefinitionDb.getString(null, "SUBENTITY2");
            subEntity3 = eventDefinitionDb.getString(null, "SUBENTITY3");
            friendlyName = eventDefinitionDb.getString(null, "FRIENDLY_NAME");

            severity = eventDefinitionDb.getString(null, "SEVERITY");

            className = eventDefinitionDb.getString(null, SnmpDriverLoader.CLASSNAME_STRING);

            jarName = eventDefinitionDb.getString(null, SnmpDriverLoader.JARNAME_STRING);
        }
        this.definitionDb = eventDefinitionDb;
        this.tablesDb = eventTableDb;
        this.variablesDb = variablesDb;

    }

    /**
     * Information relevant to the trap specifically
     * 
     */
    public String getBaseText() {
        // The default is stored in the field, so later calls skip this branch.
        if (baseText == null) {
            // Base text is mandatory, but default it anyway
            baseText = "SnmpEventProperties : No Event Base Text Available.";
        }
        return baseText;
    }

    /**
     * The text of the event, defaulted when missing
     * 
     */
    public String getText() {
        if (text == null) {
            text = "SnmpEventProperties : No Event Text Available.";
        }

        return text;
    }

    /**
     * Obtain the definition database value for a specified key.
     * 
     * @param key -
     *            The key to obtain the definition database entry for.
     * @return a string that represents the definition database entry for a specified key.
     */
    @Override
    public String getDefinitionValue(String key) {
        // This requires a non-null definition database. A missing key gives null.
        return this.definitionDb.getString(null, key, null);
    }

    /**
     * Obtain the category of the EVENT
     */
    @Override
    public String getCategory() {
        return this.category;
    }

    public String getEntity() {
        return this.entity;
    }

    public String getSubEntity1() {
        return this.subEntity1;
    }

    public String getSubEntity2() {
        return this.subEntity2;
    }

    public String getSubEntity3() {
        return this.subEntity3;
    }

    /**
     * Obtain the PropertyDB object for the EVENT
     */
    @Override
    public PropertyDB getDefinitionDb() {
        return this.definitionDb;
    }

    /**
     * Obtain the friendly name of the EVENT.
     */
    @Override
    public String getFriendlyName() {
        return this.friendlyName;
    }

    /**
     * Obtain the severity of the EVENT
     */
    public String getSeverity(SnmpMessage networkMessage) {
        // Severity is resolved in this order: the configured SEVERITY, then the SEVERITY variable
        // from this message's varbinds, then "Minor". Only the configured one is stored.
        String severity = this.severity;
        if (severity == null) {
            severity = getVariableValue(networkMessage, "SEVERITY");

            if (severity == null) {
                severity = "Minor";
            }
        }
        return severity;
    }

    /**
     * Obtain a list of all the VARIABLES values that relate to the specified trap OID
     */
    public Map<String, String> getSpecialVariableValues(SnmpMessage networkMessage) {
        // Returns null with no variables database and an empty map when that database has no
        // subkeys. Variables that cannot be resolved map to null.
        if (variablesDb == null) {
            return null;
        }

        // A new map is built on every call, so a map returned earlier is not changed by later
        // calls.
        this.nameValuePairs = new HashMap<String, String>();

        Vector<String> variableNames = variablesDb.getSubkeys(null);

        boolean haveVariables = !(variableNames == null);

        if (haveVariables) {
            Iterator i = variableNames.iterator();
            while (i.hasNext()) {
                String variableName = (String)i.next();
                this.nameValuePairs.put(variableName, getVariableValue(networkMessage, variableName));
            }
        }
        else {
            trace(8, String.format("oid [%s] requires missing table [%s]", networkMessage.getOid(), "VARIABLES"));
        }

        return this.nameValuePairs;
    }

    public PropertyDB getTablesDb() {
        return tablesDb;
    }

    /**
     * Obtain the VarBinds matching the SNMP version of the message
     */
    public VarBinds getVarbindObject(SnmpMessage networkMessage) {
        // The version field holds 0 for SNMPv1, 1 for v2c and 3 for v3. Any other value throws
        // IllegalArgumentException.
        switch (networkMessage.getVersion()) {
        case 0:
            return networkMessage.getTrapPduV1();
        case 1:
        case 3:
            return networkMessage.getTrapPduV2V3();
        default:
            throw new IllegalArgumentException("invalid snmp version");
        }
    }

    /**
     * Obtain the offset of the first VarBind which is intended to be useful to us (ie discarding standard stuff)
     */
    public int getVarbindOffset(SnmpMessage networkMessage) {
        switch (networkMessage.getVersion()) {
        case 0:
            return 0;

        case 1:
        case 3:
            // SNMPv2c and v3 notifications begin with the sysUpTime and snmpTrapOID varbinds,
            // which are skipped. SNMPv1 traps carry that information in the PDU header instead.
            return 2;

        default:
            throw new IllegalArgumentException("invalid snmp version");
        }
    }

    public PropertyDB getVariablesDb() {
        return variablesDb;
    }

    /**
     * Obtain the value of the named variable from the message varbinds, mapped through a table when one is configured.
     * 
     * @return String
     */
    private String getVariableValue(SnmpMessage networkMessage, String variableName) {
        if (variablesDb == null) {
            return null;
        }

        VarBinds vb = getVarbindObject(networkMessage);
        int startIndex = getVarbindOffset(networkMessage);
        PropertyDB variableDb = this.variablesDb.getSubkeyDB(variableName);

        // INDEX counts from the offset given by getVarbindOffset. A missing variable or INDEX gives
        // -1 and a null result.
        int variableIndex = variableDb == null ? -1 : variableDb.getInteger(null, "INDEX", -1);
        boolean haveIndex = (variableIndex >= 0) && (startIndex + variableIndex < vb.getNumVBs());

        String toReturn = null;

        if (haveIndex) {
            String variableType = variableDb.getString(null, "TYPE", "STRING");
            String variableValue = getVariableValueFromVarbind(networkMessage, vb, startIndex, variableIndex, variableType);

            // Determine if a mapping to another value is required.
            String tableName = variableDb.getString(null, "TABLE_NAME");
            // When TABLE_NAME is set, the raw value is used only as a key into that table. If the
            // table is missing, the result is null rather than the raw value.
            boolean needTables = tableName != null;

            if (needTables) {
                // Now determine whether:
                // * the Tables database is valid and,
                // * the variable is in a section called tableName.

                boolean haveTables = tablesDb != null;
                if (haveTables) {
                    PropertyDB tableDb = tablesDb.getSubkeyDB(tableName);
                    boolean haveTable = tableDb != null;

                    if (haveTable) {
                        toReturn = getVariableValueFromTable(variableValue, tableDb);
                    }
                    else {
                        trace(8, String.format("oid [%s] variable [%s] requires missing table [%s]", networkMessage
                            .getOid(), variableName, tableName));
                    }
                }
                else {
                    trace(8, String.format("oid [%s] variable [%s] requires missing table [%s]", networkMessage
                        .getOid(), variableName, tableName));
                }
            }
            else {
                // Do not require a table value, so use variable value.
                toReturn = variableValue;
            }
        }
        else {
            trace(8, String.format("oid [%s] variable [%s] has bad index [%s]", networkMessage.getOid(),
                variableName, variableIndex));
        }

        return toReturn;
    }

    // looks up the variable value as an entry of the given table
    private String getVariableValueFromTable(String variableValue, PropertyDB tableDb) {
        String toReturn = null;
        String entryName = variableValue; // This is the name of the subkey in the
        // tableDb database
        toReturn = tableDb.getString(null, entryName);
        return toReturn;
    }

    /**
     * Gets the variable value from the varbind at the given index, formatted according to the variable type.
     * 
     * @return String
     */
    private String getVariableValueFromVarbind(SnmpMessage networkMessage, VarBinds vb, int startIndex, int variableIndex,
                                               String variableType) {
        String toReturn = null;
        // variable types are string, mac, ip and port; anything else is read as a string
        if (variableType.equalsIgnoreCase("STRING")) {
            // The absolute index is the offset plus INDEX. For example, INDEX 1 in a v2c trap
            // reads varbind 3.
            toReturn = vb.getVal(startIndex + variableIndex).asStringValue();
        }

        else if (variableType.equalsIgnoreCase("MAC")) {
            toReturn = vb.getVal(startIndex + variableIndex).asMacString();
        }
        else if (variableType.equalsIgnoreCase("IP")) {
            toReturn = vb.getVal(startIndex + variableIndex).asIpString();
        }
        else if (variableType.equalsIgnoreCase("PORT")) {
            // Look up the port name for the source device; fall back to the raw value.
            int port = 0;
            // Any failure reading the integer or looking up the port name falls back to the
            // value's string form.
            try {
                port = vb.getVal(startIndex + variableIndex).asInt();
                String source = networkMessage.getSource();
                toReturn = DiscoveryUtil.getPortName(source, port);
            }
            catch (Exception ex) {
                // Invalid port value in VarBind
                trace(8, "Invalid port value in varbind");
                toReturn = vb.getVal(startIndex + variableIndex).asStringValue();

            }
        }
        else {
            toReturn = vb.getVal(startIndex + variableIndex).asStringValue();
        }

        return toReturn;
    }

    /**
     * Setter for the category the event falls under.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Setter for the definition database.
     * 
     * @param eventDefinitionDb
     */
    public void setDefinitionDb(PropertyDB eventDefinitionDb) {
        this.definitionDb = eventDefinitionDb;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /**
     * Setter for the severity of the event.
     */
    public void setSeverity(String severity) {
        this.severity = severity;

    }

    public void setTablesDb(PropertyDB eventTableDb) {
        this.tablesDb = eventTableDb;
    }

    /**
     * Setter for the variables database.
     */
    public void setVariablesDb(PropertyDB variableDb) {
        this.variablesDb = variableDb;
    }

    /**
     * @return the className
     */
    @Override
    public String getClassName() {
        return className;
    }

    /**
     * @param className
     *            the className to set
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * @return the jarName
     */
    @Override
    public String getJarName() {
        return jarName;
    }

    /**
     * @param jarName
     *            the jarName to set
     */
    public void setJarName(String jarName) {
        this.jarName = jarName;
    }

    /**
     * @return the m_driver
     */
    @Override
    public IEventDriver<IEventMessage> getDriver() {
        return m_driver;
    }

    /**
     * @param driver
     *            The actual driver associated with this SnmpEventProperties object.
     */
    public void setDriver(IEventDriver<IEventMessage> driver) {
        m_driver = driver;
    }

    /**
     * The tracer is static, so setting it affects every instance. Until it is set, trace output
     * goes to standard output.
     */
    public static void setTracer(Tracer tracer) {
        s_tracer = tracer;
    }

    private static void trace(int level, String msg) {
        if (s_tracer != null) {
            s_tracer.trace(level, msg);
        }
        else {
            // for use during testing

            System.out.println(msg);
        }
    }

    private static void stackTrace(int level, String msg, Exception e) {
        if (s_tracer != null) {
            s_tracer.stackTrace(level, msg, e);
        }
        else {
            // for use during testing            
            e.printStackTrace();
        }
    }

}
