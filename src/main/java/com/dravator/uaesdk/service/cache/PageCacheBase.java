/*
 * Adds no members; it only links PageCache to PageCacheCore in the inheritance chain.
 */
package com.dravator.uaesdk.service.cache;

public class PageCacheBase extends PageCacheCore {

}
