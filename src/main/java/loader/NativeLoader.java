package loader;

/**
 * Loads the project's native library (libbio_crypto) for the classes whose methods are native, such
 * as AESEncrypt and RSAEncrypt. System.loadLibrary ignores later calls, so it is loaded once.
 */
public final class NativeLoader {
    private static final String LIBRARY_NAME = "bio_crypto";

    private NativeLoader() {
    }

    public static void load() {
        System.loadLibrary(LIBRARY_NAME);
    }
}
