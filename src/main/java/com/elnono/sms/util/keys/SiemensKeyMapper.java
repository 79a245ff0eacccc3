/*
 * For this make, the right soft key closing popups has code -4.
 */
package com.elnono.sms.util.keys;

public final class SiemensKeyMapper implements KeyMapper {

    public int getCloseKey() {
	return -4;
    }
}
