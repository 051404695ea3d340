/*
 * Lets the user pick one of three looks for a home-screen widget while previewing it over the
 * device wallpaper, and reports the choice back to the widget host. onCreate reads the widget id
 * the host passed in, draws the wallpaper behind the preview and builds the row of theme items.
 * Tapping an item stores its index in themeIndex and restyles the preview through applyTheme. The
 * OK button then refreshes the widget, returns the id as the result, broadcasts the index and
 * saves it, while the cancel button returns a cancelled result.
 */
package com.pelverix.activity;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.util.UserUtil;
import com.pelverix.util.AnalyticsUtil;

/**
 * 小部件主题设置界面
 */

public class MyAppWidgetSettingActivity extends SupperActivity implements View.OnClickListener{

    ImageView bgImageView;

    /**
     * Id of the widget being configured. It keeps its default of zero, which equals
     * AppWidgetManager.INVALID_APPWIDGET_ID, when the launching intent carries no extras.
     */
    private int appWidgetId;

    LinearLayout themeLayout;

    LinearLayout topLayout;

    LinearLayout bottomLayout;

    ImageView topIconView;

    LinearLayout readLayout;

    LinearLayout sortLayout;

    LinearLayout signLayout;

    TextView withoutDataTv;

    TextView bookDividerView;

    Button escButton;

    Button okButton;

    ImageView topRefreshView;

    /**
     * 选中的主题
     */
    private int themeIndex=0;


    @Override
    protected void initView() {
        super.initView();
        // Binds the preview's parts. applyTheme recolours these views, so each id must exist in
        // act_app_widget_set.
        bgImageView=findViewById(R.id.act_app_widget_set_bg_iv);
        themeLayout=findViewById(R.id.act_app_widget_set_theme_layout);
        topLayout=findViewById(R.id.act_app_widget_set_top_layout);
        bottomLayout=findViewById(R.id.act_app_widget_set_bottom_layout);
        topIconView=findViewById(R.id.act_app_widget_set_top_tv_view);
        readLayout=findViewById(R.id.act_app_widget_read_layout);
        sortLayout=findViewById(R.id.act_app_widget_sort_layout);
        signLayout=findViewById(R.id.act_app_widget_sign_layout);
        withoutDataTv=findViewById(R.id.act_app_widget_without_data_tv);
        bookDividerView=findViewById(R.id.act_app_widget_set_book_divider);
        escButton=findViewById(R.id.act_app_widget_set_btn_esc);
        okButton=findViewById(R.id.act_app_widget_set_btn_ok);
        topRefreshView=findViewById(R.id.act_app_widget_set_top_refresh_view);
    }

    @Override
    protected int getContentView() {
        return R.layout.act_app_widget_set;
    }

    @Override
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            appWidgetId=bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a valid id there is no widget to configure, so the screen closes.
        if(appWidgetId== AppWidgetManager.INVALID_APPWIDGET_ID) finish();
        if(AnalyticsUtil.supportsStatusBarColor()){
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        }
        // The wallpaper sits behind the preview so the translucent themes are seen against the
        // user's real background.
        bgImageView.setImageBitmap(getWallpaperBitmap());
        addThemeItems();
        okButton.setOnClickListener(this);
        escButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // setResult carrying the widget id runs before finish() so the host that started this
        // screen receives it. The widget itself is updated with a fresh RemoteViews of
        // app_widget_display_layout that sets nothing else here.
        if(v==okButton){
            AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(this);
            RemoteViews remoteViews=new RemoteViews(getPackageName(),R.layout.app_widget_display_layout);
            appWidgetManager.updateAppWidget(appWidgetId,remoteViews);
            Intent resultValue=new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,appWidgetId);
            setResult(RESULT_OK, resultValue);

            // Receivers of this action get the chosen index under choiceIndex, and UserUtil keeps
            // the same index for later reads.
            Intent intent=new Intent();
            intent.setAction("com.pelverix.WIDGET_THEME_CHANGE");
            intent.putExtra("choiceIndex",themeIndex);
            sendBroadcast(intent);

