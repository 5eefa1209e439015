/*
 * Calls TelephonyManager.getNeighboringCellInfo by name, so the method is resolved at run time. A
 * null manager, any failure or a non-List result yields null.
 */
package com.syrotro.gcloud.msdk.lbs.reflection;

import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.util.List;

public class TelephonyManagerReflection {
	/**
	 * 获取邻近基站信息
	 * @return getNeighboringCellInfo
	 */
	public static List<NeighboringCellInfo> getNeighboringCellInfo(@NonNull TelephonyManager tm)
	{
		try{
			if( tm != null )
			{
				Method method = tm.getClass().getMethod("getNeighboringCellInfo");
				if( method != null )
				{
					Object listObj = method.invoke(tm);
					if( listObj != null && listObj instanceof List<?>)
					{
						// Only the List type is checked, not its elements, so the cast is
						// unchecked.
						return (List<NeighboringCellInfo>)listObj;
					}
				}
			}
		}
		catch( Exception e )
		{
		}

		return null;
	}
}
