/*
 * Tells whether a class is a CellInfo, and fetches a cell's identity and signal strength by
 * reflection. Null is returned when the method is missing, invocation throws or the result is
 * unusable.
 */
package com.syrotro.gcloud.msdk.lbs.reflection;

import android.telephony.CellSignalStrength;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;

public class CellInfoReflection {
	public static final int UNKNOWN_CID = -1;
	public static final int UNKNOWN_RSSI = 99;
	/**
	 * Sentinel shared by the other reflection helpers for values that could not be read.
	 */
	public static final int UNAVAILABLE = Integer.MAX_VALUE;

	public static boolean instanceOf(@NonNull Class Cell){
		try
		{
			// isAssignableFrom accepts CellInfo and every subclass, unlike the exact-class test
			// used for the NR type.
			if (Class.forName("android.telephony.CellInfo").isAssignableFrom(Cell)) {
				return true;
			}

		}catch( Exception e )
		{
		}
		return false;
	}

	public static Object getCellIdentity(@NonNull Object Cell) {
		try
		{
			Method method = Cell.getClass().getMethod("getCellIdentity");
			if( method != null )
			{
				Object valObj = method.invoke( Cell );
				if( valObj != null)
				{
					return valObj;
				}
			}
		}catch( Exception e )
		{
		}
		return null;
	}

	public static CellSignalStrength getCellSignalStrength(@NonNull Object Cell) {
		try
		{
			Method method = Cell.getClass().getMethod("getCellSignalStrength");
			if( method != null )
			{
				Object valObj = method.invoke( Cell );
				if( valObj instanceof CellSignalStrength)
				{
					return (CellSignalStrength) valObj;
				}
			}
		}catch( Exception e )
		{
		}
		return null;
	}

}
