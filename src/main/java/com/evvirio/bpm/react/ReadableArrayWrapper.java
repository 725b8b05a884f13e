/*
 * Presents a React Native ReadableArray with extra key/value entries appended after its own
 * elements. Indices below the real array's size go to that array, and higher indices go to the
 * appended KeyValueArray pairs. The pairs can only be read through getArray, and the other getters
 * return defaults for them. EmptyReadableArray replaces a null source array so every index check
 * can rely on size().
 */
package com.evvirio.bpm.react;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import java.util.ArrayList;
import java.util.List;

public class ReadableArrayWrapper implements ReadableArray {
    private ReadableArray realArray;
    /**
     * Appended pairs, in index order after the real elements; it starts empty so size() and
     * getArray still work when the constructor receives null.
     */
    private List<KeyValueArray> customs = new ArrayList<>(0);

    public ReadableArrayWrapper(ReadableArray array, List<KeyValueArray> customs) {
        // A null array becomes an EmptyReadableArray of size 0, so every index then addresses
        // customs. The customs list is stored by reference, so later additions to it change size()
        // and what getArray returns.
        this.realArray = array == null ? new EmptyReadableArray() : array;
        if (customs != null)
            this.customs = customs;
    }

    @Override
    public int size() {
        // Each appended pair counts as one element: 3 real elements and 2 pairs give 5.
        return realArray.size() + customs.size();
    }

    @Override
    public boolean isNull(int index) {
        // Appended pairs are never reported as null.
        if(index<realArray.size())
            return realArray.isNull(index);
        return false;
    }

    @Override
    public boolean getBoolean(int index) {
        // For indices in the appended range the scalar, string and map getters return false, 0 or
        // null instead of reading the pair.
        if(index<realArray.size())
            return realArray.getBoolean(index);
        return false;
    }

    @Override
    public double getDouble(int index) {
        if(index<realArray.size())
            return realArray.getDouble(index);
        return 0.0;
    }

    @Override
    public int getInt(int index) {
        if(index<realArray.size())
            return realArray.getInt(index);
        return 0;
    }

    @Override
    public String getString(int index) {
        if(index<realArray.size())
            return realArray.getString(index);
        return null;
    }

    @Override
    public ReadableArray getArray(int index) {
        // With 3 real elements, getArray(4) returns customs.get(1); an index at or past size()
        // makes the list throw IndexOutOfBoundsException.
        if(index<realArray.size())
            return realArray.getArray(index);
        // indices past the real array address the appended key/value pairs
        return customs.get(index-realArray.size());
    }

    @Override
    public ReadableMap getMap(int index) {
        if(index<realArray.size())
            return realArray.getMap(index);
        return null;
    }

    @Override
    public Dynamic getDynamic(int index) {
        return null;
    }

    @Override
    public ReadableType getType(int index) {
        if(index<realArray.size())
            return realArray.getType(index);
        return null;
    }

    @Override
    public ArrayList<Object> toArrayList() {
        return null;
    }

    /**
     * Size-zero array used when the wrapper is given null; every getter returns false, zero or
     * null.
     */
    public static class EmptyReadableArray implements ReadableArray{
        @Override
        public int size() {
            return 0;
        }

        @Override
        public boolean isNull(int index) {
            return false;
        }

        @Override
        public boolean getBoolean(int index) {
            return false;
        }

        @Override
        public double getDouble(int index) {
            return 0;
        }

        @Override
        public int getInt(int index) {
            return 0;
        }

        @Override
        public String getString(int index) {
            return null;
        }

        @Override
        public ReadableArray getArray(int index) {
            return null;
        }

        @Override
        public ReadableMap getMap(int index) {
            return null;
        }

        @Override
        public Dynamic getDynamic(int index) {
            return null;
        }

        @Override
        public ReadableType getType(int index) {
            return null;
        }

        @Override
        public ArrayList<Object> toArrayList() {
            return null;
        }
    }

    /**
     * Fixed two-element array holding one key and one value as strings; only getString reads them.
     */
    public static class KeyValueArray implements ReadableArray{
        private String key;
        private String value;
        public KeyValueArray(String k,String v){
            this.key = k;
            this.value = v;
        }
        @Override
        public int size() {
            return 2;
        }

        @Override
        public boolean isNull(int index) {
            return false;
        }

        @Override
        public boolean getBoolean(int index) {
            return false;
        }

        @Override
        public double getDouble(int index) {
            return 0;
        }

        @Override
        public int getInt(int index) {
            return 0;
        }

        @Override
        public String getString(int index) {
            // Index 0 is the key and index 1 the value; any other index gives null.
            if(index==0)
                return key;
            if(index==1)
                return value;
            return null;
        }

        @Override
        public ReadableArray getArray(int index) {
            return null;
        }

        @Override
        public ReadableMap getMap(int index) {
            return null;
        }

        @Override
        public Dynamic getDynamic(int index) {
            return null;
        }

        @Override
        public ReadableType getType(int index) {
            return null;
        }

        @Override
        public ArrayList<Object> toArrayList() {
            return null;
        }
    }
}
