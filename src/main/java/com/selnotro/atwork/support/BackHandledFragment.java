package com.selnotro.atwork.support;

/**
 * A screen that takes the back key itself: onBackPressed answers whether it used the key; when
 * it didn't, the host handles the key as usual.
 */
public abstract class BackHandledFragment extends BaseFragment {
}
