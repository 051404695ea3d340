/*
 * Lets a user write and publish a seek-book post, then returns to the list. onCreate wires the
 * login prompt and queues message 1, which executeMessage turns into showing the keyboard.
 * onResume shows the login prompt only for a missing or temporary user. Tapping the action bar
 * item trims the text, rejects empty input, and runs PublishBookClubTask, whose callbacks bracket
 * the request with a progress dialog. A true result sends REFRESH_EVENT_WHAT to
 * BookClubSpecialActivity, hides the keyboard and finishes; a UserNotReallyValid failure opens the
 * bind-mobile dialog instead of a toast.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.exception.UserNotReallyValid;
import com.pelverix.model.User;
import com.pelverix.task.bookclub.PublishBookClubTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class BookClubIssuedSeekBookActivity extends SupperActivity implements View.OnClickListener {

	EditText editText;
	View goLoginView;

	@Override
	protected void initView() {
		super.initView();
		editText = (EditText) findViewById(R.id.act_bcicb_edit);
		goLoginView = findViewById(R.id.act_bcicb_go_login);
	}

	public static Intent newIntent(Context context) {
		Intent intent = new Intent(context, BookClubIssuedSeekBookActivity.class);
		return intent;
	}

	@Override
	protected int getContentView() {
		return R.layout.act_book_club_issue_seek;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// goLoginView must already have been set by initView at this point, or this call throws
		// NullPointerException.
		goLoginView.setOnClickListener(this);

		// show the soft keyboard shortly after the screen opens
		sendEmptyMessageDelayed(1, 500);

	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		ActionBarMenu bar = new ActionBarMenu("发布书荒互助");
		List<ActionBarMenu.ItemView> items = new ArrayList<ActionBarMenu.ItemView>();
		ActionBarMenu.ItemView item1 = new ActionBarMenu.ItemView(createTitleView("发表", 16));
		item1.setClickable(true);
		items.add(item1);
		bar.setItems(items);
		return bar;
	}

	@Override
	public void onActionBarClick(View v) {
		// The text is trimmed first, so input made only of spaces counts as empty and no task is
		// started.
		String content = editText.getText().toString().trim();
		if (StringUtil.isEmpty(content)) {
			ToastUtil.show(this, "描述不能为空。");
			return;
		}

		new PublishBookClubTask(this, content) {
			@Override
			protected void onSuccess(Object data) throws Exception {
				// The task's data is cast to Boolean and handed to onPublishResult, which first
				// passes it to the base onSuccess.
				onPublishResult((Boolean) data);
			}

			@Override
			protected void onFinally() throws RuntimeException {
				// This runs on success and failure alike, so the dialog opened in onPreExecute is
				// closed either way.
				super.onFinally();
				BookClubIssuedSeekBookActivity.this.closeProgressDialog();
			}

			protected void onPublishResult(Boolean success) throws Exception {
				super.onSuccess(success);
				if (success) {
					// tell the book club list screen to reload its pages
					BaseEvent event = new BaseEvent(new Location(BookClubSpecialActivity.class.getName()));
					event.setWhat(BookClubSpecialActivity.REFRESH_EVENT_WHAT);
					BookClubIssuedSeekBookActivity.this.sendEvent(event);
					// Hides the keyboard using the edit field's window token before finish is
					// called.
					KeyBoardManager.getInstance(BookClubIssuedSeekBookActivity.this).hideSoftInputFromWindow(editText.getWindowToken());
					ToastUtil.show(BookClubIssuedSeekBookActivity.this, "发布成功.");
					BookClubIssuedSeekBookActivity.this.finish();
				} else
					ToastUtil.show(BookClubIssuedSeekBookActivity.this,
							"发布失败,稍后重试");
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				BookClubIssuedSeekBookActivity.this.showProgressDialog("发布中...");
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				// A user who is not fully valid is sent to bind a mobile number instead of being
				// shown the exception message.
				if (e instanceof UserNotReallyValid) {
					BookClubIssuedSeekBookActivity.this.showBindMobileDialog("发布书荒");
				} else {
					ToastUtil.show(BookClubIssuedSeekBookActivity.this, e.getMessage());
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		startActivity(LoginActivityNew.getLaunchIntent(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateLoginPromptVisibility();
	}

	@Override
	public void executeMessage(Message msg) {
		super.executeMessage(msg);
		// What 1 is the message that onCreate queues 500 ms after the screen is created.
		if (1 == msg.what) {
			KeyBoardManager.getInstance(this).showSoftInput(editText);
		}
	}

	private void updateLoginPromptVisibility() {
		User u = UserUtil.getCurrentUser();
		// This runs on every resume, so coming back signed in from the login screen hides the
		// prompt.
		if (u == null || u.isTempUser())
			goLoginView.setVisibility(View.VISIBLE);
		else
			goLoginView.setVisibility(View.GONE);
	}

	@Override
	protected void onGoBack() {
		super.onGoBack();
		// Delegates to the base back handling, then also hides the keyboard for the edit field.
		KeyBoardManager.getInstance(this).hideSoftInputFromWindow(editText.getWindowToken());
	}

}
