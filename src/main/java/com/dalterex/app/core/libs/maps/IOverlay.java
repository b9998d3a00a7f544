/*
 * Overlay handle that wraps both engine forms and controls removal, z-index and visibility.
 */
package com.dalterex.app.core.libs.maps;

public interface IOverlay<Google, Baidu> {

    Google getGoogle();

    Baidu getBaidu();

    void remove();

    /**
     * 设置层级
     */
    void setIndex(int index);

    /**
     * 获取层级
     */
    int getIndex();

    void setVisible(boolean visible);

    boolean isVisible();
}
