/*
 * Sorts AnnotatedField pairs by the order value read from each pair's annotation, so fields can be
 * handled in their declared order. compare casts both arguments to AnnotatedField and asks
 * getOrder for each annotation's order. The held validator is never read by the comparison.
 */
package com.lordetia;

import com.mobsandgeeks.saripaar.annotation.Checked;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.IpAddress;
import com.mobsandgeeks.saripaar.annotation.NumberRule;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Regex;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mobsandgeeks.saripaar.annotation.Select;
import com.mobsandgeeks.saripaar.annotation.TextRule;

import com.mobsandgeeks.saripaar.Validator;

import java.lang.annotation.Annotation;
import java.util.Comparator;

/* package */ final class AnnotationOrderComparator implements Comparator {
    /* package */ final Validator validator;

    private AnnotationOrderComparator(Validator validator) {
        this.validator = validator;
    }

    /**
     * The byte argument is ignored. This constructor only forwards to the private one, which lets
     * other code in the package create instances.
     */
    AnnotationOrderComparator(Validator validator, byte accessTag) {
        this(validator);
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // The casts are unchecked, so passing any object other than an AnnotatedField makes
        // compare throw ClassCastException.
        AnnotatedField a1 = (AnnotatedField) o1;
        AnnotatedField a2 = (AnnotatedField) o2;

        int order1 = getOrder(a1.annotation);
        int order2 = getOrder(a2.annotation);

        // Comparing explicitly instead of subtracting avoids int overflow: for orders
        // Integer.MIN_VALUE and 1, subtraction would wrap to a positive value and reverse them,
        // while this returns -1. Equal orders return 0, so a stable sort keeps those fields in
        // their input order.
        if (order1 < order2) {
            return -1;
        } else if (order1 == order2) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Each recognised annotation type supplies its order through order(). Any other type throws
     * IllegalArgumentException, so sorting fails on a field with an unexpected annotation.
     */
    private static int getOrder(Annotation annotation) {
        Class<? extends Annotation> clazz = annotation.annotationType();

        if (clazz.equals(Checked.class)) {
            return ((Checked) annotation).order();
        } else if (clazz.equals(ConfirmPassword.class)) {
            return ((ConfirmPassword) annotation).order();
        } else if (clazz.equals(Email.class)) {
            return ((Email) annotation).order();
        } else if (clazz.equals(IpAddress.class)) {
            return ((IpAddress) annotation).order();
        } else if (clazz.equals(NumberRule.class)) {
            return ((NumberRule) annotation).order();
        } else if (clazz.equals(Password.class)) {
            return ((Password) annotation).order();
        } else if (clazz.equals(Regex.class)) {
            return ((Regex) annotation).order();
        } else if (clazz.equals(Required.class)) {
            return ((Required) annotation).order();
        } else if (clazz.equals(Select.class)) {
            return ((Select) annotation).order();
        } else if (clazz.equals(TextRule.class)) {
            return ((TextRule) annotation).order();
        }

        throw new IllegalArgumentException(String.format("%s is not a Saripaar annotation", clazz.getName()));
    }

}
