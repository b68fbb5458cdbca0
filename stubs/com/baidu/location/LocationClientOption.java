/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption. Only the scan
 * span changes what the stand-in client does; the other settings are accepted as they are.
 */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan = 0;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setOpenGps(boolean open) {
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void setEnableSimulateGps(boolean enable) {
	}

	public void setIsNeedLocationDescribe(boolean need) {
	}

	public void setIsNeedLocationPoiList(boolean need) {
	}
}
