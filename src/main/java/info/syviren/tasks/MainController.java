/*
 * Android application class holding one static ready flag, initially false.
 */
package info.syviren.tasks;

import android.app.Application;

// Controller task app
public class MainController extends Application {

	public static boolean appReady = false;
}
