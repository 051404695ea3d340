/*
 * Shows one image post. setLayout reads the launch extras and builds the adapters. initView binds
 * the views, hides the content behind a loading panel and requests the post by its DuanZiID, and
 * DataCallback fills in the avatar, text, image, counts, hot videos and comments once a non-null
 * result arrives. Like and dislike votes are kept in the static MyTabPage.ImgPressType map keyed
 * by post id, so a vote recorded there shows again when the post is reopened, while isTouch stops
 * a second vote on this screen. The click listeners all read the detailModule field for image
 * viewing, sharing and reopening this screen.
 */
package zsjh.wj.novel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jpeng.progress.CircleProgress;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.pelverix.net.ServerHost;

import zsjh.wj.novel.R;
import zsjh.wj.novel.adapter.CommentAdapter;
import zsjh.wj.novel.adapter.HotVideoAdapter;
import zsjh.wj.novel.base.BaseActivity;
import zsjh.wj.novel.fragment.MyTabPage;
import zsjh.wj.novel.net.EvaluationRequest;
import zsjh.wj.novel.net.ImageDetailsJson;
import zsjh.wj.novel.net.base.DataCallBack;
import zsjh.wj.novel.net.bean.DetailModule;
import zsjh.wj.novel.util.ShareListener;
import zsjh.wj.novel.widget.CommentListView;
import zsjh.wj.novel.widget.HotVideoGridView;

public class ImageDetailsActivity extends BaseActivity {
	private ImageView backBtn;
	private ImageView shareBtn;
	private ImageView homeBtn;
	private ScrollView commentSV;
	private LinearLayout isLoading;
	private SimpleDraweeView imgeAvatar;
	private TextView userName;
	private TextView sendTime;
	private LinearLayout textArea;
	private TextView textContent;
	private SimpleDraweeView draweeView;
	private ImageView gifFlag;
	private ImageView checkImg;
	private ImageView detailDing;
	private ImageView detailCai;
	private TextView goodCount;
	private TextView badCount;
	private TextView commentCount;
	private TextView shareCount;
	private LinearLayout goodLayout;
	private LinearLayout badLayout;
	private LinearLayout commentLayout;
	private LinearLayout shareLayout;
	private HotVideoGridView hotVideoGridView;
	private HotVideoAdapter hotVideoAdapter;
	private LinearLayout commentArea;
	private CommentAdapter commentAdapter;
	private CommentListView commentListView;
	private LinearLayout noComment;
	/**
	 * Cleared after the first vote, or when the vote map already holds 1 or 2 for this post, so
	 * neither vote button sends another request.
	 */
	private boolean isTouch = true;// 是否可以点击
	/**
	 * Launch extras; initView and the listeners read "Type", "DuanZiID" and "enterType" from it,
	 * and Bundle.getInt yields 0 for a missing key.
	 */
	private Bundle bundle;

	@Override
	public void setLayout() {
		// Must run before initView, which dereferences bundle; the activity has to be started with
		// extras or getInt would hit a null bundle.
		bundle = getIntent().getExtras();
		setContentView(R.layout.activity_image_details);
		// The hot-video adapter gets the screen width to size its grid cells.
		hotVideoAdapter = new HotVideoAdapter(this, getScreenWidth());
		commentAdapter = new CommentAdapter(this);
	}

