package np.dcc.protect;

/**
 * Loads the project's native library, which holds the bodies of the native methods. JNI binds
 * them by class name, method name and signature.
 */
public final class EntryPoint {

	private EntryPoint() {
	}

	/**
	 * Called from the static block of each class with native methods; the number tells the
	 * classes apart. Calls after the first are ignored by System.loadLibrary.
	 */
	public static void stub(int index) {
		System.loadLibrary("mvunityplayer");
	}
}
