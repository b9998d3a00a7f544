package com.dalterex.app.core.modules.base.service;

/**
 * Base of the helper managers PhoneService owns (storage, network, phone status, capacity).
 */
public abstract class AbsMgr {

    public abstract void init();

    public abstract void destroy();
}
