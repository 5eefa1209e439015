/*
 * Reads a signal strength's dBm by invoking a public no-arg getDbm through reflection. Any
 * failure, including a null argument, or a non-Integer result yields UNAVAILABLE.
 */
package com.syrotro.gcloud.msdk.lbs.reflection;

import java.lang.reflect.Method;

public class CellSignalStrengthReflection {
	public static int getDbm(Object Cell){
		try
		{
			Method method = Cell.getClass().getMethod("getDbm");
			if( method != null )
			{
				Object valObj = method.invoke( Cell );
				if( valObj instanceof Integer)
				{
					return (int)valObj;
				}
			}
		}catch( Exception e )
		{
		}
		return CellInfoReflection.UNAVAILABLE;
	}
}
