/*
 * Owns the message and feedback data helpers and sends terminal information in the background.
 * init creates all three helpers, so asyncPushTerminalInfos and the event handler need init to
 * have run, or feedbackNao is still null. A push refreshes feedback types first and then sends
 * terminal infos, on its own worker thread.
 */
package com.dalterex.app.core.modules.msger.service;

import android.content.Context;

import com.dalterex.app.core.fw.msg.PhoneEventBusMsg;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.msger.db.FeedbackNao;
import com.dalterex.app.core.modules.msger.db.MessageDaoPlus;
import com.dalterex.app.core.modules.msger.db.MessageNao;
import com.dalterex.libs.comnutils.utils.VRunnable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MsgerService extends AbsService {
    public MessageDaoPlus msgDao;
    public MessageNao msgNao;
    public FeedbackNao feedbackNao;
    private boolean isAlreadyPushTerminalInfos = false;

    public MsgerService(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        msgDao = new MessageDaoPlus();
        msgNao = new MessageNao();
        feedbackNao = new FeedbackNao();
    }

    @Override
    protected void initDelay() {

    }

    @Override
    protected void onDestroy() {

    }

    public void asyncPushTerminalInfos(boolean neednew){
        // Pushes at most once per instance unless neednew forces another. The flag is set before
        // the worker starts, so a push that fails is not repeated by later calls without neednew.
        if(isAlreadyPushTerminalInfos && !neednew){
            return;
        }
        isAlreadyPushTerminalInfos = true;
        new VRunnable(TAG + "_asyncPushTerminalInfos") {
            @Override
            public void vrun() {
                feedbackNao.getFeedbackTypes(true);
                feedbackNao.pushTerminalInfos();
            }
        }.start();
    }

    /**
     * EventBus delivers this on a background thread. Only LANGUAGE_CHANGE messages act, refetching
     * feedback types for the new language.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDeviceMsgReceive(PhoneEventBusMsg msg) {
        if (msg.msgId == PhoneEventBusMsg.LANGUAGE_CHANGE) {
            feedbackNao.getFeedbackTypes(true);
        }
    }

}
