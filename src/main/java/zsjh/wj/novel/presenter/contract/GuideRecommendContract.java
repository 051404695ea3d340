/*
 * Declares a view that shows guide recommendations and a presenter that submits the chosen
 * preferences as an ArrayList of strings.
 */
package zsjh.wj.novel.presenter.contract;

import java.util.ArrayList;
import java.util.List;

import zsjh.wj.novel.model.bean.packages.GuideRecomBean;
import zsjh.wj.novel.ui.base.BaseContract;

public interface GuideRecommendContract {

    interface View2 extends BaseContract.View{

        void showRecommendations(List<GuideRecomBean> recommendations);
    }

    interface Presenter extends BaseContract.Presenter<View2>{

        void submitPreferences(ArrayList<String> recoms);
    }

}
