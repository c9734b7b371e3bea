// Stand-in for the host's Weex page component.
package com.taobao.weex.ui.component;

public class WXComponent {
}
