/*
 * A Filter whose test accepts every object, including null.
 */
package com.pelveto.android.controller;

final class AcceptAllFilter implements Filter {
    @Override
    public final boolean test(Object object) {
        return true;
    }
}
