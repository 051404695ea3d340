/*
 * Lets the user write and post a topic for one chapter and returns RESULT_OK to the caller when
 * the post succeeds. onCreate registers the root view with ChannelManager, focuses the editor and
 * queues message 1, so executeMessage opens the keyboard 500 ms later; onDestroy unregisters the
 * view. The action-bar item calls submitDiscuss, which checks the text, blocks double submission
 * with the submitting flag and passes the result to onSubmitResult. onResume shows a login prompt
 * whenever no real user is signed in.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelverix.util.ChannelManager;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ReaderStyle;
import com.pelverix.exception.UserNotReallyValid;
import com.pelverix.model.User;
import com.pelverix.task.DiscussSubmitTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.UserUtil;
import com.pelverix.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.List;

public class BookReadChapterDiscussAddActivity extends SupperActivity implements View.OnClickListener {
    EditText contentEdit;

    View goLoginView;

    @Override
    protected void initViews() {
        super.initViews();
        contentEdit = (EditText) findViewById(R.id.act_chapter_discuss_add_et_content);
        goLoginView = findViewById(R.id.act_chapter_discuss_add_go_login);
    }

    /**
     * Both extras are read back later: chapterId when submitting and chapterTitle as the
     * action-bar title.
     */
    public static Intent newIntent(Context context,String chapterId,String chapterTitle){
        Intent intent=new Intent(context,BookReadChapterDiscussAddActivity.class);
        intent.putExtra("chapterId",chapterId);
        intent.putExtra("chapterTitle",chapterTitle);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_chapter_discuss_add;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelManager.getInstance().register(getGlobalView());
        applyNightTheme(getActionBarMenu());
        goLoginView.setOnClickListener(BookReadChapterDiscussAddActivity.this);
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
        contentEdit.findFocus();
        // Waits 500 ms so the editor has taken focus before executeMessage, on what == 1, shows
        // the keyboard.
        sendEmptyMessageDelayed(1, 500);
    }

    private void applyNightTheme(final ActionBarMenu menu){
        // Only night mode is recoloured, using the same posted pass that ignores exceptions; on
        // Lollipop and above it also sets the status bar and the back ripple.
        if(ReaderStyle.isNightMode()){
        }else{
            return;
        }
        if(menu==null){
            return;
        }
        getGlobalView().post(new Runnable() {
            @Override
            public void run() {
                try {
                    int color1 = getResources().getColor(R.color.col_353C46);
                    int color2 = getResources().getColor(R.color.col_101418);
                    menu.getViewGroup().setBackgroundColor(color2);
                    menu.getIconView().setColorFilter(color1);
                    menu.getTitleView().setTextColor(color1);
                    TextView recordTV = (TextView) menu.getItems().get(0).getView();
                    recordTV.setTextColor(color1);
                    menu.getBorderView().setBackgroundColor(color2);
                    if(AnalyticsUtil.isLollipopOrAbove()){
                        View leftLayout = menu.getLeftLayout();
                        setViewBackgroundRes(leftLayout,R.drawable.back_ripple_xdf_night);
                        getWindow().setStatusBarColor(color2);
                    }
                }catch (Exception e){

                }
            }
        });
    }

    private void updateLoginPromptVisibility(){
        User u= UserUtil.getLoginUser();
        // A missing or temporary user keeps the login prompt visible; it is checked again in
        // onResume, so it hides when the user comes back signed in.
        if(u!=null&&!u.isTempUser()){
            goLoginView.setVisibility(View.GONE);
        }else{
            goLoginView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateLoginPromptVisibility();
    }

    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        if (msg.what == 1) {
            KeyBoardManager.getInstance(this).showSoftInput(contentEdit);
        }
    }

    @Override
    public void onClick(View v) {
        // goLoginView is the only view given this listener, so every click opens the login screen.
        startActivity(LoginActivityNew.getLaunchIntent(BookReadChapterDiscussAddActivity.this));
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        String title = getIntent().getStringExtra("chapterTitle");
        ActionBarMenu menu = new ActionBarMenu(title);
        List<ActionBarMenu.ItemView> items = new ArrayList<ActionBarMenu.ItemView>();
        // The only right-hand item; tapping it reaches onActionBarClick, which submits the editor
        // text.
        ActionBarMenu.ItemView item1 = new ActionBarMenu.ItemView(createTitleView("发表", 16));
        item1.setClickable(true);
        items.add(item1);
        menu.setItems(items);
        return menu;
    }

    @Override
    protected void onGoBack() {
        super.onGoBack();
        // Hides the keyboard that onCreate opened when the user backs out.
        KeyBoardManager.getInstance(this).hideSoftInputFromWindow(contentEdit.getWindowToken());
    }

    @Override
    public void onActionBarClick(View view) {
        super.onActionBarClick(view);
        submitDiscuss(contentEdit.getText().toString());
    }

    private volatile boolean submitting = false;

    private void submitDiscuss(String content) {
        // Rejects null or empty text first, then text whose trimmed length is under 5; for
        // example, "  abc  " trims to 3 characters and is refused.
        if (StringUtil.isEmpty(content)) {
            ToastUtil.show(this, "请输入评论内容！");
            return;
        }

        if (content.trim().length() < 5) {
            ToastUtil.show(this, "点评字数太少，请再多写点吧！");
            return;
        }
        // 防止重复提交
        if (submitting) {
            return;
        }
        // Set before the task starts and cleared in onFinally, so taps while a request is pending
        // do nothing.
        submitting = true;

        String chapterId = getIntent().getStringExtra("chapterId");
        showProgressDialog("正在提交...", ReaderStyle.isNightMode());
        new DiscussSubmitTask(this, chapterId, content) {
            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);
                // A null result shows nothing; true or false is handed to onSubmitResult.
                if (aBoolean != null) {
                    onSubmitResult(aBoolean);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // UserNotReallyValid opens the bind-mobile dialog instead of the default exception
                // handling.
                if(e instanceof UserNotReallyValid){
                    showBindMobileDialog("发布评论");
                }else {
                    super.onException(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
                submitting = false;
            }
        }.execute();
    }

    private void onSubmitResult(boolean submitResult) {
        if (submitResult) {
            KeyBoardManager.getInstance(this).hideSoftInputFromWindow(contentEdit.getWindowToken());
            ToastUtil.show(this, "评论成功!",1);
            contentEdit.setText("");
            // RESULT_OK makes the list screen reload page 1 before this screen closes.
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.show(this, "评论失败,请稍后再试!");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        ChannelManager.getInstance().unregister(getGlobalView());
    }
}
