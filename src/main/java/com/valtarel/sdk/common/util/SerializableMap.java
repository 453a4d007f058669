/*
 * Wraps a String-to-Object HashMap in a Serializable holder; the constructor stores the given map
 * itself, not a copy.
 */
package com.valtarel.sdk.common.util;

import java.io.Serializable;
import java.util.HashMap;

class SerializableMap implements Serializable {

	public HashMap<String, Object> map = new HashMap<String, Object>();

	public SerializableMap(HashMap<String, Object> iphPairMap) {
		map = iphPairMap;
	}
}
