/*
 * Persists a user, a machine record and two cached story lists as JSON strings in key-value
 * preferences inherited from BasePreference, using JsonSerializer for both directions. Every
 * accessor calls checkPrefs before it touches storage. Each getter turns a missing or empty stored
 * string into null instead of parsing it, so a value saved as null later reads back as null.
 */
package com.dalvira.zhdd.util;

import com.dalvira.zhdd.model.LeCachedPushStory;
import com.dalvira.zhdd.model.LeCachedTellStory;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.parse.JsonSerializer;

public class LePreference extends BasePreference {
	public static final String PREFERNCE_NEXT_TIMESTAMP = "LAST_TIMESTAMP";
	public static final String PREFERNCE_LAST_BABYRADIOSTAMP = "LASTBABYRADIO_TIMESTAMP";
	public static final String PREFERNCE_LAST_PUSHTIMESTAMP = "LASTPUSH_TIMESTAMP";
	public static final String PREFERNCE_LAST_SUITCARTOONTIMESTAMP = "LASTSUITCARTOON_TIMESTAMP";

	public static final String PREFERNCE_PUSHSTORY_CACHE = "PUSHSTORY_CACHE";
	public static final String PREFERNCE_TELLSTORY_CACHE = "TELLSTORY_CACHE";
	public static final String PREFERNCE_BABYRADIO_CACHE = "BABYRADIO_CACHE";
	public static final String PREFERNCE_SUITCARTOON_CACHE = "SUITCARTOON_CACHE";
	public static final String PREFERNCE_PUSHSLIDE_CACHE = "PUSHSLIDE_CACHE";
	public static final String PREFERNCE_SHARERANK_CACHE = "SHARERANK_CACHE";
 

	public static final String PREFERNCE_LEUSER_INFO = "PREFERNCE_LEUSER_INFO";
	public static final String PREFERNCE_LEBABY_INFO = "PREFERNCE_LEBABY_INFO";

	private static LePreference instance;

	public static LePreference getInstance() {
		if (instance == null) {
			instance = new LePreference();
		}
		return instance;
	}

	/**
	 * Reads the JSON stored under PREFERNCE_TELLSTORY_CACHE and deserializes it. If nothing is
	 * stored, the method returns null rather than calling the serializer. getCachedPushStory works
	 * the same way with its own key and type.
	 */
	public LeCachedTellStory getCachedTellStory() {
		checkPrefs();
		String json = getString(PREFERNCE_TELLSTORY_CACHE);
		if (!Tools.isEmpty(json)) {
			return JsonSerializer.getInstance().deserialize(json,
					LeCachedTellStory.class);
		} else {
			return null;
		}
	}

	public LeCachedPushStory getCachedPushStory() {
		checkPrefs();
		String json = getString(PREFERNCE_PUSHSTORY_CACHE);
		if (!Tools.isEmpty(json)) {
			return JsonSerializer.getInstance().deserialize(json,
					LeCachedPushStory.class);
		} else {
			return null;
		}
	}

	/**
	 * A null user is stored as the empty string, which clears the entry. For example,
	 * saveLeUserInfo(null) followed by getLeUser() returns null, because the empty string fails
	 * the emptiness check.
	 */
	public void saveLeUserInfo(LeUser lu) {
		checkPrefs();
		String json = "";
		if (lu != null) {
			json = JsonSerializer.getInstance().serialize(lu);
		}
		save(PREFERNCE_LEUSER_INFO, json);
	}

	public LeUser getLeUser() {
		checkPrefs();
		String json = getString(PREFERNCE_LEUSER_INFO);
		if (!Tools.isEmpty(json)) {
			return JsonSerializer.getInstance().deserialize(json, LeUser.class);
		} else
			return null;
	}

	/**
	 * Stores a LeMachine under the key named for baby info, so getLeBaby is its reader. Null
	 * clears the entry in the same way as saveLeUserInfo.
	 */
	public void saveLeBabyInfo(LeMachine lm) {
		checkPrefs();
		String json = "";
		if (lm != null) {
			json = JsonSerializer.getInstance().serialize(lm);
		}

		save(PREFERNCE_LEBABY_INFO, json);
	}

	public LeMachine getLeBaby() {
		checkPrefs();
		String json = getString(PREFERNCE_LEBABY_INFO);
		if (!Tools.isEmpty(json)) {
			return JsonSerializer.getInstance().deserialize(json,
					LeMachine.class);
		} else
			return null;
	}

}
