/*
 * Static entry point over process-wide analytics state. The config, core, event handler and
 * application fields are assigned elsewhere and read here. Most getters fall back to an empty
 * string or null when config or core is absent, while a few calls throw or report through
 * ErrorReporter instead. Picker and flush requests are not run directly; they are posted as
 * messages to the event handler's Handler, so they run in order on its thread.
 */
package analytics.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

import analytics.applog.core.event.EventConfig;
import analytics.applog.internal.AppLogInstance;
import analytics.applog.internal.AppLogListener;
import analytics.applog.internal.PickerSender;
import analytics.applog.internal.EventHandler;
import analytics.applog.internal.AppConfigImpl;
import analytics.applog.internal.ProcessUtil;
import analytics.applog.internal.SettingsUtil;
import analytics.applog.internal.AppCore;
import analytics.applog.internal.ErrorReporter;

public final class AppLog {

	public static String
	getUdid() {
		// A missing udid key also yields an empty string, so callers cannot tell it apart from a
		// missing config.
		return (config != null) ? config.header.optString("udid", "") : "";
	}

	public static boolean
	isStarted() {
		// Precondition: config must already be assigned, since it is read without a null check.
		return config.isEnabled();
	}

	public static Context
	getContext() {
		return application;
	}

	public static void
	setDebugMode(boolean debugMode) {
		if (config == null) {
			throw new IllegalStateException("Applog还未init()");
		}
		AppConfigImpl appConfig = config;
		// Only the config's own flag changes; the static debugMode returned by isDebugMode is
		// separate.
		appConfig.debugMode = debugMode;
		if (!appConfig.isEnabled()) {
			// When the config reports itself disabled, the sim_serial_number header entry is
			// cleared by putting null.
			appConfig.put("sim_serial_number", null);
		}
	}

	public static String
	getDeviceId() {
		return (config != null) ? config.getDeviceId() : "";
	}

	public static AppLogListener
	getDefaultListener() {
		return null;
	}

	public static String
	getAppId() {
		return (config != null) ? config.header.optString("aid", "") : "";
	}

	public static JSONObject
	getHeaderInfo() {
		if (config == null) {
			// Reports a RuntimeException instead of throwing and returns null, so callers must
			// handle null.
			ErrorReporter.report("U SHALL NOT PASS!", new RuntimeException("init come first"));
			return null;
		}
		return config.getHeaderInfo();
	}

	public static void
	startPicker(String package_name) {
		if (eventHandler != null) {
			if (eventHandler.pickerSender != null) {
				// Any earlier picker sender is marked stopped before it is replaced.
				eventHandler.pickerSender.stopped = true;
			}
			// the picker sender is loaded by reflection
			try {
				Class<?> cls = Class.forName("com.bytedance.applog.picker.DomSender");
				// The loaded class needs a public (EventHandler, String) constructor; otherwise
				// reflection throws and the failure is reported below.
				Constructor<?> constructor = cls.getConstructor(new Class[]{EventHandler.class, String.class});
				HandlerThread handlerThread = new HandlerThread("bd_tracker_d");
				handlerThread.start();
				eventHandler.pickerSender = (PickerSender) constructor.newInstance(new Object[]{EventHandler.instance, package_name});
				// The new sender rides as the object of message code 9 to the handler's thread.
				eventHandler.handler.sendMessage(eventHandler.handler.obtainMessage(9, eventHandler.pickerSender));
			} catch (Exception e) {
				// A failure before the assignment leaves the previous sender in place, already
				// marked stopped.
				ErrorReporter.report("U SHALL NOT PASS!", e);
			}
		}
	}

	public static AppContext
	getAppContext() {
		return core != null ? core.context : null;
	}

	public static void
	postFlush(boolean reset, String message) {
		if (eventHandler != null) {
			// Removing pending code-15 messages first collapses repeated calls into one queued
			// flush with the latest arguments.
			eventHandler.handler.removeMessages(15);
			Message msg = eventHandler.handler.obtainMessage(15, new Object[]{Boolean.valueOf(reset), message});
			msg.sendToTarget();
		}
	}

	public static boolean
	isTrackingEnabled() {
		return trackingEnabled;
	}

	public static boolean
	checkProcess(Context context) {
		return ProcessUtil.isMainProcess(context);
	}

	public static boolean
	isDebugMode() {
		return debugMode;
	}

	public static EventConfig
	getCoreInstance() {
		// Reads through core's context with no check, so core must be set.
		return core.context.getEventConfig();
	}

	public static <T> T
	getSettingValue(String settingKey, T defaultValue, Class<T> valueType) {
		// With no config this returns null, not defaultValue.
		return (config != null) ? SettingsUtil.read(config.header, settingKey, defaultValue, valueType) : null;
	}


	@SuppressLint("StaticFieldLeak")
	public static volatile AppConfigImpl config;
	public static volatile AppLogInstance instance;
	@SuppressLint("StaticFieldLeak")
	public static volatile AppCore core;
	public static EventHandler eventHandler;
	public static Application application;
	public static volatile boolean debugMode;
	public static int sequence;
	public static boolean trackingEnabled = true;
}
