/*
 * Concrete activity with all of CommonActivity's behaviour; its onCreate_impl hook does nothing.
 */
package com.gardevex.commons;

public class MainActivity extends CommonActivity {

    @Override
    protected void onCreate_impl() {
    }
}
