/*
 * Declares a presenter that loads sorts and sublists, each delivered to the view as three lists:
 * male, female and press.
 */
package zsjh.wj.novel.presenter.contract;

import java.util.List;

import zsjh.wj.novel.model.bean.BookSortBean;
import zsjh.wj.novel.model.bean.BookSublistBean;
import zsjh.wj.novel.ui.base.BaseContract;

public interface SortContract {

    interface View2 extends BaseContract.View{

        void showSorts(List<BookSortBean> maleSorts,List<BookSortBean> femaleSorts,List<BookSortBean> pressSorts);

        void showSublists(List<BookSublistBean> maleSublists,List<BookSublistBean> femaleSublists,List<BookSublistBean> pressSublists);
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void loadSorts();

        void loadSublists();
    }
}
