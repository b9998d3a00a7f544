/*
 * Local album screen: sets the album type to 0 before base setup and hands results for request
 * code 13666 to the current album list.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dalterex.app.ui.handler.album.local.LocalAlbumListLayout;

public class LocalAlbumActivity extends AlbumActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set while the base class's
        // onCreate runs.
        albumType = 0;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 13666) {
            LocalAlbumListLayout listLayout = (LocalAlbumListLayout) mAlbumViewList.get(mCurrentAlbumIndex);
            if(listLayout != null) {
                // The first argument is true for any result except RESULT_CANCELED.
                listLayout.deleteInner(!(resultCode == RESULT_CANCELED), true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
