package com.nornenix.ebook.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.widget.TipsDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base for fragments here. It registers with EventBus in onActivityCreated (once: that runs again
 * when the view is made anew, e.g. back from the back stack) and unregisters in onDestroy.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    @Subscribe
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // register EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Events arrive on the UI thread, so onEventCallback may update views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        onEventCallback(event);
    }

    /**
     * loadCallback EventBus message
     *
     * @param message EventMessage
     */
    protected abstract void onEventCallback(EventMessage message);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * When cancelable is false, back and outside touches do not dismiss the dialog. Exceptions are
     * printed and the dialog is skipped.
     */
    protected void showTipDialog(Context context, String message, final TipsDialog.ConfirmListener confirmListener,final TipsDialog.CancelListener cancelListener,boolean cancelable) {
        try {

            final TipsDialog tipsDialog = new TipsDialog(context);
            tipsDialog.setMessageText(message);
            tipsDialog.setCancelListener(cancelListener);
            tipsDialog.setOkListener(confirmListener);
            if (!cancelable) {
                tipsDialog.setCancelable(false);
                tipsDialog.setCanceledOnTouchOutside(false);
            }
            tipsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
