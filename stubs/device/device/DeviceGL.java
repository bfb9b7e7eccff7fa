package device;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for the device's OpenGL ES driver, which Robolectric lacks: a GL10 for
 * AndroidGraphics.setupGL that reports "OpenGL ES 2.0", and a GL20/GL30 for the game. It compiles
 * every shader, links every program, hands out ids from glGen and glCreate, answers libGDX's
 * queries (texture size, units and attributes; no active uniforms or attributes) and draws nothing.
 */
final class DeviceGL implements InvocationHandler {
    private int nextId = 1;

    static GL30 gl30() {
        return (GL30) Proxy.newProxyInstance(GL30.class.getClassLoader(), new Class<?>[] {GL30.class}, new DeviceGL());
    }

    static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, new DeviceGL());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        Class<?>[] types = method.getParameterTypes();
        Class<?> result = method.getReturnType();
        switch (name) {
            case "toString": return "device GL";
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            case "glGetString": return string((Integer) args[0]);
            case "glCheckFramebufferStatus": return GL20.GL_FRAMEBUFFER_COMPLETE;
            case "glGetShaderiv":
            case "glGetProgramiv":
                ((IntBuffer) args[2]).put(0, query((Integer) args[1]));
                return null;
            case "glGetIntegerv":
                ((IntBuffer) args[1]).put(0, query((Integer) args[0]));
                return null;
            default:
        }
        if (name.startsWith("glGen") && types.length > 1) { // glGenTextures(n, IntBuffer), glGenQueries(n, int[], offset) ...
            int n = (Integer) args[0];
            for (int i = 0; i < n; i++) {
                if (args[1] instanceof IntBuffer) {
                    IntBuffer ids = (IntBuffer) args[1];
                    ids.put(ids.position() + i, nextId++);
                } else {
                    ((int[]) args[1])[(Integer) args[2] + i] = nextId++;
                }
            }
            return null;
        }
        if (result == int.class) {
            // glGenTexture(), glCreateShader, glCreateProgram, glGetUniformLocation ... get a fresh id
            boolean id = name.startsWith("glGen") || name.startsWith("glCreate") || name.endsWith("Location");
            return id ? nextId++ : 0;
        }
        if (result == String.class) return "";
        if (result == boolean.class) return false;
        if (result == float.class) return 0f;
        if (result == long.class) return 0L;
        return null;
    }

    private static String string(int name) {
        switch (name) {
            case GL20.GL_VERSION: return "OpenGL ES 2.0";
            case GL20.GL_VENDOR: return "device stand-in";
            case GL20.GL_RENDERER: return "device stand-in (draws nothing)";
            case GL20.GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 1.00";
            default: return "";
        }
    }

    private static int query(int name) {
        switch (name) {
            case GL20.GL_COMPILE_STATUS:
            case GL20.GL_LINK_STATUS:
            case GL20.GL_VALIDATE_STATUS: return 1;
            case GL20.GL_MAX_TEXTURE_SIZE: return 4096;
            case GL20.GL_MAX_TEXTURE_IMAGE_UNITS:
            case GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS:
            case GL20.GL_MAX_VERTEX_ATTRIBS: return 16;
            default: return 0; // active uniforms and attributes, info log lengths, bound objects
        }
    }
}
