package com.mellario.plugin.api.activity;

/**
 * 竖屏的ShardActivity, 区别在Manifest中声明
 */
public class PortraitActivity extends ShardActivity {
}
