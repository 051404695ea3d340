package zsjh.wj.novel.model.bean;

/**
 * A reward-task event reported by the reader (id names the task).
 */
public class TaskJumpBean {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
