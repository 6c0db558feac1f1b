/*
 * Holds the cashier's single in-memory cart: a list of sku lines, a running item count, a sale
 * total and an original-price total, plus the member data used for member pricing. addSku,
 * updateSku and removeSku change the running totals by the amount one line gains or loses rather
 * than summing the whole list again, then send the new figures as a map to every activity through
 * ActivityManager. clearCart and resetCart empty the cart, and only clearCart also drops the
 * member data. Totals are stored as two-decimal strings and parsed back to Double for each
 * CommonTools money call. The getters derive a member-discounted total, a rounded payable total
 * and its round-off, and buildSkuRequests turns the lines into request beans. A registered
 * CartListener is told when the line list reaches one line after an add, or zero lines after a
 * remove or clear.
 */
package com.ixvoro.fstorenew.view.cashier;

import android.text.TextUtils;

import com.ixvoro.fstorenew.bean.request.CartSkuRequest;
import com.ixvoro.fstorenew.bean.response.CartSkuBean;
import com.ixvoro.fstorenew.bean.response.ShoppingCarBean;
import com.ixvoro.fstorenew.util.CommonTools;
import com.ixvoro.fstorenew.util.analytics.CashierAnalytics;
import com.ixvoro.fstorenew.view.manager.ActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CashierCart {
    /**
     * Only one listener is kept. setListener replaces any earlier one, and passing null stops
     * notifications.
     */
    private CartListener listener;

    /**
     * Starts with an empty line list, a zero count and "0.00" totals, so every later
     * Double.valueOf on the amount strings has a value it can parse.
     */
    private CashierCart() {
        cart = new ShoppingCarBean();
        cart.skus = new ArrayList<>();
        cart.totalCount = 0;
        cart.actualAmount = "0.00";
        cart.originalAmount = "0.00";
        cart.memberCodeExpire = false;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE the first time getInstance touches this nested class,
     * and class initialization runs that creation once, even across threads.
     */
    private static class InstanceHolder {
        public final static CashierCart INSTANCE = new CashierCart();
    }

    public static CashierCart getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setListener(CartListener listener) {
        this.listener = listener;
    }

    /**
     * The mutators keep totalCount equal to the sum of line counts, and each amount string equal
     * to the sum of each line's price times its count, by applying differences rather than
     * recomputing.
     */
    private ShoppingCarBean cart;

    /**
     * A null bean is ignored. A bean whose saleSkuId is already in the cart adds its count to that
     * line and does not add a second line.
     */
    public void addSku(CartSkuBean skuBean) {
        if (skuBean != null) {
            if (cart != null && cart.skus != null) {
                boolean exist = false;
                CartSkuBean lineBean = null;
                //判断商品在购物车是否已经存在，如果存在增加购物车中商品的数量
                Iterator<CartSkuBean> iterator = cart.skus.iterator();
                while (iterator.hasNext()) {
                    lineBean = iterator.next();
                    // Matching is by saleSkuId alone, and the loop stops at the first match.
                    if (lineBean.saleSkuId == skuBean.saleSkuId) {
                        // The limit is checked against the count already on the line, before the
                        // add. The whole add is then abandoned with a toast, so neither the line
                        // nor the totals change.
                        if (lineBean.count >= 99999) {
                            CommonTools.showToast("商品数量不能大于99999");
                            return;
                        }
                        lineBean.count += skuBean.count;
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    // New lines go to index 0, so the list runs newest first.
                    cart.skus.add(0, skuBean);
                    lineBean = skuBean;
                }

                String perSalePrice;
                try {
                    // Uses the line's stored salesPrice times only the quantity being added.
                    // Adding 2 to a line priced 3.50 gives 7.00, whatever the line already held. A
                    // missing or unparsable price throws inside the try and counts as 0.00.
                    perSalePrice = CommonTools.formatDecimal(CommonTools.multiplyAndRound(Double.valueOf(lineBean.salesPrice), skuBean.count, 2), 2);
                } catch (Exception e) {
                    perSalePrice = "0.00";
                }
                String perOriginPrice;
                try {
                    perOriginPrice = CommonTools.formatDecimal(CommonTools.multiplyAndRound(Double.valueOf(lineBean.originalPrice), skuBean.count, 2), 2);
                } catch (Exception e) {
                    perOriginPrice = "0.00";
                }
                // The totals grow by this add alone, which keeps them equal to the sum over all
                // lines.
                cart.totalCount += skuBean.count;
                cart.originalAmount = CommonTools.formatDecimal(CommonTools.addMoney(Double.valueOf(cart.originalAmount), Double.valueOf(perOriginPrice), 2), 2);
                cart.actualAmount = CommonTools.formatDecimal(CommonTools.addMoney(Double.valueOf(cart.actualAmount), Double.valueOf(perSalePrice), 2), 2);

                HashMap<String, Object> map = new HashMap<>();
                map.put("skuCount", cart.totalCount);
                map.put("actualAmount", cart.actualAmount);
                map.put("originalAmount", cart.originalAmount);

                // A size of 1 after the add means the cart has just gained its first line.
                if (listener != null && getSkus().size() == 1) {
                    listener.onCartNotEmpty();
                }

                ActivityManager.getInstance().sendDataToAllActivities(map);
            } else {
                // Reached when skus is null. A fresh list holding only this item is built, and
                // both amounts are set from it rather than added to.
                if (cart == null) {
                    cart = new ShoppingCarBean();
                }
                cart.skus = new ArrayList<>();
                cart.skus.add(skuBean);
                cart.totalCount += skuBean.count;
                try {
                    cart.actualAmount = CommonTools.formatDecimal(CommonTools.multiplyAndRound(Double.valueOf(skuBean.salesPrice), skuBean.count, 2), 2);
                } catch (Exception e) {
                    cart.actualAmount = "0.00";
                }
                try {
                    cart.originalAmount = CommonTools.formatDecimal(CommonTools.multiplyAndRound(Double.valueOf(skuBean.originalPrice), skuBean.count, 2), 2);
                } catch (Exception e) {
                    cart.originalAmount = "0.00";
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("skuCount", cart.totalCount);
                map.put("actualAmount", cart.actualAmount);
                map.put("originalAmount", cart.originalAmount);
                ActivityManager.getInstance().sendDataToAllActivities(map);
                if (listener != null && getSkus().size() == 1) {
                    listener.onCartNotEmpty();
                }
            }
        }
    }

    /**
     * price is the new unit price as a string. A null count keeps the line's quantity and only
     * reprices it. The totals move by the difference between the line's new and old totals.
     */
    public void updateSku(long saleSkuId, String price, Long count) {
        if (cart != null && !CommonTools.isListEmpty(cart.skus)) {
            Iterator<CartSkuBean> iterator = cart.skus.iterator();
            while (iterator.hasNext()) {
                CartSkuBean lineBean = iterator.next();
                if (lineBean.saleSkuId == saleSkuId) {
                    if (count != null) {
                        // Analytics sees the line before any field below changes it.
                        CashierAnalytics.trackCartEdit(lineBean, price, count);
                    }

                    String originPricePerOld;
                    String salePricePerOld;

                    try {
                        // The old line totals must be taken before salesPrice or count change, or
                        // the difference applied below would be zero.
                        salePricePerOld = CommonTools.formatDecimal(CommonTools.multiplyAndRound(Double.valueOf(lineBean.salesPrice), lineBean.count, 2), 2);
                    } catch (Exception e) {
                        salePricePerOld = "0.00";
                    }

                    try {
                        originPricePerOld = CommonTools.formatDecimal(CommonTools.multiplyAndRound(Double.valueOf(lineBean.originalPrice), lineBean.count, 2), 2);
                    } catch (Exception e) {
                        originPricePerOld = "0.00";
                    }

                    try {
                        // originalPrice is filled only when it is empty and the price really
                        // differs, so repeated edits keep the first price as the original. An
                        // equal price leaves both fields untouched.
                        if (CommonTools.compareMoney(Double.valueOf(lineBean.salesPrice), Double.valueOf(price)) != 0) {
                            if (TextUtils.isEmpty(lineBean.originalPrice)) {
                                lineBean.originalPrice = lineBean.salesPrice;
                            }
                            lineBean.salesPrice = price;
                        }
                    } catch (Exception e) {
                        // If either price fails to parse, the new price is still stored, and an
                        // empty original becomes 0.00.
                        if (TextUtils.isEmpty(lineBean.originalPrice)) {
                            lineBean.originalPrice = "0.00";
                        }
                        lineBean.salesPrice = price;
                    }

                    if (count != null) {
                        // Taking off the old count and then adding the new one keeps totalCount in
                        // step: going from 2 to 5 raises it by 3.
                        cart.totalCount -= lineBean.count;
                        lineBean.count = count;
                        cart.totalCount += lineBean.count;
                    }

                    String originPricePerNew;
                    String salePricePerNew;
                    try {
                        salePricePerNew = CommonTools.formatDecimal(CommonTools.multiplyAndRound(Double.valueOf(lineBean.salesPrice), lineBean.count, 2), 2);
                    } catch (Exception e) {
                        salePricePerNew = "0.00";
                    }
                    try {
                        originPricePerNew = CommonTools.formatDecimal(CommonTools.multiplyAndRound(Double.valueOf(lineBean.originalPrice), lineBean.count, 2), 2);
                    } catch (Exception e) {
                        originPricePerNew = "0.00";
                    }

                    // A line at 5.00 × 2 edited to 4.00 × 3 goes from 10.00 to 12.00, so the cart
                    // total rises by 2.00.
                    cart.originalAmount = CommonTools.formatDecimal(CommonTools.addMoney(Double.valueOf(cart.originalAmount), CommonTools.subtractMoney(Double.valueOf(originPricePerNew), Double.valueOf(originPricePerOld), 2), 2), 2);
                    cart.actualAmount = CommonTools.formatDecimal(CommonTools.addMoney(Double.valueOf(cart.actualAmount), CommonTools.subtractMoney(Double.valueOf(salePricePerNew), Double.valueOf(salePricePerOld), 2), 2), 2);

                    break;
                }
            }

            // Sent whether or not a line matched. It carries only a marker key, not the totals.
            HashMap<String, Object> map = new HashMap<>();
            map.put("editChart", "editChart");
            ActivityManager.getInstance().sendDataToAllActivities(map);
        }
    }

    /**
     * Finds the line with the same saleSkuId, takes its full price times count off both totals,
     * and drops it. Only the id of the argument is read.
     */
    public void removeSku(CartSkuBean skuBean) {
        if (cart != null && !CommonTools.isListEmpty(cart.skus)) {
            Iterator<CartSkuBean> iterator = cart.skus.iterator();
            while (iterator.hasNext()) {
                CartSkuBean lineBean = iterator.next();
                if (lineBean.saleSkuId == skuBean.saleSkuId) {
                    String salePricePer;

                    try {
                        salePricePer = CommonTools.formatDecimal(CommonTools.multiplyAndRound(Double.valueOf(lineBean.salesPrice), lineBean.count, 2), 2);
                    } catch (Exception e) {
                        salePricePer = "0.00";
                    }

                    String originPricePer;
                    try {
                        originPricePer = CommonTools.formatDecimal(CommonTools.multiplyAndRound(Double.valueOf(lineBean.originalPrice), lineBean.count, 2), 2);
                    } catch (Exception e) {
                        originPricePer = "0.00";
                    }

                    // The stored line count is removed, not the count on the argument bean.
                    cart.totalCount -= lineBean.count;

                    cart.actualAmount = CommonTools.formatDecimal(CommonTools.subtractMoney(Double.valueOf(cart.actualAmount), Double.valueOf(salePricePer), 2), 2);
                    cart.originalAmount = CommonTools.formatDecimal(CommonTools.subtractMoney(Double.valueOf(cart.originalAmount), Double.valueOf(originPricePer), 2), 2);

                    // Removing through the iterator avoids a ConcurrentModificationException from
                    // changing the list mid-loop.
                    iterator.remove();
                    break;
                }
            }

            HashMap<String, Object> map = new HashMap<>();
            map.put("skuCount", cart.totalCount);
            map.put("actualAmount", cart.actualAmount);
            map.put("originalAmount", cart.originalAmount);
            // onCartEmpty fires whenever the list is empty after this call, even when nothing
            // matched.
            if (listener != null && getSkus().size() == 0) {
                listener.onCartEmpty();
            }
            ActivityManager.getInstance().sendDataToAllActivities(map);
        }
    }

    /**
     * Empties the lines and totals and also forgets the member, its discount, its level and the
     * pay code. A cart that is already empty only sends the zero figures and does not call the
     * listener.
     */
    public void clearCart() {
        if (cart != null && !CommonTools.isListEmpty(cart.skus)) {
            cart.totalCount = 0;
            //清除会员缓存
            cart.memberId = -1;
            cart.memberDiscount = null;
            cart.pointPayCode = "";
            cart.memberLevel = null;

            cart.skus = new ArrayList<>();
            cart.originalAmount = "0.00";
            cart.actualAmount = "0.00";
            cart.afetrDisCountAmount = 0.0;
            cart.memberCodeExpire = false;

            HashMap<String, Object> map = new HashMap<>();
            map.put("skuCount", cart.totalCount);
            map.put("actualAmount", cart.actualAmount);
            map.put("originalAmount", cart.originalAmount);
            map.put("cleanCart", "cleanCart");
            if (listener != null) {
                listener.onCartEmpty();
            }
            ActivityManager.getInstance().sendDataToAllActivities(map);
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("skuCount", 0);
            map.put("actualAmount", "0.00");
            map.put("originalAmount", "0.00");
            map.put("cleanCart", "cleanCart");
            ActivityManager.getInstance().sendDataToAllActivities(map);
        }
    }

    /**
     * 重置购物车，不清除会员缓存
     */
    public void resetCart() {
        if (cart != null && !CommonTools.isListEmpty(cart.skus)) {
            cart.totalCount = 0;

            cart.skus = new ArrayList<>();
            cart.originalAmount = "0.00";
            cart.actualAmount = "0.00";
            cart.afetrDisCountAmount = 0.0;
            cart.memberCodeExpire = false;

            HashMap<String, Object> map = new HashMap<>();
            map.put("skuCount", cart.totalCount);
            map.put("actualAmount", cart.actualAmount);
            map.put("originalAmount", cart.originalAmount);
            map.put("cleanCart", "cleanCart");
            if (listener != null) {
                listener.onCartEmpty();
            }
            ActivityManager.getInstance().sendDataToAllActivities(map);
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("skuCount", 0);
            map.put("actualAmount", "0.00");
            map.put("originalAmount", "0.00");
            map.put("cleanCart", "cleanCart");
            ActivityManager.getInstance().sendDataToAllActivities(map);
        }
    }

    /**
     * Returns the live list, not a copy. Changing it directly skips the total updates done by the
     * methods above.
     */
    public List<CartSkuBean> getSkus() {
        return cart == null ? null : cart.skus;
    }

    public String getActualAmount() {
        return cart == null ? null : cart.actualAmount;
    }

    /**
     * The round-off is the member-discounted total minus CommonTools.floorToScale of that total at
     * one decimal place. It is null when the cart or its actualAmount string is missing or empty.
     */
    public Double getRoundOffAmount() {
        if (cart != null && !TextUtils.isEmpty(cart.actualAmount)) {
            return CommonTools.subtractMoney(getMemberDiscountedTotal(), CommonTools.floorToScale(getMemberDiscountedTotal(), 1), 2);
        } else {
            return null;
        }
    }

    /**
     * The total minus its round-off comes back to the floorToScale value at scale 1, held to two
     * places.
     */
    public Double getRoundedTotal() {
        if (getMemberDiscountedTotal() != null && getRoundOffAmount() != null) {
            return CommonTools.subtractMoney(getMemberDiscountedTotal(), getRoundOffAmount(), 2);
        } else {
            return null;
        }
    }

    public String getRoundedTotalText() {
        if (getRoundedTotal() == null) {
            return null;
        } else {
            return CommonTools.formatDecimal(getRoundedTotal(), 2);
        }
    }

    /**
     * Returns an empty string rather than null so it can be shown directly.
     */
    public String getRoundOffAmountText() {
        if (getRoundOffAmount() == null) {
            return "";
        } else {
            return CommonTools.formatDecimal(getRoundOffAmount(), 2);
        }
    }

    public String getOriginalAmount() {
        return cart == null ? null : cart.originalAmount;
    }

    public String getZeroAmount() {
        // "0.00" whenever a cart exists, whatever it holds.
        return cart == null ? null : "0.00";
    }

    public String getMemberTotalText() {
        if (getMemberDiscountedTotal() == null) {
            return null;
        } else {
            return CommonTools.formatDecimal(getMemberDiscountedTotal(), 2);
        }
    }

    /**
     * Sale total minus the member-discounted total: the amount the member discount saves. It is
     * 0.00 when no pay code is set.
     */
    public String getDiffAmountText() {
        return CommonTools.formatDecimal(CommonTools.subtractMoney(Double.valueOf(cart.actualAmount), Double.valueOf(getMemberDiscountedTotal()), 2), 2);
    }

    /**
     * With no pay code this is actualAmount parsed. With a pay code, every line is repriced from
     * its salesPrice and count. Each call recomputes and also stores the result in
     * afetrDisCountAmount.
     */
    public Double getMemberDiscountedTotal() {
        Double memberDiscountedTotal;
        if (cart == null || cart.actualAmount == null) {
            memberDiscountedTotal = null;
        } else if (getInstance().getPointPayCode() == null || TextUtils.isEmpty(getInstance().getPointPayCode())) {
            return Double.valueOf(cart.actualAmount);
        } else {
            // Reset before summing so repeated calls don't pile up.
            cart.afetrDisCountAmount = 0.0;
            for (CartSkuBean skuBean : cart.skus) {
                try {
                    if (skuBean.isSupportMemberBenefit == 1) {
                        // Member-benefit lines round the discounted unit price first and then
                        // multiply: 3.99 × 0.95 = 3.7905 becomes 3.79, and × 3 gives 11.37.
                        cart.afetrDisCountAmount = CommonTools.addMoney(cart.afetrDisCountAmount, CommonTools.multiplyAndRound(CommonTools.multiplyAndRound(Double.valueOf(skuBean.salesPrice), cart.memberDiscount, 2), skuBean.count, 2), 2);
                    } else {
                        cart.afetrDisCountAmount = CommonTools.addMoney(cart.afetrDisCountAmount, CommonTools.multiplyAndRound(Double.valueOf(skuBean.salesPrice), skuBean.count, 2), 2);
                    }
                } catch (Exception e) {
                    // Any failure, such as an unparsable price or a null discount, leaves that
                    // line out of the total.
                    cart.afetrDisCountAmount += 0;
                }
            }
            memberDiscountedTotal = cart.afetrDisCountAmount;
        }
        return memberDiscountedTotal;
    }

    public int getTotalCount() {
        // 0 when there is no cart.
        return cart == null ? 0 : cart.totalCount;
    }

    public String getPointPayCode() {
        // An empty or null code is what turns member pricing off in getMemberDiscountedTotal and
        // buildSkuRequests.
        return cart == null ? null : cart.pointPayCode;
    }

    public void setPointPayCode(String pointPayCode) {
        if (cart != null) {
            cart.pointPayCode = pointPayCode;
        }
    }

    public void setMemberLevel(Integer level) {
        if(cart != null){
            cart.memberLevel = level;
        }
    }

    public Integer getMemberLevel() {
        return cart == null ? null : cart.memberLevel;
    }

    public void setMemberId(long member) {
        if (cart != null) {
            cart.memberId = member;
        }
    }

    public long getMemberId() {
        return cart == null ? -1 : cart.memberId;
    }

    /**
     * The discount arrives on a scale of ten and is divided by 10 at two places, so 9.5 is stored
     * as 0.95. Null clears it.
     */
    public void setMemberDiscount(Double discount) {
        if (cart != null) {
            if (discount != null) {
                cart.memberDiscount = CommonTools.divideMoney(discount, 10, 2);
            } else {
                cart.memberDiscount = null;
            }
            // Recomputes the discounted total at once with the new rate. When no pay code is set,
            // this stores the plain sale total.
            cart.afetrDisCountAmount = Double.valueOf(getMemberTotalText());
        }
    }

    public Double getMemberDiscount() {
        return cart == null ? null : cart.memberDiscount;
    }

    /**
     * Returns null for a missing or empty cart, otherwise one request per line in list order.
     * Counts are copied as they are, and member pricing is applied per unit.
     */
    public List<CartSkuRequest> buildSkuRequests() {
        List<CartSkuRequest> skuRequests;
        if (cart == null || CommonTools.isListEmpty(cart.skus)) {
            skuRequests = null;
        } else {
            skuRequests = new ArrayList<>();
            for (CartSkuBean cartSkuBean : cart.skus) {
                CartSkuRequest cartSkuRequest = new CartSkuRequest();
                cartSkuRequest.barCode = cartSkuBean.barCode;
                cartSkuRequest.count = cartSkuBean.count;
                cartSkuRequest.firstCategoryCode = cartSkuBean.firstCategoryCode;
                cartSkuRequest.skuCostPrice = cartSkuBean.costPrice;
                cartSkuRequest.saleSkuId = cartSkuBean.saleSkuId;
                cartSkuRequest.skuCode = cartSkuBean.skuCode;
                cartSkuRequest.skuName = cartSkuBean.skuName;
                if (TextUtils.isEmpty(cartSkuBean.originalPrice)) {//如果店员没有修改销售金额原价即skuPrimeCost跟salesPrice保持一致
                    cartSkuRequest.skuPrimeCost = cartSkuBean.salesPrice;
                } else {//如果店员修改过销售金额则skuPrimeCost跟originPrice保持一致
                    cartSkuRequest.skuPrimeCost = cartSkuBean.originalPrice;
                }
                if (TextUtils.isEmpty(cartSkuBean.salesPrice)) {//当销售价格为空时实际金额与修改之后的金额都为空处理
                    cartSkuRequest.skuSalesCost = null;
                    cartSkuRequest.changedPrice = null;
                } else {//当销售金额有效时进行正常处理
                    if (cartSkuBean.isSupportMemberBenefit == 1 && !TextUtils.isEmpty(getPointPayCode())) {
                        // The member price is the unit price times the stored rate, rounded to two
                        // places. It needs a pay code and a member-benefit line.
                        cartSkuRequest.skuSalesCost = CommonTools.formatDecimal(CommonTools.multiplyAndRound(Double.valueOf(cartSkuBean.salesPrice), getMemberDiscount(), 2), 2);//如果会员商品与会员都有效，则取会员优惠价
                    } else {
                        cartSkuRequest.skuSalesCost = cartSkuBean.salesPrice;
                    }
                    // changedPrice always carries the current sale price, whether or not it was
                    // edited.
                    cartSkuRequest.changedPrice = Double.valueOf(cartSkuBean.salesPrice);
                }
                cartSkuRequest.standardName = cartSkuBean.standardName;
                cartSkuRequest.unit = cartSkuBean.unit;
                cartSkuRequest.isPriceChanged = TextUtils.isEmpty(cartSkuBean.originalPrice) ? 0 : 1;//是否修改过金额 0为否，1为是
                skuRequests.add(cartSkuRequest);
            }
        }
        return skuRequests;
    }

    public void setMemberCodeExpire(boolean expire) {
        if (cart != null) {
            cart.memberCodeExpire = expire;
        }
    }

    public boolean isMemberCodeExpire() {
        // false when there is no cart.
        return cart == null ? false : cart.memberCodeExpire;
    }

    /**
     * Callbacks from addSku, removeSku, clearCart and resetCart, fired on the caller's thread
     * before the broadcast to activities.
     */
    public interface CartListener {
        void onCartEmpty();

        void onCartNotEmpty();
    }
}
