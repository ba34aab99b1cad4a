/*
 * Holds an extended status: an XStatusCode picture code plus free text, which default to None and
 * "". The constructor and accessors are protected, so they can be reached only from classes in the
 * same package or from subclasses. Status creates and edits one lazily through these accessors.
 * Each XStatusCode constant carries the drawable id of its picture, read back through getDrawable.
 * The two setters return this, so calls can be chained.
 */
package ru.ralnerel.reborn.data;

import ru.ralnerel.mobile.R;

public class XStatus {

    public static final String COLUMN_XSTATUS = "xstatus";

    public static final String COLUMN_XSTATUS_TEXT = "xstatus_text";

    /**
     * Each constant stores its drawable id in its constructor. None is also the value that
     * Status.hasXStatus treats as having no extended status.
     */
    public enum XStatusCode {
        None(R.drawable.xstatus_none),
        Angry(R.drawable.xstatus_angry),
        Duck(R.drawable.xstatus_duck),
        Tired(R.drawable.xstatus_tired),
        Party(R.drawable.xstatus_party),
        Beer(R.drawable.xstatus_beer),
        Thinking(R.drawable.xstatus_thinking),
        Eating(R.drawable.xstatus_eating),
        TV(R.drawable.xstatus_tv),
        Friends(R.drawable.xstatus_friends),
        Coffee(R.drawable.xstatus_coffee),
        Music(R.drawable.xstatus_music),
        Business(R.drawable.xstatus_business),
        Camera(R.drawable.xstatus_camera),
        Funny(R.drawable.xstatus_funny),
        Phone(R.drawable.xstatus_phone),
        Games(R.drawable.xstatus_games),
        College(R.drawable.xstatus_college),
        Shopping(R.drawable.xstatus_shopping),
        Sick(R.drawable.xstatus_sick),
        Sleeping(R.drawable.xstatus_sleeping),
        Surfing(R.drawable.xstatus_surfing),
        At(R.drawable.xstatus_at),
        Engineering(R.drawable.xstatus_engineering),
        Typing(R.drawable.xstatus_typing),
        China1(R.drawable.xstatus_china1),
        China2(R.drawable.xstatus_china2),
        China3(R.drawable.xstatus_china3),
        China4(R.drawable.xstatus_china4),
        China5(R.drawable.xstatus_china5),
        De1(R.drawable.xstatus_de1),
        De2(R.drawable.xstatus_de2),
        De3(R.drawable.xstatus_de3),
        RuSearch(R.drawable.xstatus_ru_search),
        RuLove(R.drawable.xstatus_ru_love),
        RuJournal(R.drawable.xstatus_ru_journal);

        /**
         * Every constant passes an id to the constructor, so the initial 0 is always overwritten.
         */
        private int imageCode = 0;

        XStatusCode(int image) {
            this.imageCode = image;
        }

        /**
         * Returns the stored drawable id for this code.
         */
        public int getDrawable() {
            return imageCode;
        }
    }

    private String xstatusText = "";

    private XStatusCode xstatusCode = XStatusCode.None;

    /**
     * The constructor is protected, so new instances come from this package or from subclasses, as
     * in Status.ensureXStatus.
     */
    protected XStatus() {
        xstatusText = "";
    }

    protected XStatus setXStatusCode(XStatusCode type) {
        // Stores the code as given and performs no check for null.
        this.xstatusCode = type;
        return this;
    }

    protected XStatusCode getXStatusCode() {
        return xstatusCode;
    }

    protected String getXstatusText() {
        return xstatusText;
    }

    protected XStatus setXstatusText(String xstatusText) {
        // Stores the text as given and performs no check for null. After a null is stored, reads
        // return null instead of "".
        this.xstatusText = xstatusText;
        return this;
    }

}
