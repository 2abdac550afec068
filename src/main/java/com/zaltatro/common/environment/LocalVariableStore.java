/*
 * Holds typed values in a single static HashMap shared by every instance in the process, and
 * serves them in-process through the RemoteVariables stub methods. Getters cast the stored object.
 * A missing key therefore makes getInt, getBoolean and getLong throw NullPointerException on
 * unboxing, while getString and getBundle return null. A value of another type throws
 * ClassCastException.
 */
package com.zaltatro.common.environment;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.HashMap;

public class LocalVariableStore extends RemoteVariables.RemoteVariablesStub{
    /**
     * A plain HashMap with no synchronization of its own.
     */
    private static HashMap<Integer,Object> values = new HashMap<Integer, Object>();


    @Override
    public void setInt(int key, int value) throws RemoteException {
        values.put(key, value);
    }

    @Override
    public int getInt(int key) throws RemoteException, NullPointerException {
        return (Integer) values.get(key);
    }

    @Override
    public void setBoolean(int key, boolean value) throws RemoteException {
        values.put(key,value);
    }

    @Override
    public boolean getBoolean(int key) throws RemoteException, NullPointerException {
        return (Boolean) values.get(key);
    }

    @Override
    public void setLong(int key, long value) throws RemoteException {
        values.put(key, value);
    }

    @Override
    public long getLong(int key) throws RemoteException, NullPointerException {
        return (Long) values.get(key);
    }

    @Override
    public int size() throws RemoteException {
        // Counts every key, whatever the type of its value. GlobalVariableManager compares this
        // count with the remote one to decide whether to merge.
        return values.size();
    }

    @Override
    public VariableMap snapshot() throws RemoteException {
        return new VariableMap(values);
    }

    @Override
    public void restore(VariableMap map) throws RemoteException {
        // Replaces the static map reference with the given map, which changes the values seen by
        // every instance of this class.
        values = map.getMap();
    }

    @Override
    public Bundle getBundle(int key) throws RemoteException {
        return (Bundle) values.get(key);
    }

    @Override
    public void setBundle(int key, Bundle bundle) throws RemoteException {
        values.put(key, bundle);
    }

    @Override
    public void setString(int key, String value) throws RemoteException {
        values.put(key, value);
    }

    @Override
    public String getString(int key) throws RemoteException, NullPointerException {
        return (String) values.get(key);
    }
}
