/*
 * An empty activity that adds nothing to the platform Activity defaults.
 */
package com.elrezo.check.activities;

import android.app.Activity;

public class PIAAppWidgetConfigure extends Activity 
{

}