            UserUtil.saveWidgetThemeIndex(themeIndex);
            finish();
        }else if(v==escButton){
            // Cancel reports RESULT_CANCELED and sends no broadcast, so the saved theme index
            // stays unchanged.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void addThemeItems() {
        String[] themeTitleArray={"书香蓝色","黑色透明","白色透明"};
        int[] themeIconArray={R.drawable.icon_widget_set_sx,R.drawable.icon_widget_set_b,R.drawable.icon_widget_set_w};
        // Holds each item's selection marker so that a click on any item can hide all the others.
        // It is final because the click listeners capture it.
        final View[] themeChoiceViews=new View[themeTitleArray.length];
        for(int i=0;i<themeTitleArray.length;i++){
            // Inflated without a parent, so the weighted LinearLayout params passed to addView
            // below are the ones that apply.
            final View view=LayoutInflater.from(this).inflate(R.layout.act_app_widget_set_theme_item,null);
            ImageView themeIconView= view.findViewById(R.id.act_app_widget_set_theme_iv);
            TextView themeDescView=view.findViewById(R.id.act_app_widget_set_theme_desc);
            ImageView themeChoiceView=view.findViewById(R.id.act_app_widget_set_theme_choice);
            themeChoiceViews[i]=themeChoiceView;
            if(i==0){//默认第一个主题选中
                themeChoiceView.setVisibility(View.VISIBLE);
            }else{
                themeChoiceView.setVisibility(View.GONE);
            }
            themeDescView.setText(themeTitleArray[i]);
            themeIconView.setImageResource(themeIconArray[i]);
            // The tag stores the loop index, which maps a click back to the same position in the
            // title and icon arrays and in themeChoiceViews. For example, tapping the third item
            // gives 2.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int choiceIndex=(Integer) v.getTag();
                    themeIndex=choiceIndex;
                    applyTheme(themeChoiceViews,choiceIndex);
                }
            });
            // Width 0 with weight 1 splits the row evenly, one third each for the three items.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
            themeLayout.addView(view,params);
        }
    }

    private void applyTheme(View[] views, int choiceIndex) {
        for(int i=0;i<views.length;i++){//隐藏所有选中的view
            View v=views[i];
            v.setVisibility(View.GONE);
        }
        View choiceView=views[choiceIndex];
        choiceView.setVisibility(View.VISIBLE);
        // Defaults set before the switch. The dark divider colour stays for themes 0 and 2, and
        // topIconRes stays -1 only for an index outside 0 to 2, which the three items never
        // produce.
        int titleColor=Color.parseColor("#111111");
        int dividerColor=Color.parseColor("#26000000");
        int topColor=Color.WHITE;
        int bottomColor=Color.WHITE;
        int topIconRes=-1;
        int topRefreshColor=Color.WHITE;
        switch (choiceIndex){
            case 0://书香蓝色
                topColor=getResources().getColor(R.color.col_529bff);
                bottomColor=Color.WHITE;
                titleColor=Color.parseColor("#111111");
                topIconRes=R.drawable.icon_widget_top_tv_b;
                topRefreshColor=Color.WHITE;
                break;
            // Dark translucent theme: white labels on black backgrounds, so the divider switches
            // to a translucent white.
            case 1:
                topColor=getResources().getColor(R.color.trans_black_70);
                bottomColor=getResources().getColor(R.color.trans_black_50);
                titleColor=Color.WHITE;
                topIconRes=R.drawable.icon_widget_top_tv_b;
                dividerColor=Color.parseColor("#26ffffff");
                topRefreshColor=Color.WHITE;
                break;
            case 2://白色透明
                topColor=Color.parseColor("#B4ffffff");
                bottomColor=Color.parseColor("#80ffffff");
                titleColor=Color.parseColor("#111111");
                topIconRes=R.drawable.icon_widget_top_tv_w;
                // On this light theme the refresh icon is tinted with col_529bff instead of white.
                topRefreshColor=getResources().getColor(R.color.col_529bff);
                break;
        }
        withoutDataTv.setTextColor(titleColor);
        topRefreshView.setColorFilter(topRefreshColor);
        topIconView.setImageResource(topIconRes);
        bookDividerView.setBackgroundColor(dividerColor);
        topLayout.setBackgroundDrawable(createTopBackground(topColor));
        bottomLayout.setBackgroundDrawable(createBottomBackground(bottomColor));

        // Takes the second child of each entry row as its label, so those rows must keep a
        // TextView at index 1 or the cast fails.
        TextView textView=  (TextView) readLayout.getChildAt(1);
        textView.setTextColor(titleColor);
        textView=(TextView) sortLayout.getChildAt(1);
        textView.setTextColor(titleColor);
        textView=(TextView) signLayout.getChildAt(1);
        textView.setTextColor(titleColor);
    }

    /**
     * 创建顶部背景色
     */
    protected Drawable createTopBackground(int color) {
        // The cast requires sh_act_widget_set_top_bg to be a shape drawable. Only its fill colour
        // is replaced, and the rest of the shape comes from the resource.
        GradientDrawable gradientDrawable=(GradientDrawable)getResources().getDrawable(R.drawable.sh_act_widget_set_top_bg);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    /**
     * 创建底部背景色
     */
    protected Drawable createBottomBackground(int color) {
        // Same as the top background, but recolours the bottom shape resource.
        GradientDrawable gradientDrawable=(GradientDrawable)getResources().getDrawable(R.drawable.sh_act_widget_set_bottom_bg);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }


    private Bitmap getWallpaperBitmap(){
        WallpaperManager wm = WallpaperManager.getInstance(this);
        // Reads the current wallpaper drawable and returns its underlying bitmap for the preview
        // background.
        Drawable image= (BitmapDrawable) wm.getDrawable();
        Bitmap bitmap=((BitmapDrawable)image).getBitmap();
        return bitmap;
    }
}
