package com.oracle.cx.mobilesdk;

import java.util.HashMap;

/**
 * One event: its parameters by name.
 */
public class ORAEventMap extends HashMap<String, String> {
}
