/*
 * Mutable holder for four independent strings, each with a plain getter and setter. All four start
 * null until set, and nothing links or validates them, so callers decide what each slot means and
 * in which order to fill them.
 */
package zsjh.wj.novel.event;

public class StringFieldsHolder {

    private String firstText;
    private String secondText;
    private String thirdText;
    private String fourthText;

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public String getThirdText() {
        return thirdText;
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
    }

    public String getFourthText() {
        return fourthText;
    }

    public void setFourthText(String fourthText) {
        this.fourthText = fourthText;
    }
}
