package org.velreren.android.video.ui.account.interflow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.velreren.android.video.ui.account.AccountRes;

/**
 * Asks the signed-in user to let the caller (a web page given by its callback URL, or another app
 * of the family) use the sign-in; the extra INTENT_LOGINCALL carries the request. Agreeing ends
 * the screen with RESULT_OK, on which the account activity hands the sign-in over; declining with
 * RESULT_CANCELED.
 */
public class AuthorizationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText("授权使用当前账号登录？");
        root.addView(message);
        Button agree = new Button(this);
        agree.setText(AccountRes.String.psdk_btn_OK);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No data is returned; the caller acts on the result code alone.
                setResult(RESULT_OK);
                finish();
            }
        });
        root.addView(agree);
        Button decline = new Button(this);
        decline.setText(AccountRes.String.psdk_btn_cancel);
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back also ends the screen with RESULT_CANCELED, so pressing Back counts the same
                // as declining.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(decline);
        setContentView(root);
    }
}
