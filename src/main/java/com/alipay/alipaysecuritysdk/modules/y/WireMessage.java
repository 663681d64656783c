package com.alipay.alipaysecuritysdk.modules.y;

import com.squareup.wire.Message;

/**
 * Base of the SDK's protocol messages: wire-runtime's Message (copyOf, immutableCopyOf,
 * equals(List, List), the cached hashCode, Label) plus the copy constructor the messages call.
 */
public abstract class WireMessage extends Message {

    protected WireMessage() {
    }

    /**
     * Nothing of the base is copied; each message copies its own fields.
     */
    protected WireMessage(WireMessage message) {
    }
}
