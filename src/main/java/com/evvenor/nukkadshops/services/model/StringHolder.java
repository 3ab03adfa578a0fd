/*
 * Holds one private string, set to empty when the object is created.
 */
package com.evvenor.nukkadshops.services.model;

public class StringHolder {
    private String value = "";
}
