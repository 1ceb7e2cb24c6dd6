package com.mellario.plugin.api.activity;

/**
 * singleTask的ShardActivity, 区别在Manifest中声明
 */
public class SingleTaskShardActivity extends ShardActivity {
}
