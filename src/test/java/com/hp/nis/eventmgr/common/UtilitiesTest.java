package com.hp.nis.eventmgr.common;

import com.hp.nis.eventmgr.agent.msnmp.MsnmpUtil;
import com.hp.nis.eventmgr.agent.msnmp.SnmpOid;
import com.hp.nis.eventmgr.agent.msnmp.SnmpV3DeviceUtil;
import com.hp.nis.eventmgr.agent.msnmp.test.TestDeviceUtil;
import com.hp.nis.eventmgr.server.common.EventProperties;
import com.hp.nis.model.events.NetworkEvent;
import com.hp.nis.util.common.WellKnownNamesEnum;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 20: the utilities callers use on their own. */
public class UtilitiesTest {

    @Test
    void archivedFilesComeInNumberOrderAndOldestArchivesArePurged() throws Exception {
        File dir = Files.createTempDirectory("archive").toFile();
        for (String name : new String[] {"events_10.log", "events_2.log", "events_1.log", "other_3.log"}) {
            new File(dir, name).createNewFile();
        }
        List<String> names = new ArrayList<String>();
        new ArchivedFileUtil(dir.getPath(), "events", null).getExportFiles().forEach(f -> names.add(f.getName()));
        assertEquals(List.of("events_1.log", "events_2.log", "events_10.log"), names);
        assertNull(new ArchivedFileUtil(new File(dir, "none").getPath(), "events", null).getExportFiles());

        for (int i = 1; i <= 3; i++) {
            File zip = new File(dir, "arch_" + i + "[a].zip");
            Files.write(zip.toPath(), new byte[100]);
            zip.setLastModified(1000000L * (4 - i));
        }
        new DirectoryUtil(dir.getPath()).purgeArchivedFiles(150);
        assertTrue(new File(dir, "arch_1[a].zip").exists());
        assertFalse(new File(dir, "arch_2[a].zip").exists());
        assertFalse(new File(dir, "arch_3[a].zip").exists());
        assertTrue(new File(dir, "events_1.log").exists());
        // two older archives alike in time and number both go before a newer one
        for (String name : new String[] {"arch_4[a].zip", "arch_4[b].zip"}) {
            Files.write(new File(dir, name).toPath(), new byte[100]);
            new File(dir, name).setLastModified(1000L);
        }
        new DirectoryUtil(dir.getPath()).purgeArchivedFiles(150);
        assertTrue(new File(dir, "arch_1[a].zip").exists());
        assertFalse(new File(dir, "arch_4[a].zip").exists() || new File(dir, "arch_4[b].zip").exists());
    }

    @Test
    void typhoonAgentUtilCleansTextAndRoundTripsBytes() throws Exception {
        assertEquals("\\N", TyphoonAgentUtil.replaceAllSpecialCharacters(null));
        assertEquals("plain text", TyphoonAgentUtil.replaceAllSpecialCharacters("plain text"));
        assertTrue(TyphoonAgentUtil.replaceAllSpecialCharacters("a\u0001b\u0002c").endsWith("a#b#c"));
        byte[] data = "repeated repeated repeated repeated".getBytes();
        byte[] compressed = TyphoonAgentUtil.compressBytes(data);
        assertArrayEquals(data, TyphoonAgentUtil.uncompressBytes(compressed));
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertThrows(IOException.class,
            () -> TyphoonAgentUtil.uncompressBytes(Arrays.copyOf(compressed, compressed.length / 2))));
        TyphoonAgentUtil.toBytes(new EventRateSample(30, 2));
        assertEquals(List.of("x", "y"), TyphoonAgentUtil.toObject(TyphoonAgentUtil.toBytes(new ArrayList<String>(List.of("x", "y")))));
    }

    @Test
    void eventPropertiesReadNamedValuesOfAServerEvent() {
        NetworkEvent ne = new NetworkEvent() {
            {
                m_source = "10.0.0.5";
                m_userDefinedText4 = "10.0.0.1,10.0.0.2";
                m_niSignatureId = 77;
            }
        };
        ne.setProperty(WellKnownNamesEnum.KEY_PORT_LIST.getName(), "1,2,,3");
        assertEquals("10.0.0.5", EventProperties.getNamedValuePair(ne, WellKnownNamesEnum.KEY_IP));
        assertEquals("77", EventProperties.getNamedValuePair(ne, WellKnownNamesEnum.KEY_NI_SIGNATURE_ID));
        assertEquals(List.of("10.0.0.1", "10.0.0.2"), EventProperties.getNamedValuePair(ne, WellKnownNamesEnum.KEY_DEVICE_IP_LIST));
        assertEquals(List.of("1", "2", "", "3"), EventProperties.getNamedValuePair(ne, WellKnownNamesEnum.KEY_PORT_LIST));
        EventProperties.setProperty(ne, WellKnownNamesEnum.KEY_TEXT, "text");
        assertEquals("text", EventProperties.getProperty(ne, WellKnownNamesEnum.KEY_TEXT));
        assertNull(EventProperties.getNamedValuePair(null, WellKnownNamesEnum.KEY_IP));
    }

    @Test
    void engineIdsTargetsAndOidsConvertAndCompare() {
        byte[] id = MsnmpUtil.engineIdStringToArray("80:11:0a");
        assertArrayEquals(new byte[] {-128, 17, 10}, id);
        assertEquals("80:11:0a", MsnmpUtil.engineIdArrayToString(id));
        assertEquals("null", MsnmpUtil.engineIdArrayToString(null));

        TestDeviceUtil devices = new TestDeviceUtil();
        assertNull(devices.createTargetFromDeviceIp("203.0.113.68"));
        assertEquals("203.0.113.67", devices.getDeviceIpByEngineId("00:00:00:0b:00:00:00:04:ea:84:39:00"));
        assertNull(new SnmpV3DeviceUtil().getDeviceIpByEngineId("80:00:00:01"));

        SnmpOid low = new SnmpOid(".1.3.6.1.2");
        assertTrue(low.compareTo(new SnmpOid(".1.3.6.1.10")) < 0);
        assertTrue(new SnmpOid(".1.3.6.1.2.1").compareTo(low) > 0);
        assertEquals(low, new SnmpOid(".1.3.6.1.2"));
        assertTrue(new HashSet<SnmpOid>(List.of(low)).contains(new SnmpOid(".1.3.6.1.2")));
    }
}
