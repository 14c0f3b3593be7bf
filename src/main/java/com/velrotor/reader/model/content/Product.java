package com.velrotor.reader.model.content;

import java.io.Serializable;

/**
 * A product an issue can be bought as, as the kiosk lists it.
 */
public class Product implements Serializable {

    private final String productId;

    /**
     * The price is kept as the kiosk's text; nothing here parses it or handles currency.
     */
    private final String price;

    private final String description;

    public Product(String productId, String price, String description) {
        this.productId = productId;
        this.price = price;
        this.description = description;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
