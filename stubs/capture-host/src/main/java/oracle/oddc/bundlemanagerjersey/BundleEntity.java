/*
 * Stand-in for the launcher's bundle manager entity: one bundle to download.
 */
package oracle.oddc.bundlemanagerjersey;

public class BundleEntity {
	private String bundleSymbolicName;
	private String bundleName;
	private String bundleVersion;
	private Long bundleSize;

	public void setBundleSymbolicName(String bundleSymbolicName) {
		this.bundleSymbolicName = bundleSymbolicName;
	}

	public String getBundleSymbolicName() {
		return bundleSymbolicName;
	}

	public String getBundleVersion() {
		return bundleVersion;
	}

	public void setBundleName(String bundleName) {
		this.bundleName = bundleName;
	}

	public void setBundleVersion(String bundleVersion) {
		this.bundleVersion = bundleVersion;
	}

	public void setBundleSize(Long bundleSize) {
		this.bundleSize = bundleSize;
	}
}
