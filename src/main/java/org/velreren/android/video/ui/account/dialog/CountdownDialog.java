/*
 * Shows a progress dialog that cannot be cancelled, whose text is a prefix followed by the seconds
 * left, and closes it when the count runs out. A java.util.Timer ticks once a second on a
 * background thread. Each tick posts a message to CountdownHandler, which updates the text or
 * dismisses on the handler's thread. setTotalSeconds and setTips must be called before show, which
 * resets the count and starts the timer. dismiss cancels and drops the timer, and the next show
 * creates a new one.
 */
package org.velreren.android.video.ui.account.dialog;

import org.velreren.basecore.uiutils.UiDensityUtils;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;


import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.basecore.widget.tips.ProgressLoadingDrawable;

public class CountdownDialog extends ProgressDialog {

    private Context context;

    private CountdownHandler handler;

    private TextView tipsView;

    private int totalSeconds;

    private Timer timer;

    private TimerTask timerTask;

    private String tips;

    private int remaining;

    public CountdownDialog(Context context) {
        super(context);
        this.context = context;
        timer = new Timer();
        handler = new CountdownHandler(this);
        configureWindow();
    }

    private void configureWindow() {
        getWindow().setGravity(Gravity.CENTER);
        setProgressStyle(android.R.attr.progressBarStyleSmall);
        setIndeterminate(true);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // swallow all key events, including back
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        View mMainView = LayoutInflater.from(context).inflate(AccountRes.Layout.psdk_dialog_countdown, null);
        tipsView = (TextView) mMainView.findViewById(AccountRes.Id.countdown_tips);

        ImageView imageView = (ImageView) mMainView.findViewById(AccountRes.Id.phone_custom_toast_img);
        if (Build.VERSION.SDK_INT < 21) {
            imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        ProgressLoadingDrawable mLoadingDrawable = new ProgressLoadingDrawable();
        mLoadingDrawable.setStrokeWidth(UiDensityUtils.dpToPx(4.0F));
        imageView.setImageDrawable(mLoadingDrawable);

        setContentView(mMainView);
    }

    public void setTotalSeconds(int sum) {
        totalSeconds = sum;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void updateTipsText() {
        // The count is appended right after tips with no separator, e.g. "Retry in " and 5 give
        // "Retry in 5".
        String newTips = tips + remaining;
        tipsView.setText(newTips);
    }

    @Override
    public void show() {
        // The guard keeps a second show from scheduling another task on the running timer.
        if (!isShowing()) {
            super.show();
            remaining = totalSeconds;
            updateTipsText();
            createTimerTask();
            if (timer == null) {
                timer = new Timer();
            }
            // The first tick comes one second after show. With 3 seconds the text reads 3, then 2,
            // 1 and 0 on the following ticks. The fourth tick finds 0 and dismisses, about four
            // seconds after show.
            timer.schedule(timerTask, 1000, 1000);
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
        // A cancelled Timer cannot schedule again, so it is nulled here and recreated by the next
        // show.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void createTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task stops itself once the context is null or its activity is finishing. The
                // context must be an Activity for this cast to succeed.
                if (context == null || ((Activity) context).isFinishing()) {
                    cancel();
                } else {
                    // The old value is compared before the decrement, so the text reaches 0 and
                    // stays for one tick before DISMISS is sent.
                    if (remaining-- <= 0) {
                        handler.sendEmptyMessage(CountdownHandler.DISMISS);
                        cancel();
                    } else {
                        handler.sendEmptyMessage(CountdownHandler.REFRESH);
                    }
                }
            }
        };
    }

    /**
     * Being static and holding only a WeakReference, the handler keeps no strong link to the
     * dialog. Messages that arrive after the dialog has been collected are ignored.
     */
    private static class CountdownHandler extends Handler {

        public final static int DISMISS = -1;

        public final static int REFRESH = 0;

        private WeakReference<CountdownDialog> dialogRef;
        private CountdownDialog dialog;

        public CountdownHandler(CountdownDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first, then the switch acts on what. The handler is created
            // in the constructor, so it runs on the looper of the thread that builds the dialog.
            super.dispatchMessage(msg);
            dialog = dialogRef.get();
            if (dialog != null) {
                switch (msg.what) {
                    case REFRESH:
                        dialog.updateTipsText();
                        break;
                    case DISMISS:
                        dialog.dismiss();
                        break;
                }
            }
        }
    }
}
