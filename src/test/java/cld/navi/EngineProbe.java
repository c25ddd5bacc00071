package cld.navi;

/**
 * What the engine stand-in (stubs/native/engine.c) received: each message's id and extra, and
 * the last dialog choice.
 */
final class EngineProbe {
	private EngineProbe() {
	}

	static native int count();

	static native int id(int index);

	static native byte[] extra(int index);

	static native int lastDialogChoice();

	static native void clear();
}
