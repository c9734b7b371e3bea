// Stand-in for the lib_screen DLNA casting library (not served by any registry): the EventBus
// event posted when discovery finds a renderer. It carries no device; the list is in DeviceManager.
package com.yanbo.lib_screen.event;

public class DeviceEvent {
}
