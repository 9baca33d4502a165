/*
 * Activity subclass that adds no behaviour of its own to the platform Activity.
 */
package com.belriza.classes;

import android.app.Activity;

public class PActivity extends Activity {
}
