/*
 * BaseRecyclerAdapter subclass for ChangeResourceBean items; every row is built and bound by a new
 * ChangeResourceHolder, whatever its view type.
 */
package app.novel.ui.adapter;

import zsjh.wj.novel.model.bean.ChangeResourceBean;
import app.novel.ui.adapter.holder.ChangeResourceHolder;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;

public class ChangeResourceAdapter extends BaseRecyclerAdapter<ChangeResourceBean>{
    @Override
    protected ItemBinder<ChangeResourceBean> createViewHolder(int viewType) {
        return new ChangeResourceHolder();
    }
}
