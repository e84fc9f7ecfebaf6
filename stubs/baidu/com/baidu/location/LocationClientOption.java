package com.baidu.location;

/** Stand-in for the Baidu location SDK: the options; Android's providers decide the answer. */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	/**
	 * Every setter here is empty, while the Baidu SDK keeps each option for its client.
	 */
	public void setLocationMode(LocationMode mode) {
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setCoorType(String coorType) {
	}
}
