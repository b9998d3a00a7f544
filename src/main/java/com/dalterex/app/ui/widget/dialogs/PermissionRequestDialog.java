/*
 * Full-width dialog fragment pinned to the top of the screen; it lists permission entries and
 * offers reject and agree buttons. Callers build it with an activity and a callback, fill it
 * through refresh and show it. The list field is shared by refresh, the adapter and the agree
 * button, so an update after the view exists is redrawn at once. Back presses are swallowed, so
 * the dialog leaves only through a button: reject dismisses it and exits the application, while
 * agree hands the list to the callback or, without one, dismisses.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.libs.comnutils.utils.VCallBack;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestDialog extends AbsDialogFragment {

    private View frView;
    private Window window;

    private List<PermissionBen> permissionList = new ArrayList<>();

    private TextView tvReject;
    private TextView tvAgree;
    private RecyclerView recyclerView;

    private RecyclerView.Adapter adapter;
    private BaseActivity activity;

    /**
     * The fragment framework uses the no-argument constructor to recreate the fragment; it leaves
     * activity and callBack null.
     */
    public PermissionRequestDialog() {
    }

    /**
     * The no-argument show() needs the activity given here.
     */
    public PermissionRequestDialog(BaseActivity activity, VCallBack callback) {
        this.activity = activity;
        this.callBack = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    /**
     * Replaces the contents of the same list instance rather than the reference, so the adapter
     * keeps reading it. Before onCreateView the adapter is null, and the new entries appear when
     * the adapter is created.
     */
    public void refresh(List<PermissionBen> permissions) {
        permissionList.clear();
        permissionList.addAll(permissions);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        frView = inflater.inflate(R.layout.dialog_permission_request_layout, null);
        tvReject = frView.findViewById(R.id.tv_btn_reject);
        tvAgree = frView.findViewById(R.id.tv_btn_agree);
        recyclerView = frView.findViewById(R.id.recycler_view);
        initData();
        return frView;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {

        // Adding the fragment with commitAllowingStateLoss lets it be shown after the host has
        // saved its state, where a plain commit would throw.
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(this, tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void show() {
        // Tags the fragment with the class's simple name.
        show(activity.getSupportFragmentManager(), getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The dialog exists once super.onStart has run. The transparent background and full
        // display width make the layout span the screen edge to edge at the top.
        window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wParams = window.getAttributes();
        wParams.gravity = Gravity.TOP;
        wParams.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(wParams);
    }

    void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);
        tvReject.setOnClickListener(listener);
        tvAgree.setOnClickListener(listener);
        // Returning true for the back key consumes it so the dialog stays open; other keys get
        // default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
               public boolean onKey(DialogInterface dialog, int keyCode,
        KeyEvent event) {
                   if (keyCode == KeyEvent.KEYCODE_BACK)
                       return true;
                   else
                       return false;
                   }
        });
    }

    private VCallBack callBack;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The buttons are told apart by view id, so the two need distinct ids.
            if (v.getId() == tvReject.getId()) {
                dismissAllowingStateLoss();
                MyApplication.getApplication().exit();
            } else if (v.getId() == tvAgree.getId()) {
                // Agree does not dismiss while a callback is set. The callback gets the current
                // list and decides what follows.
                if (callBack != null) {
                    // The callback receives the live list, not a copy.
                    callBack.callBack(permissionList);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        }
    };



    /**
     * Row count and content come straight from permissionList; changes made to it outside refresh
     * show only after a notify call.
     */
    class MyAdapter extends RecyclerView.Adapter<MyHolder> {

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_permission_item, parent, false);
            return new MyHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyHolder holder, int position) {
            holder.refresh(permissionList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return permissionList.size();
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {

        PermissionBen permissionBen;
        int position;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Looks up the row's views on each bind. name is a string resource id, and icon is a
         * drawable id set as the icon's background. The status mark is INVISIBLE rather than GONE
         * when isOk is false, so the row keeps its layout.
         */
        public void refresh(PermissionBen permissionBen, int position) {
            this.permissionBen = permissionBen;
            this.position = position;

            ImageView iv_icon = itemView.findViewById(R.id.iv_icon);
            TextView tv_name = itemView.findViewById(R.id.tv_name);
            ImageView iv_status = itemView.findViewById(R.id.iv_status);

            iv_icon.setBackgroundResource(permissionBen.icon);
            tv_name.setText(permissionBen.name);

            iv_status.setVisibility(permissionBen.isOk ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * One list entry: name and icon are resource ids, key holds the strings passed after them, and
     * isOk starts false until a caller sets it.
     */
    public static class PermissionBen {
        public int name;
        public int icon;
        public boolean isOk;
        public String[] key;

        public PermissionBen(int name, int icon, String... key){
            this.name = name;
            this.icon = icon;
            this.key = key;
        }

    }
}
