package org.kd.base;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.AppHolder;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The render thread a surface view gets, also for the view of a restarted activity. */
@RunWith(RobolectricTestRunner.class)
public class KDSurfaceViewTest {

    @Test public void theViewOfARestartedActivityGetsARunningRenderThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KDSurfaceView first = new KDSurfaceView(context);
        AppHolder.getInstance().setView(first);
        // The old activity's view leaves the window, which stops its thread.
        first.onDetachedFromWindow();

        KDSurfaceView second = new KDSurfaceView(context);
        AppHolder.getInstance().setView(second);
        Field field = KDSurfaceView.class.getDeclaredField("renderThread");
        field.setAccessible(true);
        assertTrue(((Thread) field.get(null)).isAlive());
        second.onDetachedFromWindow();
    }
}
