/*
 * Second onboarding screen, where the user picks up to five reading-interest tags from three fixed
 * grids of six. initData builds one GuideTagBean list per group, giving each bean a type string
 * and a tag id of 0, 1 or 2. It also reads the sex chosen on the first screen to pick an analytics
 * prefix, and setupAdapters then shows each list in a three-column grid. The three item click
 * handlers share selectedTags, so the five-tag cap counts picks across all grids together. The
 * next button passes the selected tag names to GuideActivity3.
 */
package zsjh.wj.novel.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.pelverix.base.SupperApplication;
import zsjh.wj.novel.R;
import zsjh.wj.novel.model.bean.GuideTagBean;
import app.novel.ui.adapter.GuideTagAdapter;
import zsjh.wj.novel.ui.base.BaseActivity;
import zsjh.wj.novel.ui.base.adapter.BaseRecyclerAdapter;
import zsjh.wj.novel.utils.ToastUtils;
import zsjh.wj.novel.utils.SpUtils;

public class GuideActivity2 extends BaseActivity {
    @BindView(R.id.guide2_man)
    RecyclerView manLikes;
    @BindView(R.id.guide2_woman)
    RecyclerView womanLikes;
    @BindView(R.id.guide2_publish)
    RecyclerView publishTags;
    @BindView(R.id.guide2_tonext)
    TextView toNext;

    private GuideTagAdapter manAdapter;
    private GuideTagAdapter womanAdapter;
    private GuideTagAdapter publishAdapter;

    private List<GuideTagBean> manTagBeans;
    private List<GuideTagBean> womanTagBeans;
    private List<GuideTagBean> publishTagBeans;
    /**
     * Holds tag names in selection order. Removal is by name, which works because no name appears
     * in two groups.
     */
    private ArrayList<String> selectedTags; //GuideActivity3推荐书籍需要的标签参数

    /**
     * Prepended to each tag name in the Guide_page_2 analytics events.
     */
    private String sexPrefix;

    /**
     * Six names per group fill exactly two rows of a three-column grid.
     */
    private String[] maleTags = new String[]{"玄幻", "都市", "仙侠", "历史", "游戏", "灵异"};
    private String[] femaleTags = new String[]{"耽美百合", "幻想言情", "古代言情", "现代言情", "科幻空间", "青春校园"};
    private String[] publishTagNames = new String[]{"生活时尚", "人文社科", "文学艺术", "商业与经济", "管理与励志", "出版小说"};

    private SpUtils sp;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_2;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        sp = SpUtils.getInstance();
        selectedTags = new ArrayList<>();
        manTagBeans = new ArrayList<>();
        womanTagBeans = new ArrayList<>();
        publishTagBeans = new ArrayList<>();

        for (int i = 0; i < maleTags.length; i++) {
            GuideTagBean bean = new GuideTagBean();
            bean.setType("male");
            // The tag id marks the group (0 male, 1 female, 2 publish) and is the same for every
            // tag in that group.
            bean.setTagId(0);
            bean.setTag(maleTags[i]);
            manTagBeans.add(bean);
        }

        for (int i = 0; i < femaleTags.length; i++) {
            GuideTagBean bean = new GuideTagBean();
            bean.setType("female");
            bean.setTagId(1);
            bean.setTag(femaleTags[i]);
            womanTagBeans.add(bean);
        }

