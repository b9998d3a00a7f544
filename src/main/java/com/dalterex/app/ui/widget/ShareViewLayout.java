/*
 * Builds a bottom share menu: a horizontal list of share targets plus a cancel button, inflated
 * into this layout. The list starts with the preferred image or video targets from ShareUtils,
 * chosen by resType, followed by a "more" entry. A tapped row asks ShareInfoListener for the files
 * to share; the "more" entry swaps in the full target list, and any other entry clicks cancel and
 * hands the files to ShareUtils. setShareInfoListenser must be set before a row is tapped, and
 * setCancelOnClickListener supplies what cancel does.
 */
package com.dalterex.app.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.ui.utils.ShareUtils;
import com.dalterex.app.ui.widget.viewpager.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ShareViewLayout extends LinearLayout {
    private RecyclerView shareTypeRecyclerView;
    private Context mContext;
    private ShareTypeAdapter shareTypeAdapter;
    private List<ShareUtils.AppInfo> dataList;
    private TextView cancelBtn;
    private int resType = ShareUtils.SHARE_TYPE_IMG;
    private OnItemClickListener onShareTypeItemClickListener;
    public ShareInfoListener shareInfoListener;
    /**
     * Guards init so the inflation and list setup run once per instance.
     */
    private boolean isInited = false;
    public ShareViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int resType) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context,resType);
    }

    public ShareViewLayout(Context context, AttributeSet attrs, int defStyleAttr,int resType) {
        super(context, attrs, defStyleAttr);
        init(context,resType);
    }

    public ShareViewLayout(Context context, int resType) {
        super(context);
        init(context,resType);
    }

    /**
     * This constructor passes its third argument to init as the share type.
     */
    public ShareViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        init(context,defStyleAttr);
    }

    /**
     * Synchronized together with isInited, so a second call returns early without touching the
     * list or views.
     */
    private synchronized void init(Context context,int resType){

        if(isInited)
            return;
        this.resType = resType;
        isInited = true;
        mContext = context;
        dataList = new ArrayList<>();
        dataList.addAll(this.resType == ShareUtils.SHARE_TYPE_IMG ?  ShareUtils.getInstance().getPriorImageShares() : ShareUtils.getInstance().getPriorVideoShares() );

        // The "more" entry is told apart from real targets only by its icon id, which the click
        // handler checks.
        ShareUtils.AppInfo moreShareItem = new ShareUtils.AppInfo();
        moreShareItem.appShowName = mContext.getString(R.string.share_text_more);
        moreShareItem.appShowIconId = R.drawable.share_icon_more;
        moreShareItem.appShowIcon = context.getDrawable(R.drawable.share_icon_more);
        dataList.add(moreShareItem);
        // Inflating with this as root attaches the menu's views to the layout itself, so the finds
        // below search its children.
        View view = inflate(mContext, R.layout.album_share_bottom_menu_layout,this);
        shareTypeRecyclerView =  view.findViewById(R.id.share_type_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,LinearLayout.HORIZONTAL,false);
        shareTypeRecyclerView.setLayoutManager(layoutManager);
        shareTypeAdapter = new ShareTypeAdapter();
        shareTypeRecyclerView.setAdapter(shareTypeAdapter);
        cancelBtn = view.findViewById(R.id.share_cancel_btn);
        onShareTypeItemClickListener = (view1,position) -> {
            // Share info is fetched on every tap; a null result makes the tap do nothing,
            // including on the "more" entry.
            final ShareInfo info = shareInfoListener.setInfo();
            if (info != null) {
                ShareUtils.AppInfo appInfo = dataList.get(position);
                if (appInfo.appShowIconId == R.drawable.share_icon_more) {
                    //更多：显示全部分享方式
                    dataList = resType == ShareUtils.SHARE_TYPE_IMG ?
                            ShareUtils.getInstance().nativeAllImgShares : ShareUtils.getInstance().nativeAllVideoShares;
                    shareTypeAdapter.notifyDataSetChanged();
                } else {
                    // Clicking cancel first runs the listener from setCancelOnClickListener before
                    // the share starts.
                    cancelBtn.performClick();
                    // One file is shared by its Uri path alone; any other count goes as the whole
                    // Uri list.
                    if (info.fileUriList.size() == 1) {
                        ShareUtils.getInstance().doSingleShareByNative(
                                appInfo, info.fileType, info.fileUriList.get(0).getPath(), info.contentText);
                    } else {
                        ShareUtils.getInstance().doMutilSharesByNative(
                                appInfo, info.fileType, info.fileUriList, info.contentText);
                    }
                }
            }
        };
    }

    public void setShareInfoListenser(ShareInfoListener listenser){
        shareInfoListener = listenser;
    }

    /**
     * Sets what the cancel button does; row taps also trigger it through performClick before
     * sharing.
     */
    public void setCancelOnClickListener(OnClickListener onClickListener){
        cancelBtn.setOnClickListener(onClickListener);
    }
    public interface ShareInfoListener{
        ShareInfo setInfo();
    }
    private final class ShareTypeAdapter extends RecyclerView.Adapter<ShareTypeHolder> {

        @Override
        public ShareTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sharetype_list_item, parent, false);
            return new ShareTypeHolder(view);
        }

        @Override
        public void onBindViewHolder(ShareTypeHolder holder, int position) {
            ShareUtils.AppInfo shareItem = dataList.get(position);
            holder.shareTypeIcon.setImageDrawable(shareItem.appShowIcon);
            holder.shareTypeText.setText(shareItem.appShowName);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    /**
     * Each row view forwards its click with its current adapter position to the shared item
     * listener.
     */
    private final class ShareTypeHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{
        ImageView shareTypeIcon;
        TextView shareTypeText;
        public ShareTypeHolder(View view){
            super(view);
            shareTypeIcon = view.findViewById(R.id.share_type_icon);
            shareTypeText = view.findViewById(R.id.share_type_text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onShareTypeItemClickListener != null) {
                onShareTypeItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
    /**
     * Files, type and text handed to ShareUtils for one share; the Uri constructor wraps a single
     * file in a one-element list.
     */
    public static class ShareInfo {
        ArrayList<Uri> fileUriList;
        int fileType;
        String contentText;
        public ShareInfo(ArrayList<Uri> fileUriList,int fileType, String contentText){
            this.fileUriList = fileUriList;
            this.fileType = fileType;
            this.contentText = contentText;
        }

        public ShareInfo(Uri uri,int fileType, String contentText){
            ArrayList<Uri> urlist = new ArrayList<>();
            urlist.add(uri);
            this.fileUriList = urlist;
            this.fileType = fileType;
            this.contentText = contentText;
        }
    }
}
