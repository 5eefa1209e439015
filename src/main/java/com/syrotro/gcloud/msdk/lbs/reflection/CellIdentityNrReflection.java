/*
 * Reads fields of a 5G NR cell through reflection, so no compile-time link to those platform
 * methods is needed. Each getter looks up a public no-arg method by name on the object's runtime
 * class and invokes it. The result is returned only if it has the expected boxed type. Otherwise,
 * or when lookup or invocation throws, a sentinel comes back: null for strings, Integer.MAX_VALUE
 * for tac and UNAVAILABLE for nci.
 */
package com.syrotro.gcloud.msdk.lbs.reflection;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;

public class CellIdentityNrReflection {

	public static boolean instanceOf(@NonNull Class Cell){
		try
		{
			// Callers hand in the CellInfo's class. Only an exact class match counts, so subclasses
			// give false. If the class is missing, forName throws and the catch returns false.
			if (Cell == Class.forName("android.telephony.CellInfoNr")) {
				return true;
			}

		}catch( Exception e )
		{
		}
		return false;
	}
	public static String getMccString(@NonNull Object Cell) {
		try
		{
			Method method = Cell.getClass().getMethod("getMccString");
			if( method != null )
			{
				Object valObj = method.invoke( Cell );
				// A non-String result, including null, falls through to the null return, so
				// callers cannot tell a null value from a failed lookup.
				if( valObj instanceof String)
				{
					return (String)valObj;
				}
			}
		}catch( Exception e )
		{
		}
		return null;
	}

	public static String getMncString(@NonNull Object Cell) {
		try
		{
			Method method = Cell.getClass().getMethod("getMncString");
			if( method != null )
			{
				Object valObj = method.invoke( Cell );
				if( valObj instanceof String)
				{
					return (String)valObj;
				}
			}
		}catch( Exception e )
		{
		}
		return null;
	}

	public static int getTac(@NonNull Object Cell) {
		try
		{
			Method method = Cell.getClass().getMethod("getTac");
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
		// Integer.MAX_VALUE is the same value as CellInfoReflection.UNAVAILABLE, which getNci
		// returns by name.
		return Integer.MAX_VALUE;
	}

	public static long getNci(@NonNull Object Cell) {
		try
		{
			Method method = Cell.getClass().getMethod("getNci");
			if( method != null )
			{
				Object valObj = method.invoke( Cell );
				if( valObj instanceof Long)
				{
					return (long)valObj;
				}
			}
		}catch( Exception e )
		{
		}
		return CellInfoReflection.UNAVAILABLE;
	}

}
