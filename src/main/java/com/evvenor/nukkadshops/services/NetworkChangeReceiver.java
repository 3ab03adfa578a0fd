package com.evvenor.nukkadshops.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvenor.nukkadshops.services.model.ProductVariant;
import com.evvenor.nukkadshops.util.CartHelper;
import com.evvenor.nukkadshops.util.NetworkUtils;
import com.evvenor.nukkadshops.util.ToastHelper;
import com.evvenor.nukkadshops.modules.activity.MainActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Pushes cart quantities saved while offline to the server once connectivity returns. This happens
 * only after a disconnect was seen and NetworkUtils.airplaneToastShown is set.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * SKU to quantity snapshot kept across calls. It is filled only while empty and cleared only
     * after a successful sync, so a failed sync resends the same values.
     */
    private HashMap<String, Float> pendingCartItems = new HashMap<>();

    public void syncOfflineCart(){
        ToastHelper.logDebug("Syncing Offline Cart Items");
        final Context activityContext = NukkadShopApplication.getInstance().getMainActivity();
//        Get CartService object from NukkadShopApplication Class
        final CartService cartService = NukkadShopApplication.getInstance().getCartManager();
        // MainActivity is needed both to read the saved cart counts and to refresh the options
        // menu afterwards; without it nothing is sent.
        if (activityContext != null) {
//            Fill the pending cart items map if it is empty
            if(pendingCartItems.isEmpty())
                pendingCartItems.putAll(CartHelper.getCartCountMap(activityContext));
//            Create a new HashMap with data
            HashMap<String, Float> tempPendingCartItems = new HashMap<>(pendingCartItems
                    .isEmpty() ? CartHelper.getCartCountMap(activityContext): pendingCartItems);
//            If there are any pending cart items
            if(!tempPendingCartItems.isEmpty()){
//                Get Pending cart items map keys
                Iterator it = tempPendingCartItems.keySet().iterator();
//                Create StringBuilder objects to create the sku and qty strings.
                StringBuilder SKUs = new StringBuilder();
                // SKUs and quantities are built in the same loop over one map, so entries pair by
                // position. For example {"A":2.0,"B":1.5} gives "A,B" and "2.0,1.5", in HashMap
                // iteration order.
                StringBuilder quantities = new StringBuilder();
//                Get the actual cart items from cart service object
                LinkedHashMap<String, ProductVariant> cartItems = cartService.getCartItems();
//                Iterate through keys in the pending cart items map
                while (it.hasNext()){
                    // Keys absent from the service's cart are still sent. Only keys already
                    // present get their quantity field updated locally.
                    String key = (String) it.next();
//                    If there is a cart item with cart items hash map with current key
                    if (cartItems.containsKey(key)) {
//                        Set the quantity field with current pending cart item map value for that
//                        particular key
                        cartItems.get(key)
                                .setQuantity(String.valueOf(tempPendingCartItems.get(key)));
                    }
//                    Add it to skus string
                    SKUs.append(key);SKUs.append(",");
//                    Add it to quantities string
                    quantities.append(tempPendingCartItems.get(key));quantities.append(",");
                }
//                If there skus and quantities is not empty
                if(SKUs.length() > 0 && quantities.length() > 0){
//                    Delete the last coma character in skus SKUs.length()-1 is the index of last character
                    SKUs.deleteCharAt(SKUs.length()-1);
//                    Delete the last coma character in quantities
                    quantities.deleteCharAt(quantities.length()-1);
                    ToastHelper.logDebug("Input parameters: "+ SKUs.toString() + " <---> "+ quantities.toString());
//                    invoke the server request
                    cartService.updateCartItems(SKUs.toString(), quantities.toString(), new OperationCallback() {
                        @Override
                        public void operationComplete(boolean success, int status, String message) {
//                            Check if server request is successful or not
                            if (success) {
//                                Successfully synched the cart items
                                ToastHelper.logDebug("Successfully synced");
//                                Clean the pending cart items hash map
                                pendingCartItems.clear();
//                                Update options menu to reflect the cart item changes
                                ((MainActivity) activityContext).invalidateOptionsMenu();
//                                Reset the airplane toast flag
                                NetworkUtils.airplaneToastShown = false;
                            }else{
                                // airplaneToastShown stays set, so the next connectivity
                                // change sends the counts again.
                                ToastHelper.logDebug("Failed to sync");
                            }
                        }
                    });
                }
            }else{
                ToastHelper.logDebug("Cart data is empty");
            }
        }else {
            ToastHelper.logDebug("Activity Context object is empty");
        }
    }
    @Override
    public void onReceive(final Context context, final Intent intent) {
        ToastHelper.logDebug("Reciver called");
//      Check If there is an Internet Connection
        if( NetworkUtils.isConnected(context) ) {
            // Sync runs only on a connect event after connectionCheckEnabled was set by an earlier
            // disconnect, and only while airplaneToastShown is true.
            if(NetworkUtils.connectionCheckEnabled) {
                if(NetworkUtils.airplaneToastShown)
                    syncOfflineCart();
            }
        }
        else{
            // Marks that the connection was lost, so the next connect event is acted on.
            NetworkUtils.connectionCheckEnabled = true;
        }
    }

}
