/*
 * Declares a presenter that loads comments by token from a start position, given a Context, and a
 * view that receives them as a list.
 */
package zsjh.wj.novel.presenter.contract;

import android.content.Context;

import java.util.List;

import zsjh.wj.novel.model.bean.BookCommListBean;
import zsjh.wj.novel.ui.base.BaseContract;

public interface CommentListContract {

    interface View2 extends BaseContract.View{

        void showComments(List<BookCommListBean> commList);
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void loadComments(Context context, String token, int start);
    }
}
