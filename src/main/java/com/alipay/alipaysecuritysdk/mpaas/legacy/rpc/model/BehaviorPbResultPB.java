/*
 * Behavior upload result; it carries only BaseResult's success flag and code.
 */
package com.alipay.alipaysecuritysdk.mpaas.legacy.rpc.model;

public class BehaviorPbResultPB extends BaseResult {
}
