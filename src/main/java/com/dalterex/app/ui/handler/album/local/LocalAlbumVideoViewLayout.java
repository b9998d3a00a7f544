/*
 * Local phone video tab: the constructor fixes tab index 0 and its title, and initView adds the
 * no-video message. Only video URLs are exposed, taken from the local URL of each entry in
 * fileList.
 */
package com.dalterex.app.ui.handler.album.local;

import android.content.Context;

import com.dalterex.app.R;
import com.dalterex.app.ui.handler.album.AlbumListLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地手机视频文件列表
 */
public class LocalAlbumVideoViewLayout extends LocalAlbumListLayout{

    public LocalAlbumVideoViewLayout(Context context) {
        super(context);
        this.fileTypeTab = AlbumListLayout.INDEX_TAB_VIDEO_OR_RECYCLE;
        this.tabTitle = getString(R.string.select_file_video_title);
    }

    @Override
    public void initView() {
        super.initView();
        emptyTextview.setText(context.getString(R.string.title_video_nodata));
    }

    @Override
    protected List<String> getAllVideoUrls() {
        // Sized to fileList so there is one URL per file in list order; an empty fileList gives an
        // empty list, not null.
        List<String> list = new ArrayList<>(fileList.size());
        if(fileList.size() > 0){
            for(int i = 0; i < fileList.size(); i ++){
                list.add(fileList.get(i).getLocalUrl());
            }
        }
        return list;
    }

    @Override
    protected List<String> getAllImagesUrls() {
        return new ArrayList<>();
    }
}
