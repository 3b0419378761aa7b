package net.po.enceladus.core.license;

import java.io.Serializable;

/**
 * A datatype representing the response from the licensing server.
 */
public class LicenseResponse implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public int responseCode;
	public String signedData;
	public String signature;

	public int nonce;
	public String packageName;
	public String versionCode;
	public String userId;
	public long timestamp;
	public String extra;
}
