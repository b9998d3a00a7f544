/*
 * Abstract base for the album file-list tabs. Each subclass picks its tab by setting fileTypeTab
 * and tabTitle in its constructor. It also supplies initView, asynInitData, initIntentParams, the
 * select-mode operations and getFileCount. The host registers the two listeners through the
 * setters, which only store them in the protected fields for subclasses to call.
 */
package com.dalterex.app.ui.handler.album;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.dalterex.app.ui.handler.AbsHandlerViewLayout;

/**
 * 相册文件列表基类
 */
public abstract class AlbumListLayout extends AbsHandlerViewLayout{


    /**
     *  当前界面的TAB
     *  播放|紧急事件
     */
    public int fileTypeTab = -1;

    public int tabBtnViewId ;

    public String tabTitle ;

    /**
     * Tab indices are shared by local and remote lists. Index 0 is both the local video tab and
     * the remote playback tab, and index 1 is both the local image tab and the remote snapshot
     * tab. fileTypeTab stays -1 until a constructor assigns one of these.
     */
    public static final int INDEX_TAB_VIDEO_OR_RECYCLE = 0;
    public static final int INDEX_TAB_IMAGE_OR_EVENT = 1;
    public static final int INDEX_TAB_URGENT = 2;
    public static final int INDEX_TAB_PARK = 3;



    /**
     * 是否选择模式
     */
    public boolean isSelectMode = false;

    /**
     * Both listener fields stay null until their setters are called.
     */
    protected IFileSelectListener selectListener;

    protected IFileSelectTypeListener selectTypeListener;

    public AlbumListLayout(Context context) {
        super(context);
    }

    public AlbumListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 初始化界面
     */
    public abstract void initView();


    /**
     * 异步初始化界面数据
     */
    public abstract void asynInitData();

    /**
     * 初始化意图参数
     *
     */
    public abstract void initIntentParams(Intent intent);


    /**
     * 文件选择数量监听器
     */
    public interface IFileSelectListener{
        void selectNumCallBack(int count,boolean isCheckedAll,boolean isFullSpace);
    }


    /**
     * 文件选择类型监听器
     */
    public interface IFileSelectTypeListener {
        void selectFileType(int type,int index,int totalCount);
    }


    public void setOnFileSelectListener(IFileSelectListener selectListener) {
        this.selectListener = selectListener;
    }


    public void setOnFileSelectTypeListener(IFileSelectTypeListener selectTypeListener) {
        this.selectTypeListener = selectTypeListener;
    }

    /**
     * 进入编辑模式
     */
    public abstract void intoSelectMode(View view);

    public abstract void exitSelectMode();

    public abstract void allSelected();

    public abstract void cancelAllSelected();

    /**
     * 返回文件数量
     */
    public abstract int getFileCount();

}
