// Stand-in for the lib_screen DLNA casting library (not served by any registry): a media item
// given by its network address. The renderer needs only the URL, so the description fields
// (title, id, creator, size, duration, resolution) are not kept.
package com.yanbo.lib_screen.entity;

import org.fourthline.cling.support.model.item.Item;

public class RemoteItem extends Item {
    public RemoteItem(String title, String id, String creator, long size, String duration,
                      String resolution, String url) {
        super(url);
    }
}
