package com.welbelix.lib;

/**
 * Held as a field by the editing screens; they call nothing on it.
 */
public class KeyboardUtil {
}
