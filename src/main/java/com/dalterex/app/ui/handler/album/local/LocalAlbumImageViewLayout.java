/*
 * Local phone image tab: the constructor fixes tab index 1 and its title, and initView adds the
 * no-image message. Only image URLs are exposed, taken from the local URL of each entry in
 * fileList.
 */
package com.dalterex.app.ui.handler.album.local;

import android.content.Context;

import com.dalterex.app.R;
import com.dalterex.app.ui.handler.album.AlbumListLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地手机图片文件列表
 */
public class LocalAlbumImageViewLayout extends LocalAlbumListLayout{

    public LocalAlbumImageViewLayout(Context context) {
        super(context);
        this.fileTypeTab = AlbumListLayout.INDEX_TAB_IMAGE_OR_EVENT;
        this.tabTitle = getString(R.string.select_file_image_title);
    }

    @Override
    public void initView() {
        super.initView();
        emptyTextview.setText(context.getString(R.string.title_image_nodata));
    }
    @Override
    protected List<String> getAllVideoUrls() {
        return new ArrayList<>();
    }

    @Override
    protected List<String> getAllImagesUrls() {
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
}
