package com.lordetia;

import com.b.a.a.a;
import com.b.a.a.b;
import com.b.a.a.c;
import com.b.a.a.d;
import com.b.a.a.e;
import com.b.a.a.g;
import com.b.a.a.h;
import com.b.a.a.i;
import com.b.a.a.j;
import com.b.a.a.k;

import java.lang.annotation.Annotation;
import java.util.Comparator;

/* package */ final class AnnotationOrderComparator implements Comparator {
    /* package */ final Validator validator;

    private AnnotationOrderComparator(Validator validator) {
        this.validator = validator;
    }

    /**
     * The tag is ignored. This constructor only gives package code a signature that differs from
     * the private one.
     */
    AnnotationOrderComparator(Validator validator, byte accessTag) {
        this(validator);
    }

    /**
     * Orders entries by their annotation's order value. Equal values return 0, so a stable sort
     * keeps tied entries in their original order. Arguments that are not AnnotatedField throw
     * ClassCastException.
     */
    @Override
    public final int compare(Object o1, Object o2) {
        AnnotatedField a1 = (AnnotatedField) o1;
        AnnotatedField a2 = (AnnotatedField) o2;

        int order1 = getOrder(a1.annotation);
        int order2 = getOrder(a2.annotation);

        if (order1 < order2) {
            return -1;
        } else if (order1 == order2) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Each recognised annotation type supplies its order through a(). Any other type throws
     * IllegalArgumentException, so sorting fails on a field with an unexpected annotation.
     */
    private static int getOrder(Annotation annotation) {
        Class<? extends Annotation> clazz = annotation.annotationType();

        if (clazz.equals(a.class)) {
            return ((a) annotation).a();
        } else if (clazz.equals(b.class)) {
            return ((b) annotation).a();
        } else if (clazz.equals(c.class)) {
            return ((c) annotation).a();
        } else if (clazz.equals(d.class)) {
            return ((d) annotation).a();
        } else if (clazz.equals(e.class)) {
            return ((e) annotation).a();
        } else if (clazz.equals(g.class)) {
            return ((g) annotation).a();
        } else if (clazz.equals(h.class)) {
            return ((h) annotation).a();
        } else if (clazz.equals(i.class)) {
            return ((i) annotation).a();
        } else if (clazz.equals(j.class)) {
            return ((j) annotation).a();
        } else if (clazz.equals(k.class)) {
            return ((k) annotation).a();
        }

        throw new IllegalArgumentException(String.format("%s is not a Saripaar annotation", clazz.getName()));
    }

}
