package com.evvenor.nukkadshops.services;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * The host's part: Robolectric starts this in place of the manifest's NukkadShopApplication (its
 * "Test" + name rule) in every test. On a device each start of the app is a new process; here the
 * tests share one, so what onCreate may set only once per process, Glide's view tag id, is unset
 * again first.
 */
public class TestNukkadShopApplication extends NukkadShopApplication {

    @Override
    public void onCreate() {
        try {
            for (String name : new String[] {"tagId", "isTagUsedAtLeastOnce"}) {
                Field field = ViewTarget.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, name.equals("tagId") ? null : false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