        for (int i = 0; i < publishTagNames.length; i++) {
            GuideTagBean bean = new GuideTagBean();
            bean.setType("publish");
            bean.setTagId(2);
            bean.setTag(publishTagNames[i]);
            publishTagBeans.add(bean);
        }
        // Only the exact value female selects the female prefix; any other stored value falls to
        // the else branch.
        if (sp.getString("is_store_enter_sex").equals("female")) {
            sexPrefix = "女";
        } else {
            sexPrefix = "男";
        }
        // The adapters are created here, so bindEvent, which registers listeners on them, must run
        // after initData.
        setupAdapters();
    }

    private void setupAdapters() {
        // Each grid gets its own GuideTagAdapter over its matching list, and the click handlers
        // toggle the checked flag on that adapter's items.
        GridLayoutManager manManager = new GridLayoutManager(this, 3);
        manLikes.setLayoutManager(manManager);
        manAdapter = new GuideTagAdapter();
        manAdapter.refreshItems(manTagBeans);
        manLikes.setAdapter(manAdapter);

        womanLikes.setLayoutManager(new GridLayoutManager(this, 3));
        womanAdapter = new GuideTagAdapter();
        womanAdapter.refreshItems(womanTagBeans);
        womanLikes.setAdapter(womanAdapter);

        publishTags.setLayoutManager(new GridLayoutManager(this, 3));
        publishAdapter = new GuideTagAdapter();
        publishAdapter.refreshItems(publishTagBeans);
        publishTags.setAdapter(publishAdapter);
    }

    @Override
    protected void bindEvent() {
        super.bindEvent();
        manAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap is rejected only when five tags are already chosen and this one is
                // unchecked; unchecking is always allowed. Example: with five selected, tapping an
                // unchecked sixth tag shows the limit toast and changes nothing, while tapping a
                // checked one drops the count to four.
                if (selectedTags.size() >= 5 && !manAdapter.getItems().get(position).isChecked()) {
                    ToastUtils.show("最多只能选5项");
                } else {
                    if (manAdapter.getItems().get(position).isChecked()) {
                        manAdapter.getItems().get(position).setChecked(false);
                        // Removes the first list entry equal to this tag name.
                        selectedTags.remove(manAdapter.getItems().get(position).getTag());
                    } else {
                        // The analytics event fires only on checking, not on unchecking. Its type
                        // value is the prefix joined to the tag, for example 男 followed by 玄幻.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", sexPrefix + manAdapter.getItems().get(position).getTag());
                        MobclickAgent.onEvent(SupperApplication.getContext(), "Guide_page_2", map);

                        manAdapter.getItems().get(position).setChecked(true);
                        selectedTags.add(manAdapter.getItems().get(position).getTag());
                    }
                    // Refreshes the whole grid so the toggled item redraws with its new state.
                    manAdapter.notifyDataSetChanged();
                }
            }
        });

        womanAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Same rule as the male grid. Because selectedTags is shared, three male picks and
                // two female picks block any further pick in any grid.
                if (selectedTags.size() >= 5 && !womanAdapter.getItems().get(position).isChecked()) {
                    ToastUtils.show("最多只能选5项");
                } else {
                    if (womanAdapter.getItems().get(position).isChecked()) {
                        womanAdapter.getItems().get(position).setChecked(false);
                        selectedTags.remove(womanAdapter.getItems().get(position).getTag());
                    } else {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", sexPrefix + womanAdapter.getItems().get(position).getTag());
                        MobclickAgent.onEvent(SupperApplication.getContext(), "Guide_page_2", map);

                        womanAdapter.getItems().get(position).setChecked(true);
                        selectedTags.add(womanAdapter.getItems().get(position).getTag());
                    }
                    womanAdapter.notifyDataSetChanged();
                }
            }
        });

        publishAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The publish grid follows the same toggle-and-cap logic.
                if (selectedTags.size() >= 5 && !publishAdapter.getItems().get(position).isChecked()) {
                    ToastUtils.show("最多只能选5项");
                } else {
                    if (publishAdapter.getItems().get(position).isChecked()) {
                        publishAdapter.getItems().get(position).setChecked(false);
                        selectedTags.remove(publishAdapter.getItems().get(position).getTag());
                    } else {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", sexPrefix + publishAdapter.getItems().get(position).getTag());
                        MobclickAgent.onEvent(SupperApplication.getContext(), "Guide_page_2", map);

                        publishAdapter.getItems().get(position).setChecked(true);
                        selectedTags.add(publishAdapter.getItems().get(position).getTag());
                    }
                    publishAdapter.notifyDataSetChanged();
                }
            }
        });

        toNext.setOnClickListener(view -> {
            // Nothing proceeds with zero tags; with one to five, the list goes to GuideActivity3.
            if (selectedTags.size() == 0) {
                ToastUtils.show("不能为空！");
            } else if (selectedTags.size() > 5) {
                ToastUtils.show("最多只能选择5个标签！");
            } else {
                // This activity is not finished, so going back from GuideActivity3 returns here
                // with the current selections.
                GuideActivity3.start(GuideActivity2.this, selectedTags);
            }
        });
    }
}
