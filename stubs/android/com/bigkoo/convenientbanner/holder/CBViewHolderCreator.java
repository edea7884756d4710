// Stand-in for Android-ConvenientBanner (com.bigkoo), which no registry serves: only the members the app calls.
package com.bigkoo.convenientbanner.holder;

/**
 * Makes a new Holder for each banner page.
 */
public interface CBViewHolderCreator<H> {
    H createHolder();
}
