package com.lansano.wuxi;

/**
 * The personal centre.
 */
public class MyselfActivity extends BaseActivity {
}
