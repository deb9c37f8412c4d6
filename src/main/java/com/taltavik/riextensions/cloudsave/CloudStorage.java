/*
 * Each step returns whether it succeeded; getSnapshots gives the loaded values as a map from
 * string keys to string values.
 */
package com.taltavik.riextensions.cloudsave;

import java.util.Map;

/**
 * Storage backend for the cloud save flow: connect, load the saved data, save the current data,
 * and hand the loaded values back.
 */
public interface CloudStorage {

    boolean initialize();

    boolean load();

    boolean save();

    Map<String, String> getSnapshots();
}
