/*
 * Shows items copied into datas in a RecyclerView, highlights the item at the default index, and
 * reports a tapped row to OnSelectedListener with the list and its position. Each String item is
 * passed through ErrCodeStr.getErrString before it is displayed, but the listener still receives
 * the unconverted datas. A row tap leaves the dialog open. The cancel button dismisses it and then
 * calls the optional OnDismissListener.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.fw.ErrCodeStr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BottomSettingSelectDialog extends BottomFragmentDialog {

    private List datas = new ArrayList();
    private OnSelectedListener listener;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private OnDismissListener dismissListener;
    private int index;

    /**
     * @param activity
     * @param listener
     * @param defaultIndex the selected index
     * @param str
     */
    public BottomSettingSelectDialog(BaseActivity activity, OnSelectedListener listener, int defaultIndex, Object[] str) {
        // Arrays.asList wraps the array, and the other constructor then copies its elements into
        // datas.
        this(activity, listener, defaultIndex, Arrays.asList(str));
    }

    public BottomSettingSelectDialog() {
    }

    public BottomSettingSelectDialog(BaseActivity activity, OnSelectedListener listener, int defaultIndex, List data) {
        super(activity, R.layout.dialog_bottom_select_layout);
        this.listener = listener;
        this.index = defaultIndex;
        datas.addAll(data);
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is the only place the dismiss listener is called; outside taps and
                // the back key close the dialog without calling it.
                BottomSettingSelectDialog.this.dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    @Override
    protected void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter = new MyAdapter());
    }

    class MyAdapter extends RecyclerView.Adapter<MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_bottom_select_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyHolder myHolder, int i) {
            // Each element must be a String for this cast. The text shown is the converted one,
            // but position i still indexes the raw datas.
            myHolder.refresh(ErrCodeStr.getErrString((String)datas.get(i)), i);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Object data;
        int position;

        public MyHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // position is reset on each bind, so a recycled holder reports the row it shows now.
            listener.onSelected(BottomSettingSelectDialog.this, datas, position);
        }

        public void refresh(Object data, int position) {
            this.data = data;
            this.position = position;
            TextView textView = itemView.findViewById(R.id.tv_name);
            textView.setText(data.toString());
            // The highlight compares against the constructor index only, so it does not move when
            // a row is tapped.
            if (this.position == index) {
                textView.setTextColor(activity.getResources().getColor(R.color.color_2074FF));
            } else {
                textView.setTextColor(activity.getResources().getColor(R.color.color_333333));
            }
        }
    }

    public interface OnSelectedListener {
        void onSelected(BottomSettingSelectDialog dialog, List datas, int position);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public void setOnDismissListenner(OnDismissListener listenner) {
        this.dismissListener = listenner;
    }
}
