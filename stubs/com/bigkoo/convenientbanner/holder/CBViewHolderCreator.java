/*
 * Stand-in for the ConvenientBanner library's com.bigkoo.convenientbanner.holder.CBViewHolderCreator:
 * makes a Holder for each banner page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
	H createHolder();
}