	@Override
	public void initView() {
		backBtn = (ImageView) findViewById(R.id.nav_back);
		shareBtn = (ImageView) findViewById(R.id.nav_share);
		homeBtn = (ImageView) findViewById(R.id.nav_home);
		homeBtn = (ImageView) findViewById(R.id.nav_home);
		// Type 2 is what the comment button below passes when it reopens this screen, so only
		// those copies show the home button.
		if (bundle.getInt("Type") == 2) {
			homeBtn.setVisibility(View.VISIBLE);
		} else {
			homeBtn.setVisibility(View.GONE);
		}
		commentSV = (ScrollView) findViewById(R.id.comment_sv);
		isLoading = (LinearLayout) findViewById(R.id.img_isLoading);
		imgeAvatar = (SimpleDraweeView) findViewById(R.id.detailImg_avatar);
		userName = (TextView) findViewById(R.id.detailImg_user_name);
		sendTime = (TextView) findViewById(R.id.detailImg_send_time);
		textArea = (LinearLayout) findViewById(R.id.detailImg_text_area);
		textContent = (TextView) findViewById(R.id.detailImg_text_content);
		draweeView = (SimpleDraweeView) findViewById(R.id.detailImg_funnyImg);
		gifFlag = (ImageView) findViewById(R.id.img_gif_flag);
		checkImg = (ImageView) findViewById(R.id.img_check_changtu);
		detailDing = (ImageView) findViewById(R.id.detailImg_ding);
		detailCai = (ImageView) findViewById(R.id.detailImg_cai);
		goodCount = (TextView) findViewById(R.id.detailImg_good_count);
		badCount = (TextView) findViewById(R.id.detailImg_bad_count);
		commentCount = (TextView) findViewById(R.id.detailImg_comment_count);
		shareCount = (TextView) findViewById(R.id.detailImg_share_count);
		goodLayout = (LinearLayout) findViewById(R.id.detailImg_good_ll);
		badLayout = (LinearLayout) findViewById(R.id.detailImg_bad_ll);
		commentLayout = (LinearLayout) findViewById(R.id.detailImg_comment_ll);
		shareLayout = (LinearLayout) findViewById(R.id.detailImg_share_ll);
		hotVideoGridView = (HotVideoGridView) findViewById(R.id.detail_hot_video);
		commentArea = (LinearLayout) findViewById(R.id.top_comment_ll);
		commentListView = (CommentListView) findViewById(R.id.details_comment_list);
		noComment = (LinearLayout) findViewById(R.id.no_comment_ll);
		// 加载完成前隐藏内容，显示加载中
		commentSV.setVisibility(View.GONE);
		isLoading.setVisibility(View.VISIBLE);
		// The visibility swap back to content happens only in DataCallback on a non-null result,
		// so a null result leaves the loading panel showing.
		getData();
	}

	public void getData() {
		// The post id from the extras is spliced between the path and ".html"; e.g. id 42 gives
		// ".../info-21-42.html?...".
		OkHttpUtils
				.get()
				.url(ServerHost.url("/duanzi/info-21-")
						+ bundle.getInt("DuanZiID")
						+ ".html?appid=YOUR_APP_ID&ver=1.0")
				.addParams("", "").build().execute(new DataCallback());
	}

