/*
 * Keeps one byte array as the single record of a MIDP record store, creating the store on first
 * use. loadData returns null when nothing is saved yet or when any exception is raised, and
 * saveData only prints its errors.
 */
import javax.microedition.rms.RecordStore;

public class SaveStore {
   private SaveStore() {
   }

   public static final void saveData(byte[] data) {
      RecordStore store = null;
      try {
         store = RecordStore.openRecordStore("BXJG", true);
         // The first addRecord in a new store gets id 1, so every later save overwrites that same
         // record.
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }
      } catch (Exception e) {
         System.out.println("数据库保存错误 " + e);
      } finally {
         try {
            store.closeRecordStore();
         } catch (Exception e) {
         }
      }

   }

   public static final byte[] loadData() {
      try {
         RecordStore store = RecordStore.openRecordStore("BXJG", true);
         if (store.getNumRecords() == 0) {
            store.closeRecordStore();
            return null;
         } else {
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
         }
      } catch (Exception e) {
         System.out.println("数据库读取错误  " + e);
         return null;
      }
   }
}
