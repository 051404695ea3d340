/*
 * Declares a presenter that loads data from a URL and a view told only to show its content.
 */
package zsjh.wj.novel.presenter.contract;

import zsjh.wj.novel.ui.base.BaseContract;

public interface LoadingContract {

    interface View2 extends BaseContract.View{

        void showContent();
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void loadData(String url);
    }


}
