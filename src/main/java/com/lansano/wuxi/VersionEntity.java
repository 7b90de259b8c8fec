/*
 * Plain holder for a version code, its description and an APK URL.
 */
package com.lansano.wuxi;

public class VersionEntity {
	public String versioncode;
	public String descripting;
	public String apkurl;
}
