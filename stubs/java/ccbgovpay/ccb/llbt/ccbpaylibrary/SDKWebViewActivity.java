// Stand-in for the pay SDK's SDKWebViewActivity, a billing service that is not rebuilt here:
// it takes the intent, shows the address it was given and pays nothing (the result stays unpaid).
package ccbgovpay.ccb.llbt.ccbpaylibrary;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SDKWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("Pay SDK stand-in: not paid\n" + getIntent().getStringExtra("url"));
        setContentView(textView);
        setResult(RESULT_CANCELED);
    }
}
