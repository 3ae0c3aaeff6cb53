/*
 * Supplies the device identifier and udid strings on request.
 */
package analytics.core;

public interface DeviceInfoProvider {

	public String
	getDeviceId();

	public String
	getUdid();
}
