package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.service.SettingService;

public class AboutActivity extends SupperActivity implements View.OnLongClickListener{

    TextView versionText;

    ImageView iconView;

    TextView machineIdText;
    Button haoPingButton;
    
    @Override
    protected void initView() {
    	super.initView();
    	this.versionText = (TextView) findViewById(R.id.act_about_app_version_name_and_code);
    	this.iconView = (ImageView) findViewById(R.id.act_about_icon_iv);
    	this.machineIdText = (TextView) findViewById(R.id.act_about_local_machine_id);
    	this.haoPingButton=(Button)findViewById(R.id.act_about_hao_ping);
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_about;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("关于");
    }

    /**
     * Each setup step is wrapped in its own try, so a failure in one (for example the device ID)
     * still leaves the others shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String t = SettingService.getAppName(this) + "\n阅见好书，心有余香\n v " + SettingService.getAppVersionName();
            this.versionText.setText(t);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int iconId = SettingService.getAppIcon(this);
            // 0 means there is no icon resource, so the layout's default image is kept.
            if (iconId != 0) {
                this.iconView.setImageResource(iconId);
            }
            this.iconView.setOnLongClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try{
            this.machineIdText.setText("本机ID:" + SettingService.getDevId());
        }catch (Exception e){
            e.printStackTrace();
        }
        
		this.haoPingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMarketRating();
			}
		});

    }

    @Override
    public boolean onLongClick(View v) {
        if(v==this.iconView){

        }
        return true;
    }
    
    // opens this app's page in an app market so the user can rate it
    private void openMarketRating(){
		 try {
			// If no app can handle the market URI, startActivity throws. The catch turns that into
			// the "no market available" toast.
			Uri uri = Uri.parse("market://details?id="+this.getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			ToastUtil.show(this, "暂无可评分的应用市场");
		}
    }
}
