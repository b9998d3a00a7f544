/*
 * Collects a feedback text and an optional contact, then saves them through FeedbackNao in a
 * VTask. The Feedback object is built once in initData from the intent extras and the device IMEI,
 * and each submit refills it from the form. The isCommitting flag is set before the task starts
 * and cleared in doPost, so only one save runs at a time. After a successful save, a thanks dialog
 * closes the screen.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.msger.db.FeedbackNao;
import com.dalterex.app.core.modules.msger.model.Feedback;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.core.utils.StringUtils;
import com.dalterex.app.ui.activity.abs.InternetActivity;
import com.dalterex.app.ui.utils.DialogUitls;
import com.dalterex.app.ui.widget.dialogs.DefaultDialog;
import com.dalterex.libs.comnutils.utils.async.VTask;

/**
 * APP反馈问题页面
 */
public class AppFeedbackActivity extends InternetActivity {
    public static final String TAG = AppAboutActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_feedback);
        initView();
        initData();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        etContent = findViewById(R.id.et_content);
        etContact = findViewById(R.id.et_contact);
        radioGroup = findViewById(R.id.radio_group);
        tvSubmit = findViewById(R.id.app_feedback_submit);
    }
    private void initData(){
        feedback = new Feedback();
        // If the extras are missing, type defaults to 1 and catalog to 0.
        // AppFeedbackOptionActivity sends only "type", so screens opened from there show the issue
        // texts.
        feedback.type = getIntent().getIntExtra("type", 1);
        feedback.catalog = getIntent().getIntExtra("catalog", 0);
        // The IMEI is read once, when the screen opens, and is sent with every submit from this
        // screen.
        feedback.imei = DalterexSDK.getModule(PhoneService.class).getImei();

        feedbackNao = DalterexSDK.getModule(MsgerService.class).feedbackNao;

        // catalog 1 is a suggestion, anything else an issue
        if (feedback.catalog == 1) {
            tvTitle.setText(R.string.feedback_title_edit_suggest);
            etContent.setHint(R.string.feedback_hint_edit_suggest);
        } else {
            tvTitle.setText(R.string.feedback_title_edit_issue);
            etContent.setHint(R.string.feedback_hint_edit_issue);
        }
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

    private void doSubmit(){
        // A second tap while a save is still running is ignored.
        if(isCommitting)
            return;

        // The contact type is the checked button's place in the group: 1 phone, 2 e-mail,
        // 3 WeChat, and 0 when nothing is checked.
        int contactType = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId())) + 1;
        String contact = etContact.getText().toString();
        // Contact details are kept only with both a choice and text. Otherwise they are reset,
        // because the same feedback object is reused across retries and would keep stale values.
        if(contactType > 0 && !StringUtils.isEmpty(contact)) {
            feedback.contactType = contactType;
            feedback.contact = contact;
        } else{
            feedback.contactType = 0;
            feedback.contact = null;
        }
        // When the content is empty, the hint for the current catalog is shown as a toast and
        // nothing is saved. isCommitting is still false at that point, so the user can fix the
        // text and tap again.
        feedback.content = etContent.getText().toString();

        if(StringUtils.isEmpty(feedback.content)){
            toastShort((feedback.catalog == 1) ?
                    R.string.feedback_hint_edit_suggest :R.string.feedback_hint_edit_issue);
            return;
        }

        // The flag is set only after validation passes, so a rejected form never blocks later
        // taps.
        isCommitting = true;

        new VTask<Object, Boolean>() {
            @Override
            protected Boolean doBackground(Object params) {
                // The boolean from addFeedback becomes isSuccess in doPost.
                return feedbackNao.addFeedback(feedback);
            }

            @Override
            protected void doPost(Boolean isSuccess) {
                // The flag is cleared before either branch runs, so success and failure both allow
                // another submit.
                isCommitting = false;

                // A false result is reported as a network error, and the form stays filled for
                // another try. A screen the user has already left shows no thanks dialog.
                if(isSuccess){
                    if(!isFinishing() && !isDestroyed()) {
                        showThanks();
                    }
                } else{
                    toastLong(R.string.comm_network_err);
                }
            }
        }.start();

    }

    private void showThanks(){
        // The dialog is shown first, and then its button text and listener are set. Tapping the
        // button dismisses the dialog and finishes this activity.
        DefaultDialog dialog = DialogUitls.createHintDlg(this, getString(R.string.feedback_dlg_thanks), "feedback_dlg_thanks");
        dialog.show();
        dialog.setFirstBtnText(getString(R.string.comm_btn_iknown));
        dialog.setFirstBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    private TextView tvTitle;
    private EditText etContent;
    private EditText etContact;
    private RadioGroup radioGroup;
    private TextView tvSubmit;

    private boolean isCommitting;

    private Feedback feedback;
    private FeedbackNao feedbackNao;
}
