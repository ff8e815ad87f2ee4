/*
 * Shared constants: build flags, a log tag, a test device ID, and the keys used for the list-type
 * preference and for folder names in bundles.
 */
package com.ellevik.secretnote;

public class Common {

    public static final boolean isTest = false;
    public static final String TAG = "ExampleDevStudio";
    public static final String TEST_ID = "DC27CEBCD534844BF4A6D61A2ACE16DE";
    public static final boolean isFull = true;

    public static final String _NOTE_LIST_TYPE_KEY = "NOTE_LIST_TYPE_KEY";
    public static final String _FOLDER = "FOLDER";

    public static String getTestDeviceId() {
        return TEST_ID;
    }
}
