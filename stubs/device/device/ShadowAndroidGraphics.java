package device;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's EGL check: Robolectric has no EGL, so libGDX's
 * AndroidGraphics.checkGL20 finds no OpenGL ES 2.0 config and AndroidApplication.onCreate stops.
 * This shadow reports one; the GL itself comes from {@link DeviceGL} through {@link Device}.
 * Needs Robolectric config instrumentedPackages = com.badlogic.gdx.backends.android and this
 * class in shadows (src/test/resources/robolectric.properties).
 */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
