/*
 * Reports key code -7 as the right soft key that closes popups.
 */
package com.elnono.sms.util.keys;

public final class DefaultKeyMapper implements KeyMapper {

    public int getCloseKey() {
	return -7;
    }
}
