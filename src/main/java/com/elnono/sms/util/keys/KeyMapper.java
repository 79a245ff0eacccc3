package com.elnono.sms.util.keys;

/**
 * A phone make's key codes that MIDP leaves to the maker.
 */
public interface KeyMapper {

    /**
     * @return the code of the right soft key, which closes a popup
     */
    int getCloseKey();
}
