package com.cmcm.onews.model;

public interface ITransformer {
    /**
     * Takes only the response text and returns nothing.
     */
    void transform(String json);
}
