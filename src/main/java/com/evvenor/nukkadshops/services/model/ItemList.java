/*
 * Holds one private list of ShopItem banners, created empty with each instance.
 */
package com.evvenor.nukkadshops.services.model;

import java.util.ArrayList;

public class ItemList {
    private ArrayList<ShopItem> items = new ArrayList<>();
}
