/*
 * Defines the abstract context a host supplies to the analytics core. It hands out the
 * collaborators for headers, logging, event and app configuration, device identifiers and extra
 * parameters, plus on/off switches and readiness flags.
 */
package analytics.core;

import java.util.Map;

import analytics.applog.core.event.EventConfig;
import analytics.applog.headers.HeaderSupplier;
import analytics.applog.internal.Logger;

public abstract class AppContext {


	/**
	 * A callback that judges a raw string array and returns true to accept it.
	 */
	public interface Filter {
		boolean accept(String[] raw);
	}

	public abstract HeaderSupplier
	getHeaderProvider();

	public abstract Logger
	getLogger();

	public abstract StringListener
	getLogListener();

	public abstract EventConfig
	getEventConfig();

	public abstract AppLogConfig
	getConfig();

	/**
	 * Values are untyped, so each reader must cast the entry it expects.
	 */
	public abstract Map<String, Object>
	getExtraParams();

	public abstract DeviceInfoProvider
	getDeviceInfoProvider();

	public abstract boolean
	isDebugEnabled();

	public abstract boolean
	isAutoTrackEnabled();

	public abstract boolean
	isChannelEnabled();

	public abstract boolean
	isPickerEnabled();

	public abstract boolean
	isAbTestEnabled();

	public abstract String
	getChannel();

	public abstract boolean
	isReady();

	public abstract boolean
	isEnabled();

	public abstract boolean
	isEncryptEnabled();
}
