/*
 * Contract for running a protected model in the secure element. nnSecRunStee takes its model,
 * environment, depth and cipher image buffers as address and size pairs, and failures surface as
 * EdgeException.
 */
package com.alipay.blueshield.legacy;

import android.content.Context;

import com.alipay.edge.legacy.face.EdgeException;

/**
 * Model protection in the secure element.
 */
public interface IModelProtectModule {

	int initialize(Context context);

	int finitialize();

	int nnSecRunStee(long bgModelAddr, long bgModelSize, int bgModelFd, long envMapAddr,
			int envMapSize, long depthMapAddr, int depthMapSize, long cipherRgbImageAddr,
			int cipherRgbImageSize) throws EdgeException;
}
