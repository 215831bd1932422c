/*
 * Fixed relative paths sharing one directory; each is built by prefixing TEMP_DIR, so changing it
 * moves all three.
 */
package app.paths;

public class TempPaths {
    public static final String TEMP_DIR = "/temp/";

    public static final String TEMPLATE_FILE = TEMP_DIR + "templ.txt";//模板文件

    public static final String LOG_FILE = TEMP_DIR + "changdu.log";//日志文件

    public static final String UPLOAD_ZIP = TEMP_DIR + "upload.zip";//日志上传暂存文件


}
