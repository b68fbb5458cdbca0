/*
 * Background task that fetches the current promotion for the user's encoded open ID; a successful
 * reply is saved through the manager and announced with EventFindNewPromotion.
 */
package com.prinotix.turn.util;

import com.prinotix.data.api.HttpRequest;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.Promotion;
import com.prinotix.data.event.EventFindNewPromotion;

class PromotionFetcher implements Runnable {
	PromotionFetcher(PromotionManager manager) {
		this.manager = manager;
	}
	final PromotionManager manager;
	@Override
	public void run() {
		Promotion promotion = HttpRequest.getInstance().getActivityObject(DataAccessDao.getInstance().getUserInfo().getOpenIdEncoded());
		// A null reply clears the saved promotion; a non-null but failed reply leaves it as is.
		if(promotion != null) {
			if(promotion.getMeta().isSuccess()) { // 仅仅在成功改写数据
				manager.savePromotion(promotion);
				EventBusUtils.post(new EventFindNewPromotion());
			}
		} else {
			manager.clearPromotion(); // 清除数据
		}
	}
}
