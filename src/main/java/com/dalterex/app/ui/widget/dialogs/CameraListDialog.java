/*
 * Full-width list of known cameras, pinned to the top of the screen. Tapping a row selects that
 * camera; the row's delete icon removes it after a confirmation. The constructor copies the
 * service's device list into a local list that the adapter reads, and a delete edits both the
 * service and that copy. A row's look depends on the device's weight, and weight above zero is
 * shown as the selected camera. The dialog closes after any selection and when the last device is
 * deleted.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.utils.DialogUitls;

import java.util.ArrayList;
import java.util.List;

public class CameraListDialog extends AbsDialogFragment {

    private View frView;
    private Window window;
    private RecyclerView recyclerView;
    /**
     * A separate ArrayList filled in the constructor, so removing an entry here leaves the
     * service's own list object untouched; the delete path updates both.
     */
    private List<Device> devices;
    private CameraService cameraService;
    private RecyclerView.Adapter adapter;
    private BaseActivity activity;

    public CameraListDialog() {

    }

    public CameraListDialog(BaseActivity activity, CameraService cameraService) {
        this.activity = activity;
        this.cameraService = cameraService;
        this.devices = new ArrayList<>(cameraService.getDeviceList());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, android.R.style.Theme_NoTitleBar_Fullscreen);
        // Rebuilt by the system (rotation, process restore) without its activity, service and
        // list, which no Bundle holds: it closes before a view is made.
        if (activity == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        frView = inflater.inflate(R.layout.dialog_camera_list_layout, null);
        recyclerView = frView.findViewById(R.id.recycler_view);

        frView.findViewById(R.id.btn_close_dialog).setOnClickListener(v -> dismiss());

        initData();

        return frView;
    }

    public void show() {
        super.show(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        window = getDialog().getWindow();
        // A transparent window background lets only the inflated layout's own shape show; the
        // width is set to the full screen width and the height is left unchanged.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        final WindowManager.LayoutParams attrParams = window.getAttributes();
        attrParams.gravity = Gravity.TOP;
        attrParams.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(attrParams);
    }

    void initData() {
        // Vertical list; the adapter reads devices directly, so every change to that list is
        // followed by a notify call.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void onDeleteDevice(MyHolder holder) {
        // Nothing is deleted until the user presses the second button of this confirmation dialog.
        DefaultDialog dlg = DialogUitls.createChoiceDlg(getContext(), getString(R.string.comm_confirm_delete), "con_confirm_delete_camera");
        dlg.setSecondBtnTextClickListener(v -> {
            dlg.dismiss();
            // The service deletes first, then the local copy drops the same Device (matched by
            // equals) and the list redraws; once the list is empty the picker closes itself.
            cameraService.deviceDelete(holder.device);
            devices.remove(holder.device);
            adapter.notifyDataSetChanged();
            if (devices.isEmpty()) {
                dismiss();
            }
        });
        dlg.show();
    }

    private void onSelectDevice(MyHolder holder) {
        // Weight 0 means the device is not the selected one, so the service makes it sticky; a
        // device that is already selected is left as is, and the dialog closes in both cases.
        if (holder.device.weight == 0) {
            cameraService.setDeviceStick(holder.device);
            adapter.notifyDataSetChanged();
        }
        dismiss();
    }

    class MyAdapter extends RecyclerView.Adapter<MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_camera_listitem, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, int position) {
            holder.refresh(devices.get(position), position);
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }

    /**
     * Keeps the bound Device so that click handlers act on the row's current item; a tap on the
     * row selects it, and a tap on the delete icon deletes it.
     */
    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Device device;
        int position;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.iv_camera_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_camera_delete) {
                onDeleteDevice(this);
            } else {
                onSelectDevice(this);
            }
        }

        public void refresh(Device device, int position) {
            this.device = device;
            this.position = position;

            // Views are looked up on every bind instead of being cached in the holder.
            TextView tvCameraName = itemView.findViewById(R.id.tv_camera_name);
            TextView tvCameraTime = itemView.findViewById(R.id.tv_camera_time);
            TextView tvCameraVersion = itemView.findViewById(R.id.tv_camera_version);
            ImageView ivCameraSelect = itemView.findViewById(R.id.iv_camera_select);
            ImageView ivCameraStatus = itemView.findViewById(R.id.iv_camera_icon);

            tvCameraName.setText(device.deviceName);
            String format = TimeUtils.formatFull(device.lastAccessDate, true);
            tvCameraTime.setText(getText(R.string.lable_last_connect_time) + " :" + format);

            // Firmware text is flattened to one line and cut to 20 characters plus an ellipsis: a
            // 25-character version keeps its first 20 characters and ends up 23 long. A null
            // version clears the field so that a recycled row shows no stale text.
            if (device.version != null) {
                String version = device.version;
                version = version.replace("\n", " ");
                if (version.length() > 20) {
                    version = version.substring(0, 20) + "...";
                }
                tvCameraVersion.setText(getText(R.string.lable_firmware_version) + " :" + version);
            } else {
                tvCameraVersion.setText("");
            }
            if (device.isConnected()) {
                ivCameraStatus.setBackgroundResource(R.drawable.home_icon_camera_online);
            } else {
                ivCameraStatus.setBackgroundResource(R.drawable.home_icon_camera_offline);
            }
            // Weight above zero marks the selected camera, which gets the check icon and the
            // highlighted row background.
            ivCameraSelect.setVisibility(device.weight > 0 ? View.VISIBLE : View.GONE);
            itemView.setBackgroundResource(device.weight > 0 ? R.drawable.table_row_selector_bg_radius8_hasline : R.drawable.table_row_theme_bg);
        }
    }
}
