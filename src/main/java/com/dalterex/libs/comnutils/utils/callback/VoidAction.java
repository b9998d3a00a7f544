package com.dalterex.libs.comnutils.utils.callback;

@FunctionalInterface
public interface VoidAction {

    void invoke();
}
