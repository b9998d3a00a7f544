/*
 * Shows a list of messages in a RecyclerView, with an empty-state view in place of the list when
 * there are none. Each row shows the message title and description and a time label. The label
 * reads today or yesterday plus a time, or a full date for older messages.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.msger.model.Message;
import com.dalterex.app.core.utils.TimeUtils;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */
public class AppMessageActivity extends AbsActionbarActivity {
    public static final String TAG = AppMessageActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_message);
        initView();
        initData();
    }

    private void initView() {
        emptyView = findViewById(R.id.empty_message_layou);
        recyclerView = findViewById(R.id.app_msg_list);
    }

    private void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is kept in a field as well, so later code can notify it when msgList
        // changes.
        recyclerView.setAdapter(adapter = new MyAdapter());
    }

    class MyAdapter extends RecyclerView.Adapter<MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_listitem_layout, parent, false);
            return new MyHolder(root);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            holder.refresh(msgList.get(position), position);
        }

        @Override
        public int getItemCount() {
            // The empty view is updated each time RecyclerView asks for the item count, so it
            // follows the size of msgList without a separate listener.
            emptyView.setVisibility(msgList.size() > 0 ? View.GONE:View.VISIBLE);
            return msgList.size();
        }
    }

    private View.OnClickListener listener = v -> {
        MyHolder tag = (MyHolder) v.getTag();
    };

    class MyHolder extends RecyclerView.ViewHolder {
        Message msg;
        int position;

        ImageView icon;

        TextView title;
        TextView des;
        TextView time;

        public MyHolder(View itemView) {
            super(itemView);
            // The holder is stored as the row's tag, so the single shared listener can find the
            // holder for the row that was tapped.
            itemView.setTag(this);
            itemView.setOnClickListener(listener);

            icon = itemView.findViewById(R.id.iv_msg_icon);
            title = itemView.findViewById(R.id.tv_msg_title);
            des = itemView.findViewById(R.id.tv_msg_des);
            time = itemView.findViewById(R.id.tv_msg_time);
        }

        private void refresh(Message m, int position) {
            this.msg = m;
            this.position = position;

            title.setText(msg.title);
            des.setText(msg.des);
            // Day offsets 0 and -1 choose the today and yesterday labels, followed by the short
            // time. For example, a message from the previous day shows the yesterday label plus
            // its time, and anything older gets formatFull.
            if (TimeUtils.isSameDay(msg.time, 0)) {
                time.setText(getString(R.string.date_comm_today) + " "
                        + TimeUtils.formatTime(msg.time, true));
            } else if (TimeUtils.isSameDay(msg.time, -1)) {
                time.setText(getString(R.string.date_comm_yesterday) + " "
                        + TimeUtils.formatTime(msg.time, true));
            } else {
                time.setText(TimeUtils.formatFull(msg.time, true));
            }
        }
    }

    private View emptyView;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * The adapter reads this list directly, so any change to it needs a matching adapter notify
     * call.
     */
    private List<Message> msgList = new ArrayList<>();

}
