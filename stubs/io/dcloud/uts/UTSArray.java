// Stand-in for the UTS runtime's array type.
package io.dcloud.uts;

import java.util.ArrayList;

public class UTSArray<T> extends ArrayList<T> {
}
