/*
 * Declares an empty class with no fields or methods.
 */
package com.evvenor.nukkadshops.services.model;

public class ShopPlaceholder {

}
