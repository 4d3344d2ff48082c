/*
 * Adds a setter for the inherited page store and UTF-8 byte access to inherited pages;
 * getPageBytes returns null rather than throwing.
 */
package com.dravator.uaesdk.service.cache;

import com.dravator.uaesdk.seed.RandomSeedHolder;

public class PageCache extends PageCacheBase {

    public void setPageStore(RandomSeedHolder pageStore) {
        this.pageStore = pageStore;
    }

    public byte[] getPageBytes(int index) {
        try {
            // A bad index or a null entry throws inside the try, so the caller gets null instead
            // of an exception.
            return pages[index].getBytes("UTF-8");
        } catch (Exception ex) {
            return null;
        }
    }
    
}
