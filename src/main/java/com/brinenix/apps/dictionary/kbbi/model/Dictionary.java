/*
 * Holds one dictionary entry: its id, headword, meaning text and a new flag. Each setter returns
 * this, so MasterDB builds an entry in one chained expression.
 */
package com.brinenix.apps.dictionary.kbbi.model;

public class Dictionary {

    private int id;
    private String word;
    private String meaning;
    /**
     * Set from the integer new column, where any nonzero value counts as true.
     */
    private boolean mNew;

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public String getMeaning() {
        return meaning;
    }

    public boolean isNew() {
        return mNew;
    }

    public Dictionary setId(int id) {
        this.id = id;
        return this;
    }

    public Dictionary setWord(String word) {
        this.word = word;
        return this;
    }

    public Dictionary setMeaning(String meaning) {
        this.meaning = meaning;
        return this;
    }

    public Dictionary setNew(boolean mNew) {
        this.mNew = mNew;
        return this;
    }

}
