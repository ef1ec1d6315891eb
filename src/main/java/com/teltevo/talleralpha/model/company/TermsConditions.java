/*
 * A single terms-and-conditions entry: a title and its description.
 */
package com.teltevo.talleralpha.model.company;

public class TermsConditions {
    private String terms_title;
    private String description;

    public String getTerms_title() {
        return terms_title;
    }

    public String getDescription() {
        return description;
    }
}
