/*
 * A video player control overlay that shows a play/pause button, a seek bar with current and total
 * time, a speed picker grid and a sport-data panel toggle over an AbsPlayerLib set through
 * setPlayerLib. A single tap from the gesture base class toggles isShowing, which shows or hides
 * the controls and starts or stops a refresh loop posted through uiHandler. refreshControlBar
 * pulls the state, duration and position from the player and re-posts itself while the controls
 * are showing. Speed choices come from string arrays picked by setRemotePlay, and each label's
 * position matches an entry in speedArray.
 */
package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.AppLib;
import com.dalterex.app.core.fw.db.VParams;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.ui.utils.WeakHandler;
import com.dalterex.app.ui.widget.sport.views.HorizontalPanelView;
import com.dalterex.libs.comnutils.utils.VLog;
import com.dalterex.libs.player.abs.AbsPlayerLib;

public class SimplePlayerControllerLayout extends PlayerControllerGestureLayout implements View.OnClickListener {

    private final static String TAG = "SimplePlayerControllerLayout";
    private Context mContext;
    private View rootView;
    private ImageView playBtn;
    private TextView speedTv;
    private ImageView sportPanelBtn;
    private TextView curTimeTv;
    private TextView totalTimeTv;
    private SeekBar timeSeekBar;
    private GridView speedGridView;
    private View speedGridParent;
    private ViewGroup progressBarLyout;
    /**
     * Seek bar units per player time unit. The bar's max is duration * MULTI, and progress / MULTI
     * converts back. For example, duration 90 gives max 9000, and progress 4550 seeks to 45.
     */
    private int speedGridViewState = -1;
    private String[] itemTexts;
    private float[] speedArray=new float[]{0.033f,0.2f,0.5f,1,3,5,10};

    /**
     * Index into speedArray and itemTexts of the active speed. The starting value of 3 is 1x in
     * every array this class assigns.
     */
    private int speedIndex = 3;

    private SpeedGridAdapter speedGridAdapter;
    public static final int MULTI = 100;
    private boolean isPlayRemote = false;

