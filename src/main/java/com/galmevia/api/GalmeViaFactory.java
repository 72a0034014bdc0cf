/*
 * Maps an UpdateModeType to an IDMSoftwareUpgrade: DM returns the GalmeViaImpl singleton, so
 * repeated calls share one object, while UMENG and any other value return null.
 */
package com.galmevia.api;

import com.galmevia.impl.GalmeViaImpl;

public class GalmeViaFactory {
	private IDMSoftwareUpgrade DMSoftwareUpdate;

	public enum UpdateModeType {
		DM,
		UMENG
	}

	public static IDMSoftwareUpgrade createUpgradeSingletonObj(UpdateModeType type) {
		return getImpl(type);
	}

	private GalmeViaFactory(){};

	private static IDMSoftwareUpgrade getImpl(UpdateModeType type) {
		IDMSoftwareUpgrade upgrade = null;
		switch(type) {
			case DM:
				upgrade = GalmeViaImpl.getInstance();
				break;
			case UMENG:
				break;
			default:
				break;
		}
		return upgrade;
	}
}
