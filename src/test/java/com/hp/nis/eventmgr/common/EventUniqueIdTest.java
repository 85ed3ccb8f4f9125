/*
 * Checks EventUniqueId's block reservation with a block size of 10 in a fresh temporary file. The
 * file holds the last id of the reserved block: the first id 2 reserves up to 11, using id 11
 * reserves up to 21, and a reopened counter starts after the stored value, at 22. When the file is
 * empty or deleted, the value comes from a backup, so the counter resumes right after the block
 * reserved before the loss.
 */
package com.hp.nis.eventmgr.common;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 13: the counter reserves blocks in its file and continues past them when reopened. */
public class EventUniqueIdTest {

    @Test
    void reservesBlocksAndContinuesAfterReopening() throws Exception {
        File file = new File(Files.createTempDirectory("uid").toFile(), "id.txt");
        EventUniqueId ids = new EventUniqueId(file.getPath(), 10, null);
        assertEquals(2, ids.getNextEventUniqueId());
        assertEquals("11", Files.readString(file.toPath()).trim());
        for (int i = 3; i <= 11; i++) {
            ids.getNextEventUniqueId();
        }
        assertEquals("21", Files.readString(file.toPath()).trim());
        EventUniqueId reopened = new EventUniqueId(file.getPath(), 10, null);
        assertEquals(22, reopened.getNextEventUniqueId());
        assertEquals("31", Files.readString(file.toPath()).trim());
        // a broken file: the backup holds the block reserved before
        Files.writeString(file.toPath(), "");
        assertEquals(32, new EventUniqueId(file.getPath(), 10, null).getNextEventUniqueId());
    }

    @Test
    void recoversFromTheBackupWhenTheFileIsGone() throws Exception {
        File file = new File(Files.createTempDirectory("uid").toFile(), "id.txt");
        new EventUniqueId(file.getPath(), 10, null).getNextEventUniqueId();
        file.delete();
        assertEquals(12, new EventUniqueId(file.getPath(), 10, null).getNextEventUniqueId());
    }
}
