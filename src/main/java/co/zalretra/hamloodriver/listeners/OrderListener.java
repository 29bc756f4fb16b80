/*
 * Three callbacks that hand the implementer either an OrdersResponseBean or a single
 * OrderResponseBean.
 */
package co.zalretra.hamloodriver.listeners;

import co.zalretra.hamloodriver.model.OrderResponseBean;
import co.zalretra.hamloodriver.model.OrdersResponseBean;

public interface OrderListener {
    public void onOrdersLoaded(OrdersResponseBean orders);

    public void onOrdersRefreshed(OrdersResponseBean orders);

    public void onOrderLoaded(OrderResponseBean order);

}
