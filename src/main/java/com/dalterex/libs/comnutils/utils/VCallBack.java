package com.dalterex.libs.comnutils.utils;

public interface VCallBack<T> {

    Object callBack(T param);
}
