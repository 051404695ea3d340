/*
 * Declares a presenter that loads the available resources for a book id and a view that shows them
 * as ChangeResourceBean items.
 */
package zsjh.wj.novel.presenter.contract;

import java.util.List;

import zsjh.wj.novel.model.bean.ChangeResourceBean;
import zsjh.wj.novel.ui.base.BaseContract;

public interface ChangeResourceContract {

    interface View2 extends BaseContract.View {

        void showResources(List<ChangeResourceBean> changeResourceBeen);
    }

    interface Presenter extends BaseContract.Presenter<View2> {

        void loadResources(String bookId);
    }
}
