package com.mellario.plugin.api.activity;

/**
 * singleTop的ShardActivity, 区别在Manifest中声明
 */
public class SingleTopShardActivity extends ShardActivity {
}
