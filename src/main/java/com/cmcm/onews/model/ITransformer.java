package com.cmcm.onews.model;

public interface ITransformer {
    /**
     * Takes only a scenario name and returns nothing.
     */
    void transform(String json);
}
