/*
 * Lets the user attach a remark to a passage record passed in the launching intent, then saves it
 * and hands it back to the caller. onCreate reads the record, shows its original text with each
 * "##p#" marker turned into a line break, and pre-fills any existing remark. It also stretches the
 * editor once its size is known. The view fields must already be bound when super.onCreate
 * returns, since onCreate uses them straight after. The confirm button runs saveNote, which stamps
 * times and state, persists through the injected DAO and returns the record as "data" with
 * RESULT_OK.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverix.util.ChannelManager;

import com.core.sdk.core.OnViewSizeConfirmed;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;

public class BookNoteAddActivity extends SupperActivity implements View.OnClickListener{
    @Override
    protected void initView() {
        super.initView();
        backLayout=(RelativeLayout) findViewById(R.id.act_book_add_note_back_iv);
        completeView=(TextView) findViewById(R.id.act_book_add_note_complete_tv);
        originalView=(TextView) findViewById(R.id.act_book_add_note_original_tv);
        remarkEdit=(EditText) findViewById(R.id.act_book_add_note_mark_tv);
        nightView=(TextView) findViewById(R.id.act_book_add_note_night_view);
    }

    /**
     * Pairs with onCreate, which reads the record back through getSerializableData; launching
     * without this extra leaves record null and the getOriginalText call throws.
     */
    public static Intent newIntent(Context context,PageInfoPositionRecord record){
        Intent intent=new Intent(context,BookNoteAddActivity.class);
        putSerializableExtra(intent,record);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_note_add;
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return false;
    }

    /**
     * Used only by saveNote, to check whether the record is already stored and then to save it.
     */
    @Inject
    PageInfoPositionRecordDao recordDao;

    /**
     * Filled in onCreate and changed in place by saveNote before being sent back as the result.
     */
    PageInfoPositionRecord record=null;

    EditText remarkEdit;
    TextView originalView;

    TextView completeView;
    RelativeLayout backLayout;
    TextView nightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        record=(PageInfoPositionRecord) this.getSerializableData();
        this.completeView.setOnClickListener(this);
        this.backLayout.setOnClickListener(this);
        originalView.setText(record.getOriginalText().replace("##p#","\n"));
        String remarksText=record.getRemarksText();
        // A remark that is only whitespace is not pre-filled; otherwise the cursor goes to its end
        // so typing appends.
        if(remarksText!=null&&remarksText.trim().length()>0){
            this.remarkEdit.setText(remarksText);
            this.remarkEdit.setSelection(remarksText.length());
        }
        if(ChannelManager.getInstance().getThemeName().equals("night")){
            this.nightView.setVisibility(View.VISIBLE);
        }
        // Stretch the remark editor down to 40dp above the bottom of the screen
        this.calcViewSize(remarkEdit, new OnViewSizeConfirmed() {
            @Override
            public void onViewSizeConfirmed(View v, int width, int height) {
                int[] loc=new int[2];
                remarkEdit.getLocationOnScreen(loc);
                // Clamping y at 0 keeps the height from exceeding screen height minus padding;
                // e.g. y=300, screen 1920, 40dp at density 3 = 120px gives 1920-300-120 = 1500px.
                int y=loc[1];
                if(y<0) y=0;
                int heightPadding=ScreenUtil.dip2px(v.getContext(), 40);
                int e_height=SupperApplication.getScreenHeight()-y-heightPadding;
                ViewGroup.LayoutParams params=remarkEdit.getLayoutParams();
                // With no params yet, new ones are made with MATCH_PARENT width; otherwise only
                // the height changes.
                if(params==null){
                    params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, e_height);
                }else{
                    params.height=e_height;
                }
                remarkEdit.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v==completeView){
            this.saveNote(v);
        }else if(v==this.backLayout){
            this.finish();
        }
    }

    private void saveNote(View v){
        String mark=this.remarkEdit.getText().toString();
        // When StringUtil reports the remark empty, a toast asks for input and nothing is saved or
        // returned.
        if(StringUtil.isEmpty(mark)){
            ToastUtil.show(this,"请输入备注!");
            return;
        }
        long now= System.currentTimeMillis();
        record.setRemarksText(mark);
        // Every save marks the record with action type 1, whether it is new or already stored.
        record.setActionType(1);
        boolean isExist=recordDao.recordExists(record);
        // A stored record gets op state 1 and keeps its create time; a new one is stamped with
        // now.
        if(isExist){
            record.setOpState(1);
        }else{
            record.setCreateTime(now);
        }
        // Covers a stored record that never had a create time, so every saved record ends with a
        // positive one.
        if(record.getCreateTime()<=0){
            record.setCreateTime(now);
        }
        record.setLastModifyTime(now);
        recordDao.saveRecord(record);
        // The caller receives the updated record under "data" together with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("data", record);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
