/*
 * Pairs the Google and Baidu forms of one map option.
 */
package com.dalterex.app.core.libs.maps;

public interface IOption<Google, Baidu> {

    /**
     * 获取谷歌参数
     */
    Google getGoogle();

    /**
     * 获取百度参数
     */
    Baidu getBaidu();
}
