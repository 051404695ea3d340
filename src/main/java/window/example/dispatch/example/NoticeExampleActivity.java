package window.example.dispatch.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import window.example.dispatch.RegulateActivity;
import window.example.dispatch.WidgeActivity;
import window.example.dispatch.util.UmUtils;
import window.example.mylibrary.R;

/**
 * Example caller of the notice library: hands the analytics helper to the dialog and asks
 * WidgeActivity to check the server's notice for this app's channel. About 12 s later, when the
 * channel is listed and the notice is new, RegulateActivity shows it; its confirm opens
 * market://details?id=&lt;PackageName&gt;.
 */
public class NoticeExampleActivity extends Activity {
    private UmUtils umUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.notice_example_text);
        setContentView(text);

        umUtils = new UmUtils(this);
        RegulateActivity.setListener(umUtils);
        WidgeActivity.getInstance().setDialog(this, umUtils.getChannel());
    }

    public UmUtils getUmUtils() {
        return umUtils;
    }
}
