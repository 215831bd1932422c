package com.tormelin.mvp.devices;

/**
 * The devices screen keeps no data of its own: the list comes straight from the server.
 */
public class DeviceModelImpl implements DeviceContract.DeviceModel {
}
