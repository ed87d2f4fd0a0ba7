package com.renveto.wallet_bellachess.chss;

import android.content.Context;

import java.util.UUID;

/** SKELETON */
public class DeviceUuidFactory {
	public DeviceUuidFactory(Context context) { }
	public UUID getDeviceUuid() { return null; }
}
