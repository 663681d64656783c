package loader;

/**
 * Loads the project's native library (libbio_crypto) once, for the classes whose methods are
 * native, such as AESEncrypt and RSAEncrypt. Later calls do nothing.
 */
public final class NativeLoader {
    private static final String LIBRARY_NAME = "bio_crypto";
    private static boolean sLoaded;

    private NativeLoader() {
    }

    public static synchronized void load() {
        if (!sLoaded) {
            System.loadLibrary(LIBRARY_NAME);
            sLoaded = true;
        }
    }
}
