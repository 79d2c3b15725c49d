/*
 * Looks up app resources by name at runtime and returns identifiers, strings and integer arrays.
 * Most lookups go through GetResourceIdentifier. It uses the given context's resources and
 * package, or MilUnityActivity.currentActivity when the context is null or yields no resources.
 * Styleable names are not runtime resources, so they are read by reflection from the package's
 * R$styleable class, and an unknown name throws Resources.NotFoundException.
 */
package com.lanretro.fw.utils;

import android.content.Context;
import android.content.res.Resources;

import com.lanretro.fw.controller.MilUnityActivity;

import java.lang.reflect.Field;

public class MilUtils {

	public static final String GetResourceString(String resName, Context ctx)
	{
		// The text comes from the current activity's resources, while the identifier is resolved
		// through ctx when one is given; an unknown name gives id 0, and getString(0) throws
		// Resources.NotFoundException.
		Resources res = MilUnityActivity.currentActivity.getResources();
		return res.getString(GetResourceIdentifierString(resName, ctx));
	}

	public static final int GetResourceIdentifier(String resName, String resType, Context ctx)
	{
		Resources res = null;
		String pkgName = null;
		
		if (ctx != null)
		{
			res = ctx.getResources();
			pkgName = ctx.getPackageName();
		}
		
		if (res == null)
		{
			MilUnityActivity mua = MilUnityActivity.currentActivity;
			
			if (mua != null)
			{
				res = mua.getResources();
				pkgName = mua.getPackageName();
			}
		}

		// Two different failure values: -1 when no resources can be reached at all, and 0 from
		// getIdentifier when the name does not exist in pkgName.
		return (res == null) ? -1 : res.getIdentifier(resName, resType, pkgName);
	}

	public static final int GetResourceIdentifierString(String resName, Context ctx)
	{
		return GetResourceIdentifier(resName, "string", ctx);
	}

	public static final int GetResourceIdentifierLayout(String resName, Context ctx)
	{
		return GetResourceIdentifier(resName, "layout", ctx);
	}

	/**
	 * A styleable entry is no runtime resource, so getIdentifier never finds it: its attribute
	 * index is read from the app's R.styleable class.
	 */
	public static final int GetResourceIdentifierStyleable(String resName, Context ctx)
	{
		try
		{
			// Reads the static int field, which holds an index into the styleable's attribute
			// array.
			return _getStyleableField(resName, ctx).getInt(null);
		}
		catch (ReflectiveOperationException e)
		{
			// ClassNotFoundException, NoSuchFieldException and IllegalAccessException all extend
			// ReflectiveOperationException, so each surfaces as the same NotFoundException.
			throw new Resources.NotFoundException("styleable " + resName);
		}
	}

	public static final int GetResourceIdentifierDrawable(String resName, Context ctx)
	{
		return GetResourceIdentifier(resName, "drawable", ctx);
	}

	public static final int GetResourceIdentifierId(String resName, Context ctx)
	{
		return GetResourceIdentifier(resName, "id", ctx);
	}

	public static final int GetResourceIdentifierDimen(String resName, Context ctx)
	{
		return GetResourceIdentifier(resName, "dimen", ctx);
	}

	public static final int GetResourceIdentifierColor(String resName, Context ctx)
	{
		return GetResourceIdentifier(resName, "color", ctx);
	}

	public static final int[] GetResourceIntArray(String resName, String resType, Context ctx)
	{
		// When no resources are reachable the id is -1, and the overload below finds no resources
		// either, so it returns its one-element default.
		return GetResourceIntArray(GetResourceIdentifier(resName, resType, ctx), ctx);
	}

	/**
	 * A styleable's attribute array is no runtime resource either: it is read from the app's
	 * R.styleable class. An unknown name throws Resources.NotFoundException.
	 */
	public static final int[] GetResourceIntArrayStyleable(String resName, Context ctx)
	{
		try
		{
			return (int[]) _getStyleableField(resName, ctx).get(null);
		}
		catch (ReflectiveOperationException e)
		{
			throw new Resources.NotFoundException("styleable " + resName);
		}
	}

	/**
	 * The R.styleable field of that name, in the package of ctx or else of the current activity.
	 */
	private static Field _getStyleableField(String resName, Context ctx) throws ReflectiveOperationException
	{
		// With a null ctx, MilUnityActivity.currentActivity must be set.
		String pkgName = (ctx != null) ? ctx.getPackageName() : MilUnityActivity.currentActivity.getPackageName();
		// "$" is the JVM binary name for the nested class R.styleable; getField finds only public
		// fields.
		return Class.forName(pkgName + ".R$styleable").getField(resName);
	}

	public static final int[] GetResourceIntArray(int id, Context ctx)
	{
		Resources res = null;
		if (ctx != null)
		{
			res = ctx.getResources();
		}

		if (res == null)
		{
			MilUnityActivity mua = MilUnityActivity.currentActivity;
			
			if (mua != null)
				res = mua.getResources();
		}

		// Without any resources the result is new int[1], i.e. {0}, rather than an exception; with
		// resources, an unknown id throws Resources.NotFoundException.
		return (res == null) ? new int[1] : res.getIntArray(id);
	}

	
	private MilUtils() {

	}
}
