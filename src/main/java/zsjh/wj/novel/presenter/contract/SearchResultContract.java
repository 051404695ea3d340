/*
 * Declares a presenter that searches by query and a view that shows a loading state and the
 * resulting SearchBookBean list.
 */
package zsjh.wj.novel.presenter.contract;

import java.util.List;

import zsjh.wj.novel.model.bean.SearchBookBean;
import zsjh.wj.novel.ui.base.BaseContract;

public interface SearchResultContract {

    interface View2 extends BaseContract.View{

        void showLoading();

        void showSearchResults(List<SearchBookBean> searchBooks);
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void search(String query);
    }
}
