/*
 * Holds one view, the rule to check against it and the owning validator, kept together as a single
 * unit.
 */
package com.lordetia;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;

import android.view.View;

/* package */ final class ViewEntry {
    /* package */ final Validator validator;
    public View view;
    public Rule rule;

    public ViewEntry(Validator validator, View view, Rule rule) {
        this.validator = validator;
        this.view = view;
        this.rule = rule;
    }
}
