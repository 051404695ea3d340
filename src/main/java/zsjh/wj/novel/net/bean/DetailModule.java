package zsjh.wj.novel.net.bean;

/**
 * A post shown on a detail page. Text fields start as "" so a page can read them before the reply arrives.
 */
public class DetailModule extends PostModule {

    public DetailModule() {
        super("");
    }
}
