// Stand-in for the cling UPnP library's DIDL media item (not served by any registry). Only what
// the lib_screen stand-in needs: the address of the media that a renderer is asked to play.
package org.fourthline.cling.support.model.item;

public class Item {
    private final String url;

    public Item(String url) {
        this.url = url;
    }

    /**
     * cling's Item has no getUrl; it keeps the address in its resources.
     */
    public String getUrl() {
        return url;
    }
}
