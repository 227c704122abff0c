/*
 * Saves a level through the same open, flag, int, close order that GameCanvas uses, then reads it
 * back with loadValue. An empty store gives 1.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The saved level, in MicroEmulator's in-memory record store. */
public class RecordStorageTest {

    private static void save(int level) {
        RecordStorage.open(false);
        RecordStorage.writeBoolean(true);
        RecordStorage.writeInt(level);
        RecordStorage.close();
    }

    @Test
    public void savedLevelReadsBack() throws Exception {
        Emulator.device(360, 640);
        new MingZhu();
        assertEquals(1, RecordStorage.loadValue());
        save(3);
        assertEquals(3, RecordStorage.loadValue());
        save(7);
        assertEquals(7, RecordStorage.loadValue());
        RecordStore store = RecordStore.openRecordStore("inode_mingzhu", false);
        // Saving again overwrites the record rather than adding one.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
