package com.drarivik.browser.home.data;

import java.io.Serializable;
import java.util.List;

/** The suggestions for one query; the title is the query. */
public class HotWordList implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private List<String> words;

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getWords() {
        return words;
    }

    public void setWords(List<String> words) {
        this.words = words;
    }
}
