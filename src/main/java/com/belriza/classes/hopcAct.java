/*
 * Holds one pcActivity reference in a static field shared across the app.
 */
package com.belriza.classes;

import com.example.publicClass.pcActivity;

public class hopcAct {
	public static pcActivity pa;
}
