package com.tormelin.bookshelf.usergrade;

public class LocationHelper {
    public static class LocationClient {
    }
    public static class LocationInfo {
    }
    public interface LocationListener {
    }
    public static class LocationManager {
    }
}
