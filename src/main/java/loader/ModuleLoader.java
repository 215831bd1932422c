package loader;

/** Loads optional modules by class name; see {@link router.ModuleLoader}. */
public class ModuleLoader {
    public static Object load(String path, String className) { return router.ModuleLoader.load(path, className); }
}
