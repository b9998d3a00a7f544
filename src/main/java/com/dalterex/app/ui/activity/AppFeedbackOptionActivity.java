/*
 * Lists the feedback categories from FeedbackNao, sorted, as tappable rows. Tapping a row closes
 * this screen and opens AppFeedbackActivity with that category's id as the "type" extra. When no
 * categories are available, it goes straight to the edit screen with type 1.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.msger.model.IssueType;
import com.dalterex.app.core.modules.msger.model.IssueTypeList;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.config.ConfigTableView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * APP反馈问题页面
 */
public class AppFeedbackOptionActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_feedback_option);
        initView();
        initData();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        MsgerService service = DalterexSDK.getModule(MsgerService.class);
        IssueTypeList list = service.feedbackNao.getFeedbackTypes(false);
        // A null list, null data and an empty list are all handled the same way, with the fallback
        // type 1.
        if (list == null || list.data == null || list.data.isEmpty()) {
            gotoFeedbackEdit(1);
        } else {
            data = list.data;
            // The sort is in place using IssueType's natural order. Because data is the same list
            // object as list.data, the returned list gets reordered too.
            Collections.sort(data);
            recyclerView.setAdapter(new MyAdapter());
        }
    }

    private void gotoFeedbackEdit(int type) {
        // Finishing first removes this screen from the back stack, so pressing back on the edit
        // screen skips past it.
        finish();
        Intent intent = new Intent(this, AppFeedbackActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    class MyAdapter extends RecyclerView.Adapter<MyHolder> {
        /**
         * The row height is read once per adapter, from the dp_56 dimension.
         */
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.dp_56);

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are built in code, not inflated. Each one fills the width and has the shared
            // background and the next-arrow icon.
            ConfigTableView view = new ConfigTableView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            view.setBackgroundResource(R.drawable.table_row_selector_bg_radius0);
            view.setNextIcon(getDrawable(R.drawable.common_btn_next));
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            holder.refresh(data.get(position), position);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        IssueType issueType;
        int position;

        public MyHolder(ConfigTableView itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tapped row's category id is sent as the edit screen's type.
            gotoFeedbackEdit((int) issueType.id);
        }

        public void refresh(IssueType issueType, int position) {
            this.issueType = issueType;
            this.position = position;
            ((ConfigTableView) itemView).setName(issueType.des);
        }
    }

    private RecyclerView recyclerView;
    private List<IssueType> data = new ArrayList<>();
}
