import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Stores hero progress in RMS; saveGame and loadGame must write and read fields in exactly the
 * same order.
 */
public final class SaveManager {

    private static final String RMS_GAME_SLOT        = "RMS_GAME";
    private static final String RMS_CONFIG_SLOT      = "RMS_CONFIG_";
    private static final String RMS_PASSED_SLOT      = "RMS_PASS_GAME";
    private static final String RMS_JOIN_SLOT        = "RMS_JOIN";

    public static int saveSlot = 0;
    public static int loadedFlag = 0;
    public static Hero gameData = null;

    public static final void saveGame() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RMS_GAME_SLOT, false);
        } catch (Exception ex) {
            ;
        }
        // openRecordStore throws when the store is absent; a new store gets a one-byte first
        // record so record id 1 exists for setRecord below.
        if (rs == null) {
            try {
                rs = RecordStore.openRecordStore(RMS_GAME_SLOT, true);
                rs.addRecord(new byte[26], 0, 1);
            } catch (RecordStoreFullException ex) {
            } catch (RecordStoreNotFoundException ex) {
            } catch (RecordStoreException ex) {
            }
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            Equipment equip;
            try {
                // Record layout: slot byte; stats count and shorts; money long; itemSeq short; count
                // and values of itemsById; count and values of itemsByKey; data count and shorts;
                // 100 and the systemVariates; entries length and values.
                dos.writeByte(saveSlot);
                dos.writeInt(Game.heroes[0].vars.length);
                for (int i = 0; i < Game.heroes[0].vars.length; i++) {
                    dos.writeShort(Game.heroes[0].vars[i]);
                }
                dos.writeLong(Game.heroes[0].money);
                dos.writeShort(Hero.itemSeq);
                Enumeration equipEnum = Game.heroes[0].itemsById.keys();
                dos.writeInt(Game.heroes[0].itemsById.size());
                while (equipEnum.hasMoreElements()) {
                    equip = (Equipment) Game.heroes[0].itemsById.get(equipEnum.nextElement());
                    Collision.writeShorts(equip.values, dos);
                }
                Enumeration keyEnum = Game.heroes[0].itemsByKey.keys();
                dos.writeInt(Game.heroes[0].itemsByKey.size());
                while (keyEnum.hasMoreElements()) {
                    equip = (Equipment) Game.heroes[0].itemsByKey.get(keyEnum.nextElement());
                    Collision.writeShorts(equip.values, dos);
                }
                dos.writeInt(Game.heroes[0].attr.length);
                for (int i = 0; i < Game.heroes[0].attr.length; i++) {
                    dos.writeShort(Game.heroes[0].attr[i]);
                }
                dos.writeInt(100);
                for (int i = 0; i < 100; i++) {
                    dos.writeShort(Game.systemVariates[i]);
                }
                // The count is the full table length but null entries write nothing; loading skips
                // the same indexes, so the null entries must match between save and load.
                dos.writeInt(ItemTable.entries.length);
                for (int i = 0; i < ItemTable.entries.length; i++) {
                    if (ItemTable.entries[i] != null) {
                        dos.writeShort(ItemTable.entries[i].value);
                        System.out.println("  Mission.missions.value ->" + i + " ----> " + ItemTable.entries[i].value);
                    }
                }
            } catch (IOException ex) {
            }
            dos.close();
            byte[] data = baos.toByteArray();
            // Replaces record 1 whole, so its size follows the hero's item counts.
            rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
            baos.close();
        } catch (Exception ex) {

            ex.printStackTrace();
            close(rs);
        }
    }

    public static final void loadGame() {
        RecordStore recordstore = null;
        try {
            if ((recordstore = RecordStore.openRecordStore(RMS_GAME_SLOT, false)) == null) {
                recordstore.closeRecordStore();
                return;
            }
        } catch (Exception ex) {
        }
        try {
            // Restores into gameData rather than Game.heroes[0]; created on first load and reused
            // after.
            if (SaveManager.gameData == null) {
                SaveManager.gameData = new Hero();
            }
            // Set before reading, so it stays 1 even if the record turns out unreadable.
            SaveManager.loadedFlag = 1;
            byte[] data = recordstore.getRecord(1);
            ByteArrayInputStream bais;
            DataInputStream dis = new DataInputStream(bais = new ByteArrayInputStream(data));
            SaveManager.saveSlot = dis.readByte();
            int statsLen = dis.readInt();
            // An existing stats array is reused; a saved count larger than it throws and aborts
            // the rest of the load.
            if (SaveManager.gameData.vars == null) {
                SaveManager.gameData.vars = new short[statsLen];
            }
            for (int i = 0; i < statsLen; i++) {
                SaveManager.gameData.vars[i] = dis.readShort();
            }
            SaveManager.gameData.money = dis.readLong();
            Hero.itemSeq = dis.readShort();
            int equipCount = dis.readInt();
            // Maps are rebuilt from scratch, keyed by each item's id as a string.
            SaveManager.gameData.itemsById = new Hashtable();
            for (int i = 0; i < equipCount; i++) {
                short[] values = Collision.readShorts(dis);
                // Items in itemsById are recreated via Equipment.create; both kinds are refreshed so
                // their counts follow the restored values.
                Equipment equip;
                (equip = Equipment.create((short) 0, values[1])).values = values;
                equip.refresh();
                SaveManager.gameData.itemsById.put(equip.getId() + "", equip);
            }
            int keyCount = dis.readInt();
            SaveManager.gameData.itemsByKey = new Hashtable();
            for (int i = 0; i < keyCount; i++) {
                Equipment item;
                (item = new Equipment()).values = Collision.readShorts(dis);
                item.refresh();
                SaveManager.gameData.itemsByKey.put(item.getId() + "", item);
            }
            int dataLen = dis.readInt();
            if (SaveManager.gameData.attr == null) {
                SaveManager.gameData.attr = new short[dataLen];
            }
            for (int i = 0; i < dataLen; i++) {
                SaveManager.gameData.attr[i] = dis.readShort();
            }
            // The stored count must fit within Game.systemVariates or the load stops here.
            int variateCount = dis.readInt();
            for (int i = 0; i < variateCount; i++) {
                Game.systemVariates[i] = dis.readShort();
                System.out.println("CGame.systemVariates[i] -------- > " + Game.systemVariates[i]);
            }
            int entryCount = dis.readInt();
            for (int i = 0; i < entryCount; i++) {
                if (ItemTable.entries[i] != null) {
                    ItemTable.entries[i].value = dis.readShort();
                    System.out.println("  Mission.missions.value ->" + i + " ----> " + ItemTable.entries[i].value);
                }
            }
            dis.close();
            recordstore.closeRecordStore();

        } catch (Exception ex) {

            ex.printStackTrace();
            close(recordstore);
            return;
        }
        return;
    }

    public static final boolean hasSaveData() {
        RecordStore store = null;
        boolean result = false;
        try {
            // A missing store throws and leaves result false; an existing store with no records
            // also gives false.
            if ((store = RecordStore.openRecordStore(RMS_GAME_SLOT, false)) != null
                    && store.getNumRecords() > 0) {
                result = true;
            } else {
                result = false;
            }
            store.closeRecordStore();
        } catch (RecordStoreFullException ex) {
        } catch (RecordStoreNotFoundException ex) {
        } catch (RecordStoreException ex) {
        }
        return result;
    }

    /**
     * Writes the same leading fields as saveGame, without the slot byte, data, variates or item
     * table, into its own store.
     */
    public static final void saveJoinData() {
        RecordStore recordstore = null;
        try {
            recordstore = RecordStore.openRecordStore(RMS_JOIN_SLOT, false);
        } catch (Exception exception) {
        }
        if (recordstore == null) {
            try {
                recordstore = RecordStore.openRecordStore(RMS_JOIN_SLOT, true);
                byte[] data = new byte[26];
                recordstore.addRecord(data, 0, 1);
            } catch (RecordStoreFullException recordstorefullexception) {
            } catch (RecordStoreNotFoundException recordstorenotfoundexception) {
            } catch (RecordStoreException recordstoreexception) {
            }
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dos.writeInt(Game.heroes[0].vars.length);
                for (int i = 0; i < Game.heroes[0].vars.length; i++) {
                    dos.writeShort(Game.heroes[0].vars[i]);
                }
                dos.writeLong(Game.heroes[0].money);
                dos.writeShort(Hero.itemSeq);
                Enumeration equipEnum = Game.heroes[0].itemsById.keys();
                dos.writeInt(Game.heroes[0].itemsById.size());
                while (equipEnum.hasMoreElements()) {
                    Equipment equip = (Equipment) Game.heroes[0].itemsById.get(equipEnum.nextElement());
                    Collision.writeShorts(equip.values, dos);
                }
                Enumeration keyEnum = Game.heroes[0].itemsByKey.keys();
                dos.writeInt(Game.heroes[0].itemsByKey.size());
                while (keyEnum.hasMoreElements()) {
                    Equipment equip = (Equipment) Game.heroes[0].itemsByKey.get(keyEnum.nextElement());
                    Collision.writeShorts(equip.values, dos);
                }
            } catch (IOException ioe) {
            }
            dos.close();
            byte[] b = baos.toByteArray();
            recordstore.setRecord(1, b, 0, b.length);
            recordstore.closeRecordStore();
            baos.close();
        } catch (Exception ex) {

            ex.printStackTrace();
            close(recordstore);
            return;
        }
        return;
    }

    public static final void clearAllStores() {
        try {
            deleteStore(RMS_GAME_SLOT);
            // The config store deleted is the one named with the "test" suffix.
            deleteStore(RMS_CONFIG_SLOT + "test");
            deleteStore(RMS_PASSED_SLOT);
            deleteStore(RMS_JOIN_SLOT);
        } catch (Exception exception) {
        }
    }

    /** Closes a store an error left open; a store already closed, or none, is passed over. */
    private static void close(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (Exception closed) {
        }
    }

    public static final void deleteStore(String slotName) {
        RecordStore recordStore = null;
        try {
            // Opening first makes a missing store throw and be skipped; it is closed before
            // deletion because RMS refuses to delete a store this MIDlet holds open.
            recordStore = RecordStore.openRecordStore(slotName, false);
            if (recordStore != null) {
                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore(slotName);
            }
        } catch (Exception exception) {

        }
    }
}
