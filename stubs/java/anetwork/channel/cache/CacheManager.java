// Stand-in for the Alibaba network SDK's cache (not served by any registry here). The app never puts
// anything in that cache, so clearing it, clearAllCache(), has nothing to do.
package anetwork.channel.cache;

public class CacheManager {

    public static void clearAllCache() {
    }
}
