/*
 * Declares a single no-argument destroy method for implementing classes to provide.
 */
package com.lanretro.fw.utils;

public interface IDestroyable {
	public void destroy();
}
