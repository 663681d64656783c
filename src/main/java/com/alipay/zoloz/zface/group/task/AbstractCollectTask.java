/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.alipay.zoloz.zface.group.task;

public abstract class AbstractCollectTask {
}
