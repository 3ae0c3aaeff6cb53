package analytics.core;

/**
 * Immutable holder built only through Builder; any field may be null if the builder left it unset.
 */
public class AppLogConfig {

	public final String version;
	public final String region;
	public final String sdkKey;
	public final String appName;
	public final String channel;

	public final String[] tags;
	public final String[] hosts;

	/**
	 * tags and hosts keep the builder's own arrays, so later changes to those arrays show through
	 * here.
	 */
	private AppLogConfig(Builder builder) {
		this.channel = builder.channel;
		this.appName = builder.appName;
		this.tags = builder.tags;
		this.hosts = builder.hosts;
		this.region = builder.region;
		this.version = builder.version;
		this.sdkKey = builder.sdkKey;
		// udid, bundleId and versionName are read but not stored, so they never reach the built
		// config.
		String udid = builder.udid;
		String bundleId = builder.bundleId;
		String versionName = builder.versionName;
	}

	/**
	 * Get project tags.
	 *
	 * @return The tags.
	 */
	public String[] getTags() {
		return tags;
	}

	/**
	 * Get channel name.
	 *
	 * @return The channel name could be null if it is not set.
	 */
	public String getChannel() {
		return channel;
	}

	/**
	 * Get SDK key.
	 *
	 * @return The sdk key could be null if it is not set.
	 */
	public String getSdkKey() {
		return sdkKey;
	}

	/**
	 * Get version name.
	 *
	 * @return The version name could be null if it is not set.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Get hosts.
	 *
	 * @return The hosts could be null if it is not set.
	 */
	public String[] getHosts() {
		return hosts;
	}

	public String
	getAppName() {
		return appName;
	}

	public String
	getRegion() {
		return region;
	}

	/**
	 * Fields are public and set directly; build can be called again to get another config from the
	 * same values.
	 */
	public static class Builder {

		public String appName;
		public String channel;
		public String region;
		public String version;
		public String sdkKey;
		public String bundleId;
		public String udid;
		public String versionName;

		public String hosts[];
		public String tags[];

		public Builder() {}

		public AppLogConfig
		build() {
			return new AppLogConfig(this);
		}
	}
}
