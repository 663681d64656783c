/*
 * A wire protobuf message with string fields tagged 1 and 2. Equality compares both fields
 * null-safely, and the hash is cached in the base class's field after its first computation.
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model;

import com.alipay.alipaysecuritysdk.modules.y.WireMessage;
import com.squareup.wire.ProtoField;

/**
 * One key/value entry of a MapStringString.
 */
public final class EntryStringString extends WireMessage {

	@ProtoField(tag = 1, type = WireMessage.Datatype.STRING)
	public String key;

	@ProtoField(tag = 2, type = WireMessage.Datatype.STRING)
	public String value;

	@Override
	public final boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof EntryStringString))
			return false;
		EntryStringString o = (EntryStringString) obj;
		return equals(this.key, o.key) && equals(this.value, o.value);
	}

	@Override
	public final int hashCode() {
		// A hash that works out to 0 is never cached and is recomputed on each call; for example,
		// a null key and a null value give 0.
		int result = this.hashCode;
		return result != 0 ? result
				: (hashCode = (key != null ? key.hashCode() : 0) * 37
						+ (value != null ? value.hashCode() : 0));
	}
}
