/*
 * Models a stored phone number with its operator and circle data, nickname, enabled flag and two
 * timestamps, and converts it to and from a nested map. The shorter constructors chain into the
 * full one, defaulting nickname to null, enabled to true, timeAdded to Clock's current time and
 * lastTopup to 0. fromMap and asMap carry neither timestamp, so an object rebuilt from a map gets
 * a fresh timeAdded and a lastTopup of 0.
 */
package com.ralvonix.ewallet.sdk.database.model;

import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.apiclient.util.MapUtils;

import java.util.HashMap;
import java.util.Map;

public class PhoneNumber {
	private static final String TAG = PhoneNumber.class.getSimpleName();
	private String number;
	private String mobileBrand;
	private String operatorId;
	private String circleId;
	private String operatorName;
	private String circleName;
	private String nickname;
	private boolean enabled;
	/**
	 * Set from Clock.getInstance().currentTimeMillis() unless passed explicitly.
	 */
	private long timeAdded;
	/**
	 * The three shorter constructors set this to 0.
	 */
	private long lastTopup;

	/**
	 * Only the number is set; all operator fields stay null.
	 */
	public PhoneNumber (String number) {
		this(number, null, null, null, null, null);
	}

	public PhoneNumber(String number, String mobileBrand, String operatorId, String circleId, String operatorName, String circleName) {
		this(number, mobileBrand, operatorId, circleId, operatorName, circleName, null, true);
	}

	public PhoneNumber(String number, String mobileBrand, String operatorId, String circleId, String operatorName, String circleName, String nickname, boolean enabled){
		this(number, mobileBrand, operatorId, circleId, operatorName, circleName, nickname, enabled, Clock.getInstance().currentTimeMillis(), 0);
	}
	
	public PhoneNumber(String number, String mobileBrand, String operatorId, String circleId,
					   String operatorName, String circleName, String nickname, boolean enabled,
					   long timeAdded, long lastTopup) {
		this.number = number;
		this.mobileBrand = mobileBrand;
		this.operatorId = operatorId;
		this.circleId = circleId;
		this.operatorName = operatorName;
		this.circleName = circleName;
		this.nickname = nickname;
		this.enabled = enabled;
		this.timeAdded = timeAdded;
		this.lastTopup = lastTopup;
	}

	/**
	 * Parses a {@link PhoneNumber} from a Map. Returns null if the data is invalid
	 * (e.g. mandatory fields are missing)
	 * @param json A JSON map containing the PhoneNumber data.
	 * @return  The parsed PhoneNumber.
	 * {@code
	 * {
	 *      "phone_number": "absbw2uwiwe23",
	 *      "operator_data": {
	 *          "operator_id": "",
	 *          "operator_name": "",
	 *          "circle_id":  "",
	 *          "circle_name": "",
	 *          "mobile_brand": ""
	 *      },
	 *      "nickname": "",
	 *      "enabled": ""
	 * }
	 * }
	 */
	public static PhoneNumber fromMap(Map json) {
		// phone_number is the only required key; without it the result is null.
		String _number = MapUtils.get(json, String.class, "phone_number");
		if(_number == null)
			return null;

		Map data = MapUtils.get(json, Map.class, "operator_data");
		if(data == null) data = json; // Operator fields may also sit at the top level

		// Each operator field may be absent and then stays null.
		String _brand = MapUtils.get(data, String.class, "mobile_brand");
		String _operatorId = MapUtils.get(data, String.class, "operator_id");
		String _operatorName = MapUtils.get(data, String.class, "operator_name");
		String _circleName = MapUtils.get(data, String.class, "circle_name");
		String _circleId = MapUtils.get(data, String.class, "circle_id");

		// nickname is always read from the top level, even when operator_data is nested.
		String _nickName = MapUtils.get(json, String.class, "nickname");

		// Enabled may be a boolean or a string
		Boolean _enabled = MapUtils.get(json, Boolean.class, "enabled");
		// The string fallback goes through Boolean.valueOf, which gives true only for "true" in
		// any letter case, so "yes" or "1" become false; the default passed is "true".
		if(_enabled == null)
			_enabled = Boolean.valueOf(MapUtils.getOrDefault(json, String.class, "enabled", "true"));

		// This eight-argument constructor stamps timeAdded with the current time and sets
		// lastTopup to 0.
		return new PhoneNumber(_number, _brand, _operatorId, _circleId, _operatorName, _circleName,
				_nickName, _enabled);
	}
	
	/**
	 * Converts this {@link PhoneNumber} to its JSON map format. See {@link PhoneNumber#fromMap}
	 * for the expected format.
	 */
	public Map asMap() {
		Map data = new HashMap();
		data.put("phone_number", getNumber());
		data.put("nickname", getNickname());
		// Written as a Boolean, so fromMap reads it back through its Boolean branch.
		data.put("enabled", isEnabled());


		// Operator fields always go under operator_data, even when null, matching the nested
		// branch of fromMap.
		Map opData = new HashMap();
		opData.put("mobile_brand", getMobileBrand());
		opData.put("operator_id", getOperatorId());
		opData.put("operator_name", getOperatorName());
		opData.put("circle_name", getCircleName());
		opData.put("circle_id", getCircleId());

		data.put("operator_data", opData);
		return data;
	}
	
	public String getCircleId() {
		return circleId;
	}

	public String getCircleName() {
		return circleName;
	}

	public String getNumber() {
		return number;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public String getOperatorName() {
		return operatorName;
	}
	
	public String getMobileBrand() {
		return mobileBrand;
	}

	/**
	 * Setters exist for operator and circle id and name but not for mobileBrand or number, which
	 * stay as constructed.
	 */
	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public long getTimeAdded() {
		return timeAdded;
	}

	/**
	 * timeAdded can be changed after construction; asMap leaves it out either way.
	 */
	public void setTimeAdded(long timeAdded) {
		this.timeAdded = timeAdded;
	}

	public long getLastTopup() {
		return lastTopup;
	}

	public void setLastTopUp(long lastTopUp) {
		this.lastTopup = lastTopUp;
	}
}
