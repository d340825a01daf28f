/*
 * Lists five status values; no behaviour is attached here, so their meaning comes from the code
 * that returns them.
 */
package com.cmcm.cloud.network.utils;

public enum DecryptStatus {
	SUCCESS,
	FAIL,
	REPAIRED,
	OTHER,
	RETRY
}
