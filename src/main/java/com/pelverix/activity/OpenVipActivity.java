/*
 * Shows the user's VIP state and the VIP packages, and starts an order for a chosen package.
 * Packages come from a string-array resource, parsed once in onCreate into the packages list and
 * the list adapter in the same order. onResume asks the server for the VIP state through
 * CheckVipTask and refreshes the state line whenever that finishes. WebPayOrderPanel makes the
 * order for a tapped package.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.CheckVipTask;
import com.pelverix.util.UserUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Open VIP: the user's VIP state and the VIP packages. Paying for a package is billing: it creates
 * a web-pay order that stays unpaid. The screen answers RESULT_OK (with "start_chapter_id_index")
 * only once the server reports VIP time for the user.
 */
public class OpenVipActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    private TextView stateView, descView;
    private ListView packagesView;
    private WebPayOrderPanel orderPanel;
    /** Packages: name, days, price in yuan (res/values/strings_purchase.xml). */
    private final List<String[]> packages = new ArrayList<String[]>();

    public static Intent createIntent(Context context, String pageFrom) {
        // -1 marks that there is no chapter to reopen.
        return createIntent(context, -1, pageFrom);
    }

    /** chapterIndex: the chapter to reopen after VIP is open (-1 for none). */
    public static Intent createIntent(Context context, int chapterIndex, String pageFrom) {
        Intent intent = new Intent(context, OpenVipActivity.class);
        intent.putExtra("page_from", pageFrom);
        intent.putExtra("chapter_index", chapterIndex);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_open_vip;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("开通VIP");
    }

    @Override
    protected void initView() {
        super.initView();
        stateView = (TextView) findViewById(R.id.act_open_vip_state_tv);
        descView = (TextView) findViewById(R.id.act_open_vip_desc_tv);
        packagesView = (ListView) findViewById(R.id.act_open_vip_packages_lv);
        orderPanel = new WebPayOrderPanel(this, (TextView) findViewById(R.id.act_open_vip_order_tv),
                (WebView) findViewById(R.id.act_open_vip_order_wv));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        descView.setText("VIP特权：VIP书籍免费读，其它书籍8折购买");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        for (String line : getResources().getStringArray(R.array.open_vip_packages)) {
            // Each line reads name|days|price, so "Gold|30|15" is listed as "Gold（30天）  15元". A
            // line without exactly three parts is skipped in both lists, so a list position always
            // indexes the same entry in packages.
            String[] p = line.split("\\|");
            if (p.length == 3) {
                packages.add(p);
                adapter.add(String.format(Locale.getDefault(), "%s（%s天）  %s元", p[0], p[1], p[2]));
            }
        }
        packagesView.setAdapter(adapter);
        packagesView.setOnItemClickListener(this);
        // Shows the stored VIP info at once, before the server check in onResume updates it.
        showVipState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = UserUtil.getUser();
        // Without a logged-in user id the check is skipped and the stored state stays on screen.
        if (user != null && StringUtil.isNotEmpty(user.getUserID())) {
            new CheckVipTask(this) {
                @Override
                protected void onFinally() throws RuntimeException {
                    // Runs after success or failure, so the state line is redrawn from whatever
                    // VipInfo is stored by then.
                    super.onFinally();
                    showVipState();
                }
            }.execute();
        }
    }

    /** Shows the VIP state; with VIP time the result is OK so the caller reopens the book. */
    private void showVipState() {
        VipInfo vipInfo = UserUtil.getVipInfo();
        // Missing info counts as no VIP time.
        long left = vipInfo == null ? 0 : vipInfo.getVipFreeTime();
        if (left > 0) {
            stateView.setText("VIP已开通：VIP书籍免费读");
            Intent data = new Intent();
            // The chapter index is clamped at zero, so -1 (no chapter) is returned as 0 and index
            // 7 as 7.
            data.putExtra("start_chapter_id_index", Math.max(getIntent().getIntExtra("chapter_index", 0), 0));
            setResult(Activity.RESULT_OK, data);
        } else {
            stateView.setText("当前未开通VIP");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == packagesView && position >= 0 && position < packages.size()) {
            String[] pkg = packages.get(position);
            // The price field is parsed as whole yuan, so "15" orders 15; the message names the
            // package and amount.
            orderPanel.createOrder(Integer.parseInt(pkg[2]), "已创建订单：" + pkg[0] + " " + pkg[2] + "元，待支付");
        }
    }
}
