/*
 * Application subclass with no members, annotated for ACRA crash reporting.
 */
package com.lanretro.phonefight;

import android.app.Application;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "aaaabbbbbcccccddddd")
public class PhoneFightApp extends Application {
	
}
