package com.dalterex.app.ui.handler.album.local;

import android.content.Context;

import com.dalterex.app.R;
import com.dalterex.app.ui.handler.album.AlbumListLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地手机紧急视频文件列表
 */
public class LocalAlbumUrgentViewLayout extends LocalAlbumListLayout {

    public LocalAlbumUrgentViewLayout(Context context) {
        super(context);
        this.fileTypeTab = AlbumListLayout.INDEX_TAB_URGENT;
        this.tabTitle = getString(R.string.tab_urgent_event);
    }

    @Override
    public void initView() {
        super.initView();
        emptyTextview.setText(context.getString(R.string.title_urgent_nodata));
    }

    @Override
    protected List<String> getAllVideoUrls() {
        // The urgent tab lists warn videos, so every entry's local URL is a video URL, in fileList
        // order. An empty fileList gives an empty list, never null.
        List<String> list = new ArrayList<>(fileList.size());
        for (int i = 0; i < fileList.size(); i++) {
            list.add(fileList.get(i).getLocalUrl());
        }
        return list;
    }

    @Override
    protected List<String> getAllImagesUrls() {
        // This tab lists only videos, so the image URL list is always empty.
        return new ArrayList<>();
    }
}
