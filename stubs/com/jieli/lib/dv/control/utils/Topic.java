/*
 * Stand-in for the JieLi camera SDK (com.jieli.lib.dv.control), which no registry serves: only the
 * members the app uses, with plain behaviour. It does not speak the device protocol.
 */
package com.jieli.lib.dv.control.utils;

/**
 * Base class for topic name constants; the app extends it with its own.
 */
public class Topic {
}
