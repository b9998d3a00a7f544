package com.dalterex.app.ui.activity.abs;

/**
 * 实现界面转场动画效果
 */
public interface IAnimAdapter {

    /**
     * 设置 窗口打开 EnterAnim 效果
     */
    int getOpenEnter();

    /**
     * 设置 窗口打开 ExitAnim 效果
     */
    int getOpenExit();

    /**
     * 设置窗口关闭 EnterAnim 效果
     */
    int getCloseEnter();

    /**
     * 设置窗口关闭 ExitAnim 效果
     */
    int getCloseExit();
}
