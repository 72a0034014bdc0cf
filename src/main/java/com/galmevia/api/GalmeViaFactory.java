package com.galmevia.api;

import com.galmevia.impl.GalmeViaImpl;

public class GalmeViaFactory {
	private IDMSoftwareUpgrade DMSoftwareUpdate;

	public enum UpdateModeType {
		DM,
		UMENG
	}

	public static IDMSoftwareUpgrade createUpgradeSingletonObj(UpdateModeType u) {
		return getImpl(u);
	}

	private GalmeViaFactory(){};

	private static IDMSoftwareUpgrade getImpl(UpdateModeType u) {
		IDMSoftwareUpgrade obj = null;
		switch(u) {
			case DM:
				obj = GalmeViaImpl.getInstance();
				break;
			case UMENG:
				break;
			default:
				break;
		}
		return obj;
	}
}
