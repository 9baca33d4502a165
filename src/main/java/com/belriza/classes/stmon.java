/*
 * Two static strings, both starting as "0", shared app-wide as mutable global values.
 */
package com.belriza.classes;

public class stmon {
	public static String val = "0";
	public static String key = "0";
}
