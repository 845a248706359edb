/*
 * Shared base for the SAPI web view screens. Subclasses assign webView from their layout and then
 * call exitToLogin. That call attaches a tap-to-retry view for no network, another for timeouts,
 * and a thin horizontal progress bar to the web view. Each retry view hides itself and reloads the
 * current page when tapped.
 */
package org.velreren.android.video.ui.account.sns;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.utils.SapiUtils;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

public class BaiduBaseActivity extends AccountBaseActivity
{
    protected SapiWebView webView;

    public static final int RESULT_FAIL = 111;

    /**
     * Requires webView to be set first, since every step below uses it. The subclasses in this
     * package look it up right after setContentView and call this next.
     */
    protected void exitToLogin()
    {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View noNetworkView = inflater.inflate(
                AccountRes.Layout.psdk_load_data_exception_hint, null);
        // Despite its name, this listener only hides the hint view and reloads the web view.
        OnClickListener openSettings = new OnClickListener()
        {

            @Override
            public void onClick(View view)
            {

                // The hide-and-reload is posted to the web view's queue, so it runs on the UI
                // thread after the click handler returns rather than inside it.
                webView.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        noNetworkView.setVisibility(View.INVISIBLE);
                        webView.reload();
                    }
                });
            }
        };

        noNetworkView.setOnClickListener(openSettings);
        webView.setNoNetworkView(noNetworkView);

        final View timeoutView = inflater.inflate(
                AccountRes.Layout.psdk_load_data_exception, null);
        timeoutView.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                webView.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        timeoutView.setVisibility(View.INVISIBLE);
                        webView.reload();
                    }
                });
            }
        });
        webView.setTimeoutView(timeoutView);

        // 设置带进度条高度的样式
        try
        {
            // Builds a full-width bar 2 dp tall at position 0,0, with dip2px turning the 2 dp into
            // pixels for the current screen. Any Throwable here is caught and ignored, so the web
            // view is still set up without a progress bar.
            ProgressBar progressBar = new ProgressBar(this, null,
                    android.R.attr.progressBarStyleHorizontal);
            progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    AbsoluteLayout.LayoutParams.MATCH_PARENT, SapiUtils.dip2px(
                            this, 2), 0, 0));
            webView.setProgressBar(progressBar);
        }
        catch (Throwable t)
        {
        }
    }

}
