/*
 * Event payload that carries one string in a public, mutable text field.
 */
package zsjh.wj.novel.event;

public class TagEvent {

    public String text;

    public TagEvent(String text) {
        this.text = text;
    }
}
