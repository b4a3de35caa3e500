// Stand-in for com.cjj.MaterialRefreshListener from the MaterialRefreshLayout library (not on
// Maven Central).
package com.cjj;

/**
 * Callbacks of MaterialRefreshLayout: a refresh (pull down / autoRefresh), a load-more (pull up)
 * and the end of either.
 */
public abstract class MaterialRefreshListener {

	public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

	public abstract void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout);

	public abstract void onfinish();
}
