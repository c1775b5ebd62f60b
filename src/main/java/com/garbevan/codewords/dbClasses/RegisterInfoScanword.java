/*
 * Two int fields; language is an int here, but a String elsewhere.
 */
package com.garbevan.codewords.dbClasses;

public class RegisterInfoScanword
{
    public int version;
    public int language;
}
