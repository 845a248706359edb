/*
 * Progress dialog with two layouts chosen at creation: a login style with an animated
 * ProgressLoadingDrawable, and a plain style with only a line of text. setLoginStyle must be
 * called before the first show, because onCreate reads the flag. showResult drives the drawable
 * into a success or failure state. When the animation reports that it has finished, the dialog
 * dismisses after a short delay and notifies the caller. dismiss clears the tips and the style
 * flag.
 */
package org.velreren.android.video.ui.account.dialog;

import org.velreren.basecore.uiutils.UiDensityUtils;
import com.iqiyi.passportsdk.utils.StringUtils;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.LogBuffer;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.basecore.widget.tips.ProgressLoadingDrawable;

public class LoadingProgressDialog extends ProgressDialog {

    private static final String TAG = "LoadingProgressDialog--> ";

    Context context;
    /**
     * Bound to the main looper, so the delayed dismiss in showResult runs on the UI thread
     * whichever thread triggers it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    String tips;
    TextView tipsView;
    View contentView;
    ProgressLoadingDrawable loadingDrawable;

    private boolean loginStyle;

    public LoadingProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (loginStyle) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            contentView = View.inflate(context, AccountRes.Layout.psdk_layout_login_loading_dialog, null);
            tipsView = (TextView) contentView.findViewById(AccountRes.Id.phone_custom_toast_text);
            ImageView imageView = (ImageView) contentView.findViewById(AccountRes.Id.phone_custom_toast_img);
            if (Build.VERSION.SDK_INT < 21) {
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            loadingDrawable = new ProgressLoadingDrawable();
            int colorPrimary = PassportManager.getUiConfig().getLoadingColor();
            // A loading colour of 0 keeps the drawable's default paint colour.
            if (colorPrimary != 0) {
                loadingDrawable.setPaintColor(0, colorPrimary);
            }
            loadingDrawable.setStrokeWidth(UiDensityUtils.dpToPx(4.0F));
            imageView.setImageDrawable(loadingDrawable);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            contentView = View.inflate(context, AccountRes.Layout.psdk_passport_lab_footer, null);
            tipsView = (TextView) contentView.findViewById(AccountRes.Id.textView1);
        }
        contentView.setVisibility(View.VISIBLE);
        // Tips set before creation are applied here; later setTips calls update the view directly.
        tipsView.setText(tips);
        setContentView(contentView);
    }

    @Override
    public void dismiss() {
        // Exceptions from super.dismiss are logged instead of thrown, and in that case the
        // drawable is not stopped.
        try {
            super.dismiss();
            if (loadingDrawable != null) {
                loadingDrawable.stop();
            }
        } catch (Exception e) {
            LogBuffer.log(TAG, e.getMessage());
        }

        // These fields are reset whether or not the dismissal succeeded, so loginStyle stays false
        // until it is set again.
        contentView = null;
        tips = null;
        loginStyle = false;
    }

    public void showResult(boolean isSuccess, final String message, final ProgressLoadingDrawable.StateListener listener) {
        // The plain style has no drawable, so there is no result animation and the dialog closes
        // at once.
        if (loadingDrawable == null) {
            dismiss();
        } else {
            // 1 = success, 2 = failure
            if (isSuccess) {
                loadingDrawable.setLoadingState(1);
            } else {
                loadingDrawable.setLoadingState(2);
            }

            loadingDrawable.setStateListener(new ProgressLoadingDrawable.StateListener() {

                @Override
                public void onStateChanged(int state1, int state2, boolean animationFinish) {
                    if (state1 == 1 || state1 == 2) {

                        // A non-empty message replaces the tips when the drawable reports a second
                        // state of 1.
                        if (state2 == 1 && !StringUtils.isEmpty(message)) {
                            setTips(message);
                        }
                        // When the animation finishes with a second state of 2, the dialog closes
                        // 800 ms later and the caller's listener receives (1, 2, true), for
                        // success and failure alike.
                        if (animationFinish && state2 == 2) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss();
                                    if (listener != null) {
                                        listener.onStateChanged(1, 2, true);
                                        loadingDrawable.setStateListener(null);
                                    }
                                }
                            }, 800);
                        }
                    }
                }
            });

        }
    }

    public void setTips(String tips) {
        this.tips = tips;
        if (tipsView != null) {
            tipsView.setText(tips);
        }
    }

    @Override
    public void show() {
        try {
            super.show();
            // Only the login style creates a drawable, so only that style animates on show.
            if (loadingDrawable != null) {
                loadingDrawable.start();
            }
        } catch (Exception e) {
            LogBuffer.log(TAG, e.getMessage());
        }
    }

    public void setLoginStyle(boolean loginStyle) {
        this.loginStyle = loginStyle;
    }
}
