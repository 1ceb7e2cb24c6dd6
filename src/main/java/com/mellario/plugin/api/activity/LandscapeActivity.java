package com.mellario.plugin.api.activity;

/**
 * 横屏的ShardActivity, 区别在Manifest中声明
 */
public class LandscapeActivity extends ShardActivity {
}
