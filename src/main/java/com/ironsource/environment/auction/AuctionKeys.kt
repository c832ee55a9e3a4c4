package com.ironsource.environment.auction

class AuctionKeys {

    /**
     * Keys read by AuctionData, which copies this list; "md" is the metadata it rewrites.
     */
    internal val keys = mutableListOf<String?>(
        "md"
    )

}
