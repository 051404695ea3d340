/*
 * Declares a view for three sublist groups (male, female, press) and for comments. Its presenter
 * loads sublists by gender and type, and books by gender, type, minor, sort and limit.
 */
package zsjh.wj.novel.presenter.contract;

import java.util.List;

import zsjh.wj.novel.model.bean.BookCommListBean;
import zsjh.wj.novel.model.bean.BookSublistBean;
import zsjh.wj.novel.ui.base.BaseContract;


public interface SublistContract {

    interface View2 extends BaseContract.View{

        void showSublists(List<BookSublistBean> maleSublists,List<BookSublistBean> femaleSublists,List<BookSublistBean> pressSublists);

        void showComments(List<BookCommListBean> commList);
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void loadSublists(String gender, String type);

        void loadBooksBySublist(String gender, String type, String minor, String sort, int limit);
    }
}
