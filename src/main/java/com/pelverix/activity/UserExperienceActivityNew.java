/*
 * Shows a user's reading record: books read, reading time, a rank percentage, days accompanied,
 * top three categories and a reading-time chart by time of day. onCreate picks either the
 * logged-in user or the user passed in the intent extras by createIntentWithUser. It starts
 * loadUserInfo, which runs UserExperienceTask and an optional ImageLoadTask, then sets the chart
 * defaults through showEmptyChart. The task's showExperience fills the text views, highlights the
 * day count, fills the category slots and replaces the chart points. A separate share path runs
 * QrCodeTask, whose onFinally calls captureShareImage; that snapshots five section views and
 * stacks them into headerBitmap, which onDestroy recycles. A scroll listener fades the title bar
 * in and switches the back and title tint through applyThemeColor.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.ExperienceCategoryInfo;
import com.pelverix.model.ExperienceInfo;
import com.pelverix.model.ExperienceReadTimeInfo;
import com.pelverix.model.User;
import com.pelverix.task.QrCodeTask;
import com.pelverix.task.UserExperienceTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.util.ThemeUtil;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.widget.GraphView;

import java.util.ArrayList;
import java.util.List;

import com.pelverix.util.UrlUtil;

public class UserExperienceActivityNew extends SupperActivity implements View.OnClickListener {
    NestedScrollView scrollView;

    RelativeLayout barLayout;

    GraphView graphView;

    ImageView backView;

    TextView titleView;

    TextView haveReadNumView;

    TextView readTimeNumView;

    CircleImageView userIconView;

    TextView nickNameView;

    TextView exceedView;

    TextView readTimeDescView;

    TextView readTypeTitleView;

    TextView likeType1View;

    TextView likeType2View;

    TextView likeType3View;

    RelativeLayout readTypeParentLayout;

    TextView readTypeEmptyView;

    LinearLayout readTypeListLayout;

    TextView accompanyDescView;

    LinearLayout topLayout;

    LinearLayout readTimeLayout;

    LinearLayout readTypeContainer;


    View statusBarView;

    /**
     * True while showing the logged-in user's own record; onCreate clears it when a userID extra
     * is present, and showExperience uses it to choose between the "Ta" and "您" wording of the
     * accompany sentence.
     */
    private boolean ownProfile=true;

    /**
     * Holds the last merged share image; captureShareImage recycles the previous one before
     * replacing it, and onDestroy recycles whatever is left.
     */
    private Bitmap headerBitmap=null;


    @Override
    protected void initView() {
        super.initView();
        scrollView=findViewById(R.id.act_exp_new_nested_scroll_view);
        barLayout=findViewById(R.id.act_experience_new_bar_layout);
        graphView=findViewById(R.id.act_experience_gra);

        backView=findViewById(R.id.act_experience_new_back_layout);
        titleView=findViewById(R.id.act_exp_new_title);
        haveReadNumView=findViewById(R.id.act_exp_new_have_read_num);
        readTimeNumView=findViewById(R.id.act_exp_new_read_time_num);
        userIconView=findViewById(R.id.act_exp_new_user_icon);
        nickNameView=findViewById(R.id.act_exp_new_user_nick_name);
        exceedView=findViewById(R.id.act_exp_new_exceed);
        readTimeDescView=findViewById(R.id.act_exp_new_read_time_desc);
        readTypeTitleView=findViewById(R.id.act_exp_new_read_type_title);
        likeType1View=findViewById(R.id.act_exp_new_like_book_type1);
        likeType2View=findViewById(R.id.act_exp_new_like_book_type2);
        likeType3View=findViewById(R.id.act_exp_new_like_book_type3);
        readTypeParentLayout=findViewById(R.id.act_exp_read_type_parent_layout);
        readTypeEmptyView=findViewById(R.id.act_exp_read_type_without_data);
        readTypeListLayout=findViewById(R.id.act_exp_read_type_layout);
        accompanyDescView=findViewById(R.id.act_exp_new_accompany_desc);
        topLayout=findViewById(R.id.act_exp_new_top_layout);
        readTimeLayout=findViewById(R.id.act_exp_new_read_time_layout);
        readTypeContainer=findViewById(R.id.act_exp_new_read_type_layout);
        statusBarView=findViewById(R.id.act_exp_new_status_view);

    }

    /**
     * No extras are set, so onCreate finds no userID and opens the logged-in user's own record.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, UserExperienceActivityNew.class);
    }

    /**
     * The extra keys must match the ones onCreate reads; a non-empty userID switches to other-user
     * mode, and the icon URL and nickname are shown as given instead of being fetched.
     */
    public static Intent createIntentWithUser(Context context,String userID,String userIconUrl,String userNickName){
        Intent intent=new Intent(context,UserExperienceActivityNew.class);
        intent.putExtra("userID",userID);
        intent.putExtra("userIconUrl",userIconUrl);
        intent.putExtra("userNickName",userNickName);
        return intent;
    }


    @Override
    protected boolean isTranslucentStatusBar() {
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_experience_layout_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The placeholder statusBarView grows by the status bar height and barLayout gets the same
        // top padding, so content starts below the transparent status bar while the bar colour
        // shows behind it; a 24px status bar turns a 0px placeholder into 24px.
        if(AnalyticsUtil.supportsTranslucentStatusBar()){
            int statusHeight=getStatusBarHeight();
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            params.height += statusHeight;
            statusBarView.setLayoutParams(params);
            barLayout.setPadding(0,statusHeight,0,0);
            barLayout.setBackgroundColor(getResources().getColor(R.color.col_529bff));
        }

        backView.setOnClickListener(this);

        String userId=getIntent().getStringExtra("userID");

        // A missing or empty userID means the logged-in user's own profile; the nickname and icon
        // URL then come from the stored login user rather than the extras.
        if(StringUtil.isEmpty(userId)){
            titleView.setText("我的阅历");
            User user= UserUtil.getLoginUser();

            // Without a logged-in user this returns before showEmptyChart, so the chart never
            // gets its default axis and points.
            if(user==null){
                return;
            }

            nickNameView.setText(user.getNickName());

            loadUserInfo(user.getUserID(), user.getUserIconURL());
        }else {
            this.ownProfile=false;

            titleView.setText("Ta的阅历");
            readTypeTitleView.setText("Ta的阅读类型");
            String nickName=getIntent().getStringExtra("userNickName");
            nickNameView.setText(nickName);
            loadUserInfo(userId, getIntent().getStringExtra("userIconUrl"));
        }

        // Called after loadUserInfo has started the task; when the result arrives,
        // updateReadTimeChart replaces only the points and keeps these axis labels.
        showEmptyChart();
    }

    @Override
    public void onClick(View v) {
        if(v==backView){
            finish();
        }
    }
    /**
     * The QR side is one third of the display width, so a 1080px-wide screen gives a 360px square.
     * captureShareImage runs from onFinally, so it runs whether the QR task succeeds or fails;
     * isSuccess decides whether the QR image is added.
     */
    private void createQrCodeShareImage() {
        int QRCODE_SIZE=ScreenUtil.getDisplay(this).getWidth()/3;
        Bitmap sampleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_shuxiang);
        QrCodeTask qrCodeTask=new QrCodeTask(this,"http://a.app.qq.com/o/simple.jsp?pkgname=com.pelverix",QRCODE_SIZE,QRCODE_SIZE,sampleBitmap,0xff6f9bde,0xffffffff) {
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                UserExperienceActivityNew.this.captureShareImage(isSuccess(),getQrCodePath());
            }
        };
        qrCodeTask.execute();
    }

    private void captureShareImage(boolean hasLicense,String licensePath){
        // Each section's old cache is destroyed before it is rebuilt, so the snapshot shows
        // current content rather than a stale image. mergeShareBitmaps stacks the snapshots in
        // this order: top, read time, type title, type list, description.
        topLayout.destroyDrawingCache();
        topLayout.setDrawingCacheEnabled(true);
        topLayout.buildDrawingCache();
        Bitmap topBitmap = topLayout.getDrawingCache();

        readTimeLayout.destroyDrawingCache();
        readTimeLayout.setDrawingCacheEnabled(true);
        readTimeLayout.buildDrawingCache();
        Bitmap timeBitmap = readTimeLayout.getDrawingCache();

        readTypeTitleView.destroyDrawingCache();
        readTypeTitleView.setDrawingCacheEnabled(true);
        readTypeTitleView.buildDrawingCache();
        Bitmap typeTitleBitmap= readTypeTitleView.getDrawingCache();

        readTypeParentLayout.destroyDrawingCache();
        readTypeParentLayout.setDrawingCacheEnabled(true);
        readTypeParentLayout.buildDrawingCache();
        Bitmap typeBitmap = readTypeParentLayout.getDrawingCache();

        accompanyDescView.destroyDrawingCache();
        accompanyDescView.setDrawingCacheEnabled(true);
        accompanyDescView.buildDrawingCache();
        Bitmap descBitmap = accompanyDescView.getDrawingCache();

        Bitmap licenseBitmap=null;
        // The QR file is decoded only when the task reported success and gave a path; otherwise
        // licenseBitmap stays null and the merge leaves out both the QR code and the slogan.
        if(hasLicense&&StringUtil.isNotEmpty(licensePath)){
            licenseBitmap= BitmapFactory.decodeFile(licensePath);
        }

        // The previous share image is recycled before the new merge, so only one merged bitmap is
        // kept at a time.
        if(headerBitmap!=null&&!headerBitmap.isRecycled()){
            headerBitmap.recycle();
        }
        headerBitmap=mergeShareBitmaps(topBitmap,timeBitmap,typeTitleBitmap,typeBitmap,descBitmap,licenseBitmap);
        // A null result means one of the required snapshots was missing, and the user gets a retry
        // toast instead of an image.
        if (headerBitmap == null) {
            ToastUtil.show(this,"未知错误,请稍候再试!");
        } else {
            readTypeTitleView.setDrawingCacheEnabled(false);
            accompanyDescView.setDrawingCacheEnabled(false);
            topLayout.setDrawingCacheEnabled(false);
            readTimeLayout.setDrawingCacheEnabled(false);
            readTypeParentLayout.setDrawingCacheEnabled(false);
        }
    }

    /**
     * The canvas height is the sum of the five section heights plus one padding. The QR height and
     * a second padding are added when a QR image is present. With padding 75px, sections of
     * 600+400+50+300+80 and a 360px QR, the height is 1430+360+75+75 = 1940.
     */
    private Bitmap mergeShareBitmaps(Bitmap topBitmap,Bitmap readTimeBitmap,Bitmap readTypeTitleBitmap,Bitmap readTypeBitmap,Bitmap descBitmap,Bitmap licenseBitmap) {

        if(topBitmap==null||readTypeBitmap==null||readTimeBitmap==null||descBitmap==null){
            return null;
        }

        Bitmap bitmap;
        int padding = ScreenUtil.dip2px(this, 25);
        int v1 = padding;
        int newY =topBitmap.getHeight()+readTypeTitleBitmap.getHeight()+readTimeBitmap.getHeight()+readTypeBitmap.getHeight()+descBitmap.getHeight();
        if(licenseBitmap!=null){
            newY+=(licenseBitmap.getHeight()+v1);
        }

        newY+=v1;

        // Width and pixel config come from the top snapshot; every section is drawn at x=0 on a
        // white background.
        bitmap = Bitmap.createBitmap(topBitmap.getWidth(), newY, topBitmap.getConfig());
        Canvas c = new Canvas(bitmap);
        c.drawColor(getResources().getColor(R.color.white));
        c.drawBitmap(topBitmap, new Matrix(), null);
        float curH = topBitmap.getHeight();
        // Each source bitmap is recycled as soon as it is drawn, so the merged bitmap is the only
        // copy kept in memory.
        if(!topBitmap.isRecycled()) {
            topBitmap.recycle();
        }

        c.drawBitmap(readTimeBitmap, 0, curH, null);
        // The read-time section is the only one followed by a padding gap; the other sections are
        // drawn edge to edge.
        curH += (readTimeBitmap.getHeight()+v1);
        if(!readTimeBitmap.isRecycled()){
            readTimeBitmap.recycle();
        }

        c.drawBitmap(readTypeTitleBitmap, 0, curH, null);
        curH += readTypeTitleBitmap.getHeight();
        if(!readTypeTitleBitmap.isRecycled()){
            readTypeTitleBitmap.recycle();
        }


        c.drawBitmap(readTypeBitmap, 0, curH, null);
        curH += readTypeBitmap.getHeight();
        if(!readTypeBitmap.isRecycled()){
            readTypeBitmap.recycle();
        }

        c.drawBitmap(descBitmap, 0, curH, null);
        curH += descBitmap.getHeight();
        if(!descBitmap.isRecycled()){
            descBitmap.recycle();
        }

        if(licenseBitmap!=null){
            // Centres the QR horizontally: for a 1080px canvas and a 360px QR, x = 540-180 = 360.
            float licenseX=topBitmap.getWidth()/2-licenseBitmap.getWidth()/2;
            c.drawBitmap(licenseBitmap, licenseX, curH, null);
            curH+=licenseBitmap.getHeight();

            Paint p2=new Paint();
            p2.setAntiAlias(true);
            // Same color as the QR foreground passed in createQrCodeShareImage.
            p2.setColor(0xff6f9bde);
            p2.setTextSize(ScreenUtil.dip2px(this,12));
            p2.setStyle(Paint.Style.FILL);

            String slogan=getResources().getString(R.string.app_slogan);
            float sloganWidth=p2.measureText(slogan,0,slogan.length());
            float licenseWidth=licenseBitmap.getWidth();
            // Moves the slogan's x so the slogan is centred on the same axis as the QR. A
            // 400px-wide slogan under a 360px QR at x=360 starts at 340, which is (1080-400)/2.
            if(sloganWidth>licenseWidth){
                licenseX-=((sloganWidth-licenseWidth)/2);
            }else if(sloganWidth<licenseWidth){
                licenseX+=((licenseWidth-sloganWidth)/2);
            }
            // Canvas.drawText treats y as the text baseline, so the slogan's baseline sits on the
            // QR image's bottom edge.
            c.drawText(slogan,licenseX,curH,p2);
            if(!licenseBitmap.isRecycled()){
                licenseBitmap.recycle();
            }
        }
        return bitmap;
    }

    private void loadUserInfo(final String userID, String userIconURL) {
          // The experience request starts first; the icon download is skipped for an empty URL,
          // and the nickname has already been set by the caller.
          loadExperience(userID);
        if(!StringUtil.isEmpty(userIconURL)){
            loadUserIcon(userIconURL);
        }
    }

    private void loadUserIcon(String userIcon) {

        // Relative icon paths become full URLs before hashing. The cache file name is the MD5 of
        // the full URL with a "user_" prefix, so the same icon URL always maps to the same cache
        // file.
        if(userIcon!=null&&userIcon.trim().length()>0){
            userIcon= UrlUtil.getFullUrl(userIcon);
        }

        String fileName= MD5Util.toMd5(userIcon);
        final String filePath= PathUtil.IMAGE_CACHE_DIR+"user_"+fileName+".jpgx";
        ImageLoadTask imageLoadTask=new ImageLoadTask(this,userIcon,filePath){

            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {
                super.onSuccess(bitmap);
                if(bitmap!=null){
                    userIconView.setImageBitmap(bitmap);
                }
            }
        };

        imageLoadTask.execute();
    }

    private void loadExperience(String userID){
        // An empty userID only shows a toast; no request is made, and the views keep their layout
        // defaults.
        if(StringUtil.isEmpty(userID)){
            ToastUtil.show(this,"userID error !");
            return;
        }

        UserExperienceTask userExperienceTask=new UserExperienceTask(this,userID) {
            @Override
            protected void onSuccess(ExperienceInfo experienceInfo) throws Exception {
                // Delegates to showExperience, which calls super.onSuccess itself before updating
                // the views.
                showExperience(experienceInfo);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                // The dialog opened here is closed in onFinally, so it is dismissed on both
                // success and failure.
                showProgressDialog("正在加载用户阅历...");
            }

            protected void showExperience(ExperienceInfo experienceInfo) throws Exception {
                super.onSuccess(experienceInfo);
                if(experienceInfo!=null){
                    haveReadNumView.setText(String.format("%d",experienceInfo.getReadedBookCount()));
                    readTimeNumView.setText(String.format("%d",experienceInfo.getReadTimes()));
                    // "%%" produces a literal percent sign, so a rank ratio of 85 reads
                    // "超过了85%读书的人".
                    exceedView.setText(String.format("超过了%d%%读书的人",experienceInfo.getRankRatio()));

                    if(!ownProfile) {
                        accompanyDescView.setText(String.format("已陪伴Ta度过%d个日夜", experienceInfo.getDays()));
                    }else {
                        accompanyDescView.setText(String.format("已陪伴您度过%d个日夜", experienceInfo.getDays()));
                    }
                    // Must run after setText, because highlightAccompanyDays reads the view's
                    // current text to locate the number.
                    highlightAccompanyDays();

                    List<ExperienceCategoryInfo> experienceCategoryInfos=getCategoryList();
                    updateCategoryViews(experienceCategoryInfos);

                    List<ExperienceReadTimeInfo> experienceReadTimeInfos=getReadTimeList();
                    updateReadTimeChart(experienceReadTimeInfos);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                closeProgressDialog();
            }
        };
        userExperienceTask.execute();
    }

    /**
     * 初始化图表的横轴标题与默认点
     */
    void showEmptyChart(){
        // Nine axis labels three hours apart from 00:00 to 24:00, seven empty content strings, and
        // eight zero-height points at x = 2, 4, … 16 in "x,y" string form.
        List<String> title=new ArrayList<>();
        title.add("00:00");
        title.add("03:00");
        title.add("06:00");
        title.add("09:00");
        title.add("12:00");
        title.add("15:00");
        title.add("18:00");
        title.add("21:00");
        title.add("24:00");


        List<String> content=new ArrayList<>();
        for(int i=0;i<7;i++){
            content.add("");
        }

        List<String> pointList=new ArrayList<>();
        pointList.add("2,0");
        pointList.add("4,0");
        pointList.add("6,0");
        pointList.add("8,0");
        pointList.add("10,0");
        pointList.add("12,0");
        pointList.add("14,0");
        pointList.add("16,0");


        graphView.setData(title,content,pointList);

    }

    /**
     * Styles the text between the character after "过" and the first "个", which is the day count.
     * In "已陪伴您度过12个日夜", "过" is at index 5, so the span runs from 6 to 8 and covers "12". The span
     * sets 16dip text (the true flag means dip) and the accent colour. If either marker is
     * missing, setSpan throws, the exception is printed, and the text stays plain.
     */
    private void highlightAccompanyDays(){
        try{
            String descStr=accompanyDescView.getText().toString();
            SpannableString ss=new SpannableString(accompanyDescView.getText());
            int startIndex=descStr.indexOf("过")+1;
            int endIndex=descStr.indexOf("个");
            AbsoluteSizeSpan oldSpan=new AbsoluteSizeSpan(16,true);
            ForegroundColorSpan colorSpan=new ForegroundColorSpan(Color.parseColor("#529bff"));
            ss.setSpan(oldSpan,startIndex,endIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(colorSpan,startIndex,endIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            accompanyDescView.setText(ss);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void updateReadTimeChart(List<ExperienceReadTimeInfo> experienceReadTimeInfos){
        // A null or empty list leaves the zero points set by showEmptyChart in place.
        if(experienceReadTimeInfos==null||experienceReadTimeInfos.size()==0){
            return;
        }

        int scale=1;
        List<String> pointList=new ArrayList<>();
        for (ExperienceReadTimeInfo experienceReadTimeInfo:experienceReadTimeInfos) {
            float readTime =experienceReadTimeInfo.getReadTime();

                // Divides by 3600, turning seconds into hours, so 5400 becomes 1.5.
                readTime = readTime / 3600;


            // Values are clamped to the range 0 to 3, so 14400 seconds (4 hours) plots as 3. Float
            // concatenation then writes it as "3.0".
            if(readTime>3){//超过3个小时 ,图表上默认3个小时
                readTime=3;
            }else if(readTime<0){
                readTime=0;
            }


            // Entry n (counting from 1) is plotted at x=2n, matching the default x positions 2..16
            // set in showEmptyChart. A first entry of 1.5 hours becomes "2,1.5".
            pointList.add((2*scale)+","+readTime);
            // The list length isn't capped, so a ninth entry would be plotted at x=18, past the
            // last default position.
            scale++;
        }
        graphView.setPoint(pointList);
    }

    /**
     * Shows the empty-state view for a null or empty list. Otherwise it fills the three slots by
     * list index: a null entry is skipped and its slot keeps its previous text, and the loop stops
     * once index 2 is filled.
     */
    private void updateCategoryViews(List<ExperienceCategoryInfo> categoryInfos){

        if(categoryInfos==null||categoryInfos.size()==0){
            readTypeEmptyView.setVisibility(View.VISIBLE);
            readTypeListLayout.setVisibility(View.GONE);
            return;
        }

        readTypeEmptyView.setVisibility(View.GONE);
        readTypeListLayout.setVisibility(View.VISIBLE);

        for (int i=0;i<categoryInfos.size();i++){
            ExperienceCategoryInfo categoryInfo=categoryInfos.get(i);
            if(categoryInfo==null){
                continue;
            }
            String categoryName=categoryInfo.getNewCategoryName();
            if(i==0){
                likeType1View.setText(categoryName);
            }
            else if(i==1){
                likeType2View.setText(categoryName);
            }
            else if(i==2){
                likeType3View.setText(categoryName);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share image when the activity is destroyed; nulling the field keeps a later
        // check from touching the recycled bitmap.
        if(headerBitmap!=null&&!headerBitmap.isRecycled()){
            headerBitmap.recycle();
            headerBitmap=null;
        }
    }

    /**
     * The RGB channels of the theme bar colour, captured once by setupBarFadeOnScroll so each
     * scroll event only needs to compute alpha.
     */
    private int greenValue;
    private int blueValue;
    private int redValue;
    /**
     * Zero means not yet measured; the first scroll event computes it from the laid-out heights.
     */
    private int fadeDistance=0;

    /**
     * Captures the bar and title colours once, then on each scroll sets the bar alpha to scrollY
     * divided by the combined height of the bar and top section. With a fade distance of 800,
     * scrollY 400 gives alpha 127 and a white tint. Past 800 the bar is opaque and the tint
     * switches to the theme title colour.
     */
    private void setupBarFadeOnScroll(){
        int color= ThemeUtil.getBarColor();
        themeColor= ThemeUtil.getTitleColor();
        whiteColor=Color.parseColor("#FFFFFF");
        redValue=Color.red(color);
        blueValue=Color.blue(color);
        greenValue=Color.green(color);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if(fadeDistance==0){
                    // Measured here rather than during setup because view heights are only known
                    // after layout. The result is cached, so later size changes aren't picked up.
                    fadeDistance=barLayout.getHeight()+topLayout.getHeight();
                }
                float r=scrollY/(fadeDistance*1.0f);

                int alpha=0;
                if(r>1.0f){
                    alpha=255;
                    applyThemeColor(themeColor);

                }else{
                    alpha=(int)(r*255);
                    applyThemeColor(whiteColor);

                }

                int contentUserColor=Color.argb(alpha,redValue,greenValue,blueValue);

                barLayout.setBackgroundColor(contentUserColor);
            }
        });
    }

    private int themeColor;
    private int whiteColor;
    private int currentColor;
    /**
     * Returns early when the colour is unchanged, so repeated scroll events don't re-apply the
     * same filter and text colour; currentColor starts at 0.
     */
    private void applyThemeColor(int color){
        if(color==currentColor){
            return;
        }
        backView.setColorFilter(color);
        titleView.setTextColor(color);
        currentColor=color;
    }


    /**
     * Scales the app icon to exactly the requested size with independent x and y factors, so the
     * aspect ratio can change. A 192×192 icon scaled to 96×48 uses factors 0.5 and 0.25.
     */
    private Bitmap createScaledBitmap(int targetWidth, int targetHeight) {
        Bitmap b = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_icon_shuxiang);
        int width = b.getWidth();
        int height = b.getHeight();

        Matrix matrix = new Matrix();
        float scaleWidth = ((float) targetWidth) / width;
        float scaleHeight = ((float) targetHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap newbm = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
        return newbm;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
