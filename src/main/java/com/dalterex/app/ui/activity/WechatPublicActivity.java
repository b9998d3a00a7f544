/*
 * Shows a QR code layout and lets the user save it as an image. onActionSaveQrocode renders the
 * ll_qrcode_layout view into a Bitmap, deletes any file at a fixed path under the base storage
 * root, writes the bitmap there, and toasts success or failure.
 */
package com.dalterex.app.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.utils.ImgUtils;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.libs.comnutils.utils.FileUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.io.File;

public class WechatPublicActivity extends AbsActionbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_public);
    }
    
    
    /**
     * 保存二维码点击处理事件
     * @param view
     */
    public void onActionSaveQrocode(View view) {
       try {
        // 绘制微信公众号二维码界面布局
        Bitmap drawBitmap = ImgUtils.loadBitmapFromView(findViewById(R.id.ll_qrcode_layout));

        // The file name is built from the app name plus a fixed suffix, so every save targets the
        // same file under /DCIM/CamApp/, and the delete step replaces the earlier copy.
        String relativePath = "/DCIM/CamApp/" + getString(R.string.app_name) + "_\u5fae\u4fe1\u516c\u4f17\u53f7.jpg";
            File saveFile = new File(DalterexSDK.baseStorage.getRootPath() + relativePath);
            FileUtils.deleteFile(saveFile.getAbsolutePath());
            // 保存二维码
            ImgUtils.saveBitmapToFile(drawBitmap, saveFile.getAbsolutePath());
            toastLong(R.string.comm_msg_save_success);
       } catch (Exception e) {
           toastLong(R.string.comm_msg_save_failed);
           VLog.e(TAG, "onActionSaveQrocode failed.");
       }
    }
}
