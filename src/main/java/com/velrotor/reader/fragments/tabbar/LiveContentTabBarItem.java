/*
 * Adds nothing to VelrotorTabBarItem, so it behaves exactly like its base class.
 */
package com.velrotor.reader.fragments.tabbar;

public class LiveContentTabBarItem extends VelrotorTabBarItem {

}
