package com.norvadex.idosuser.base.activity;

/**
 * Abstract layer over BaseActivity that adds no members of its own.
 */
public abstract class BaseDataActivity extends BaseActivity {




}
