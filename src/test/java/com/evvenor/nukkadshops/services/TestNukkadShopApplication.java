package com.evvenor.nukkadshops.services;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * The host's part of the Application: Robolectric runs this in place of the manifest's
 * NukkadShopApplication (its "Test" name rule). Every test gets a new Application, but classes,
 * and so their static state, live on from one test to the next, where a device would start a new
 * process. Glide's ViewTarget.setTagId, which onCreate calls, refuses a second call, so its tag id
 * is cleared first, as in a new process.
 */
public class TestNukkadShopApplication extends NukkadShopApplication {

    @Override
    public void onCreate() {
        try {
            for (String name : new String[] {"tagId", "isTagUsedAtLeastOnce"}) {
                Field field = ViewTarget.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, name.equals("tagId") ? null : Boolean.FALSE);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
