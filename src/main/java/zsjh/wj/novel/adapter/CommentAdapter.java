/*
 * Binds a list of CommentModule rows to list item views. setList swaps in the backing list and
 * asks the view to redraw. getView inflates item_zsjh_comment only when no recycled row is
 * available, caches its four child views in a ViewHolder stored as the view's tag, and then fills
 * them from the row at the given position. Until setList is called, the adapter reports zero rows.
 */
package zsjh.wj.novel.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import zsjh.wj.novel.R;
import zsjh.wj.novel.net.bean.CommentModule;

/**
 * The top comments of a post: avatar, name, text and up-votes.
 */
public class CommentAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Null until setList is called. The list is held by reference, so later edits to it show only
     * after notifyDataSetChanged runs.
     */
    private List<CommentModule> list;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<CommentModule> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a comment across setList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row exists, so the layout is inflated and its
        // children are looked up once. A recycled row reuses the holder kept in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zsjh_comment, parent, false);
            holder = new ViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.zsjh_comment_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.zsjh_comment_name);
            holder.content = (TextView) convertView.findViewById(R.id.zsjh_comment_content);
            holder.good = (TextView) convertView.findViewById(R.id.zsjh_comment_good);
            // Circle rounding is applied once at inflate time and stays on the view through
            // recycling.
            holder.avatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentModule comment = list.get(position);
        // A null or empty avatar string clears the image, so a recycled row does not keep the
        // picture of the comment that last used it.
        if (comment.getUserAvatar() != null && comment.getUserAvatar().length() > 0) {
            holder.avatar.setImageURI(Uri.parse(comment.getUserAvatar()));
        } else {
            holder.avatar.setImageURI((Uri) null);
        }
        holder.name.setText(comment.getUserName());
        holder.content.setText(comment.getContent());
        // Converted to a String; if the count is an int, passing it straight to setText would make
        // setText look it up as a resource id instead of showing the number.
        holder.good.setText(String.valueOf(comment.getCommentCount()));
        return convertView;
    }

    private static class ViewHolder {
        SimpleDraweeView avatar;
        TextView name;
        TextView content;
        TextView good;
    }
}
