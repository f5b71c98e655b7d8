/*
 * Pairs one validation annotation with the field it sits on and the validator it belongs to, so
 * the order comparator can sort these pairs.
 */
package com.lordetia;

import com.mobsandgeeks.saripaar.Validator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/* package */ final class AnnotatedField {
    /* package */ final Validator validator;
    public Annotation annotation;
    public Field field;

    public AnnotatedField(Validator validator, Annotation annotation, Field field) {
        this.validator = validator;
        this.annotation = annotation;
        this.field = field;
    }
}
