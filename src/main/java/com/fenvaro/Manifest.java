/*
 * Groups permission name constants as static string fields in a nested class, so they can be read
 * without creating an instance.
 */
package com.fenvaro;

public final class Manifest {
	public static final class permission{
		//接受推送消息
		public static final String MIPUSH_RECEIVE="com.fenvaro.permission.MIPUSH_RECEIVE";
	}

}
