/*
 * Carries one resolved path plus two public flags, exists and valid. getPath, getFullPath and
 * getLocation all return the same stored path, and the constructor overwrites the field
 * initializers.
 */
package app.storage;

public class PathInfo {

    private String path;

    public PathInfo(String path, boolean exists, boolean valid) {
        this.path = path;
        this.exists = exists;
        this.valid = valid;
    }

    // 路径是否已存在
    public boolean exists = true;
    // 有效的路径返回这个路径即可
    public boolean valid = false;

    public String getPath() {
        return path;
    }

    /**
     * 获取文件完整路径
     */

    public String getFullPath() {
        return path;
    }

    public String getLocation(){
        return path;
    }


    public boolean getExists() {
        return exists;
    }

    public boolean getValid() {
        return valid;
    }

}
