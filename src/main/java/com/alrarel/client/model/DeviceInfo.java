/*
 * Snapshots build details, hardware identifiers, telephony data and network data about the running
 * device when an instance is constructed. The advertising id, the ad tracking flag and the GCM
 * registration id are added later through setters. getLoginInfoJSON serializes these values
 * together with a hash of most of them. getReportedDeviceCountry picks a country from the network
 * data, then from the SIM data. Values are read only once, so a later change on the device shows
 * up only in a new instance. pcid and the stored hashCode field are plain holders set by callers
 * and do not feed the computed hash.
 */
package com.alrarel.client.model;

import android.content.ContentResolver;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alrarel.client.utils.Strings;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

	/**
	 * Separate from the hashCode() method; inside this class only its own getter and setter touch
	 * it.
	 */
	private Integer hashCode;
	private String pcid;
	/**
	 * The same for every instance; it is sent as device_type and included in the hash.
	 */
	private String deviceType = "android";

	private String advertisingId = null;
	private boolean limitedAdtrackingEnabled = false;
	
	// OS data
	private String osVersion;
	private String versionCodename;
	private String versionIncremental;
	private String versionRelease;
	private Integer versionSDKInt;
	private String device;
	private String product;
	private String brand;
	private String display;
	private String cpuAbi;
	private String cpuAbi2;
	/**
	 * Holds Build.UNKNOWN, the placeholder text the platform uses for values it cannot supply.
	 */
	private String unknown;
	private String hardware;
	private String buildId;
	private String manufacturer;
	private String model;
	public String getPcid() {
		return pcid;
	}

	public void setPcid(String pcid) {
		this.pcid = pcid;
	}

	public Integer getHashCode() {
		return hashCode;
	}

	public void setHashCode(Integer hashCode) {
		this.hashCode = hashCode;
	}

	// Hardware IDs
	private String serial;
	private String user;
	private String host;
	private String androidId;
	private String deviceId;
	private String macAddress;
	
	// Software data
	private String deviceSoftwareVersion;
	private String lineNumber1;
	
	// Network data
	private String networkCountryIso;
	private String networkOperator;
	private String networkOperatorName;
	
	// Telephony data
	private String simCountryIso;
	private String simOperator;
	private String simOperatorName;
	private String phoneType;
	
	private String gcmRegistrationId;
	
	/**
	 * All three managers are dereferenced without null checks, so each must be non-null. Only the
	 * device id, software version and line number reads are guarded against a SecurityException.
	 */
	public DeviceInfo(TelephonyManager tMgr, WifiManager wifiMgr, ContentResolver cResolver){
		// The kernel version string from the Java system properties, not from Build.
		this.osVersion = System.getProperty("os.version");
		this.versionCodename = Build.VERSION.CODENAME;
		this.versionIncremental = Build.VERSION.INCREMENTAL;
		this.versionRelease = Build.VERSION.RELEASE;
		this.versionSDKInt = Build.VERSION.SDK_INT;
		this.device = Build.DEVICE;
		this.product = Build.PRODUCT;
		this.brand = Build.BRAND;
		this.display = Build.DISPLAY;
		this.cpuAbi = Build.CPU_ABI;
		this.cpuAbi2 = Build.CPU_ABI2;
		this.unknown = Build.UNKNOWN;
		this.hardware = Build.HARDWARE;
		this.buildId = Build.ID;
		this.manufacturer = Build.MANUFACTURER;
		this.model = Build.MODEL;
		this.serial = Build.SERIAL;
		this.user = Build.USER;
		this.host = Build.HOST;

		this.androidId = Settings.Secure.getString(cResolver, Settings.Secure.ANDROID_ID);
		// getConnectionInfo() is dereferenced directly. The MAC address is sent in the JSON but
		// left out of hashCode().
		this.macAddress = wifiMgr.getConnectionInfo().getMacAddress();
		
		this.simCountryIso = tMgr.getSimCountryIso();
		this.simOperator = tMgr.getSimOperator();
		this.simOperatorName = tMgr.getSimOperatorName();

		this.networkCountryIso = tMgr.getNetworkCountryIso();
		this.networkOperator = tMgr.getNetworkOperator();
		this.networkOperatorName = tMgr.getNetworkOperatorName();
		
		// The numeric type is stored as a name, so both the JSON and the hash use text such as
		// PHONE_TYPE_GSM.
		this.phoneType = translatePhoneType(tMgr.getPhoneType());
		// Without the phone-state permission these calls throw SecurityException.
		try {
			this.deviceId = tMgr.getDeviceId();
			this.deviceSoftwareVersion = tMgr.getDeviceSoftwareVersion();
			this.lineNumber1 = tMgr.getLine1Number();
		} catch(SecurityException e) {
			// All three are blanked together, so a failure on any call also discards a value that
			// an earlier call already returned.
			this.deviceId = "";
			this.deviceSoftwareVersion = "";
			this.lineNumber1 = "";
		}
	}
	
	/**
	 * Set after construction; changing it changes hashCode() and therefore the hash_code sent in
	 * the JSON.
	 */
	public void setAdvertisingId(String adId) {
		this.advertisingId = adId;
	}
	
	public void setLimitedAdtrackingEnabled(boolean isLAT) {
		this.limitedAdtrackingEnabled = isLAT;
	}
	
	public void setGcmRegistrationId(String gcmRegistrationId) {
		this.gcmRegistrationId = gcmRegistrationId;
	}
	
	/**
	 * Combines the device fields in this fixed order with Arrays.hashCode, so reordering the array
	 * changes every hash. macAddress, gcmRegistrationId, pcid and the stored hashCode field are
	 * not part of it.
	 */
	public int hashCode()
	{
		Object values[] = {
				this.osVersion,
				this.versionCodename,
				this.versionIncremental,
				this.versionRelease,
				this.versionSDKInt,
				this.deviceType,
				this.device,
				this.product,
				this.brand,
				this.display,
				this.cpuAbi,
				this.cpuAbi2,
				this.unknown,
				this.hardware,
				this.buildId,
				this.manufacturer,
				this.model,
				this.serial,
				this.user,
				this.host,
				this.androidId,
				this.deviceId,
				this.deviceSoftwareVersion,
				this.lineNumber1,
				this.networkCountryIso,
				this.networkOperator,
				this.networkOperatorName,
				this.simCountryIso,
				this.simOperator,
				this.simOperatorName,
				this.phoneType,
				this.advertisingId,
				Boolean.valueOf(this.limitedAdtrackingEnabled)
		};

		// Null elements count as zero, so a missing SIM or an unset advertising id still gives a
		// stable value.
		return Arrays.hashCode(values);
	}
	
	/**
	 * Builds a fresh object on every call. A JSONException during any put discards every key and
	 * returns an empty object. A null value such as an unset advertising id leaves its key out,
	 * because put with null removes the key.
	 */
	public JSONObject getLoginInfoJSON(){
		JSONObject info = new JSONObject();
		
		try {
			info.put("os_version", this.osVersion);
			info.put("version_code_name", this.versionCodename);
			info.put("android_version_incremental", this.versionIncremental);
			info.put("android_version", this.versionRelease);
			info.put("version_sdk_int", this.versionSDKInt);
			info.put("device", this.device);
			info.put("product", this.product);
			info.put("brand", this.brand);
			info.put("display", this.display);
			info.put("cpu_abi", this.cpuAbi);
			info.put("cpu_abi_2",this.cpuAbi2);
			info.put("hardware", this.hardware);
			info.put("build_id", this.buildId);
			info.put("manufacturer", this.manufacturer);
			info.put("model", this.model);
			info.put("serial", this.serial);
			info.put("user", this.user);
			info.put("host", this.host);
			info.put("android_id", this.androidId);
			info.put("mac_address", this.macAddress);
			info.put("sim_country_iso", this.simCountryIso);
			info.put("sim_operator", this.simOperator);
			info.put("sim_operator_name", this.simOperatorName);
			info.put("network_country_iso", this.networkCountryIso);
			info.put("network_operator", this.networkOperator);
			info.put("network_operator_name", this.networkOperatorName);
			info.put("device_id", this.deviceId);
			info.put("device_software_version", this.deviceSoftwareVersion);
			info.put("line_number_1", this.lineNumber1);
			info.put("advertising_id", this.advertisingId);
			// Sent as the text "true" or "false", not as a JSON boolean.
			info.put("limited_adtracking_enabled", String.valueOf(this.limitedAdtrackingEnabled));
			// Computed when this method is called, so it reflects setters called after
			// construction, and sent as a decimal string.
			info.put("hash_code", Integer.toString(this.hashCode()));
			info.put("gcm_registration_id", this.gcmRegistrationId);
			info.put("device_type", this.deviceType);
		} catch(JSONException e) {
			info = new JSONObject();
		}
		
		return info;
	}
	
	/**
	 * Any code not listed here gives "UNKNOWN".
	 */
	private String translatePhoneType(int iType) {
		String sType = "UNKNOWN";
		switch(iType) {
		case TelephonyManager.PHONE_TYPE_NONE:
			sType = "PHONE_TYPE_NONE";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			sType = "PHONE_TYPE_GSM";
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			sType = "PHONE_TYPE_CDMA";
			break;
		case TelephonyManager.PHONE_TYPE_SIP:
			sType = "PHONE_TYPE_SIP";
			break;
		}
		return sType;
	}
	
	/**
	 * Prefers the network country and falls back to the SIM country when the network one is blank.
	 * The result can still be blank or null if both are.
	 */
	public String getReportedDeviceCountry()
	{
		String reportedCountry = this.networkCountryIso;
		if(Strings.isBlank(reportedCountry)) {
			reportedCountry = this.simCountryIso;
		}
		return reportedCountry;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getVersionCodename() {
		return versionCodename;
	}

	public String getVersionIncremental() {
		return versionIncremental;
	}

	public String getVersionRelease() {
		return versionRelease;
	}

	public Integer getVersionSDKInt() {
		return versionSDKInt;
	}

	public String getDevice() {
		return device;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getProduct() {
		return product;
	}

	public String getBrand() {
		return brand;
	}

	public String getDisplay() {
		return display;
	}

	public String getCpuAbi() {
		return cpuAbi;
	}

	public String getCpuAbi2() {
		return cpuAbi2;
	}

	public String getUnknown() {
		return unknown;
	}

	public String getHardware() {
		return hardware;
	}

	public String getBuildId() {
		return buildId;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModel() {
		return model;
	}

	public String getSerial() {
		return serial;
	}

	public String getUser() {
		return user;
	}

	public String getHost() {
		return host;
	}

	public String getAndroidId() {
		return androidId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getDeviceSoftwareVersion() {
		return deviceSoftwareVersion;
	}

	public String getLineNumber1() {
		return lineNumber1;
	}

	public String getNetworkCountryIso() {
		return networkCountryIso;
	}

	public String getNetworkOperator() {
		return networkOperator;
	}

	public String getNetworkOperatorName() {
		return networkOperatorName;
	}

	public String getSimCountryIso() {
		return simCountryIso;
	}

	public String getSimOperator() {
		return simOperator;
	}

	public String getSimOperatorName() {
		return simOperatorName;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public String getAdvertisingId() {
		return advertisingId;
	}

	public boolean isLimitedAdtrackingEnabled() {
		return limitedAdtrackingEnabled;
	}

	public String getGcmRegistrationId() {
		return gcmRegistrationId;
	}
}
