/*
 * Callback interface that declares a single no-argument void method, onDestory.
 */
package com.mellario.plugin.api;

public interface IPluginContainerListener {
    public void onDestory();
}
