/*
 * Key-to-bytes store kept in fixed-size parallel slot arrays and persisted as one record in a MIDP
 * RecordStore. putValue updates a slot and at once calls save, which serializes every used slot
 * and writes record 1; load reads record 1 back into slots 0 to n-1. The record holds a short
 * count, then a UTF key and a short size per entry, then all value bytes in the same slot order.
 * Failures are returned as false and appended to errorLog instead of being thrown.
 */
package org.fb.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class RmsStore {

    /**
     * Static, so every instance shares it and each constructor call replaces it.
     */
    private static String storeName = "store";
    private int capacity;
    /**
     * Slot i is an entry only while used[i] is true; keys, values and sizes at i describe it.
     */
    private boolean[] used;
    private String[] keys;
    private Object[] values;
    private short[] sizes;
    private int recordCount=0;
    
    /**
     * Collects failures as "ClassName:message;" entries, one appended per error.
     */
    private String errorLog="";
    
    public RmsStore(String storename) {
            this(100, storename);
    }
    
    

    /**
     * The public constructor passes a capacity of 100 slots.
     */
    private RmsStore(int cap, String name) {
        storeName = name;
        this.capacity=cap;
        this.recordCount = 100;
        allocate();
    }
    
    private void allocate() {
        keys = new String[capacity];
        values = new Object[capacity];
        sizes = new short[capacity];
        used = new boolean[capacity];
        
        // unused for 0 .. capacity
        for (int i = 0; i < capacity; i++) {
            used[i] = false;
        }
    }
    
    /**
     * Reads all headers before any payload because the payload lengths come from the headers; a
     * count of 3 fills slots 0 to 2 and then reads three byte blocks of sizes[0], sizes[1] and
     * sizes[2]. A count above capacity is cut down to capacity.
     */
    private synchronized boolean readRecords(DataInputStream din) {
        try {
            int recs = din.readShort();
            if (recs > capacity)
                recs = capacity;
            recordCount = recs;
            
            for (int i = 0; i < recordCount; i++) {
                String key = din.readUTF();
                short size = din.readShort();
                keys[i] = key;
                sizes[i] = size;
                used[i] = true;
            }
                
            for (int i = 0; i < recordCount; i++) {
                byte[] b = new byte[sizes[i]];
                din.readFully(b);
                values[i] = b;
            }
            
            return true;
        } catch (Exception ex) {
        	errorLog+=(ex.getClass().getName()+":"+ex.getMessage()+";");
        }
        
        return false;
    }

    private synchronized byte[] serialize() {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            
            // The count written here must equal the number of headers written below, and countUsed
            // gives exactly the slots that loop emits.
            short n = (short)countUsed();
            dout.writeShort(n);

            for (int i = 0; i < capacity; i++)
                if (used[i]) {
                    dout.writeUTF(keys[i]);
                    dout.writeShort(sizes[i]);
                }
             
            // Uses the same slot order as the header pass, so the reader pairs the i-th size with
            // the i-th block.
            for (int i = 0; i < capacity; i++) {
                if (used[i]) {
                    dout.write((byte[])values[i]);
                }
            }

            return bout.toByteArray();
        } catch (Exception ex) {
        	errorLog+=(ex.getClass().getName()+":"+ex.getMessage()+";");
            return null;
        }
    }
    
    
    private int findFreeSlot() {
        for (int i = 0; i < capacity; i++)
            if (!used[i])
                return i;
        
        // -999 means no free slot; putNewEntry checks for this value.
        return -999;
    }

    private int countUsed() {
        int k = 0;
        for (int i = 0; i < capacity; i++)
            if (used[i])
                k++;
        return k;
    }

    /**
     * writes the current store to the record store
     */
    public synchronized boolean save() {
        try {
            
            byte[] b = serialize();
            if (b == null)
                return false;
            
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            try {
                try {
                    // Record 1 is overwritten in place; if it does not exist yet, addRecord
                    // creates it, and in a new record store that record receives id 1.
                    rs.setRecord(1, b, 0, b.length);
                } catch (InvalidRecordIDException irie) {
                    rs.addRecord(b, 0, b.length);
                }
            } catch (Exception ex) {
            	// Appends the store size, free space and payload length to the entry before
            	// closing the store.
            	errorLog+=(ex.getClass().getName()+":"+ex.getMessage()+"["+rs.getSize()+","+rs.getSizeAvailable()+","+b.length+"];");
            	rs.closeRecordStore();
            	return false;
            }
            
            rs.closeRecordStore();
            return true;
        } catch (Exception ex) {
        	errorLog+=(ex.getClass().getName()+":"+ex.getMessage()+";");
        }
        return false;
    }

    
    /**
     * loads the store from the record store
     */
    public synchronized boolean load() {
        try {
            // Opening with create set to true makes a missing store appear empty, so load returns
            // false rather than failing.
            RecordStore rs = RecordStore.openRecordStore(storeName, true);

            if (rs.getNumRecords() == 0) {
                    rs.closeRecordStore();
                    return false;
            }
            try {
                DataInputStream din = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                if (!readRecords(din)) {
                    rs.closeRecordStore();
                    return false;
                }
                din.close();
            } catch (Exception ex) {
            	errorLog+=(ex.getClass().getName()+":"+ex.getMessage()+";");
                rs.closeRecordStore();
                return false;
            }
            rs.closeRecordStore();
            return true;
            		
        } catch (Exception ex) {
        	errorLog+=(ex.getClass().getName()+":"+ex.getMessage()+";");
        }
        return false;
    }

    
    public byte[] getValue(String key) {
        try {
            for (int i = 0; i < capacity; i++) {
                if (used[i]) {
                    if (keys[i].equals(key)) {
                        // Returns the held array itself, so changes by the caller alter the stored
                        // value until the next save writes it.
                        return (byte[])values[i];
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    
    /**
     * Null data is rejected. Every accepted put rewrites the whole store through save, and the
     * result reports only the in-memory change, since the return value of save is not checked.
     */
    public boolean putValue(String key, byte[] data) {
    	if (data == null)
        	return false;
        
        if (containsKey(key)) {
        	return updateExistingEntry(key,data);
        }
        else {
        	return putNewEntry(key,data);
        }
        
    }
    
    private boolean updateExistingEntry(String key, byte[] data) {
    	for (int i = 0; i < capacity; i++) {
            if (used[i]) {
                    if (keys[i].equals(key)) {
                        values[i] = data;
                        sizes[i] = (short)data.length;
                        save();
                        return true;
                    }
            }
    	}
    	
    	return false;
    }
    
    private boolean putNewEntry(String key, byte[] data) {
    	if (!containsKey(key)) {
            int slot = findFreeSlot();
            // A full store leaves the entry unadded and returns false.
            if (slot != -999) {
                keys[slot] = key;
                values[slot] = data;
                sizes[slot] = (short)data.length;
                used[slot] = true;
                save();
                return true;
            }
        }
    	return false;
    }
         
    private boolean containsKey(String str) {
        for (int i = 0; i < capacity; i++) {
            if (used[i]) {
                if (keys[i].equals(str))
                    return true;
            }
        }
        return false;
    }
    
}
