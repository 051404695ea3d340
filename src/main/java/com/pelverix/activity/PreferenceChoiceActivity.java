/*
 * Lets the user pick one of three reading-preference rows in a single-choice list and saves the
 * pick with HobbyChangeTask. onCreate reads the caller's location URI, adds a header (a title plus
 * two lines kept at the title's width) and a footer with an OK button, and then fills the adapter
 * with checks based on the stored hobby id. selectedHobby follows row taps. OK starts the save, or
 * only finishes if nothing is selected. The task's onFinally closes the screen, first opening
 * MainActivity on tab 1 when no origin was given. The origin also decides whether the task is
 * flagged as coming from login.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.HobbyAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.holder.CheckState;
import com.pelverix.model.BookHobby;
import com.pelverix.service.SettingService;
import com.pelverix.task.HobbyChangeTask;
import com.pelverix.util.UserUtil;

public class PreferenceChoiceActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    View okButton;
    /**
     * URI of the Location handed to createIntent, read in onCreate. When it is empty, the stored
     * hobby is ignored and row 2 is preselected, the save is flagged as from login, and
     * MainActivity is opened on close.
     */
    private volatile String fromLocation = "";
    TextView titleView;
    TextView listLine1;
    TextView listLine2;
    /**
     * Keeps both header lines as wide as the title before every draw. Returning true lets the
     * frame draw. It is removed in onDestroy. Params are set only when the width changed: setting
     * them asks for a new layout, and so another pre-draw, which would never end.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            int w = titleView.getWidth();
            LinearLayout.LayoutParams ll1 = (LinearLayout.LayoutParams) listLine1.getLayoutParams();
            if (ll1.width == w && listLine2.getLayoutParams().width == w) return true;
            ll1.width = w;
            listLine1.setLayoutParams(ll1);
            LinearLayout.LayoutParams ll2 = (LinearLayout.LayoutParams) listLine2.getLayoutParams();
            ll2.width = w;
            listLine2.setLayoutParams(ll2);
            return true;
        }
    };
    ListView listView;

    @Override
    protected void initView() {
        super.initView();
        // onCreate uses listView right after super.onCreate to add the header and footer, so this
        // lookup must already have run by then.
        this.listView = (ListView) this.findViewById(R.id.act_pf_choice_list_view);
    }

    /**
     * from must be non-null, since getUri is called on it; its URI travels as the "from_loc"
     * extra.
     */
    public static Intent createIntent(Context ctx, Location from) {
        Intent intent = new Intent(ctx, PreferenceChoiceActivity.class);
        intent.putExtra("from_loc", from.getUri());
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_pf_choice;
    }

    HobbyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SupperApplication.setReady(true);
        fromLocation = getIntent().getStringExtra("from_loc");
        // Header and footer are attached before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        addHeaderAndFooter();
        adapter = new HobbyAdapter(this);
        //选中状态
        int checkHobbyId = UserUtil.getHobbyId();
        // Needs both the adapter and fromLocation to be set already. It also fills selectedHobby
        // before any tap can happen.
        initHobbyItems(checkHobbyId);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);
    }

    private void addHeaderAndFooter() {
        View header = LayoutInflater.from(this).inflate(R.layout.header_pf_choice_layout, null);
        titleView = (TextView) header.findViewById(R.id.act_pf_choice_title);
        // The listener keeps the two list lines as wide as the title; it stays registered until
        // onDestroy removes it from the title's observer.
        titleView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        listLine1 = (TextView) header.findViewById(R.id.act_pf_choice_list_line1);
        listLine2 = (TextView) header.findViewById(R.id.act_pf_choice_list_line2);
        this.listView.addHeaderView(header);

        View foot = LayoutInflater.from(this).inflate(R.layout.footer_pf_choice_layout, null);
        okButton = foot.findViewById(R.id.act_pf_choice_btn_bobby_select_ok_tv);
        okButton.setOnClickListener(this);
        this.listView.addFooterView(foot);
    }

    @Override
    public void onClick(View v) {
        // Only the footer's OK button is registered with this listener, so every click here is a
        // confirm.
        if (this.selectedHobby != null) {
            saveHobby(this.selectedHobby.getID());
        } else {
            finishWithOk();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.adapter != null) {
            this.adapter.destory();
        }
        if (titleView != null) {
            titleView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
    }

    private void initHobbyItems(int checkHobbyId) {
        // With no origin, the stored id is overridden. For example, a stored id of 1 still ends
        // with row 2 checked.
        if (StringUtil.isEmpty(fromLocation)) {
            checkHobbyId = 2;
        }

        adapter.addItem(new BookHobby(2), new CheckState(checkHobbyId == 2));
        adapter.addItem(new BookHobby(1), new CheckState(checkHobbyId == 1));
        // The third row is always built as id 22 but is checked for a stored 22 or 3. So a stored
        // 3 shows the third row, and saving it sends 22.
        boolean isBoth = checkHobbyId == 22 || checkHobbyId == 3;
        adapter.addItem(new BookHobby(22), new CheckState(isBoth));
        // The first checked row becomes the selection. If the stored id matches no row (say 5),
        // nothing is checked and the fallback below picks row 0, id 2, without checking it.
        for (AdapterItem<BookHobby, CheckState> item : this.adapter.getItems()) {
            if (item.getState() != null && item.getState().isChecked()) {
                selectedHobby = item.getData();
                break;
            }
        }
        if (selectedHobby == null) {
            selectedHobby = this.adapter.getItem(0).getData();
        }
    }

    BookHobby selectedHobby = null;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include header views, so the header count is removed to get an
        // adapter index. With one header and three rows, a header tap gives -1 and is ignored; a
        // footer tap gives 4 - 1 = 3, which is clamped to row 2.
        position -= this.listView.getHeaderViewsCount();
        if(position >=0){
            if (position >= adapter.getCount()) {
                position = adapter.getCount() - 1;
            }
            this.selectedHobby = this.adapter.getItem(position).getData();
            int cnt = this.adapter.getCount();
            // Keeps the list single-choice: the tapped row is checked and every other row is
            // unchecked.
            for (int i = 0; i < cnt; i++) {
                CheckState checkState = this.adapter.getItem(i).getState();
                if (i == position) {
                    checkState.setChecked(true);
                } else {
                    checkState.setChecked(false);
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Blocks a second save while a task is running; onFinally clears it.
     */
    boolean saving = false;

    private void saveHobby(final int hobbyId) {
        if (!saving) {
            saving = true;
            HobbyChangeTask task = new HobbyChangeTask(this, hobbyId) {
                @Override
                protected void onSuccess(Object obj) throws Exception {
                    handleResult((Boolean) obj);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    showProgressDialog("");
                }

                // On success it runs the task's own onSuccess and then tells other listeners the
                // new id in two ways: an in-app BaseEvent of type EVENT_TYPE_59 carrying hobbyId,
                // and a system broadcast with the HOBBY_TAG_ID_CHANGED action.
                protected void handleResult(Boolean result) throws Exception {
                    super.onSuccess(result);
                    BaseEvent event = new BaseEvent(Location.any, SettingService.EVENT_TYPE_59);
                    event.setData(hobbyId);
                    sendEvent(event);
                    Intent intent = new Intent("com.pelverix.HOBBY_TAG_ID_CHANGED");
                    sendBroadcast(intent);
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    finishPreferenceChoice();
                    closeProgressDialog();
                    saving = false;
                }
            };
            String loginLocUrl = new Location(LoginActivityNew.class.getName()).getUri();
            // A save counts as from login when there is no origin, or when the origin URI matches
            // LoginActivityNew's Location URI, ignoring case.
            boolean isFromLogin = StringUtil.isEmpty(fromLocation) || loginLocUrl.equalsIgnoreCase(fromLocation);
            task.setFromLogin(isFromLogin);
            task.execute();
        }
    }

    private void finishPreferenceChoice() {
        // Without an origin there is no screen to return to, so MainActivity is opened on tab 1
        // before finishing.
        if (StringUtil.isEmpty(fromLocation)) {
            Intent intent = MainActivity.createIntentForTab(this, 1);
            startActivity(intent);
        }
        finishWithOk();
    }

    private void finishWithOk() {
        this.setResult(Activity.RESULT_OK);
        this.finish();
    }
}
