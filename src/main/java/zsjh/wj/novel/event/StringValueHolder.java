/*
 * Wraps a single string in a public mutable field set by the constructor.
 */
package zsjh.wj.novel.event;

public class StringValueHolder {

    public String value;

    public StringValueHolder(String value) {
        this.value = value;
    }
}
