// Stand-in for the AMap map SDK (com.amap.mapapi), written for this project: the SDK's checked exception.
package com.amap.mapapi.core;

public class AMapException extends Exception {
	public AMapException(String errorMessage) {
		super(errorMessage);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
