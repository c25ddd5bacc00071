package com.google.android.gles_jni;

/**
 * Stand-in for the device's GL binding, which needs the device's native GL library. Only its
 * construction is used here: EGL10's constants build a context around one. The app draws
 * through the stand-in EGL of javax.microedition.khronos.egl.EGLContext instead.
 */
public class GLImpl {
}
