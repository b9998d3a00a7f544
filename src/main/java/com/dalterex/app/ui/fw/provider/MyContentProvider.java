package com.dalterex.app.ui.fw.provider;

import androidx.core.content.FileProvider;

/**
 * Adds no behaviour; all URI and file handling comes from FileProvider.
 */
public class MyContentProvider extends FileProvider {

    /**
     * 用于 FileProvider 的 authority 属性值 在清单文件中设置
     */
    public static final String CONTENT_AUTHORITY = "com.dalterex.mufuvideov2.provider";
}
