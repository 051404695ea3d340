/*
 * Describes one selectable tag with its type, numeric id, text and whether the user has ticked it.
 */
package zsjh.wj.novel.model.bean;

/**
 * An interest tag on the guide screen.
 */
public class GuideTagBean {
    private String type;
    private int tagId;
    private String tag;
    /**
     * False by default, so a new tag starts unticked; only setChecked changes it.
     */
    private boolean checked;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
