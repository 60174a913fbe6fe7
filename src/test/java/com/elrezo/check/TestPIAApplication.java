package com.elrezo.check;

import com.elrezo.AppTestSupport;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The application of every test: Robolectric takes a class named "Test" + the manifest's
 * application class, in its package, in its place. It adds nothing to PIAApplication but a hook
 * after each test (AppTestSupport.afterTest).
 */
public class TestPIAApplication extends PIAApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		AppTestSupport.afterTest();
	}
}
