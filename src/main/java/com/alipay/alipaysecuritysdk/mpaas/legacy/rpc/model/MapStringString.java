/*
 * Message with a single repeated field of EntryStringString entries, offering a copy constructor,
 * filling of that field by tag number and equality over the list.
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model;

import com.alipay.alipaysecuritysdk.modules.y.WireMessage;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * A Message. 协议响应的保存信息的message
 * 
 */
public final class MapStringString extends WireMessage {

	public static final int TAG_ENTRIES = 1;

	public static final List<EntryStringString> DEFAULT_ENTRIES = Collections
			.emptyList();

	@ProtoField(tag = 1, label = WireMessage.Label.REPEATED)
	public List<EntryStringString> entries;

	public MapStringString(MapStringString message) {
		super(message);
		if (message == null)
			return;
		this.entries = copyOf(message.entries);
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof MapStringString))
			return false;
		return equals(this.entries, ((MapStringString) obj).entries);
	}

	@Override
	public final int hashCode() {
		// The hash is cached in the inherited hashCode field, where 0 means not yet computed; a
		// null list hashes to 1, and a list whose own hash is 0 is recomputed on every call.
		int result = this.hashCode;
		return result != 0 ? result
				: (hashCode = (this.entries != null ? this.entries.hashCode()
						: 1));
	}

	public MapStringString() {
	}

	public final MapStringString fillTagValue(int tag, Object info) {
		// Only tag 1 is handled; any other tag leaves the message unchanged and still returns it
		// for chaining.
		if (tag == TAG_ENTRIES) {
			this.entries = immutableCopyOf((List<EntryStringString>) info);
		}
		return this;
	}

}
