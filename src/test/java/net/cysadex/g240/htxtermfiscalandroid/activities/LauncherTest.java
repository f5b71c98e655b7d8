/*
 * Starts the launcher with no account signed in, under ShadowSystemAccountManager, and checks that
 * it hands over to LoginActivity with the login form showing. resetProcess clears the app's
 * singletons after the test so that the next test starts fresh.
 */
package net.cysadex.g240.htxtermfiscalandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import net.cysadex.g240.htxtermfiscalandroid.LoginSupport;
import net.cysadex.g240.htxtermfiscalandroid.R;
import net.cysadex.g240.htxtermfiscalandroid.sync.ShadowSystemAccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSystemAccountManager.class)
public class LauncherTest {

    @After
    public void tearDown() {
        LoginSupport.resetProcess();
    }

    @Test
    public void launcherWithoutAccountEndsOnLoginForm() {
        MainFragmentActivity_ launcher = Robolectric.buildActivity(MainFragmentActivity_.class).setup().get();
        // Idles the main looper, for up to 20 seconds, until the launcher finishes after starting
        // the next screen.
        LoginSupport.idleUntil(launcher::isFinishing);

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is built from the intent the launcher sent, so any extras in it reach
        // the form.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayout).getVisibility());
        assertTrue(login.findViewById(R.id.loginNombre).isShown());
        assertTrue(login.findViewById(R.id.loginButton).isShown());
    }
}
