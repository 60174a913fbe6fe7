/*
 * An abstract callback run with the application and an untyped parameter object.
 */
package com.elrezo.check.data;

import com.elrezo.check.PIAApplication;

public abstract class Callback {

	public abstract void run(PIAApplication application, Object params);

}
