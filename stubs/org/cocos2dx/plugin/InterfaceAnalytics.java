// Stand-in for the Cocos2d-x plugin framework's type of an analytics plugin. The engine calls the
// plugin's methods by name, so the stand-in declares none.
package org.cocos2dx.plugin;

public interface InterfaceAnalytics {
}
