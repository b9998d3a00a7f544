/*
 * Full-screen two-step guide shown before adding a camera. onCreateView inflates the layout, wires
 * the clicks and the back-key listener through initData, then shows step one, whose image and text
 * depend on appMode.appWorkType. The current step is held only in ivBack's visibility: hidden
 * means step one, visible means step two. The add button moves from step one to step two; on step
 * two it dismisses the dialog and hands the activity to the callback. Back, from the button or the
 * key, returns from step two to step one.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.utils.DisplayUtils;
import com.dalterex.libs.comnutils.utils.VCallBack;

public class CameraGuideDialog extends AbsDialogFragment {

    private View frView;
    private Window window;
    private ImageView ivBack, ivClose, ivGuide;
    private TextView tvHintTitle, tvHintDesc, btnAdd;
    /**
     * Chosen once in onCreateView and reused when returning to step one, so both paths show the
     * same mode-specific image and text.
     */
    private int step1ImgId, step1TextId;
    private VCallBack callBack;
    private BaseActivity activity;

    /**
     * No-argument constructor for framework recreation; activity and callBack stay null on that
     * path.
     */
    public CameraGuideDialog() {

    }

    public CameraGuideDialog(BaseActivity activity, VCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen, no-title theme; onStart then sizes the window to the display.
        setStyle(0, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        frView = inflater.inflate(R.layout.dialog_camera_guide_layout, null);
        ivClose = frView.findViewById(R.id.btn_close_dialog);
        ivBack = frView.findViewById(R.id.iv_back);
        ivGuide = frView.findViewById(R.id.iv_guide);
        tvHintTitle = frView.findViewById(R.id.iv_hint_title);
        tvHintDesc = frView.findViewById(R.id.iv_hint_desc);
        btnAdd = frView.findViewById(R.id.btn_add_camera);

        // Must run after the findViewById calls above, because it attaches listeners to those
        // views; getDialog() is already set here because DialogFragment creates its dialog before
        // onCreateView.
        initData();
        // appWorkType 0 picks the standard first image and any other value picks the actioncam
        // image; the description text below follows the same rule.
        step1ImgId = (DalterexSDK.appMode.appWorkType == 0)
                ? R.drawable.guide_add_camera_img1 : R.drawable.guide_add_camera_img1_actioncam;
        ivGuide.setBackgroundResource(step1ImgId);

        step1TextId = (DalterexSDK.appMode.appWorkType == 0)
                ? R.string.dlg_add_camera_desc1 : R.string.dlg_add_camera_desc1_actioncam;
        tvHintDesc.setText(step1TextId);

        return frView;
    }

    public void show() {
        super.show(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is pinned to the top and stretched to the full width and height reported by
        // DisplayUtils, on a white background.
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.white);
        final WindowManager.LayoutParams attrParams = window.getAttributes();
        attrParams.gravity = Gravity.TOP;
        DisplayMetrics dm = DisplayUtils.getDisplaySize(getContext());
        attrParams.width = dm.widthPixels;
        attrParams.height = dm.heightPixels;
        attrParams.verticalWeight = 1;
        window.setAttributes(attrParams);
    }

    /**
     * One listener serves close, back and add; the clicked view is told apart by comparing ids.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ivClose.getId()) {
                dismiss();
            } else if (v.getId() == ivBack.getId()) {
                ivBack.setVisibility(View.GONE);
                ivGuide.setBackgroundResource(step1ImgId);
                tvHintTitle.setText(R.string.dlg_add_camera_title1);
                tvHintDesc.setText(step1TextId);
                btnAdd.setText(R.string.comm_btn_next_step);
            } else if (v.getId() == btnAdd.getId()) {
                // A visible back button means step two is on screen, so this tap finishes the
                // guide: the dialog closes first, then the callback receives the activity.
                if (ivBack.getVisibility() == View.VISIBLE) {
                    dismiss();
                    if (callBack != null) {
                        callBack.callBack(activity);
                    }
                } else {
                    // On step one this switches to step two; showing ivBack is what marks the new
                    // step.
                    ivBack.setVisibility(View.VISIBLE);
                    ivGuide.setBackgroundResource(R.drawable.guide_add_camera_img2);
                    tvHintTitle.setText(R.string.dlg_add_camera_title2);
                    tvHintDesc.setText(R.string.dlg_add_camera_desc2);
                    btnAdd.setText(R.string.comm_btn_add_camera);
                }
            }
        }
    };

    void initData() {
        ivClose.setOnClickListener(listener);
        ivBack.setOnClickListener(listener);
        btnAdd.setOnClickListener(listener);

        // On step two the back key is consumed and acts like the back button; on step one the
        // listener returns false, so the dialog's default back handling runs.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (ivBack.getVisibility() == View.VISIBLE) {
                        listener.onClick(ivBack);
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
