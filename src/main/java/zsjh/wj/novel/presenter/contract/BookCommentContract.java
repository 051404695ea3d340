/*
 * Declares a presenter that loads comments by token and a view that receives them as
 * BookCommListBean items.
 */
package zsjh.wj.novel.presenter.contract;

import java.util.List;

import zsjh.wj.novel.model.bean.BookCommListBean;
import zsjh.wj.novel.ui.base.BaseContract;

public interface BookCommentContract {

    interface View2 extends BaseContract.View{

        void showComments(List<BookCommListBean> comments);
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void loadComments(String token);
    }
}
