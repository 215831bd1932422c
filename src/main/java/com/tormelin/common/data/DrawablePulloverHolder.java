package com.tormelin.common.data;

// 对外单例IDrawablePullover解析器
public class DrawablePulloverHolder {

    // 创建IDrawablePullover的工厂
    private static ObjectFactory<IDrawablePullover> pulloverFactory;

    // 全局拉起控制器
    private static IDrawablePullover sPullover = null;

    /**
     * 获取全局的IDrawablePullover，首次调用时由工厂创建
     *
     * @return IDrawablePullover
     */
    public synchronized static IDrawablePullover getPullover() {
        // setFactory must run before the first call. The instance is created once under the class
        // lock and then reused.
        if (sPullover == null) {
            sPullover = pulloverFactory.create();
        }
        return sPullover;
    }

    /**
     * 清理内存中的pullover的缓存
     */
    public synchronized static void clearPulloverMemory() {
        // Synchronized with release. Does nothing until getPullover has created the instance.
        if (sPullover != null) {
            sPullover.clearMemoryCache();
        }
    }

    public static IDrawablePullover get() {
        return getPullover();
    }

    public static IDrawablePullover getDrawablePullover() {
        return getPullover();
    }

    /** Frees the global pullover; the next getPullover creates a new one. */
    public synchronized static void release() {
        if (sPullover != null) {
            sPullover.releaseResource();
            sPullover = null;
        }
    }

    public static void setFactory(ObjectFactory<IDrawablePullover> factory) {
        pulloverFactory = factory;
    }
}
