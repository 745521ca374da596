package com.eldato.android;

/**
 * Hands out the app-wide factory. This build is the white-label one, so the single instance is a
 * CvFactoryImpl, made on first use.
 */
public class CvFactory {

	private static CvFactoryBase fInstance;

	public static synchronized CvFactoryBase getInstance() {
		if (fInstance == null) {
			fInstance = new CvFactoryImpl();
		}
		return fInstance;
	}
}
