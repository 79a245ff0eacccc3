/*
 * For this model, the right soft key closing popups has code -7.
 */
package com.elnono.sms.util.keys;

public final class NokiaE7KeyMapper implements KeyMapper {

    public int getCloseKey() {
	return -7;
    }
}
