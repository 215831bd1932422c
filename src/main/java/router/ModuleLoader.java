package router;

/** Loads optional modules (such as pay channels) by class name; a module not in the build gives null. */
public class ModuleLoader {
    /**
     * A new instance of className, or null when the class is missing or cannot be made.
     *
     * @param path the module's route, used in the log when it is missing
     */
    public static Object load(String path, String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (Throwable e) {
            com.tormelin.changdulib.util.LogUtil.d("module " + path + " not available: " + className);
            return null;
        }
    }
}
