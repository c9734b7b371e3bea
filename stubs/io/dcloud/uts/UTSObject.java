// Stand-in for the UTS runtime's base object class.
package io.dcloud.uts;

public class UTSObject {
}
