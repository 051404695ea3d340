/*
 * Fills a list with hot-video cards, each showing a cover image and a title. Tapping a card opens
 * VideoDetailsActivity with the item's DuanZiID and a Type of 2. The list stays null until setList
 * is called, and getCount reports 0 until then. Rows are recycled, and their child views are
 * cached in a ViewHolder kept in the row's tag.
 */
package zsjh.wj.novel.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import zsjh.wj.novel.R;
import zsjh.wj.novel.activity.VideoDetailsActivity;
import zsjh.wj.novel.net.bean.HotVideoModule;

/**
 * 热门视频适配器
 */

public class HotVideoAdapter extends BaseAdapter {
    private List<HotVideoModule> list;
    private Context context;
    private int screenWidth;
    /**
     * screenWidth is in pixels and is used only to size each cover image.
     */
    public HotVideoAdapter(Context ctx,int screenWidth){
        context = ctx;
        this.screenWidth = screenWidth;
    }

    public List<HotVideoModule> getList() {
        return list;
    }

    /**
     * Swaps in the new list and tells the attached list view to redraw every row.
     */
    public void setList(List<HotVideoModule> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // A row is inflated only when no recycled view is offered, and its looked-up views are
        // stored in the tag so later binds skip findViewById.
        if(convertView ==null){
            holder = new ViewHolder();
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_hot_video,null);
            holder.hotVideoBtn = (RelativeLayout)convertView.findViewById(R.id.hot_video_rl);
            holder.draweeView = (SimpleDraweeView)convertView.findViewById(R.id.detail_hotvideo_img);
            holder.titel = (TextView)convertView.findViewById(R.id.detail_hotvideo_title);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        final HotVideoModule hotVideoModule = list.get(position);
        // The listener is set again on every bind because a recycled row may now show a different
        // item, and it captures this position's module.
        holder.hotVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID",hotVideoModule.getDuanZiID());
                bundle.putInt("Type",2);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        //调整图片的显示大小
        RelativeLayout.LayoutParams layoutParams  = (RelativeLayout.LayoutParams) holder.draweeView.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Cover height is half the screen width minus 80 pixels; a 1080-pixel-wide screen gives
        // 460.
        layoutParams.height  = (screenWidth /2) - 80;
        holder.draweeView.setLayoutParams(layoutParams);

        //显示图片
        DraweeController avatarController = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(hotVideoModule.getImageURL().trim()))
                .setAutoPlayAnimations(true)
                .build();
        holder.draweeView.setController(avatarController);
        holder.titel.setText(hotVideoModule.getTitle());
        return convertView;
    }

    /**
     * Holds the three views of one row so getView can reach them through the tag.
     */
    private class ViewHolder {
        SimpleDraweeView draweeView;
        TextView titel;
        RelativeLayout hotVideoBtn;
    }
}
