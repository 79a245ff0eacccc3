/*
 * For this make, the right soft key closing popups has code -7.
 */
package com.elnono.sms.util.keys;

public final class LgKeyMapper implements KeyMapper {

    public int getCloseKey() {
	return -7;
    }
}
