/*
 * Starts the app under Robolectric and checks that MyGlobal.getInstance returns the application
 * object, that the chat client holds that object as its context, that the image loader is
 * initialised, and that user and onlineList exist.
 */
package org.selrivo.base;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyGlobalTest {
    @Test
    public void applicationStartsItsServices() {
        MyGlobal app = (MyGlobal) RuntimeEnvironment.getApplication();
        assertSame(app, MyGlobal.getInstance());
        assertSame(app, EMClient.getInstance().getContext()); // DemoHelper.init started the chat client
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(app.user != null && app.onlineList != null);
    }
}
