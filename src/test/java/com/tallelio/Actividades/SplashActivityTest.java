package com.tallelio.Actividades;

import static org.junit.Assert.assertEquals;

import com.tallelio.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void withNoStoredLoginTheStartOpensLogin() {
		stubserver.StubServer.ensureRunning();
		AppDriver.start(SplashActivity.class);
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted(20000).getComponent().getClassName());
	}
}
