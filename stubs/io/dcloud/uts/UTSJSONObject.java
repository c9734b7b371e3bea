// Stand-in for the UTS runtime's JSON object class, the base of typed options from the page.
package io.dcloud.uts;

public class UTSJSONObject {
}
