/*
 * First onboarding screen, where the user either skips or picks a gender. Each of the three tap
 * handlers ends the first-launch flow by writing isLaunchFrist false and stores guide1_gender (0
 * for skip, 1 for male, 2 for female). It then starts the next activity and finishes itself, so
 * back does not return here. A gender pick also logs a Guide_page analytics event and writes
 * is_store_enter_sex, which GuideActivity2 reads to choose its analytics prefix.
 */
package zsjh.wj.novel.ui.activity;

import com.pelverix.activity.MainActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import com.pelverix.base.SupperApplication;
import zsjh.wj.novel.R;
import zsjh.wj.novel.ui.base.BaseActivity;
import zsjh.wj.novel.utils.SpUtils;

/**
 * First guide screen. Skipping ends the first-launch flow and opens HomeActivity; picking a
 * gender goes on to the tags (GuideActivity2).
 */
public class GuideActivity1 extends BaseActivity {
    @BindView(R.id.guide1_skip)
    TextView mSkipTv;
    @BindView(R.id.guide1_male)
    RelativeLayout maleRl;
    @BindView(R.id.guide1_female)
    RelativeLayout frmaleRl;
    @BindView(R.id.guide1_female_ischeck)
    ImageView mFemaleCheck;
    @BindView(R.id.guide1_male_ischeck)
    ImageView mMaleCheck;

    /**
     * Set in initData and used by every click handler in bindEvent.
     */
    private SpUtils sp;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_1;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        sp = SpUtils.getInstance();
    }

    @Override
    protected void bindEvent() {
        super.bindEvent();
        mSkipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip stores gender 0 and goes straight to MainActivity, bypassing the tag and
                // recommendation screens.
                sp.putBoolean("isLaunchFrist",false);
                sp.putInt("guide1_gender",0);
                startActivity(new Intent(GuideActivity1.this, MainActivity.class));
                finish();
            }
        });
        maleRl.setOnClickListener(view -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", "男");
            // The event map carries the chosen gender under the key type, with one event per tap.
            MobclickAgent.onEvent(SupperApplication.getContext(), "Guide_page", map);
            mMaleCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_guide_checked));
            mFemaleCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_guide_unchecked));
            sp.putBoolean("isLaunchFrist",false);
            sp.putInt("guide1_gender",1);
            // GuideActivity2 compares this value with female; any other value, including male,
            // gives the male prefix.
            sp.putString("is_store_enter_sex","male");
            startActivity(new Intent(GuideActivity1.this, GuideActivity2.class));
            finish();
        });
        frmaleRl.setOnClickListener(view -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", "女");
            MobclickAgent.onEvent(SupperApplication.getContext(), "Guide_page", map);
            mFemaleCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_guide_checked));
            mMaleCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_guide_unchecked));
            sp.putBoolean("isLaunchFrist",false);
            // The female choice mirrors the male branch, with gender 2 and sex value female.
            sp.putInt("guide1_gender",2);
            sp.putString("is_store_enter_sex","female");
            startActivity(new Intent(GuideActivity1.this, GuideActivity2.class));
            finish();
        });
    }
}
