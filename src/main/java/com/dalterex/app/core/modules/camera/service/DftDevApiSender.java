package com.dalterex.app.core.modules.camera.service;

/**
 * Sender for a device type without its own sender: every command goes through the defaults of
 * AbsDevApiSender.
 */
public class DftDevApiSender extends AbsDevApiSender {
}
