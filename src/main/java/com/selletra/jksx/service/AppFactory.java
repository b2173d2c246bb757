/*
 * Hands out one lazily built ServiceImpl; later calls reuse it and ignore their context.
 */
package com.selletra.jksx.service;

import android.content.Context;

public class AppFactory {
	private static ServiceImpl serviceImpl;

	public static synchronized ServiceImpl getServiceImpl(Context context) {
		if (serviceImpl == null) {
			serviceImpl = new ServiceImpl(context);
		}
		return serviceImpl;
	}
}
