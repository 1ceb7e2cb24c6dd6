package com.mellario.plugin.api.activity;

/**
 * 方向不限的ShardActivity, 区别在Manifest中声明
 */
public class OrientationUndefinedActivity extends ShardActivity {
}
