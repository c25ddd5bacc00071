package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's EGL, which is not here: getEGL() gives a plain EGL10 whose calls
 * succeed and hand out display, config, context and surface objects, and each context gives a
 * GL10 that does nothing. It lets MainView.initGL run on the engine thread.
 */
public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if ("eglChooseConfig".equals(method.getName()) || "eglGetConfigs".equals(method.getName())) {
					EGLConfig[] configs = (EGLConfig[]) args[args.length - 3];
					if (configs != null && configs.length > 0) {
						configs[0] = new EGLConfig() { };
					}
					int[] num = (int[]) args[args.length - 1];
					if (num != null) {
						num[0] = 1;
					}
				}
				if (type == boolean.class) {
					return true;
				} else if (type == int.class) {
					return EGL10.EGL_SUCCESS;
				} else if (type == EGLDisplay.class) {
					return new EGLDisplay() { };
				} else if (type == EGLSurface.class) {
					return new EGLSurface() { };
				} else if (type == EGLContext.class) {
					return new EGLContext() {
						@Override
						public GL getGL() {
							return (GL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
									new Class<?>[] { GL10.class },
									(glProxy, glMethod, glArgs) -> glMethod.getReturnType() == int.class ? 0 : null);
						}
					};
				} else {
					return null;
				}
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
