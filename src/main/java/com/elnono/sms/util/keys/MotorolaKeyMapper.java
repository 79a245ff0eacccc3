/*
 * For this make, the right soft key closing popups has code -22.
 */
package com.elnono.sms.util.keys;

public final class MotorolaKeyMapper implements KeyMapper {

    public int getCloseKey() {
	return -22;
    }
}
