package app.storage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * This class contains static methods to open, close and access RMS. Only 1
 * record store can be open at a time.
 */
public final class RecordStorage {

        /** Reference to record store */
	public static RecordStore store;

        /**
         * Opens a record store.
         *
         * @param storeName name of record store to open
         */
	public static void open(String storeName) {
		try {
			// Reopens only when the name differs, closing the previous store first.
			if (store == null || !store.getName().equals(storeName)) {
				close();
				store = RecordStore.openRecordStore(storeName, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

        /**
         * Closes the record store.
         */
	public static void close() {
		if (store == null) {
			return;
		}
		try {
			store.closeRecordStore();
			store = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

        /**
         * Saves a record to the opened record store.
         *
         * @param record raw data of the record to save
         * @param recordId nth record to be saved
         */
	public static void saveRecord(byte[] record, int recordId) {
		try {
			if (store == null) {
				return;
			}
			// Once any record exists, every save overwrites recordId; the first save always adds a
			// new record whatever recordId is given.
			if (store.getNumRecords() > 0) {
				store.setRecord(recordId, record, 0, record.length);
			} else {
				store.addRecord(record, 0, record.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

        /**
         * Reads a record from the opened record store.
         *
         * @param recordId nth record to fetch
         * @return raw data of record
         */
	public static byte[] readRecord(int recordId) {
		try {
			// Returns null when the store is closed or empty, or when reading fails.
			if (store == null || store.getNumRecords() <= 0) {
				return null;
			}
			return store.getRecord(recordId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

        /**
         * Reads a record and creates a DataInputStream object based on the data
         * in record.
         *
         * @param recordId nth record to fetch
         * @return DataInputStream object based on the data in record
         */
	public static DataInputStream readRecordStream(int recordId) {
		try {
			byte[] record = readRecord(recordId);
			// A null record makes the stream constructor or later reads fail; this method may
			// return null.
			return new DataInputStream(new ByteArrayInputStream(record));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
