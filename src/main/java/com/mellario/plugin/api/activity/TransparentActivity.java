package com.mellario.plugin.api.activity;

/**
 * 透明主题的ShardActivity, 区别在Manifest中声明
 */
public class TransparentActivity extends ShardActivity {
}
