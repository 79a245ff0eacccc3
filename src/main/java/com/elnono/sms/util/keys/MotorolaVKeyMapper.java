/*
 * This variant's right soft key, which closes popups, has code -22.
 */
package com.elnono.sms.util.keys;

public final class MotorolaVKeyMapper implements KeyMapper {

    public int getCloseKey() {
	return -22;
    }
}
