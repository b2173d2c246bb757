package com.selletra.jksx.activity;

/**
 * The sign-in and suggestion pages: the same titled web page as WebActivity, with the same start form.
 * WebActivity1.start(...) is WebActivity.start(...), so both names open the one screen.
 */
public class WebActivity1 extends WebActivity {
}
