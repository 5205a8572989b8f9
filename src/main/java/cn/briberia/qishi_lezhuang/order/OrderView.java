/*
 * Serializable holder passed to OrderDetailFragment in intent extras; it pairs an order's field
 * map with its list of detail maps and a carIds string, and indexGet replaces the map and list
 * through the setters.
 */
package cn.briberia.qishi_lezhuang.order;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class OrderView implements Serializable{
    private Map order;
    private List orderDetails;
    
    public String getCarIds() {
        return carIds;
    }
    public void setCarIds(String carIds) {
        this.carIds = carIds;
    }
    private String carIds;
    public List getOrderDetails() {
        return orderDetails;
    }
    public void setOrderDetails(List orderDetails) {
        this.orderDetails = orderDetails;
    }
    public Map getOrder() {
        return order;
    }
    public void setOrder(Map order) {
        this.order = order;
    }

}
