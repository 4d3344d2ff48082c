package com.dravator.uaesdk.service.cache;

import com.dravator.uaesdk.seed.RandomSeedHolder;

/**
 * The page store and the pages that PageCache reads.
 */
public class PageCacheCore {
    protected RandomSeedHolder pageStore;
    protected String[] pages;
}
