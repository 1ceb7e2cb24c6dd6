package com.mellario.plugin.api.activity;

/**
 * singleInstance的ShardActivity, 由ActivityAssignerImpl按序号分配
 */
public class SingleInstanceActivity6 extends ShardActivity {
}
