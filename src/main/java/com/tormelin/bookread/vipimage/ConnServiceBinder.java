package com.tormelin.bookread.vipimage;

import com.tormelin.setting.SettingManager;

/** The reading service's binder: reloads its settings and keeps the file last read. */
public class ConnServiceBinder extends MockImageLoadCallback {
    private final ConnService service;

    public ConnServiceBinder(ConnService service) {
        this.service = service;
    }

    @Override
    public void refresh() {
        service.settings = SettingManager.getInstance();
    }

    @Override
    public void update(String filePath, String name) {
        service.helper = new ConnHelper(filePath, name);
    }
}
