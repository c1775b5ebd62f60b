package com.garbevan.codewords.dbClasses;

/**
 * Plain mutable holder; fields are public and default to 0 or null.
 */
public class ScanwordSaveNameInfo {

    public int user_id; // ид юзера

    public String name; // name for saving scanword
    public String language; // language of the scanword
    public String password; // user pass

}