    protected boolean isPlaying = false;
    protected boolean isShowing = false;
    private int curProgress = 0;
    private static final int UPDATE_UI = 1;
    private boolean isPlaySeekDrag = false;
    private float curSpeed = 1.0f;
    private boolean isSupportSpeedPlay = true;
    private SimpleOnShowListener onShowListener;
    /**
     * Only UPDATE_UI is handled, and it drives the periodic refreshControlBar loop.
     */
    protected WeakHandler<SimplePlayerControllerLayout> uiHandler = new WeakHandler<SimplePlayerControllerLayout>(this) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==UPDATE_UI){
                refreshControlBar();
            }
        }
    };

    protected PopupWindow menuPopWindow;

    protected AbsPlayerLib playerLib;

    public SimplePlayerControllerLayout(Context context) {
        super(context);
    }

    public SimplePlayerControllerLayout(Context context,AttributeSet attributeSet ) {
        super(context,attributeSet);
        init(context);
    }

    public SimplePlayerControllerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setPlayerLib(AbsPlayerLib playerLib){
        this.playerLib=playerLib;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        this.mContext = context;
        // The parent's init may already have created the detector. This one routes gestures back
        // to this view.
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(context, this);
        }
        // Inflating with this as the root attaches the layout directly to this view, so rootView
        // and this share the same children.
        rootView = inflate(context, R.layout.widget_play_simple_controller_layout, this);
        playBtn = rootView. findViewById(R.id.iv_pause_video);
        speedTv = rootView.findViewById(R.id.tv_play_speed);
        sportPanelBtn = rootView.findViewById(R.id.tv_sport_panel_switch);
        switchOriBtn = findViewById(R.id.tv_play_screen_switch);
        isSupportSpeedPlay = AppLib.getInstance().funcMgr.appFunctions.isSupportSpeedPlay();
        isSupportVideoScale = AppLib.getInstance().funcMgr.appFunctions.isSupportVideoZoom();
        progressBarLyout = rootView.findViewById(R.id.ll_player_progress_layout);
        speedGridParent = rootView.findViewById(R.id.gridparent);
        speedGridView = rootView.findViewById(R.id.gridview);
        curTimeTv = rootView.findViewById(R.id.tv_current_video_time);
        totalTimeTv = rootView.findViewById(R.id.tv_total_video_time);
        timeSeekBar = rootView.findViewById(R.id.time_seek_bar);
        speedGridParent.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        speedTv.setOnClickListener(this);
        sportPanelBtn.setOnClickListener(this);
        // Must run before the adapter is created, because getCount reads itemTexts.
        updateSpeedItems();
        speedGridAdapter=new SpeedGridAdapter();
        speedGridView.setAdapter(speedGridAdapter);

        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the time label live. Programmatic progress from
                // refreshControlBar is written to the label there instead.
                if(fromUser)
                    curTimeTv.setText(StringUtils.getSeekTime(progress/MULTI));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Makes refreshControlBar back off so the polled position does not overwrite the
                // thumb during a drag.
                isPlaySeekDrag=true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(isShowing) {
                    curProgress=seekBar.getProgress();
                    // The integer division drops the sub-unit part, so progress 4599 seeks to 45.
                    playerLib.seekTo(curProgress/ MULTI);
                    isPlaySeekDrag=false;
                }
            }
        });
        rootView.setVisibility(VISIBLE);
        // The controls start hidden; a single tap reveals them.
        showUI(false);
    }

    public void hidePlayOperation(){
        // INVISIBLE keeps the seek bar's space in the layout, while the text views are removed
        // with GONE.
        timeSeekBar.setVisibility(INVISIBLE);
        curTimeTv.setVisibility(GONE);
        totalTimeTv.setVisibility(GONE);
        speedTv.setVisibility(GONE);
    }

    public void refreshControlBar(){
        // With no player yet or during a drag, the refresh retries every 500 ms, whether or not
        // the controls are showing.
        if(isPlaySeekDrag||playerLib==null){
            uiHandler.sendEmptyMessageDelayed(UPDATE_UI, 500);
            return;
        }
        isPlaying = playerLib.isPlaying();
        int totalTime = (int) playerLib.getDuration();
        // The icon follows the polled playing state; onClick sets the same pair of drawables right
        // after toggling.
        playBtn.setImageDrawable(mContext.getDrawable(isPlaying?R.drawable.video_btn_play:R.drawable.video_btn_pause));
        // Sets the max only when it differs, so a repeated refresh does not reset it.
        if ((totalTime * MULTI) != timeSeekBar.getMax()) {
            timeSeekBar.setMax(totalTime * MULTI);
        }
        long curTime = playerLib.getCurTime();
        // Clamps the position to the duration once the player reports an end status or overshoots,
        // so the bar sits at its max.
        if (curTime >= totalTime||(playerLib.getStatus() == AbsPlayerLib.PLAYER_STATUS.PLAYER_PLAYBACK_END||
                playerLib.getStatus()== AbsPlayerLib.PLAYER_STATUS.PLAYER_END)) {
            curTime = totalTime;
        }
        timeSeekBar.setProgress((int) (curTime * MULTI));

        curTimeTv.setText(StringUtils.getSeekTime(curTime));
        // A duration of 0, such as before the media is loaded, shows a placeholder instead of a
        // zero time.
        totalTimeTv.setText("/" + (totalTime == 0 ? "--:--" : StringUtils.getSeekTime(totalTime)));
        if(isShowing) {
            uiHandler.removeMessages(UPDATE_UI);
            // The refresh interval shrinks with faster playback and is capped at 500 ms. At 10x it
            // is 50 ms, and at 0.2x 2500 is clamped to 500. removeMessages first keeps only one
            // pending refresh.
            long delay = (long) (500 / curSpeed);
            delay = delay > 500 ? 500 : delay;
            uiHandler.sendEmptyMessageDelayed(UPDATE_UI, delay);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_play_speed:
                // Opening the speed grid swaps it in place of the progress row.
                // notifyDataSetChanged re-highlights the current speed.
                speedGridParent.setVisibility(VISIBLE);
                progressBarLyout.setVisibility(GONE);
                speedGridAdapter.notifyDataSetChanged();
                break;
            case R.id.iv_pause_video:
                if(playerLib.isPlaying()){
                    playerLib.pause();
                    playBtn.setImageDrawable(mContext.getDrawable( R.drawable.video_btn_pause));
                } else{
                    playerLib.play();
                    playBtn.setImageDrawable(mContext.getDrawable(R.drawable.video_btn_play));
                }
                break;
            // Tapping the grid's backdrop closes it and restores the progress row.
            case R.id.gridview:
            case R.id.gridparent:
                speedGridParent.setVisibility(GONE);
                progressBarLyout.setVisibility(VISIBLE);
                break;
            case R.id.tv_sport_panel_switch:
                // Flips the persisted panel flag, which defaults to true. checkTrack must have run
                // first so sportPanelView is set.
                boolean isChecked= VParams.getParam("sport_data_osd_switch_tagboolean",true);
                updateSportPanel(!isChecked);
                break;
        }
    }

    /**
     * Builds one cell per label in itemTexts and doubles as the click listener for each cell.
     */
    private class SpeedGridAdapter extends BaseAdapter implements View.OnClickListener{
        @Override
        public int getCount() {
            return itemTexts.length;
        }

        @Override
        public Object getItem(int position) {
            return itemTexts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new cell on every call instead of reusing convertView.
            View view = View.inflate(getContext(),R.layout.video_speed_item,null);
            TextView textView =  view.findViewById(R.id.tv_speed);
            textView.setText(getItem(position).toString());
            if(speedIndex==position){
                textView.setBackgroundResource(R.drawable.round_blue_small_nor);
            } else{
                textView.setBackgroundResource(R.drawable.round_black_small_nor);
            }
            // The position is stored as the tag so onClick can map the tapped cell back to a speed
            // index.
            textView.setTag(position);
            textView.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            speedGridParent.setVisibility(GONE);
            progressBarLyout.setVisibility(VISIBLE);
            int index=(int)v.getTag()   ;
            setSpeedIndex(index);
        }
    }
    /**
     * Sets the mute state by the target speed, then asks the player for that speed. The index,
     * label and curSpeed change only if setSpeed returns true, but the control bar refreshes
     * either way.
     */
    private void setSpeedIndex(int index) {
            // Picking the speed already active is a no-op.
            if(speedIndex==index){
                return;
            }
        final float speed = speedArray[index];
        //低于0.5倍速时静音，否则开启声音
        if(speed <0.5){
            playerLib.setMute(true);
        }else{
            playerLib.setMute(false);
        }
        if (playerLib.setSpeed(speed)) {
            curSpeed = speed;
            speedTv.setText(itemTexts[index]);
            VLog.v(TAG, "cur player speed is:" + playerLib.getSpeed());
            speedIndex=index;
        }
        refreshControlBar();
    }

    //regionSport
    private HorizontalPanelView sportPanelView;

    /**
     * Must be called before the sport toggle button is used, since it supplies the panel that
     * updateSportPanel shows and hides.
     */
    public void checkTrack(boolean hasTrack,HorizontalPanelView sportPanelView){
        this.sportPanelView=sportPanelView;
        if(hasTrack){
            sportPanelBtn.setVisibility(View.VISIBLE);
            boolean isChecked= VParams.getParam("sport_data_osd_switch_tagboolean",true);
            // Restores the panel to its saved on/off state each time a track is present.
            updateSportPanel(isChecked);
        }  else{
            sportPanelBtn.setVisibility(View.GONE);
            sportPanelView.setVisibility(View.GONE);
        }
    }
    private void updateSportPanel(boolean isChecked){
        // Persists the choice, so checkTrack and later toggles read it back from VParams.
        VParams.setParam("sport_data_osd_switch_tagboolean",isChecked);
        sportPanelView.setVisibility(isChecked? View.VISIBLE:View.GONE);
        sportPanelBtn.setImageResource(isChecked?R.drawable.video_btn_sr_off:R.drawable.video_btn_sr_on);

    }
    //end
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        VLog.v(TAG, "onWindowVisibilityChanged:" + visibility);
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible restarts the refresh. Becoming hidden pauses playback and drops every
        // pending message, which ends the refresh loop.
        if(visibility==View.VISIBLE){
            refreshControlBar();
        } else if(visibility==View.INVISIBLE||visibility==View.GONE){
            if(playerLib!=null) {
                playerLib.pause();
            }
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public View getScaleView() {
        // The surface's parent container is what the gesture base class scales. It is null until a
        // player with a surface is set.
        if(playerLib!=null && playerLib.mSurfaceView!=null){
            return (ViewGroup)playerLib.mSurfaceView.getParent();
        }
        return null;
    }

    @Override
    public void onScaleView(int eventType, int scale, float factor) {
        // Forwards eventType as the surface parent width and scale as its height, then lets the
        // player recompute its zoom.
        playerLib.setSurfaceParentWidth(eventType);
        playerLib.setSurfaceParentHeight(scale);
        playerLib.updateZoomMode();
    }

    @Override
    public boolean isInterceptScale() {
        // Scale gestures are intercepted only while the controls are showing.
        return isShowing;
    }

    private ImageView switchOriBtn;

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the current orientation from the resources and picks the orientation switch icon
        // from it.
        boolean isPort=getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT ? true:false;
        switchOriBtn.setImageResource(isPort?R.drawable.video_btn_recovery:R.drawable.video_btn_recovery02);
    }
    public void setOsdOnShowListener(SimpleOnShowListener onShowListener) {
        this.onShowListener=onShowListener;
    }

    public void setRemotePlay(boolean isPlayRemote) {
        this.isPlayRemote = isPlayRemote;
        // Reloads both the labels and the speed values so they stay aligned. Remote play gets 6
        // speeds and local play gets 7. speedIndex is kept, and index 3 is 1x in both lists.
        updateSpeedItems();
        speedGridAdapter.notifyDataSetChanged();
    }

    private void updateSpeedItems() {
        // The string array chosen here must have the same length and order as the speedArray
        // assigned below, since both are indexed by speedIndex.
        itemTexts = mContext.getResources().getStringArray(this.isPlayRemote?R.array.remote_video_speed_play:R.array.local_video_speed_play);
        if(this.isPlayRemote){
            //如果是远程播放就不需要20和10这两个选项参数
            speedArray=new float[]{0.033f,0.2f,0.5f,1,3,5};
        }else{
            //本地播放就需要20和10这两个参数
            speedArray=new float[]{0.033f,0.2f,0.5f,1,3,10,20};
        }
    }

    public void removeOsdOnShowListener() {
        this.onShowListener=null;
    }

    public void enableSpeedX(boolean enable) {
        // The speed button shows only when the caller enables it and the app's feature flag read
        // in init allows speed play.
        speedTv.setVisibility((enable&&isSupportSpeedPlay)? VISIBLE:GONE);
    }
    public void enableFullScreenSwitch(boolean enable){
        switchOriBtn.setVisibility(enable? VISIBLE:GONE);
    }
    public interface SimpleOnShowListener{
        void onShow(boolean show);
    }
    private void showUI(boolean isShow) {
        // The listener hears about the visibility change before the play button and progress row
        // are toggled.
        if(onShowListener!=null) {
            onShowListener.onShow(isShow);
        }
        playBtn.setVisibility(isShow?VISIBLE:GONE);
        progressBarLyout.setVisibility(isShow?VISIBLE:GONE);
    }
    @Override
    public boolean onSingleClick(MotionEvent e) {
        // Each single tap flips the controls. Showing starts the refresh loop at once, and hiding
        // clears every pending message so polling stops.
        isShowing=!isShowing;
        showUI(isShowing);
        if(isShowing){
            refreshControlBar();
        } else{
            uiHandler.removeCallbacksAndMessages(null);
        }
        return true;
    }
}
