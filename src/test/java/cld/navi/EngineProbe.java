package cld.navi;

/**
 * What the engine stand-in (stubs/native/engine.c) received: each message's id and extra, and
 * the dialog choices (the last one and how many); and whether the engine says that the map is in
 * browse mode (off again at clear).
 */
final class EngineProbe {
	private EngineProbe() {
	}

	static native int count();

	static native int id(int index);

	static native byte[] extra(int index);

	static native int lastDialogChoice();

	static native int dialogAnswers();

	static native void setBrowseMode(boolean on);

	static native void clear();
}
