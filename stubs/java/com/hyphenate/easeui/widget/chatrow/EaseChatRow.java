/*
 * Stand-in for the chat service's UI kit: the base of a message row. The constructor inflates the
 * row (onInflateView) and finds its views; the adapter then calls setUpView.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;
import com.star.weiyoushejiao.R;

public abstract class EaseChatRow extends LinearLayout {
    protected EMMessage message;
    protected BaseAdapter adapter;
    protected LayoutInflater inflater;
    protected View bubbleLayout;
    protected View progressBar;
    protected View statusView;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.message = message;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        onInflateView();
        bubbleLayout = findViewById(R.id.bubble);
        progressBar = findViewById(R.id.progress_bar);
        statusView = findViewById(R.id.msg_status);
        onFindViewById();
    }

    /** Fills the row from its message; a tap on the bubble goes to onBubbleClick. */
    public void setUpView() {
        if (bubbleLayout != null) {
            bubbleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBubbleClick();
                }
            });
        }
        onSetUpView();
    }

    /** Redraws the row (onUpdateView) when the message's send status changes from now on. */
    protected void setMessageSendCallback() {
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                onUpdateView();
            }

            @Override
            public void onError(int code, String error) {
                onUpdateView();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    protected abstract void onInflateView();

    protected abstract void onFindViewById();

    protected abstract void onSetUpView();

    protected abstract void onUpdateView();

    protected abstract void onBubbleClick();
}
