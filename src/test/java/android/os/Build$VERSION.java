package android.os;

/**
 * The Android version as RxJava 1 reads it: through the system class loader, outside Robolectric's
 * sandbox, where android-all's own class cannot be initialised. Inside the sandbox android-all's
 * class is used.
 */
public class Build$VERSION {
    public static final int SDK_INT = 35;
}