	/**
	 * Fills the whole page from the response and replaces detailModule, which all click listeners
	 * read afterwards.
	 */
	public class DataCallback extends DataCallBack<ImageDetailsJson> {
		@Override
		public void onResponse(ImageDetailsJson result, int i) {
			super.onResponse(result, i);
			if (result != null) {
				isLoading.setVisibility(View.GONE);
				detailModule = result.detailModule;
				commentSV.setVisibility(View.VISIBLE);
				// 头像设为圆角图片
				RoundingParams roundingParams = RoundingParams
						.fromCornersRadius(5f);
				// Round-as-circle draws the avatar as a circle rather than using the corner
				// radius.
				roundingParams.setRoundAsCircle(true);
				DraweeController userAvatar = Fresco.newDraweeControllerBuilder()
						.setUri(Uri.parse(detailModule.getUserAvatar().trim()))
						.setAutoPlayAnimations(true).build();
				GenericDraweeHierarchy hierarchyAvatar = imgeAvatar
						.getHierarchy();
				hierarchyAvatar.setRoundingParams(roundingParams);
				imgeAvatar.setController(userAvatar);

				userName.setText(detailModule.getUserName());
				sendTime.setText(detailModule.getSendTime());
				// getTitle must not be null here or in the share code, since both call equals("")
				// on it.
				if (!detailModule.getTitle().equals("")) {
					textArea.setVisibility(View.VISIBLE);
					textContent.setText(detailModule.getTitle());
				} else {
					textArea.setVisibility(View.GONE);
					textContent.setVisibility(View.GONE);
				}

				// 是否显示GIF标识
				String[] imgName = detailModule.getImgName().split("\\.");
				if (imgName[1].equals("gif")) {
					gifFlag.setVisibility(View.VISIBLE);
				} else {
					gifFlag.setVisibility(View.GONE);
				}

				CircleProgress circleProgress = new CircleProgress.Builder().setTextColor(Color.parseColor("#AAAAAA")).setTextSize(40)
						.setCircleWidth(15).setCircleRadius(80).setProgressColor(Color.parseColor("#CCCCCC")).build();
				// Draws a circular download progress indicator over the image while Fresco loads
				// it.
				circleProgress.injectFresco(draweeView);
				DraweeController mDraweeController = null;
				mDraweeController = Fresco.newDraweeControllerBuilder()
						.setUri(Uri.parse(detailModule.getImgURL().trim()))
						.setAutoPlayAnimations(true).build();
				// 图片高度过大的时候设置高度
				if (!(detailModule.getImgHight() > getScreenHight() * 0.3
						&& detailModule.getImgHight() > getScreenHight() * 0.35)) {
					checkImg.setVisibility(View.GONE);
				} else {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) draweeView
							.getLayoutParams();
					params.width = -1;
					params.height = (int) (getScreenHight() * 0.3);
					draweeView.setLayoutParams(params);
					// 查看原图开关，GIF不显示
					if (imgName[1].equals("gif")) {
						checkImg.setVisibility(View.GONE);
					} else {
						checkImg.setVisibility(View.VISIBLE);
					}
				}
				// SimpleDraweeView 的宽高比等于图片的宽高比
				draweeView.setAspectRatio((float) (detailModule.getImgWidth() * 1.0)
						/ (detailModule.getImgHight()));
				draweeView.setController(mDraweeController);

				// Concatenating with "" passes a String; setText(int) would treat the count as a
				// string resource id.
				goodCount.setText("" + detailModule.getGoodCount());
				badCount.setText("" + detailModule.getBadCount());
				commentCount.setText("" + detailModule.getCommentCount());
				shareCount.setText("" + detailModule.getShareCount());
				hotVideoAdapter.setList(result.hotVideo);
				hotVideoGridView.setAdapter(hotVideoAdapter);
				
				// Message 5 scrolls the page so the comment area's top edge is at the top;
				// commentArea.getTop() is read when the message is handled, not when it is posted.
				final Handler MoveHandler = new Handler() {  
					  @Override
					  public void handleMessage(Message msg) {   
					   switch (msg.what) {   
					   case 5:
					    commentSV.smoothScrollTo(0, commentArea.getTop()); 
					    break;   

					   }   
					  }   

					 };
				if (result.topComment.size() > 0) {
					commentAdapter.setList(result.topComment);
					commentListView.setAdapter(commentAdapter);
					commentSV.smoothScrollTo(0, 0);
					//自动跳到评论区
					if (bundle.getInt("enterType") != 1) {
						Message msg = new Message();
						msg.what = 5;
						MoveHandler.sendMessageDelayed(msg, 800);
					}
					commentListView.requestFocus();
				} else {
					commentListView.setVisibility(View.GONE);
					noComment.setVisibility(View.VISIBLE);
				}

				//点赞内存判断
				if (MyTabPage.ImgPressType.get(detailModule.getDuanZiID()) != null) {
					switch (MyTabPage.ImgPressType.get(detailModule.getDuanZiID())) {
					case 1:
						//内存标记点赞，设置状态
						isTouch = false;
						detailDing.setImageResource(R.drawable.toolbar_ding_true);
						goodCount.setTextColor(Color.parseColor("#FF6F6F"));
						goodCount.setText(""
								+ (detailModule.getGoodCount() + 1));
						detailCai.setImageResource(R.drawable.toolbar_cai_false);
						badCount.setTextColor(Color.parseColor("#666666"));
						break;
					case 2:
						//内存标记踩，设置状态
						isTouch = false;
						detailCai.setImageResource(R.drawable.toolbar_cai_true);
						badCount.setTextColor(Color.parseColor("#FF6F6F"));
						badCount.setText(""
								+ (detailModule.getBadCount() + 1));
						detailDing.setImageResource(R.drawable.toolbar_ding_false);
						goodCount.setTextColor(Color.parseColor("#666666"));
						break;
					default:
						break;
					}
				} else {
					detailDing.setImageResource(R.drawable.toolbar_ding_false);
					goodCount.setTextColor(Color.parseColor("#666666"));
					detailCai.setImageResource(R.drawable.toolbar_cai_false);
					badCount.setTextColor(Color.parseColor("#666666"));
				}
			}
		}
	}

	@Override
	public void setListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageDetailsActivity.this.finish();// 关闭当前Activity
			}
		});
		// Starts the main screen and closes this one; visible only when Type is 2.
		homeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ImageDetailsActivity.this,
						com.pelverix.activity.MainActivity.class));
				ImageDetailsActivity.this.finish();
			}
		});
		draweeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the viewer the post id, URL, original height, width-to-height ratio and a
				// GIF flag derived from the same extension check as above. The local bundle
				// shadows the field.
				Intent intent = new Intent(
						ImageDetailsActivity.this,
						CheckImageActivity.class);
				Bundle bundle = new Bundle();
				String[] imgName = detailModule.getImgName().split("\\.");
				if (imgName[1].equals("gif")) {
					bundle.putBoolean("isGIF", true);
				} else {
					bundle.putBoolean("isGIF", false);
				}
				bundle.putInt("DuanZiID", detailModule.getDuanZiID());
				bundle.putString("ImgURL", detailModule.getImgURL().trim());
				bundle.putInt("Imgheigh", detailModule.getImgHight());
				bundle.putFloat(
						"ImgRatio",
						(float) (detailModule.getImgWidth() * 1.0) / detailModule
								.getImgHight());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareFromUmeng();
			}
		});
		goodLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A vote needs both isTouch and no 1 or 2 already stored for this post id, so a
				// post voted either way elsewhere cannot be liked here.
				if (isTouch) {
					//点赞过踩过的不能再点赞
					if (MyTabPage.ImgPressType.get(detailModule.getDuanZiID()) == null
							|| (MyTabPage.ImgPressType.get(detailModule.getDuanZiID()) != 1 &&
							MyTabPage.ImgPressType.get(detailModule.getDuanZiID()) != 2)) {
						// The map entry, icon, colour and count change before the request is sent,
						// and none of them depend on its response; Evaluation only passes the
						// result to its superclass.
						MyTabPage.ImgPressType.put(detailModule.getDuanZiID(), 1);
						detailDing
								.setImageResource(R.drawable.toolbar_ding_true);
						goodCount.setTextColor(Color.parseColor("#FF6F6F"));
						isTouch = false;
						OkHttpUtils
								.post()
								.url(ServerHost.url("/duanzi/updatedata?type=digg&id=")
										+ detailModule.getDuanZiID())
								.addParams("", "").id(100).build()
								.execute(new Evaluation());
						// Shows the server count plus one instead of re-reading it, matching what
						// the restore code in DataCallback displays for a stored 1.
						goodCount
								.setText(""
										+ (detailModule.getGoodCount() + 1));
					}
				}
			}
		});
		badLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isTouch) {
					// Same rule as the like button; a stored 2 afterwards makes DataCallback show
					// the dislike state on reopen.
					if (MyTabPage.ImgPressType.get(detailModule.getDuanZiID()) == null
							|| (MyTabPage.ImgPressType.get(detailModule.getDuanZiID()) != 1 &&
									MyTabPage.ImgPressType.get(detailModule.getDuanZiID()) != 2)) {
						MyTabPage.ImgPressType.put(detailModule.getDuanZiID(), 2);
						detailCai.setImageResource(R.drawable.toolbar_cai_true);
						badCount.setTextColor(Color.parseColor("#FF6F6F"));
						isTouch = false;
						OkHttpUtils
								.post()
								.url(ServerHost.url("/duanzi/updatedata?type=bury&id=")
										+ detailModule.getDuanZiID())
								.addParams("", "").id(100).build()
								.execute(new Evaluation());
						badCount.setText(""
								+ (detailModule.getBadCount() + 1));
					}
				}
			}
		});
		commentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//进入详情页，滑动到评论区
				Intent intent2 = new Intent(ImageDetailsActivity.this, ImageDetailsActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putInt("DuanZiID", detailModule.getDuanZiID());//ID
				bundle2.putInt("Type", 2);
				intent2.putExtras(bundle2);
				startActivity(intent2);
			}
		});
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareFromUmeng();
			}
		});
	}
	
	/**
	 * Opens the Umeng share board listing QQ and Sina; the board callback builds a web share of
	 * getShareURL() and starts it with ShareListener as the result callback.
	 */
	private void shareFromUmeng() {
		ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
			
			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				// Nothing is shared when no platform is given or the post has an empty image name.
				if (share_media != null && !detailModule.getImgName().equals("")) {
					UMImage message = null;
					String[] imgName = detailModule.getImgName().split("\\.");
					// GIF posts use the bundled app logo as thumbnail; other posts use the post
					// image URL.
					if (imgName[1].equals("gif")) {
						 message = new UMImage(ImageDetailsActivity.this, R.drawable.img_app_logo);
					} else {
						message = new UMImage(ImageDetailsActivity.this, detailModule.getImgURL());
					}
					UMWeb mWeb = new UMWeb(detailModule.getShareURL());
					mWeb.setThumb(message);
					// For WeChat Moments the post title, or the fixed slogan when it is empty,
					// becomes the page title. Other platforms get a fixed title with the post
					// title or slogan as description.
					if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
						if (detailModule.getTitle().equals("")) {
							mWeb.setTitle("好东西绝不私藏，分享给大家，涨姿势增内涵！");
						} else {
							mWeb.setTitle(detailModule.getTitle());
						}
						new ShareAction(ImageDetailsActivity.this).setPlatform(share_media)
								.setCallback(new ShareListener(ImageDetailsActivity.this)).withMedia(mWeb).share();
					} else {
						mWeb.setTitle("辣眼睛");
						if (detailModule.getTitle().equals("")) {
							mWeb.setDescription("好东西绝不私藏，分享给大家，涨姿势增内涵！");
						} else {
							mWeb.setDescription(detailModule.getTitle());
						}
						new ShareAction(ImageDetailsActivity.this).setPlatform(share_media)
								.setCallback(new ShareListener(ImageDetailsActivity.this)).withMedia(mWeb).share();
					}
				}
			}

		};
		new ShareAction(ImageDetailsActivity.this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
				.setShareboardclickCallback(shareBoardlistener)
				.open();  
	}

	/**
	 * Response handler for vote requests; it adds nothing beyond DataCallBack, so the on-screen
	 * vote state never reflects the server reply.
	 */
	public class Evaluation extends DataCallBack<EvaluationRequest> {

		@Override
		public void onResponse(EvaluationRequest result, int id) {
			super.onResponse(result, id);
		}
	}

	/**
	 * Starts as an empty module so listeners always have an object to read; DataCallback replaces
	 * it with the loaded post.
	 */
	private DetailModule detailModule = new DetailModule();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes results from platform client activities back to the share SDK so the share flow
		// can complete and report through ShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
