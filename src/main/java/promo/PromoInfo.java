package promo;

import yo.lib.mp.model.YoModel;

/** The promo the More button advertises: the unlimited edition, offered to free users. */
public class PromoInfo {

    public String getId() {
        return "unlimited";
    }

    public boolean isAvailable() {
        return YoModel.isFree();
    }
}
